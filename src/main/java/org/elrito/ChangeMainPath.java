/*
 * Asks the user for the file of a project image whose path must be resolved, either the project's
 * main image (imgData null) or an existing ImageData. The constructor pre-fills the path from the
 * image's current source and sets the border title, then jbInit builds the form. OK runs
 * createNewProject, which loads the file through getImage, checks its size against the project
 * unless allowDifferentSize is set, re-tiles it and stores it in the project or the ImageData.
 * Cancel, or closing the window, leaves the image unchanged and, for the main image only, flags
 * the project's main image as invalid.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.elrito.config.IniProps;
import org.elrito.img.data.ImageData;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.tools.FontTools;
import org.elrito.ui.GuiExecutor;

public class ChangeMainPath extends JDialog {


    /**
     * Source file of the image being resolved, read in the constructor; createNewProject compares
     * the newly loaded file with it so that choosing the same file leaves the image untouched.
     * Stays null when the main image is being resolved.
     */
    private File imageFile;
    private ProjetPropsData projetPropsData;
    /**
     * When false, getImage rejects any image whose width or height differs from the project's
     * size.
     */
    private boolean allowDifferentSize = false;
    private JPanel panel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanelComponentAction = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JButton jButtonClose = new JButton();
    private JButton jButtonAdd = new JButton();
    private JPanel jPanel1 = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JLabel jLabelPath = new JLabel();
    /**
     * Null means the project's main image is being resolved; otherwise the image whose path is
     * fixed, which may itself be the main image or an additional one.
     */
    private ImageData imgData;
    private TitledBorder titledBorder1 = new TitledBorder("Main Image");
    private JTextField jTextFieldPath = new JTextField();
    private JButton jButtonBrowse = new JButton();
    private JLabel jLabelImgSize = new JLabel();
    private JLabel jLabelNote = new JLabel();


    private ChangeMainPath() {
        super();
        try {
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Component initialization.
     */
    public ChangeMainPath(ProjetPropsData projetPropsData, ImageData imgData,
                          boolean allowDifferentSize) {
        super(JMVisionWin.getInstance(), "Resolving Image Path", true);
        this.projetPropsData = projetPropsData;
        this.imgData = imgData;
        this.allowDifferentSize = allowDifferentSize;
        if (imgData == null) {
            jLabelNote.setText("Note: Keeping the path empty enables to load the project with a white image");
        } else {
            imageFile = ImageManager
                    .getFileNameOfSource(imgData.getImage());
            if (imageFile != null)
                jTextFieldPath.setText(imageFile.getPath());
            // Any image other than the project's main image gets the "Additional image" title; the
            // main image keeps "Main Image".
            if (!imgData.equals(projetPropsData.getMainImage())) {
                titledBorder1.setTitle("Additional image");
            }
        }
        // jbInit must run after the fields above are set, because it reads projetPropsData for the
        // size label and uses the border title chosen here.
        try {
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void jbInit() throws Exception {
        panel1.setLayout(borderLayout1);
        panel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        jPanelComponentAction.setLayout(gridBagLayout2);
        jButtonClose.setText("Cancel");
        jButtonClose.setFont(FontTools.getSmallFont());
        jButtonClose.addActionListener(e -> cancel());
        jButtonAdd.setFont(FontTools.getSmallFont());
        jButtonAdd.setText("OK");
        jButtonAdd.addActionListener(e -> createNewProject());
        jPanel1.setLayout(gridBagLayout1);
        jLabelPath.setText("Path :");
        jLabelPath.setFont(FontTools.getSmallFont());
        jPanel1.setBorder(titledBorder1);
        jButtonBrowse.setText(" ... ");
        jButtonBrowse.addActionListener(e -> browseImgFile());
        jTextFieldPath.setMinimumSize(new Dimension(270, 20));
        jTextFieldPath.setPreferredSize(new Dimension(270, 20));
        // Shows the project's size, which getImage requires the chosen file to match unless
        // allowDifferentSize is set.
        jLabelImgSize.setText("Width : " + projetPropsData.getWidth() + "  Height : " + projetPropsData.getHeight());
        jLabelImgSize.setFont(FontTools.getSmallFont());
        jLabelNote.setFont(FontTools.getSmallFont());
        panel1.add(jPanel1, java.awt.BorderLayout.NORTH);
        panel1.add(jPanelComponentAction, java.awt.BorderLayout.SOUTH);
        this.getContentPane().add(panel1, java.awt.BorderLayout.CENTER);
        // OK takes column 0 with all the horizontal weight, which pushes Cancel in column 1 to the
        // right edge.
        jPanelComponentAction.add(jButtonAdd, new GridBagConstraints(0, 1, 1,
                1, 1.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(30, 25, 10, 25), 0, 0));
        jPanel1.add(jLabelPath, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(jTextFieldPath, new GridBagConstraints(1, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 2, 0, 0), 0, 0));
        jPanel1.add(jButtonBrowse, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 5, 0, 10), 0, 0));
        jPanel1.add(jLabelImgSize, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 0, 0, 0), 0, 0));
        jPanel1.add(jLabelNote, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 5, 10, 0), 0, 0));
        jPanelComponentAction.add(jButtonClose, new GridBagConstraints(1, 1, 1,
                1, 0.0, 1.0, GridBagConstraints.SOUTHEAST,
                GridBagConstraints.NONE, new Insets(30, 0, 10, 5), 0, 0));
    }

    /**
     * Overridden so the dialog is cancelled when the window is closed
     */
    protected void processWindowEvent(WindowEvent e) {
        // super runs first so normal window handling still happens. dispose() after OK sends
        // WINDOW_CLOSED, not WINDOW_CLOSING, so only the title-bar close reaches cancel() here.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            this.cancel();
        }
    }

    public void cancel() {
        // Leaving the main-image dialog without a choice marks the project's main image as
        // invalid; for an existing ImageData nothing is changed.
        if (imgData == null) {
            projetPropsData.getMainImage().setInvalid(true);
        }
        dispose();
    }

    public void createNewProject() {
        PlanarImage img = getImage(jTextFieldPath.getText());
        // A null here means an empty path, an unreadable file or a size mismatch. For an
        // additional image or a non-empty path the dialog stays open; for the main image with an
        // empty path a white image of the project bounds is used instead.
        if (img == null) {
            if (imgData != null || !jTextFieldPath.getText().trim().equals(""))
                return;
            else {
                img = ProjetPropsView.createWhiteImage(projetPropsData.getBounds());
                projetPropsData.setMainImage(img);
            }
        } else {
            // For the main-image request, the loaded image becomes the project's main image
            // directly.
            if (imgData == null) {
                projetPropsData.setMainImage(img);
            } else {
                // For an existing ImageData, the new image and its file name are applied only when
                // the source file differs from the original one. A null source file, or the same
                // file, leaves imgData untouched.
                File file = ImageManager.getFileNameOfSource(img);
                if (file != null && !file.equals(imageFile)) {
                    imgData.setImage(img);
                    imgData.setName(file.getName());
                }
            }
        }
        this.dispose();
    }

    /**
     * Ouvre une dialog pour choisir un fichier image ; le chemin sélectionné est mis dans le champ texte.
     */
    public void browseImgFile() {
        // Starts the chooser at the typed path, or at IniProps' last recent file when the field is
        // empty.
        String directory = jTextFieldPath.getText().equalsIgnoreCase("") ? IniProps.getLastRecentFile()
                : jTextFieldPath.getText();
        JFileChooser fileChooser = new JFileChooser(directory);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        FileFormatFilter.setImageDecodeFilters(fileChooser);
        File file = null;
        int returnVal = fileChooser.showOpenDialog(this);
        // processus de récupération des fichiers.
        if ((returnVal == JFileChooser.APPROVE_OPTION)
                && (((file = fileChooser.getSelectedFile()) != null))) {
            // Reached only when the user approved and a file is selected; cancelling the chooser
            // keeps the field's previous text.
            jTextFieldPath.setText(file.getPath());
        } else
            return;
    }

    /**
     * @param imagePath
     * @return a PlanarImage loaded from file
     */
    public PlanarImage getImage(String imagePath) {
        PlanarImage img = null;
        // Returns null for a blank path, an unreadable file or a rejected size; otherwise returns
        // the loaded image, possibly replaced by a re-tiled one.
        if (!imagePath.trim().equals("")) {
            img = ImageFiler.getImage(imagePath);
            if (img == null)
                return null;
            else {
                // Example: with a 1024 x 768 project, a 1024 x 769 file fails here unless
                // allowDifferentSize is true.
                if (!allowDifferentSize
                        && (img.getWidth() != projetPropsData.getWidth() || img
                        .getHeight() != projetPropsData.getHeight())) {
                    // invokeAndWait blocks until the message is dismissed. The null result then
                    // makes createNewProject return, so the dialog stays open for another try.
                    GuiExecutor.instance().invokeAndWait(() -> {
                        JOptionPane.showMessageDialog(this,
                                "Image does not have the same size as the main image of the project.",
                                "Image Path",
                                JOptionPane.ERROR_MESSAGE);
                    });
                    img = null;
                } else {
                    // Images flagged by checkIfImageNeedsToBeTiled go through the main window's
                    // ImageFiler.optimizeImage. Other images are re-tiled only when their tiles
                    // are not 512 x 512.
                    if (ImageFiler.checkIfImageNeedsToBeTiled(img)) {
                        img = JMVisionWin.getInstance().getImageFiler().optimizeImage(img, imagePath);
                    } else if (img.getTileWidth() != 512
                            || img.getTileHeight() != 512) {
                        img = ImageFiler.tileImage(img);
                    }
                }
            }
        }
        return img;
    }
}
