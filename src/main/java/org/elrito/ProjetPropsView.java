/*
 * A modal dialog that starts a new project from either an image file or a blank size. The user
 * types or browses an image path, or leaves it empty and fills width and height, and may also pick
 * a calibration file. OK calls createNewProject, which builds a PlanarImage through getImage,
 * stores it in the ProjetPropsData and opens it with ImageFiler.createImageFrame. Cancel and the
 * window close box both end in cancel(), which disposes the dialog.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.media.jai.PlanarImage;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.elrito.config.IniProps;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.tools.FontTools;
import org.elrito.tools.FormatFactory;
import org.elrito.tools.JMVUtils;
import org.elrito.ui.GuiExecutor;

public class ProjetPropsView
    extends JDialog
{
    /**
     * Project settings that OK fills with the main image. The public constructor swaps in a fresh
     * instance when given null, so the field is non-null there.
     */
    private ProjetPropsData projetPropsData;
    private JPanel panel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanelComponentAction = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JButton jButtonCancel = new JButton();
    private JButton jButtonOk = new JButton();
    private JPanel jPanelMainImage = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JLabel jLabelPath = new JLabel();
    private TitledBorder titledBorder1 = new TitledBorder("Main Image");
    private JTextField jTextFieldPath = new JTextField();
    private JButton jButtonBrowse = new JButton();
    private JLabel jLabelHeight = new JLabel();
    private JLabel jLabelWidth = new JLabel();
    /**
     * The width and height fields only matter when the path field is blank; getImage then reads
     * them to build a blank image.
     */
    private JFormattedTextField jFdTextFieldWidth = new JFormattedTextField(FormatFactory.setIntFormat());
    private JFormattedTextField jFdTextFieldHeight = new JFormattedTextField(FormatFactory.setIntFormat());
    private JPanel jPanelCalib = new JPanel();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private JTextField jTextFieldCalib = new JTextField();
    private JLabel jLabelCalib = new JLabel();
    private JButton jButtonBrowseCalib = new JButton();

    /**
     * Builds the same components without passing an owner, title or modality, unlike the public
     * constructor, which passes JMVisionWin's instance and a modal flag.
     */
    private ProjetPropsView() {
        try {
            jbInit();
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public ProjetPropsView(ProjetPropsData projetPropsData) {
        super(JMVisionWin.getInstance(), "New Project", true);
        // A null argument is replaced here so createNewProject can call setMainImage without a
        // null check.
        if (projetPropsData == null)
            projetPropsData = new ProjetPropsData();
        this.projetPropsData = projetPropsData;
        try {
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The grid row and column in each constraint decide placement, not the order of the add calls.
     * The main image panel goes at NORTH with path, width and height rows, and the calibration
     * panel at CENTER. The SOUTH panel holds OK in column 0 and Cancel in column 1.
     */
    private void jbInit() throws Exception {
        panel1.setLayout(borderLayout1);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        jPanelComponentAction.setLayout(gridBagLayout2);
        JMVUtils.setPreferredWidth(jFdTextFieldWidth, 140);
        JMVUtils.addCheckAction(jFdTextFieldWidth);
        JMVUtils.setPreferredWidth(jFdTextFieldHeight, 140);
        JMVUtils.addCheckAction(jFdTextFieldHeight);
        jButtonCancel.setText("Cancel");
        jButtonCancel.setFont(FontTools.getSmallFont());
        jButtonCancel.addActionListener((ActionEvent e) -> {
            cancel();
        });
        jButtonOk.setFont(FontTools.getSmallFont());
        jButtonOk.setText("OK");
        jButtonOk.addActionListener((ActionEvent e) -> {
            createNewProject();
        });

        jPanelMainImage.setLayout(gridBagLayout1);
        jLabelPath.setText("File path :");
        jLabelPath.setFont(FontTools.getSmallFont());
        jPanelMainImage.setBorder(titledBorder1);
        jButtonBrowse.setText(" ... ");
        jButtonBrowse.addActionListener((ActionEvent e) -> {
            browseImgFile();
        });
        jLabelHeight.setFont(FontTools.getSmallFont());
        jLabelHeight.setText("Height (pixels) :");
        jLabelWidth.setFont(FontTools.getSmallFont());
        jLabelWidth.setText("Width (pixels) :");
        jTextFieldPath.setMinimumSize(new Dimension(270, 20));
        jTextFieldPath.setPreferredSize(new Dimension(270, 20));
        jPanelCalib.setBorder(new TitledBorder("Calibration"));
        jPanelCalib.setLayout(gridBagLayout3);
        jTextFieldCalib.setMinimumSize(new Dimension(270, 20));
        jTextFieldCalib.setPreferredSize(new Dimension(270, 20));
        jLabelCalib.setFont(FontTools.getSmallFont());
        jLabelCalib.setText("File path :");
        jButtonBrowseCalib.setText(" ... ");
        jButtonBrowseCalib.addActionListener((ActionEvent e) -> {
                browseCalibFile();
        });
        jPanelComponentAction.add(jButtonCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0
                , GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(30, 0, 10, 25), 0, 0));
        panel1.add(jPanelComponentAction, BorderLayout.SOUTH);
        getContentPane().add(panel1, BorderLayout.CENTER);

        jPanelMainImage.add(jLabelPath  , new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanelMainImage.add(jLabelHeight, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
        jPanelMainImage.add(jLabelWidth, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanelMainImage.add(jFdTextFieldHeight, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 10, 0), 0, 0));
        jPanelMainImage.add(jFdTextFieldWidth, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
        // The path field spans columns 1 and 2 and takes all the horizontal weight, so it
        // stretches with the dialog while the browse button stays in column 3.
        jPanelMainImage.add(jTextFieldPath, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 2, 0, 0), 0, 0));
        jPanelComponentAction.add(jButtonOk, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(30, 25, 10, 25), 0, 0));
        jPanelMainImage.add(jButtonBrowse, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 10), 0, 0));
        panel1.add(jPanelMainImage,BorderLayout.NORTH);
        panel1.add(jPanelCalib,BorderLayout.CENTER);
        jPanelCalib.add(jLabelCalib, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
        jPanelCalib.add(jTextFieldCalib, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 2, 10, 0), 0, 0));
        jPanelCalib.add(jButtonBrowseCalib,new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));
    }

    @Override
    protected void processWindowEvent(WindowEvent windowEvent) {
        // The super call runs first so the default close handling still happens; WINDOW_CLOSING
        // then goes through cancel() so the close box and the Cancel button end the same way.
        super.processWindowEvent(windowEvent);
        if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
            cancel();
        }
    }

    public void cancel() {
        dispose();
    }

    /**
     * When getImage returns null (the file could not be loaded or the size is unusable), the
     * method returns with the dialog still open so the user can correct the input. Only a
     * successful image disposes the dialog.
     */
    public void createNewProject() {
        PlanarImage img = getImage(jTextFieldPath.getText());
        if (img == null)
            return;
        projetPropsData.setMainImage(img);
        ImageFiler.createImageFrame(projetPropsData);
        cancel();
    }

    /**
     * Asks ImageFiler.getEmptyImage for an image of the rectangle's size with the single sample
     * value 255, then retiles it; the rectangle's x and y are ignored. For an 800 by 600
     * rectangle, the width and height pass as 800.0f and 600.0f.
     */
    public static PlanarImage createWhiteImage(java.awt.Rectangle bound) {
        javax.media.jai.PlanarImage blackimg = ImageFiler.getEmptyImage(new Byte[]{(byte)255}
                , (float)bound.getWidth(), (float)bound.getHeight());
        return ImageFiler.tileImage(blackimg);
    }

    public void browseImgFile() {
        // An empty path field starts the chooser at IniProps' last recent file, otherwise at the
        // typed path. The field is only overwritten when the user approves a non-null selection.
        String directory =  (jTextFieldPath.getText().equalsIgnoreCase("")) ?
                IniProps.getLastRecentFile()
                : jTextFieldPath.getText();
        JFileChooser fileChooser = new JFileChooser(directory);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        FileFormatFilter.setImageDecodeFilters(fileChooser);
        int returnVal;
        File file = null;
        returnVal = fileChooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION && ((file = fileChooser.getSelectedFile()) != null)) {
                jTextFieldPath.setText(file.getPath());
        }
    }

    /**
     * Works in two modes: a blank path builds a white image from the size fields, and any other
     * text loads that file. Returns null when the file cannot be loaded or the size is unusable,
     * which createNewProject treats as staying in the dialog.
     */
    public PlanarImage getImage(String path) {
        PlanarImage image = null;
        if (path.trim().equals("")) {
            int width = 0;
            int height = 0;
            // Parse errors are swallowed and leave the value at 0, so an empty or invalid field
            // falls into the error branch below. Width 800 with height 0 shows the error message;
            // 800 and 600 gives an 800 by 600 white image.
            try {
                width = JMVUtils.getFormattedValue(jFdTextFieldWidth).intValue();
                height = JMVUtils.getFormattedValue(jFdTextFieldHeight).intValue();
            }
            catch (Exception e) {
            }
            if (width > 0 && height > 0)
                image = createWhiteImage(new java.awt.Rectangle(0, 0, width, height));
            else {
                GuiExecutor.instance().invokeAndWait(() -> {
                    JOptionPane.showMessageDialog(this, "At least a valid path or the image size must be filled ! "
                            , "New Project", JOptionPane.ERROR_MESSAGE);
                });
            }
        }
        else {
            image = ImageFiler.getImage(path);
            if (image == null)
                return null;
            // Images that ImageFiler flags go to the main window's filer for optimizeImage along
            // with their path. Others are only retiled when their tiles are not 512 by 512: a 256
            // by 256 tiling is retiled, while a 512 by 512 one is returned as loaded.
            if (ImageFiler.checkIfImageNeedsToBeTiled(image)) {
                image = JMVisionWin.getInstance().getImageFiler()
                        .optimizeImage(image, path);
            } else if (image.getTileWidth() != 512 || image.getTileHeight() != 512) {
                image = ImageFiler.tileImage(image);
            }
        }
        return image;
    }

    public void browseCalibFile() {
        // A cancelled or failed openDocument clears the calibration path instead of keeping the
        // previous one.
        CalibrationFiler calibManager = new CalibrationFiler(this);
        if (calibManager.openDocument())
            jTextFieldCalib.setText(calibManager.getPath());
        else
            jTextFieldCalib.setText("");
    }
    public ProjetPropsData getProjetPropsData() {
        return projetPropsData;
    }
}
