package org.elrito.config;

import com.infragistics.ui.jfcx.JPVButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JLabel;

import org.elrito.ImageFrame;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.tools.JMVUtils;

/**
 * Settings page of the MultiView (a sub-page of Display): the fore and back colors of the
 * pointer drawn in the views.
 */
@SuppressWarnings("serial")
public class MultiviewSetting extends DefaultSettingPage {

	/** Name of this setting page */
	public static final String pageName = "MultiView";

	/**
	 * The window whose settings, canvas and MultiView this page edits and refreshes.
	 */
	private ImageFrame imageFrame;

	/** Pointer colors before preference modification */
	private Color oldDis2pointerColor1;
	private Color oldDis2pointerColor2;

	/**
	 * The buttons' background colors hold the chosen colors; applyChange reads them back from
	 * there.
	 */
	private JPVButton jPVButton1 = new JPVButton();
	private JPVButton jPVButton2 = new JPVButton();
	private JLabel jLabelPointer1 = new JLabel();
	private JLabel jLabelPointer2 = new JLabel();
	private Component component1 = Box.createHorizontalStrut(8);
	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	/**
	 * Constructor.
	 * @param imageFrame The associated image window
	 */
	MultiviewSetting(ImageFrame imageFrame) {
		this.imageFrame = imageFrame;
		// The page name is also the key that names this page in the settings tree.
		setTitle(pageName);
		try {
			jbInit();
			// The snapshot for resetSettingsToPrevious is taken here, once.
			initialize(true);
		} catch (Exception e) {
			// A failure while building is only printed; the page keeps whatever was built before
			// it.
			e.printStackTrace();
		}
	}

	/**
	 * Labels in column 0 and color buttons in column 1, one row per pointer color.
	 */
	private void jbInit() throws Exception {
		setLayout(gridBagLayout1);
		setOpaque(false);
		jLabelPointer1.setText("Pointer color 1 :");
		jLabelPointer2.setText("Pointer color 2 :");
		JMVUtils.formatColoredJPVButton(jPVButton1);
		JMVUtils.formatColoredJPVButton(jPVButton2);
		// One listener serves both color buttons; the clicked button is the event source.
		ActionListener action = e -> {
			JMVUtils.jButtonColorClickAction((JPVButton) e.getSource());
			// The page is flagged after any click, whatever color the button ends with.
			setModified(true);
		};
		jPVButton1.addActionListener(action);
		jPVButton2.addActionListener(action);
		add(jLabelPointer1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		add(jPVButton1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
		add(jLabelPointer2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		add(jPVButton2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
		// The weighted strut in the last row keeps the controls at the top left.
		add(component1, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	@Override
	protected void initialize(boolean afirst) {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		if (afirst) {
			// Only the first call keeps the snapshot, so resetSettingsToPrevious returns to the
			// colors the page was opened with.
			oldDis2pointerColor1 = settingData.getDis2pointerColor1();
			oldDis2pointerColor2 = settingData.getDis2pointerColor2();
		}
		jPVButton1.setBackColor(settingData.getDis2pointerColor1());
		jPVButton2.setBackColor(settingData.getDis2pointerColor2());
	}

	@Override
	public void resetSettingsToDefault() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		// Defaults go straight into the settings; loadSettings then shows them and redraws the
		// views without Apply.
		settingData.resetDisplayMultiviewSettings();
		loadSettings();
	}

	@Override
	public void applyChange() {
		// Nothing is written and nothing redrawn unless a color button was clicked.
		if (isModified()) {
			ProjectSettingsData settingData = imageFrame.getSettingsData();
			settingData.setDis2pointerColor1(jPVButton1.getBackColor());
			settingData.setDis2pointerColor2(jPVButton2.getBackColor());
			loadSettings();
		}
	}

	@Override
	protected void updateChanges() {
		setModified(false);
		// The canvas reads the pointer colors again, and the views draw the pointer with them.
		imageFrame.getImageCanvas().updatePointerType();
		imageFrame.getMultiView().repaintAll();
	}

	@Override
	public void resetSettingsToPrevious() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		// Only the settings get the snapshot back; the buttons and the views are not refreshed
		// here.
		settingData.setDis2pointerColor1(oldDis2pointerColor1);
		settingData.setDis2pointerColor2(oldDis2pointerColor2);
	}

	@Override
	public String getHelpMap() {
		// Shares the help page of Display, of which this page is a sub-page.
		return "tools/display.htm#pref";
	}
}
