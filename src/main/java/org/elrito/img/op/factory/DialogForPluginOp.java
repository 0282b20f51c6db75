package org.elrito.img.op.factory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;

import javax.media.jai.PlanarImage;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.elrito.JMVisionWin;
import org.elrito.tools.FontTools;

/**
 * Base dialog for plugin operators: the operator's controls go in panel1, with an Add/Close button
 * row docked at the bottom.
 */
public class DialogForPluginOp extends JDialog {
	private static final long serialVersionUID = 3617507217051803943L;
	protected JPanel panel1 = new JPanel();
	protected BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanelComponentAction = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JButton jButtonClose = new JButton();
	private JButton jButtonAdd = new JButton();
	protected ImageFactoryView imageFactoryView;

	public DialogForPluginOp(ImageFactoryView imageFactoryView, boolean modal) {
		super(JMVisionWin.getInstance(), modal);
		this.imageFactoryView = imageFactoryView;

		jbInit();
	}

	private void jbInit() {
		panel1.setLayout(borderLayout1);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		jPanelComponentAction.setLayout(gridBagLayout2);
		jButtonClose.setText("Close");
		jButtonClose.setFont(FontTools.getSmallFont());
		jButtonClose.addActionListener(e -> closeDialog());
		jButtonAdd.setFont(FontTools.getSmallFont());
		jButtonAdd.setToolTipText("Add the image to the list");
		jButtonAdd.setText("Add Image");
		jButtonAdd.addActionListener(e -> add());
		this.getContentPane().add(panel1, BorderLayout.CENTER);
		panel1.add(jPanelComponentAction, java.awt.BorderLayout.SOUTH);
		// Close sits in column 1, anchored bottom-right; its weighty of 1.0 takes the row's spare
		// height.
		jPanelComponentAction.add(jButtonClose, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0,
				GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(30, 0, 10, 25), 0, 0));
		// Add is in column 0 with weightx 1.0, so it takes the spare width and stays centred left
		// of Close.
		jPanelComponentAction.add(jButtonAdd, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 25, 10, 25), 0, 0));
	}

	/** Overridden so the dialog is cleaned up when the window is closed. */
	@Override
	protected final void processWindowEvent(WindowEvent e) {
		// Closing by the title bar must run the same cleanup as the Close button; super still runs
		// afterwards so DISPOSE_ON_CLOSE disposes the window.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			closeDialog();
		}
		super.processWindowEvent(e);
	}

	protected void closeDialog() {
		imageFactoryView.killCurrentDialogWin();
		// here, the selected operator is reseted (the user can pick it again thanks
		// to the jComboBoxOpList)
		imageFactoryView.resetOperator();
	}

	private void add() {
		// The label passed is always empty, unlike ImageFactoryDialogOp, which builds one from the
		// plugin name.
		imageFactoryView.addCurrentImage(addImageToTheFactoryView(),
		    jButtonAdd, "");
	}

	/**
	 * Meant to be overridden by plugins. This method is called when the user
	 * clicks the add button to add the current image to the factory view panel.
	 * 
	 * @return the PlanarImage to add to the panel or null if something went wrong
	 */
	public PlanarImage addImageToTheFactoryView() {
		// By default nothing is produced; subclasses override this to return the image.
		return null;
	}

	public JPanel getPanel1() {
		return panel1;
	}

	public void changeAddImageButtonText(String text) {
		jButtonAdd.setText(text);
	}

}
