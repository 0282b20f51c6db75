/*
 * Modal dialog that asks whether to save a tiled copy of an image or to use a temporary file, and
 * reports the choice as a property change event. The public constructor chains to the frame
 * constructor, which owns the dialog by the main window, builds the layout in jbInit and packs it,
 * and only then creates pcs with the single listener. OK fires an event named after the selected
 * option and closes; Cancel closes without firing, so the listener hears nothing.
 */
package org.elrito;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

import org.elrito.tools.FontTools;

public class NeedToTileDialog extends JDialog {

	private JPanel panel1 = new JPanel();
	private JLabel jLabel1 = new JLabel();
	private JRadioButton jRadioButtonConvert = new JRadioButton();
	private JRadioButton jRadioButtonTempFile = new JRadioButton();
	private ButtonGroup buttonGroup = new ButtonGroup();
	private Border border1;
	private JButton jButtonOk = new JButton();
	private JButton jButtonCancel = new JButton();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JLabel jLabelTmp = new JLabel();
	private Component component1;
	private PropertyChangeSupport pcs;

	/**
	 * Builds the layout without an owner and without creating pcs.
	 */
	private NeedToTileDialog() {
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private NeedToTileDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * pcs is created after the layout is built; the buttons only use it on a later click.
	 */
	public NeedToTileDialog(PropertyChangeListener tiledPropertyChangeHandler) {
		this(JMVisionWin.getInstance(), "Save Optimized Image", true);
		pcs = new PropertyChangeSupport(this);
		pcs.addPropertyChangeListener(tiledPropertyChangeHandler);
	}

	private void jbInit() throws Exception {
		border1 = BorderFactory.createEmptyBorder(15, 10, 20, 10);
		component1 = Box.createHorizontalStrut(8);
		// The title-bar close does nothing, so the dialog closes only through OK or Cancel.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.setResizable(false);
		panel1.setLayout(gridBagLayout1);
		jLabel1.setText("Image needs to be optimized :");
		jRadioButtonConvert.setSelected(true);
		jRadioButtonConvert.setText("Save a tiled image file");
		jRadioButtonTempFile.setText("Create a tempory file");
		panel1.setBorder(border1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(e -> { applyOk(); } );
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener( (e) -> jButtonCancel_actionPerformed(e));
		jLabelTmp.setFont(FontTools.getVerySmallFont());
		jLabelTmp.setText("(it will be automatically deleted)");
		this.getContentPane().add(panel1);
		panel1.add(jLabel1, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(15, 15, 0, 2), 0, 0));
		panel1.add(jRadioButtonTempFile, new GridBagConstraints(1, 3, 2, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 0, 0, 2), 0, 0));
		panel1.add(jRadioButtonConvert, new GridBagConstraints(1, 2, 2, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 0, 0, 2), 0, 0));
		// The group makes the two options exclusive; saving a tiled file is preselected.
		buttonGroup.add(jRadioButtonConvert);
		buttonGroup.add(jRadioButtonTempFile);
		panel1.add(jButtonCancel, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						40, 15, 15, 0), 0, 0));
		panel1.add(jButtonOk, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						40, 30, 15, 20), 0, 0));
		panel1.add(jLabelTmp, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						25, 0, 0), 0, 0));
		// The strut shares cell (0, 1) with the label and its 25-pixel internal padding widens
		// column 0, which indents the radio buttons and note placed in column 1.
		panel1.add(component1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 25, 0));
	}

	void cancel() {
		this.dispose();
	}

	/**
	 * Old and new values are both null; PropertyChangeSupport still delivers the event because it
	 * skips only equal non-null values, so listeners must react to the property name alone.
	 */
	void applyOk() {
		if (jRadioButtonConvert.isSelected())
			pcs.firePropertyChange("SavedFile", null, null);
		else
			pcs.firePropertyChange("TemporyFile", null, null);
		cancel();
	}
 

	/**
	 * Closes without firing an event.
	 */
	void jButtonCancel_actionPerformed(ActionEvent e) {
		cancel();
	}
}
