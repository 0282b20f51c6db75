/*
 * Preference page for the line width of vertical profiles, with one spinner bound to the
 * Pr2lineWidth value of the frame's ProjectSettingsData. initialize(true) keeps the starting width
 * for resetSettingsToPrevious. The spinner listener only marks the page modified, and applyChange
 * stores the spinner value and reloads only when that flag is set. updateChanges pushes the stored
 * width to the profile layer, then repaints the canvas, the zoom window and the vertical profile.
 */
package org.elrito.config;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

import org.elrito.ImageFrame;
import org.elrito.Tools;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.tools.JMVUtils;

@SuppressWarnings("serial")
public class ProfileSetting extends DefaultSettingPage {

    private ImageFrame imageFrame;

	/** Line width of profiles before preference modification */
    private int OldNote2lineWidth;
    
    Border border1;
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JSpinner jPVSpinLineWidth = new JSpinner();
    private JLabel jLabelLineWidth = new JLabel();
    /**
     * This vertical strut carries the only non-zero weights, so it absorbs the spare space at
     * column 2, row 1 and keeps the label and spinner at the top-left.
     */
    private Component component1 = Box.createVerticalStrut(8);
	private ChangeListener spinnerListener = e -> setModified(true);

	/**
	 * Constructor.
	 * @param imageFrame The associated image window
	 */
    ProfileSetting(ImageFrame imageFrame) {
    	this.imageFrame = imageFrame;
    	setTitle(Tools.VPROFILE.getTitle());
        try {
            jbInit();
            initialize(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
		border1 = BorderFactory.createLineBorder(Color.black,1);
        this.setLayout(gridBagLayout1);
        this.setOpaque(false);
		// The spinner is seeded with the stored profile width; the other arguments give a range of
		// 1 to 8 in steps of 1.
		JMVUtils.setNumberModel(jPVSpinLineWidth, imageFrame.getSettingsData().getPr2lineWidth(), 1, 8, 1);
		jPVSpinLineWidth.addChangeListener(spinnerListener);
		jLabelLineWidth.setText("Line width :");
		add(component1, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(jLabelLineWidth, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		add(jPVSpinLineWidth, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
    }

    @Override
    protected void initialize(boolean afirst) {
    	ProjectSettingsData settingData = imageFrame.getSettingsData();
    	// The starting width is captured only on the first call, from the constructor.
    	if (afirst) {
    		OldNote2lineWidth = settingData.getPr2lineWidth();
    	}
    	
    	// The listener is detached while the stored value is set, because JSpinner.setValue fires
    	// a change event that would mark the page modified.
    	jPVSpinLineWidth.removeChangeListener(spinnerListener);
    	jPVSpinLineWidth.setValue(settingData.getPr2lineWidth());
    	jPVSpinLineWidth.addChangeListener(spinnerListener);
    }
    
	@Override
	public void resetSettingsToDefault() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		settingData.resetVerticalProfilesSettings();
		loadSettings();
	}
	
	@Override
	public void applyChange() {
		if (isModified()) {
			ProjectSettingsData settingData = imageFrame.getSettingsData();
			settingData.setPr2lineWidth((Integer) jPVSpinLineWidth.getValue());
			loadSettings();
		}
	}
	
	@Override
	protected void updateChanges() {
		setModified(false);
		// The new thickness goes to the profile layer before the repaint calls below.
		imageFrame.getDrawObject().getCanvas().getProfileLayer().setLineThickness(imageFrame.getSettingsData().getPr2lineWidth());
		imageFrame.getImageCanvas().repaint();
		imageFrame.getMultiView().repaintDrawingsZoomWindow();
		imageFrame.repaintVerticalProfile();
	}
	
	@Override
	public void resetSettingsToPrevious() {
		ProjectSettingsData settingData = imageFrame.getSettingsData();
		// Only the stored width is restored; the spinner keeps its current value.
		settingData.setPr2lineWidth(OldNote2lineWidth);
	}
	
    @Override
    public String getHelpMap() {
        return "tools/profile.htm#pref";
    }
    
}
