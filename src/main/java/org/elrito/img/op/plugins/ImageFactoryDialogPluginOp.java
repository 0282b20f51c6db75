package org.elrito.img.op.plugins;

import java.awt.BorderLayout;

import javax.media.jai.PlanarImage;
import javax.swing.JPanel;

import org.elrito.img.op.factory.DialogForPluginOp;
import org.elrito.img.op.factory.ImageFactoryView;

/**
 * Base for plug-ins that drive their own dialog; the dialog only exists after setImageFactoryView
 * has run, so the dialog helpers must not be called before then.
 */
public abstract class ImageFactoryDialogPluginOp extends ImageFactoryPluginOp {

    /**
     * Read when the dialog is built, so changing it later has no effect on an existing dialog.
     */
    private boolean modal = false;
    private DialogForPluginOp dialog;

    /**
     * specify the modality of the dialog (default: modeless)
     */
    public void setModalDialog(boolean modal) {
        this.modal = modal;
    }

    /**
     * method triggered by "Add Image" button
     */
    abstract public PlanarImage addImage();

    /**
     * add the JPanel into the image factory plugin dialog
     */
    protected void addPanelToDialog(JPanel panel) {
        // Fails with a NullPointerException if called before setImageFactoryView has created the
        // dialog.
        dialog.getPanel1().add(panel, BorderLayout.CENTER);
    }

    /**
     * change the size of the dialog
     */
    protected void setDialogSize(int width, int height) {
        dialog.setSize(width, height);
    }

    /**
     * change the "Add Image" button label
     */
    protected void renameAddImageButton(String name) {
        dialog.changeAddImageButtonText(name);
    }

    @Override
    final void setImageFactoryView(ImageFactoryView imageFactoryView) {
        super.setImageFactoryView(imageFactoryView);

        // The anonymous subclass routes the dialog's add action back to this plug-in's addImage.
        dialog = new DialogForPluginOp(imageFactoryView, modal) {

            @Override
            public PlanarImage addImageToTheFactoryView() {
                return ImageFactoryDialogPluginOp.this.addImage();
            }
        };
        // The title comes from getPluginName, so that name must be available before initialize
        // runs.
        dialog.setTitle(getPluginName());
    }

    DialogForPluginOp getDialog() {
        return dialog;
    }
}
