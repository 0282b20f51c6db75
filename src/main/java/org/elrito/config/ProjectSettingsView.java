/*
 * Dialog that lists the project's preference pages in a tree. The constructor passes the title and
 * size to the base view, adds a reset button to the bottom panel, attaches ten pages built for the
 * same image frame (each wrapped in a tree node), and finally packs the window. The reset button
 * saves all pages before it resets the frame's settings data.
 */
package org.elrito.config;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.tree.DefaultMutableTreeNode;

import org.elrito.ImageFrame;

	@SuppressWarnings("serial")
	public class ProjectSettingsView extends AbstractSettingsView {
    	
	    private ImageFrame imageFrame;
	    private JButton jButtonSetToDefault = new JButton();
	    
		/**
		 * Constructor.
	     * @param imageFrame The associated image window
	     */
	    public ProjectSettingsView(ImageFrame imageFrame) {
	    	super("Project Preferences", new Dimension(310, 280));
	    	this.imageFrame = imageFrame;
	    	addGUI();
	    	initializePages();
		    // pack runs last, so the window is sized to fit the button and pages added above.
		    pack();	
	    }
	    
	    private void addGUI() {
	    	jButtonSetToDefault.setText("Set to Default Project");
	    	jButtonSetToDefault.setToolTipText("Set to default project all the preferences of this project");
	    	jButtonSetToDefault.addActionListener((ActionEvent e) -> {
					jButtonSetToDefault_actionPerformed(e);
			});
			jPanelButtom.add(jButtonSetToDefault, null);
			jPanelButtom.add(jButtonSetToDefault, new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0
					,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 15, 10, 10), 0, 0));
	    }
	    
	    @Override
		public void quitWithoutSaving() {
			// Closing is handed to the frame's disposeSettingView; no page's
			// resetSettingsToPrevious is called here.
			imageFrame.disposeSettingView();
		}
		
		@Override
		protected void initializePages() {
			// Pages appear in the tree in this order, and iniTree is called only after all ten are
			// attached to pagesRoot.
			pagesRoot.add(new DefaultMutableTreeNode(new DisplaySetting(imageFrame)));
			pagesRoot.add(new DefaultMutableTreeNode(new ZoomSetting(imageFrame)));
			pagesRoot.add(new DefaultMutableTreeNode(new CalibrationSetting(imageFrame)));
			pagesRoot.add(new DefaultMutableTreeNode(new NoteSetting(imageFrame)));
			pagesRoot.add(new DefaultMutableTreeNode(new Measure1DSetting(imageFrame)));
			pagesRoot.add(new DefaultMutableTreeNode(new Measure2DSetting(imageFrame)));
			pagesRoot.add(new DefaultMutableTreeNode(new ObjectExtractSetting(imageFrame)));
			pagesRoot.add(new DefaultMutableTreeNode(new PointCountSetting(imageFrame)));
			pagesRoot.add(new DefaultMutableTreeNode(new BackgroundSetting(imageFrame)));
			pagesRoot.add(new DefaultMutableTreeNode(new ProfileSetting(imageFrame)));
			iniTree();
		}
			    
	    /**
	     * Reset all settings to default
	     * @param e click action event
	     */	
	    private void jButtonSetToDefault_actionPerformed(ActionEvent e) {
	    	// Pending page edits go through saveAllPages first; the settings data is then reset
	    	// through setToDefaultGeneralSettings.
	    	saveAllPages();
	    	imageFrame.getSettingsData().setToDefaultGeneralSettings();
	    }
	}
