package org.elrito.config;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeListener;

import org.elrito.ImageFrame;
import org.elrito.Tools;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.tools.JMVUtils;

/**
 * Settings page of the calibration: positions kept in pixels in the measures, y axis pointing
 * up, and the maximum length of the scale bar.
 */
@SuppressWarnings("serial")
public class CalibrationSetting extends DefaultSettingPage {

	/**
	 * The window whose settings, calibration data and canvas this page edits. It is set before
	 * jbInit, which reads the stored length from it.
	 */
	private ImageFrame imageFrame;

	/** Values before preference modification */
	private boolean oldCal2keepPos;
	private int oldCal2maxLength;
	private boolean oldCal2upAxis;

	private JCheckBox jCheckBoxKeepPos = new JCheckBox();
	private JCheckBox jCheckBoxUpAxis = new JCheckBox();
	private JLabel jLabelMaxLength = new JLabel();
	private JSpinner jPVSpinMaxLength = new JSpinner();
	private Component component1 = Box.createHorizontalStrut(8);
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	/**
	 * A change only flags the page; the values are stored on applyChange.
	 */
	private ActionListener modifyTrigger = e -> setModified(true);
	/**
	 * Kept in a field so initialize can remove and add back this same instance around setValue.
	 */
	private ChangeListener spinnerListener = e -> setModified(true);

	/**
	 * Constructor.
	 * @param imageFrame The associated image window
	 */
	CalibrationSetting(ImageFrame imageFrame) {
		this.imageFrame = imageFrame;
		setTitle(Tools.CALIBRATION.getTitle());
		// A failure while building is only printed; the page keeps whatever was built before it.
		try {
			jbInit();
			// initialize(true) runs after jbInit so the spinner model already exists.
			initialize(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows 0 and 1 hold the check boxes across two columns; row 2 holds the label and the spinner.
	 */
	private void jbInit() throws Exception {
		setLayout(gridBagLayout1);
		setOpaque(false);
		jCheckBoxKeepPos.setOpaque(false);
		jCheckBoxKeepPos.setText("Keep positions in pixels");
		jCheckBoxKeepPos.addActionListener(modifyTrigger);
		jCheckBoxUpAxis.setOpaque(false);
		jCheckBoxUpAxis.setText("Y axis pointing up");
		jCheckBoxUpAxis.addActionListener(modifyTrigger);
		jLabelMaxLength.setText("Max length of the scale bar (pixel) :");
		// Length from 50 to 1000 pixels in steps of 10.
		JMVUtils.setNumberModel(jPVSpinMaxLength, imageFrame.getSettingsData().getCal2maxLength(), 50, 1000, 10);
		jPVSpinMaxLength.addChangeListener(spinnerListener);

		add(jCheckBoxKeepPos, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 6, 0, 0), 0, 0));
		add(jCheckBoxUpAxis, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 6, 0, 0), 0, 0));
		add(jLabelMaxLength, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		add(jPVSpinMaxLength, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));
		// The weighted strut in the last row keeps the controls at the top left.
		add(component1, new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	@Override
	protected void initialize(boolean afirst) {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		if (afirst) {
			// Only the first call takes the snapshot, so resetSettingsToPrevious returns to the
			// values the page was opened with, not to the last applied ones.
			oldCal2keepPos = settingData.isCal2keepPos();
			oldCal2maxLength = settingData.getCal2maxLength();
			oldCal2upAxis = settingData.isCal2upAxis();
		}
		// setSelected fires no ActionListener, so only the spinner listener is detached.
		jCheckBoxKeepPos.setSelected(settingData.isCal2keepPos());
		jCheckBoxUpAxis.setSelected(settingData.isCal2upAxis());
		jPVSpinMaxLength.removeChangeListener(spinnerListener);
		jPVSpinMaxLength.setValue(settingData.getCal2maxLength());
		jPVSpinMaxLength.addChangeListener(spinnerListener);
	}

	@Override
	public void resetSettingsToDefault() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		// Defaults go straight into the settings; loadSettings then shows them and resizes the
		// scale bar without Apply.
		settingData.resetCalibrationSettings();
		loadSettings();
	}

	@Override
	public void applyChange() {
		// Without a change nothing is written and the scale bar is left as it is.
		if (isModified()) {
			ProjectSettingsData settingData = imageFrame.getSettingsData();
			settingData.setCal2keepPos(jCheckBoxKeepPos.isSelected());
			settingData.setCal2upAxis(jCheckBoxUpAxis.isSelected());
			settingData.setCal2maxLength((Integer) jPVSpinMaxLength.getValue());
			// Rereads the stored values into the widgets, then clears the flag and resizes the
			// scale bar.
			loadSettings();
		}
	}

	@Override
	protected void updateChanges() {
		setModified(false);
		// The scale bar is sized from the calibration's maximum length; the whole canvas is
		// repainted so that a longer bar drawn before is cleared.
		imageFrame.getCalibData().setMaxLength(imageFrame.getSettingsData().getCal2maxLength());
		imageFrame.getImageCanvas().repaint();
	}

	@Override
	public void resetSettingsToPrevious() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		// Only the settings get the snapshot back; the widgets and the scale bar are not refreshed
		// here.
		settingData.setCal2keepPos(oldCal2keepPos);
		settingData.setCal2maxLength(oldCal2maxLength);
		settingData.setCal2upAxis(oldCal2upAxis);
	}

	@Override
	public String getHelpMap() {
		return "tools/calibration.htm#pref";
	}
}
