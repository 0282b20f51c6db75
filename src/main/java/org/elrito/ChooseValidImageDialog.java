/*
 * Modal dialog that lets the user replace a background's image source that can no longer be found.
 * The constructor puts the background's name in the message, builds the layout and fills a combo
 * box with the project's images other than the current operation. OK assigns the chosen ImageData
 * to the background and closes; Cancel, or closing the window, only disposes the dialog and
 * changes nothing.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;

import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import org.elrito.img.data.ImageData;
import org.elrito.img.seg.data.BackgroundData;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;

public class ChooseValidImageDialog extends JDialog {

    private DefaultListSelectionModel selctedModel = new DefaultListSelectionModel();
    private ImageFrame imageFrame = null;
    private BackgroundData backgroundData = null;
    private PlanarImage curImgOp = null;
    private JPanel panel1 = new JPanel();

    private BorderLayout borderLayout1 = new BorderLayout();

    private JPanel jPanelComponentAction = new JPanel();

    private GridBagLayout gridBagLayout2 = new GridBagLayout();

    private JButton jButtonClose = new JButton();

    private JButton jButtonAdd = new JButton();

    private JPanel jPanel1 = new JPanel();

    private GridBagLayout gridBagLayout1 = new GridBagLayout();

    private JComboBox<ImageData> jComboBoxImgList = new JComboBox<ImageData>();

    private TitledBorder titledBorder1 = new TitledBorder("Image Source");

    private ItemListener operatorChangeListener = e -> {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // Do nothing for the moment
        }
    };
    private JLabel jLabel1 = new JLabel();
    private JLabel jLabel2 = new JLabel();

    /**
     * Construct the frame with default constructor
     **/
    private ChooseValidImageDialog() {
        super();
        try {
            jbInit();
            pack();
        } catch (Exception ex) {
        }
    }

    /**
     * Component initialization.
     */
    public ChooseValidImageDialog(ImageFrame imgFrame, BackgroundData backgroundData) {
        // Modal and owned by the main window. imgFrame supplies the project whose images are
        // listed.
        super(JMVisionWin.getInstance(), "Resolving Image Source for Background", true);
        this.imageFrame = imgFrame;
        this.backgroundData = backgroundData;
        jLabel1.setText("Cannot find any more the image source of " + backgroundData.getName() + " !");
        try {
            // iniImageList sets the combo's preferred width, so it must run before pack() for that
            // width to count in the dialog's size.
            jbInit();
            iniImageList();
            pack();
        } catch (Exception ex) {
        }
    }


    private void jbInit() throws Exception {
        panel1.setLayout(borderLayout1);
        selctedModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        panel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        jPanelComponentAction.setLayout(gridBagLayout2);
        jComboBoxImgList.setFont(FontTools.getSmallFont());
        jButtonClose.setText("Cancel");
        jButtonClose.setFont(FontTools.getSmallFont());
        jButtonClose.addActionListener(e -> cancel());
        jButtonAdd.setFont(FontTools.getSmallFont());
        jButtonAdd.setText("OK");
        jButtonAdd.addActionListener(e -> add());
        jPanel1.setLayout(gridBagLayout1);
        jLabel1.setFont(FontTools.getSmallFont());
        jLabel2.setFont(FontTools.getSmallFont());
        jPanel1.setBorder(titledBorder1);
        jLabel2.setText("Choose one in the list :");
        this.getContentPane().add(panel1, java.awt.BorderLayout.CENTER);
        panel1.add(jPanel1, java.awt.BorderLayout.NORTH);
        panel1.add(jPanelComponentAction, java.awt.BorderLayout.SOUTH);
        // In the grid, the message spans both columns of row 0. Row 1 holds the prompt label and
        // the combo box, which takes the spare horizontal space.
        jPanel1.add(jComboBoxImgList, new GridBagConstraints(1, 1, 1, 1, 1.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 2, 5, 10), 0, 0));
        jPanel1.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,
                        5, 10, 0), 0, 0));
        jPanelComponentAction.add(jButtonClose, new GridBagConstraints(1, 1, 1,
                1, 0.0, 1.0, GridBagConstraints.SOUTHEAST,
                GridBagConstraints.NONE, new Insets(30, 0, 10, 5), 0, 0));
        // OK sits in column 0 with all the horizontal weight, which pushes Cancel in column 1 to
        // the right.
        jPanelComponentAction.add(jButtonAdd, new GridBagConstraints(0, 1, 1, 1,
                1.0, 1.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
                new Insets(30, 25, 10, 25), 0, 0));
        jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5,
                        0, 5), 0, 0));
    }


    /**
     * Overridden so the dialog is cancelled when the window is closed
     */
    protected void processWindowEvent(WindowEvent e) {
        // super runs first so normal window handling happens; a title-bar close then goes through
        // cancel(), the same as the Cancel button.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            this.cancel();
        }
    }


    public void cancel() {
        this.dispose();
    }

    /**
     * Permet d'initialiser la liste des images existantes.
     */

    private void iniImageList() {
        JMVUtils.setPreferredWidth(jComboBoxImgList, 180);
        // The listener is detached while the items are replaced, so clearing and refilling the
        // combo fires no selection events to it, and it is reattached afterwards.
        jComboBoxImgList.removeItemListener(operatorChangeListener);
        jComboBoxImgList.removeAllItems();
        // Only the project's images other than the current operation are offered, each as one
        // combo item, in the order returned.
        ImageData[] imgDatas = imageFrame.getProjetPropsData().getAllImageDataExceptCurrentOperation();
        for (ImageData imgData : imgDatas) {
            jComboBoxImgList.addItem(imgData);
        }
        jComboBoxImgList.addItemListener(operatorChangeListener);
    }

    /**
     * Affecte l'image sélectionnée comme source du fond, puis ferme la dialog.
     */
    public void add() {
        // Takes the combo's current selection. When backgroundData is null, the selection is read
        // but nothing is assigned before the dialog closes.
        ImageData newImg = (ImageData) jComboBoxImgList.getSelectedItem();
        curImgOp = newImg.getImage();
        if (backgroundData != null) {
            backgroundData.setImageData(newImg);
        }
        // Closes through cancel(), which only disposes, so OK and Cancel share the same exit.
        cancel();
    }

}
