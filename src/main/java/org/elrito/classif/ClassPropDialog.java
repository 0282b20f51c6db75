/*
 * An abstract dialog for editing the name, color and, optionally, the keystroke of one ClassData.
 * The constructor creates the keystroke combo box only when it is asked for, because jbInit adds
 * that row only when the combo box exists. initialize then copies the data's current values into
 * the fields. Subclasses implement applyChanges, which reads the protected fields and writes them
 * back. Cancel, and closing the window, simply dispose the dialog.
 */
package org.elrito.classif;

import com.infragistics.ui.jfcx.JPVButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.elrito.JMVisionWin;
import org.elrito.classif.data.ClassData;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.KeystrokeUtilities;

public abstract class ClassPropDialog extends  JDialog{
	protected ClassData data;
	private  JPanel jPanelRoot = new JPanel();
	protected JTextField jTextFieldName = new JTextField();
	/**
	 * Stays null when keys are not displayed. Every use checks for null first.
	 */
	protected JComboBox jComboBoxKeys;
	private JLabel jLabelName = new JLabel();
	private JLabel jLabelColor = new JLabel();
	private JLabel jLabelKeystroke = new JLabel();
	/**
	 * The button's background color holds the chosen color. Subclasses read it with getBackColor.
	 */
	protected JPVButton jPVButtonColor = new JPVButton();
	private JButton jButtonOk = new JButton();
	private JButton jButtonCancel = new JButton();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	public ClassPropDialog(ClassData data, boolean displayKeys) {
		super(JMVisionWin.getInstance(), "Class Properties", false);
		this.data = data;
		// This must happen before jbInit, which tests the combo box for null to decide whether to
		// lay out the keystroke row.
		if (displayKeys) {
			jComboBoxKeys= new JComboBox();
			InitializeCombobox.setList(jComboBoxKeys,KeystrokeUtilities.getStringTableKeyStroke());
		}
		jbInit();
		pack();
		// Runs after the layout is built, so the fields it fills already exist.
		initialize();
	
	}

	private void jbInit() {
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// The superclass is constructed as non-modal, but it is switched to modal here, so showing
		// the dialog blocks until it is closed.
		this.setModal(true);
		this.setResizable(false);
		jLabelName.setText("Name :");
		jLabelColor.setText("Color :");
		jLabelKeystroke.setText("Keystroke association :");
		
        JMVUtils.formatColoredJPVButton(jPVButtonColor);
        
        
        
		jPVButtonColor.addActionListener( e -> JMVUtils.jButtonColorClickAction( (JPVButton)e.getSource() ) );

		jButtonOk.setText("OK");
		jButtonOk.addActionListener(e ->  applyChanges() );
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(e -> cancel() );
		jPanelRoot.setLayout(gridBagLayout1);
		JMVUtils.setPreferredWidth(jTextFieldName, 180);
		this.getContentPane().add(jPanelRoot);
		// Grid rows: name at 0, color at 1, the optional keystroke at 2 with its label spanning
		// two columns, and OK and Cancel at 3 in columns 1 and 2.
		jPanelRoot.add(jLabelName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(23, 25, 0, 0), 0, 0));
		jPanelRoot.add(jTextFieldName, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(23, 5, 0, 25), 0, 0));
		if (jComboBoxKeys!=null) {			
			jPanelRoot.add(jLabelKeystroke, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 25, 0, 0), 0, 0));
			jPanelRoot.add(jComboBoxKeys, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(18, 2, 0, 25), 0, 0));
		}
		jPanelRoot.add(jPVButtonColor, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(20, 5, 0, 0), 0, 0));
		jPanelRoot.add(jLabelColor, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 25, 0, 0), 0, 0));
		jPanelRoot.add(jButtonCancel, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(42, 50, 25, 60), 0, 0));
		jPanelRoot.add(jButtonOk, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(42, 0, 25, 0), 0, 0));
	}


	private void initialize() {
		jTextFieldName.setText(data.getName());
		jPVButtonColor.setBackColor(data.getColor());
		if (jComboBoxKeys!=null) {
			// The mnemonic is selected only if it equals one of the keystroke strings loaded into
			// the combo box.
			jComboBoxKeys.setSelectedItem(data.getMnemonic());
		}
	}
	
	
	@Override
	protected void processWindowEvent( WindowEvent e )
	{
		switch( e.getID())
		{
			case WindowEvent.WINDOW_CLOSING:
				// Closing the window discards edits just as the Cancel button does. The superclass
				// call below then applies DISPOSE_ON_CLOSE.
				cancel();
			break;
		}
		super.processWindowEvent( e );
	}
	
	protected void cancel(){
		this.dispose();
	}
	

	/**
	 * Called by the OK button. Implementations are responsible for closing the dialog.
	 */
	protected abstract void applyChanges();
}
