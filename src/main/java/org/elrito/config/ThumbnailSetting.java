/*
 * Preference page for the thumbnail view: maximum size, border line color and border line width,
 * read from and written to the frame's ProjectSettingsData. initialize(true) snapshots the three
 * values for resetSettingsToPrevious. The widget listeners only raise the modified flag, and
 * applyChange stores the widget values and calls loadSettings only when that flag is set.
 * updateChanges clears the flag and tells the frame's thumbnail to update its settings options.
 */
package org.elrito.config;

import com.infragistics.ui.jfcx.JPVButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeListener;

import org.elrito.ImageFrame;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.tools.JMVUtils;

@SuppressWarnings("serial")
public class ThumbnailSetting extends DefaultSettingPage {

	/** Name of this setting page */
	public static final String pageName = "Thumbnail";

	/** Upper bound of the thumbnail size spinner */
	public static final int MAX_WIDTH = 250;

	private ImageFrame imageFrame;
	
	/** Color of thumbnail border before preference modification */
    private Color OldDis2thumbLineColor;

    /** Line width of thumbnail border before preference modification */
    private int OldDis2thumbLineWidth;

    /** Maximum dimension of thumbnail view before preference modification */
    private int OldDis2thumbWidth;
    
	private JPVButton jButtonLineColor = new JPVButton();
    private JLabel jLabelLineWidth = new JLabel();
    private JLabel jLabelPixMax = new JLabel();
    private JLabel jLabelLineColor = new JLabel();
    private JSpinner jPVSpinLineWidth = new JSpinner();
    private JSpinner jPVSpinSize = new JSpinner();
	private ChangeListener spinnerListener = e -> setModified(true);
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	private Component component1;

	/**
	 * Constructor.
	 * @param imageFrame The associated image window
	 */
    ThumbnailSetting(ImageFrame imageFrame) {
    	this.imageFrame = imageFrame;
    	// The page title comes from the pageName constant rather than from a tool title.
    	setTitle(pageName);
		try {
		    jbInit();
		    initialize(true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void jbInit() throws Exception {
    	component1 = Box.createHorizontalStrut(8);
		this.setLayout(gridBagLayout1);
		JMVUtils.formatColoredJPVButton(jButtonLineColor);
		// The click handler recolors the button that fired it and then marks the page modified.
		jButtonLineColor.addActionListener((ActionEvent e) -> {
			JMVUtils.jButtonColorClickAction((JPVButton) e.getSource());
			setModified(true);
		});
		jLabelLineWidth.setText("Border line width :");
		jLabelPixMax.setText("Max thumbnail size (pixel) :");
		jLabelLineColor.setText("Border line color :");
		// The border-width spinner ranges from 1 to 8 in steps of 1.
		JMVUtils.setNumberModel(jPVSpinLineWidth, imageFrame.getSettingsData().getDis2thumbLineWidth(), 1, 8, 1);
		jPVSpinLineWidth.addChangeListener(spinnerListener);
		// The size spinner ranges from 50 to MAX_WIDTH (250) in steps of 5, starting from the
		// stored width.
		JMVUtils.setNumberModel(jPVSpinSize, imageFrame.getSettingsData().getDis2thumbWidth(), 50, MAX_WIDTH, 5);
		jPVSpinSize.addChangeListener(spinnerListener);
		setOpaque(false);
		// Rows are max size (1), border color (2) and border width (3), and row 0 stays empty.
		// Labels sit in column 0 and controls in column 1 or 2.
		add(jLabelLineColor, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		add(jPVSpinSize, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0,2), 0, 0));
		// This strut carries the only non-zero weights, so it takes the spare space at column 2,
		// row 4 and the rows above stay near the top-left.
		add(component1, new GridBagConstraints(2, 4, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(jLabelPixMax, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		add(jButtonLineColor, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
		add(jLabelLineWidth, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
		add(jPVSpinLineWidth, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 10, 0), 0, 0));
    }

	@Override
	protected void initialize(boolean afirst) {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		// The snapshot is taken only on the first call, from the constructor.
		if (afirst) {
			OldDis2thumbLineColor = settingData.getDis2thumbLineColor();
			OldDis2thumbLineWidth = settingData.getDis2thumbLineWidth();
			OldDis2thumbWidth = settingData.getDis2thumbWidth();
		}
    	jButtonLineColor.setBackColor(settingData.getDis2thumbLineColor());
    	// The spinners are detached while they are set, because JSpinner.setValue fires a change
    	// event that would mark the page modified.
    	jPVSpinLineWidth.removeChangeListener(spinnerListener);
    	jPVSpinLineWidth.setValue(settingData.getDis2thumbLineWidth());
    	jPVSpinLineWidth.addChangeListener(spinnerListener);
    	jPVSpinSize.removeChangeListener(spinnerListener);
    	jPVSpinSize.setValue(settingData.getDis2thumbWidth());
    	jPVSpinSize.addChangeListener(spinnerListener);
    }
	
	@Override
	public void resetSettingsToDefault() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		settingData.resetDisplayTumbnailSettings();
		loadSettings();
	}
	
	@Override
	public void applyChange() {
		if (isModified()) {
			ProjectSettingsData settingData = imageFrame.getSettingsData();
			// The casts assume both spinner models hold Integer values.
			settingData.setDis2thumbWidth((Integer) jPVSpinSize.getValue());
    		settingData.setDis2thumbLineColor(jButtonLineColor.getBackColor());
    		settingData.setDis2thumbLineWidth((Integer) jPVSpinLineWidth.getValue());
			loadSettings();
		}
	}
	
	@Override
	protected void updateChanges() {
		setModified(false);
		// After a change on this page, only the thumbnail view is refreshed.
		imageFrame.getThumbnail().updateSettingsOptions();
	}
	
	@Override
	public void resetSettingsToPrevious() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		// The snapshot is written back into the settings data only; the widgets and the thumbnail
		// are not refreshed here.
		settingData.setDis2thumbWidth(OldDis2thumbWidth);
		settingData.setDis2thumbLineColor(OldDis2thumbLineColor);
		settingData.setDis2thumbLineWidth(OldDis2thumbLineWidth);
	}
	
    @Override
    public String getHelpMap() {
        // Thumbnail help points into the preferences section of the display help page.
        return "tools/display.htm#pref";
    }
    
}
