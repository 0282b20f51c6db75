/*
 * Runs a non-modal editor for one drawn profile's smoothing, normalization, colour, bound
 * visibility and name. Slider, check-box and colour changes are written to the profile at once and
 * redrawn as a live preview. The values the profile had at opening are kept in the old* fields.
 * dispose always writes those fields back, so cancelling undoes the preview. OK first copies the
 * widgets' values into those fields, so the same restore step keeps them. A rename is held in
 * oldName and only applied on OK. The dialog can also export the profile's values as text.
 */
package org.elrito.tools;

import com.infragistics.ui.jfcx.JPVButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;

import org.elrito.JMVisionWin;
import org.elrito.ProfileView;
import org.elrito.graphic.data.ProfileGraphic;
import org.elrito.img.op.factory.ProfileFiler;

public class ProfileGraphicEditor extends JDialog {
	private ProfileView profileView;
	/**
	 * Snapshot restored by dispose. It holds the values from opening until applyOk overwrites it
	 * with the accepted ones.
	 */
	private boolean oldNormalize;
	private int oldSmooth;
	private Color oldColor;
	/**
	 * Besides the name at opening, this holds a rename that is still pending. The name is given to
	 * the profile only in applyOk.
	 */
	private String oldName;
	private boolean oldBound;
	private ProfileGraphic profile;

	private JPanel panel1 = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanelFilter = new JPanel();
	private GridBagLayout gridBagLayout5 = new GridBagLayout();
	private JLabel jLabelColor = new JLabel();
	private JButton jButtonCancel = new JButton();
	private JPanel jPanelChangeCanal = new JPanel();
	private JButton jButtonOk = new JButton();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JCheckBox jCheckBoxNorm = new JCheckBox();
	private JSlider jSlider1 = new JSlider();
	private TitledBorder titledBorder2;
	private JPVButton jButton1 = new JPVButton();
	private JButton jButtonRename = new JButton();
	private JButton jButtonSave = new JButton();
	private JCheckBox jCheckBoxBound = new JCheckBox();

	public ProfileGraphicEditor(ProfileView profileView, ProfileGraphic profile) {
		// Non-modal, so the user can keep working with the image while previewing changes.
		super(JMVisionWin.getInstance(), "Profile : " + profile.toString(), false);
		this.profileView = profileView;
		this.oldNormalize = profile.isNormalized();
		this.oldSmooth = profile.getSmooth();
		this.oldColor = profile.getColor();
		this.oldName = profile.toString();
		this.oldBound = profile.isBoundVisible();
		this.profile = profile;
		jbInit();
		// Widgets are set after jbInit has attached their listeners. A slider setValue that
		// changes the value fires the change listener, which only writes the profile's own smooth
		// value back and redraws.
		jSlider1.setValue(profile.getSmooth());
		jCheckBoxNorm.setSelected(profile.isNormalized());
		jButton1.setBackColor(profile.getColor());
		jCheckBoxBound.setSelected(profile.isBoundVisible());
		initialize();
		pack();
	}

