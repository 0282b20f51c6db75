/*
 * Shows a modal slider dialog that rotates a ProfileArea live: each slider move converts the
 * degree value to radians and sets it on the profile at once. The angle at opening is kept in
 * oldAngle. OK keeps the current angle, while Cancel sets the slider back, which restores the
 * profile through the change listener. Closing the window asks whether to keep a changed angle.
 * Only the constructor that takes a profile loads the starting angle.
 */
package org.elrito.graphic;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;

import org.elrito.JMVisionWin;
import org.elrito.graphic.data.ProfileArea;
import org.elrito.tools.JMVUtils;

/**
 * Dialog allowing to rotate profile
 */
public class RotateDialog extends JDialog{

	private JPanel panel1 = new JPanel();
	/**
	 * The starting angle in whole degrees, compared with the slider on close and restored on
	 * cancel.
	 */
	private int oldAngle;
	private BorderLayout borderLayout1 = new BorderLayout();
	private ProfileArea graphic;
	private JPanel jPanelFooter = new JPanel();
	private JButton jButtonOk = new JButton();
	private JButton jButtonCancel = new JButton();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JPanel jPanel1 = new JPanel();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JSlider jSlider1 = new JSlider();
	TitledBorder titledBorder = new TitledBorder("Profile Angle : 0°");

	
	/**
	 * Default constructor, without a profile
	 */	
	public RotateDialog() {
		try {
			jbInit();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		pack();
	}

	/**
	 * Constructs the dialog
	 */	
	public RotateDialog(ProfileArea graphic) {
		 // The dialog is modal and owned by the main window, so showing it blocks the caller until
		 // dispose.
		 super(JMVisionWin.getInstance(), "Area Properties", true);
		 this.graphic = graphic;
		try {
			jbInit();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		iniGraphicDialog();
		pack();
	}
	
	/**
	 * Component initialization
	 */
	private void jbInit() throws Exception {	
		panel1.setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(e -> okAction());
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(e -> quitWithoutSaving());
		jPanelFooter.setLayout(gridBagLayout2);
		jPanel1.setLayout(borderLayout2);
		// The range runs from -90 to 90 degrees, with labels every 30 and ticks every 5.
		jSlider1.setMajorTickSpacing(30);
		jSlider1.setMaximum(90);
		jSlider1.setMinimum(-90);
		jSlider1.setPaintLabels(true);
		jSlider1.setPaintTicks(true);
		jSlider1.setBorder(titledBorder);
		JMVUtils.setPreferredWidth (jSlider1, 80);
		// Fires on every value change, including the setValue calls made from code in
		// iniGraphicDialog and quitWithoutSaving.
		jSlider1.addChangeListener(e -> changeAngle());
		jPanel1.setBorder(BorderFactory.createEmptyBorder(10,10,0,10));
		getContentPane().add(panel1);
		panel1.add(jPanelFooter, BorderLayout.SOUTH);
		jPanelFooter.add(jButtonCancel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 15, 15, 15), 0, 0));
		jPanelFooter.add(jButtonOk, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 15, 15, 15), 0, 0));
		panel1.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jSlider1, BorderLayout.CENTER);
		jSlider1.setMinorTickSpacing(5);
	}
	
	/**
	 * Handles window closing
	 *
	 * @param e the window event
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		// closeWin runs before the default handling, so its save prompt, restore or dispose
		// happens first.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) 
			closeWin();
		super.processWindowEvent(e);
	}
	
	/**
	 * Called when clicking on X (close) button
	 */
	private void closeWin() {
		// Whole degrees are compared, so moving the slider away and back to the same value counts
		// as no change.
		if (oldAngle != jSlider1.getValue()) {
		int response = JOptionPane.showConfirmDialog(this,
			"Do you want to save changes ?", "Save Changes",
			JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (response == JOptionPane.YES_OPTION) { // Yes - save changes
			okAction();
		}
		else if (response == JOptionPane.NO_OPTION) { // No - trash changes
			quitWithoutSaving();
		}
		}
		else { // No changes made - just quit
		quitWithoutSaving();
		}
	}

	/**
	 * Shows current graphic properties
	 */
	public void iniGraphicDialog() {
		if (graphic == null) {
			quitWithoutSaving();
			return;
		}
		// Rounds half up to whole degrees: 0.7854 rad is 45.0004° and gives 45, and -12.5° gives
		// floor(-12.0) = -12. JSlider clamps the value into -90 to 90. When the value differs from
		// the current one, setValue fires changeAngle, which also applies the rounded angle to the
		// profile.
		oldAngle = (int)Math.floor(Math.toDegrees(graphic.getAngle()) + 0.5);
		jSlider1.setValue(oldAngle);
	}

	/**
	 * Called when clicking OK button
	 */
	protected void okAction() {
		// Nothing needs writing here, because changeAngle has already applied each slider value to
		// the profile.
		dispose();
	}

	/**
	 * Close window with no action
	 */
	protected void quitWithoutSaving() {
		// The slider puts back the angle the profile had when the dialog opened.
		if (graphic != null)
			jSlider1.setValue(oldAngle);
		dispose();
	}
	
	/**
	 * Changes title name and rotates the profile when changing angle
	 */
	private void changeAngle() {
		// The title is updated and then repainted, so the border text changes while the slider
		// moves.
		int angle = jSlider1.getValue();
		titledBorder.setTitle("Profile Angle : "+ angle + "°");
		jSlider1.repaint();
		graphic.setAngle(Math.toRadians(angle));
	}

}
