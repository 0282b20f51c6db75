/*
 * Base dialog for plugin operations in the image factory: subclasses give a name and build an
 * image, while this class adds Close and Add buttons in a bottom panel and leaves panel1 for the
 * plugin's own controls. Add passes the subclass's image, the button and a "name [source]" label
 * to the view. Closing, by button or window, tells the view to drop this dialog and reset the
 * selected operator.
 */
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

public abstract class ImageFactoryDialogOp extends JDialog {

  protected ImageFactoryView imageFactoryView;
  protected String sourceImageName = "";
	protected JPanel panel1 = new JPanel();
	protected BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanelComponentAction = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JButton jButtonClose = new JButton();
	private JButton jButtonAdd = new JButton();



  public ImageFactoryDialogOp( ImageFactoryView imageFactoryView, boolean modal) {
      super(JMVisionWin.getInstance(), modal);
      
  		// getPluginName runs from the superclass constructor, before subclass field initializers,
  		// so implementations must not rely on subclass instance fields.
  		this.setTitle(this.getPluginName());
      this.imageFactoryView = imageFactoryView;

      jbInit();
  }

	public abstract String getPluginName();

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
		// Close sits in column 1 anchored south-east, while Add in column 0 takes the spare
		// horizontal weight and stays centred.
		jPanelComponentAction.add(jButtonClose
				, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0
				, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(30, 0, 10, 25), 0, 0));
		jPanelComponentAction.add(jButtonAdd
				, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 25, 10, 25), 0, 0));
	}
	
     /** Overridden so the dialog is cleaned up when the window is closed. */
  @Override
  protected void processWindowEvent(WindowEvent e) {
	// The view is told before super handles the event, which disposes the dialog because of
	// DISPOSE_ON_CLOSE.
	if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	  closeDialog();
			}
	super.processWindowEvent(e);
		}

  protected void closeDialog() {
	imageFactoryView.killCurrentDialogWin();
    imageFactoryView.resetOperator ();
	}

	private void add() {
	  // With plugin name "Blur" and sourceImageName "img1" the label is "Blur [img1]"; with the
	  // default empty source name it is "Blur []".
	  imageFactoryView.addCurrentImage(addImage(), jButtonAdd, this.getPluginName() + " [" +sourceImageName + "]");
	}
	
	/**
	 * Lets a subclass keep Add disabled until it has an image to hand over.
	 */
	public void enableAddButton(boolean b) {
		jButtonAdd.setEnabled(b);		
	}

	/**
	 * Must be implemented by plugins. This method is called when the user clicks the add
	 * button to add the current image to the factory view panel.
	 * @return the PlanarImage to add to the panel or null if something went wrong
	 */
	public abstract PlanarImage addImage();
}