	private void jbInit() {
		titledBorder2 = new TitledBorder("Smooth");
		// The close button does nothing by default. Closing goes through processWindowEvent to
		// closeWin instead.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		jSlider1.setMajorTickSpacing(20);
		jSlider1.setMinorTickSpacing(5);
		jSlider1.setPaintLabels(true);
		jSlider1.setPaintTicks(true);
		jSlider1.setBorder(titledBorder2);
		JMVUtils.setPreferredWidth(jSlider1, 180);
		// Live preview. Each slider move changes the profile and redraws it, and dispose undoes
		// this unless OK was pressed.
		jSlider1.addChangeListener(e -> {
			profile.setSmooth(jSlider1.getValue());
			profile.reDraw();
			profileView.getImageFrame().repaintVerticalProfile();
		});
		jPanelFilter.setLayout(gridBagLayout5);
		jLabelColor.setText("Color :");
		jLabelColor.setFont(FontTools.getSmallFont());
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(e -> closeWin());
		jPanelChangeCanal.setLayout(gridBagLayout2);
		jButtonOk.addActionListener(e -> applyOk());
		jButtonOk.setText("OK");
		jCheckBoxNorm.setText("Normalize Data");
		jCheckBoxNorm.setOpaque(false);
		jCheckBoxNorm.addActionListener(e -> {
			profile.setNormalized(jCheckBoxNorm.isSelected());
			profile.reDraw();
			profileView.getImageFrame().repaintVerticalProfile();
		});
		JMVUtils.formatColoredJPVButton(jButton1);
		// The colour click action updates the button's colour first, and that colour is then
		// copied to the profile.
		jButton1.addActionListener(e -> {
			JMVUtils.jButtonColorClickAction((JPVButton) e.getSource());
			profile.setColor(jButton1.getBackColor());
			profileView.getImageFrame().repaintVerticalProfile();
		});
		panel1.setLayout(borderLayout1);
		jButtonRename.setText("Rename");
		jButtonRename.addActionListener(e -> rename());
		jButtonSave.setToolTipText("Export the values in a text file");
		jButtonSave.setText("Export");
		jButtonSave.addActionListener(e -> save());
		jCheckBoxBound.setOpaque(false);
		jCheckBoxBound.setText("Show Bound");
		jCheckBoxBound.addActionListener(e -> boxBound());
		getContentPane().add(panel1);
		panel1.add(jPanelFilter, BorderLayout.CENTER);
		panel1.add(jPanelChangeCanal, BorderLayout.SOUTH);
		jPanelChangeCanal.add(jButtonSave, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(15, 15, 10, 0), 0, 0));
		jPanelFilter.add(jCheckBoxBound, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 22, 0, 10), 0, 0));
		jPanelFilter.add(jSlider1, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(7, 15, 15, 15), 0, 0));
		jPanelFilter.add(jCheckBoxNorm, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0));
		jPanelFilter.add(jButtonRename, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(15, 15, 0, 0), 0, 0));
		jPanelFilter.add(jButton1, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(15, 2, 0, 0), 0, 0));
		jPanelFilter.add(jLabelColor, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(15, 25, 0, 0), 0, 0));
		jPanelChangeCanal.add(jButtonOk, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(15, 45, 10, 0), 0, 0));
		jPanelChangeCanal.add(jButtonCancel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(15, 15, 10, 15), 0, 0));
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			// The close button is handled like Cancel, so previewed changes are reverted through
			// dispose.
			closeWin();
		}
		super.processWindowEvent(e);
	}

	@Override
	public void dispose() {
		profile.setColor(oldColor);
		profile.setNormalized(oldNormalize);
		profile.setSmooth(oldSmooth);
		profile.setBoundVisible(oldBound);
		profile.reDraw();
		profileView.getImageFrame().repaintVerticalProfile();
		super.dispose();
	}

	private void closeWin() {
		// Closing is left to the profile view rather than calling dispose here.
		profileView.killCurrentDialog();
	}

	private void initialize() {}

	void applyOk() {
		// Copying the widget state into the snapshot before closing makes dispose keep these
		// values instead of reverting them.
		oldColor = jButton1.getBackColor();
		oldNormalize = jCheckBoxNorm.isSelected();
		oldSmooth = jSlider1.getValue();
		oldBound = jCheckBoxBound.isSelected();
		// The name typed in rename reaches the profile only here, and the profile list is then
		// refreshed to show it.
		profile.setName(oldName);
		profileView.refreshProfileList();
		closeWin();
	}

	private void rename() {
		String property = (String) JOptionPane.showInputDialog(this, "Rename Profile : ", "Rename", JOptionPane.PLAIN_MESSAGE, null, null,
				profile.toString());
		// The input dialog returns null on cancel. A null or blank entry leaves the pending name
		// unchanged.
		if (property != null && !property.trim().equalsIgnoreCase("")) {
			oldName = property;
		}
	}

	private void save() {
		ProfileFiler profileFiler = new ProfileFiler(this);
		profileFiler.saveAsDocument();
	}

	/**
	 * Bound visibility is repainted on the image canvas and the zoom windows, not on the vertical
	 * profile like the other settings.
	 */
	private void boxBound() {
		profile.setBoundVisible(jCheckBoxBound.isSelected());
		profileView.getImageFrame().getImageCanvas().repaint();
		profileView.getImageFrame().getMultiView().repaintDrawingsZoomWindow();
	}

	public ProfileView getProfileView() {
		return profileView;
	}

	public String getProfileName() {
		return profile.toString();
	}

	/**
	 * Writes a "Step=" line with the calibration ratio and a "Unit=" line, then each X value on
	 * its own line. Nothing is written when the profile has no X values.
	 */
	public void saveToASCII(OutputStreamWriter fw) throws IOException {
		double data[] = profile.getXVal();
		int i;
		if (data != null) {
			fw.write("Step=" + profileView.getImageFrame().getCalibData().getCalibRatio() + "\n");
			fw.write("Unit=" + profileView.getImageFrame().getCalibData().getUnit() + "\n");
			for (i = 0; i < data.length; i++) {
				fw.write(data[i] + "\n");
			}
		}
	}

}
