/*
 * Panel that lists the frame's background definitions (BackgroundData), with Add, Edit and Delete
 * buttons. When the checkbox is on, it previews the selected entry by tinting the pixels within
 * its thresholds over the displayed image. The list is taken from the frame at construction,
 * changed in place, and passed back through setMatrixList on every refresh. Add and Edit open one
 * MatrixSegmentation dialog at a time, which returns its result through addBackground. kill and
 * closeAdditionalWindow restore the original display and dispose that dialog. The static helpers
 * build the one-band and three-band threshold overlays and a constant-alpha blend of two images.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;

import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.operator.CompositeDescriptor;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;

import org.elrito.img.data.ImageData;
import org.elrito.img.op.factory.BinaryOp;
import org.elrito.img.seg.MatrixSegmentation;
import org.elrito.img.seg.data.BackgroundData;
import org.elrito.tools.ByteLutCollection;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;

public class BackgroundView extends JPanel implements Killer {

    private ImageFrame imageFrame;

    private JPanel jPanelLineResult = new JPanel();

    private GridBagLayout gridBagLayout1 = new GridBagLayout();

    private BorderLayout borderLayout1 = new BorderLayout();

    /**
     * Shows the entries of bckList; its selection model limits it to one row.
     */
    private JList jList1 = new JList();

    private JScrollPane jScrollPane1 = new JScrollPane();

    private JPanel jPanelFoot = new JPanel();

    private GridBagLayout gridBagLayout2 = new GridBagLayout();

    private JButton jButtonDelete = new JButton();

    private JButton jButtonModify = new JButton();

    private JButton jButtonAdd = new JButton();

    /**
     * Backing list for jList1; initializeList writes it back to the frame after each change.
     */
    private ArrayList<BackgroundData> bckList;

    /**
     * The segmentation dialog that is open, or null; while it is non-null, Add and Edit open
     * nothing new.
     */
    private MatrixSegmentation currentDialog = null;

    /**
     * Selection model of jList1; its listener drives the preview when the checkbox is on.
     */
    private DefaultListSelectionModel selctedModel = new DefaultListSelectionModel();

    private CompoundBorder border2;

    private JPanel jPanelHead = new JPanel();

    private JCheckBox jCheckBoxDisplay = new JCheckBox();

    private FlowLayout flowLayout1 = new FlowLayout();


    /**
     * initialisation des variables et creation de la fenetre gui
     *
     * @param imageFrame : the imageFrame
     */
    public BackgroundView(ImageFrame imageFrame) {
        this.imageFrame = imageFrame;
        init();
        bckList = imageFrame.getMatrixList();
        // The selection listener is registered after the first fill, so filling the list does not
        // trigger a preview.
        initializeList();

        /** initilisation des listeners **/

        selctedModel.addListSelectionListener(evt -> {
            // Waits until the selection settles, so dragging across rows does not rebuild the
            // overlay for each intermediate row.
            if (!evt.getValueIsAdjusting()) {
                backgroundSelection(jCheckBoxDisplay.isSelected());
            }
        });

    }

    private void init() {

        border2 = BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(Color.white, new Color(178, 178, 178)),
                BorderFactory.createEmptyBorder(5, 5, 5, 5));
        selctedModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jPanelLineResult.setLayout(borderLayout1);
        this.setLayout(gridBagLayout1);
        jPanelFoot.setLayout(gridBagLayout2);

        // Releasing Delete on the list runs the same confirmed delete as the button.
        jList1.getInputMap().put(KeyStroke.getKeyStroke("released DELETE"), "deleteCurItem");
        jList1.getActionMap().put("deleteCurItem", new AbstractAction("deleteCurItem") {
            @Override
			public void actionPerformed(ActionEvent evt) {
                deleteSelectedComponents();
            }
        });

        jButtonDelete.addActionListener(e -> deleteSelectedComponents());
        jButtonDelete.setText("Delete");
        jButtonDelete.setToolTipText("Delete the selected background");

        jButtonModify.addActionListener(e -> modify());
        jButtonModify.setText("Edit");
        jButtonModify.setToolTipText("Modify a background");

        jButtonAdd.addActionListener(e -> add());
        jButtonAdd.setText("Add");
        jButtonAdd.setToolTipText("Add a new background to the list");

        jList1.setBorder(border2);
        jList1.setSelectionModel(selctedModel);
        jList1.addMouseListener(new MouseAdapter() {
            @Override
			public void mouseClicked(MouseEvent e) {
                // A double-click edits the clicked entry, just like the Edit button.
                if (e.getClickCount() == 2) {
                    modify();
                }
            }
        });
        jScrollPane1.setPreferredSize(new Dimension(200, 100));
        jCheckBoxDisplay.setFont(FontTools.getSmallFont());
        jCheckBoxDisplay.setText("Display when selecting");
        jCheckBoxDisplay.addActionListener(e -> updateDisplay());
        jPanelHead.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        flowLayout1.setHgap(5);
        flowLayout1.setVgap(2);

        this.add(jPanelLineResult, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanelLineResult.add(jScrollPane1, BorderLayout.CENTER);
        jPanelLineResult.add(jPanelFoot, BorderLayout.SOUTH);
        jPanelFoot.add(jButtonAdd, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 15, 5, 0), 0, 0));
        jPanelFoot.add(jButtonModify, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 15, 5, 0), 0, 0));
        jPanelFoot.add(jButtonDelete, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0));
        jPanelLineResult.add(jPanelHead, BorderLayout.NORTH);
        jPanelHead.add(jCheckBoxDisplay, null);
        jScrollPane1.getViewport().add(jList1, null);

    }


    /**
     * With the checkbox off, a selection change leaves the displayed image untouched.
     */
    private void backgroundSelection(boolean b) {
        if (b) {
            updateBackgroundToImageDisplay(getSelectedBackground());
        }
    }

    /**
     * initialisation de la liste
     */
    private synchronized void initializeList() {
        // Refreshes the JList from bckList and hands the list back to the frame, so the frame sees
        // every add, edit and delete.
        if (bckList == null) {
            jList1.removeAll();
        } else {
            jList1.setListData(bckList.toArray());
        }
        imageFrame.setMatrixList(bckList);
    }

    @Override
	public boolean kill() {
        // Closing always succeeds, because closeAdditionalWindow always returns true.
        return closeAdditionalWindow();
    }
    public void killCurrentDialogWin() {
        selctedModel.clearSelection();
        if (currentDialog != null) {
            currentDialog.dispose();
            currentDialog = null;
        }
    }

    @Override
    public boolean closeAdditionalWindow() {
        // The reset must come before clearSelection: the selection event then finds no background
        // and changes nothing.
        if (!selctedModel.isSelectionEmpty())
            resetBackgroundToImageDisplay();
       killCurrentDialogWin();
       return true;
    }

    public BackgroundData getSelectedBackground() {
        // Returns null when no row is selected; otherwise returns the single selected entry.
        return !selctedModel.isSelectionEmpty() ? (BackgroundData) jList1.getSelectedValue() : null;
    }

    private void deleteSelectedComponents() {
        if (isNoComponentSelected("Delete a Background")) {
            return;
        }
        int response = JOptionPane.showConfirmDialog(this, "The selected background will be deleted  !\n" + "         Do you want to continue ?",
            "Delete Background", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // 0 is JOptionPane.YES_OPTION; any other answer, including closing the dialog, keeps the
        // entry.
        if (response == 0) {
            BackgroundData backgroundData = getSelectedBackground();
            if (backgroundData != null) {
                bckList.remove(backgroundData);
                initializeList();
                // The deleted entry may be the one being previewed, so the plain source image is
                // restored.
                if (jCheckBoxDisplay.isSelected()) {
                    resetBackgroundToImageDisplay();
                }
            }
        }
    }

    private boolean isNoComponentSelected(String title) {
        if (selctedModel.isSelectionEmpty()) {
            JOptionPane.showMessageDialog(this, "No background is selected !", title, JOptionPane.ERROR_MESSAGE);
            return true;
        }
        return false;
    }

    void modify() {
        // The selection is read before the check; the check shows the error dialog when nothing is
        // selected. If resolveImageDialog yields no image data, no dialog opens.
        BackgroundData dataModify = getSelectedBackground();
        if (isNoComponentSelected("Modify a Background")) {
            return;
        }
    	try {
			ImageData imgData = imageFrame.getImageManager().resolveImageDialog(dataModify);
			if (imgData == null) {
				return;
			}
			showMatrixSegDialog(dataModify);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private void showMatrixSegDialog(BackgroundData dataModify) {
        // A second Add or Edit while a dialog is open is ignored.
        if (currentDialog == null) {
            currentDialog = new MatrixSegmentation("Background Extraction", this, dataModify);
            JMVUtils.showCenterScreen(currentDialog);
            currentDialog.showPageFirstPage();
            currentDialog.expandNode(0);
        }
    }

    /**
     * Quand on veut ajouter un nouveau background dans la liste...alors cela ouvre la fenetre de
     * creation
     */
    void add() {
        // A null background tells the dialog to create a new entry rather than edit one.
        showMatrixSegDialog(null);
    }


    public ImageFrame getImageFrame() {
        return imageFrame;
    }

    /**
     * Called back by the segmentation dialog. An edited entry replaces the old one at the same
     * index: with [A, B, C], editing B into B' gives index 1, [A, C], then [A, B', C]. If the old
     * entry is no longer in the list, nothing is inserted.
     */
    public void addBackground(BackgroundData newBckgData, BackgroundData modifyBckgData) {
        if (modifyBckgData != null) {
            int index = bckList.indexOf(modifyBckgData);
            if (bckList.remove(modifyBckgData))
                bckList.add(index, newBckgData);
        } else {
            bckList.add(newBckgData);
        }
        initializeList();
    }

    private synchronized void resetBackgroundToImageDisplay() {
        // Shows the frame's unmodified source image.
        imageFrame.getImageCanvas().setOrginalsizeOpToDisplay(imageFrame.getSource());
    }

    /**
     * Builds and shows a preview overlay for one background. A null background does nothing.
     * Unresolvable image data restores the source. One band uses a colour lookup. Three bands use
     * a mask composite, in IHS space when the background asks for it. Other band counts leave the
     * display unchanged.
     */
    public void updateBackgroundToImageDisplay(BackgroundData backgroundData) {
        if (backgroundData != null) {
            ImageData imgData = imageFrame.getImageManager().resolveImageDialog(backgroundData);
            if (imgData == null) {
                resetBackgroundToImageDisplay();
                return;
            }
            PlanarImage imgSource = imgData.getImage();
            double[] low = backgroundData.getMin();
            double[] high = backgroundData.getMax();
            int numBands = imgSource.getSampleModel().getNumBands();
            PlanarImage dst = null;
            if (numBands == 1) {
             	dst =
                    thresholdOneChannel(imgSource, low, high, backgroundData.getColor());
            } else if (numBands == 3) {
                PlanarImage colorImg = null;
                if (backgroundData.isIHSSpace()) {
                    colorImg = ImageManager.convertRGBtoIHS(imgSource);
                } else {
                    colorImg = imgSource;
                }
                if (colorImg != null) {
                    // The frame's source is the base image, and the mask is computed on colorImg,
                    // which may be the IHS-converted image.
                    dst = thresholdThreeChannels(imageFrame.getSource(), colorImg, low, high,
                            backgroundData.getColor());
                }
            }
            if (dst != null) {
                try {
                	imageFrame.getImageCanvas().setOrginalsizeOpToDisplay(dst);
                } catch (Exception e) {
                	// If the overlay cannot be displayed, the unthresholded image from the
                	// resolved data is shown instead.
                	imageFrame.getImageCanvas().setOrginalsizeOpToDisplay(imgSource);
                }
            }
        }
    }

   
    /**
     * Starts from a grey lookup table and recolours every level in [low[0], high[0]] with thresh;
     * only the first band limits are used. The lookup table uses three output rows, so the result
     * has three bands. With low 100 and high 150, levels 100 to 150 become the colour. When low is
     * above high, the range wraps: low 200 and high 50 colour 0 to 50 and 200 to 255.
     */
    public static PlanarImage thresholdOneChannel(PlanarImage img, double[] low, double[] high, Color thresh) {
        byte[][] lut = ByteLutCollection.grays();
        boolean inverse = false;
        if (low[0] > high[0]) {
            inverse = true;
        }
        for (int i = 0; i < 256; i++) {
            boolean isThresh;
            if (inverse) {
                isThresh = i >= low[0] || i <= high[0];
            } else {
                isThresh = i >= low[0] && i <= high[0];
            }
            if (isThresh) {
                lut[0][i] = (byte) thresh.getRed();
                lut[1][i] = (byte) thresh.getGreen();
                lut[2][i] = (byte) thresh.getBlue();
            }
        }
        LookupTableJAI lookup = new LookupTableJAI(lut);
        ParameterBlock pb = new ParameterBlock();
        // Binary input is reformatted first so the byte lookup can apply to it.
        pb.addSource(BinaryOp.formatIfBinary(img));
        pb.add(lookup);
        return JAI.create("lookup", pb, null);
    }

    /**
     * The custom ColorTresholdMask operation turns the per-band low and high limits into a mask
     * over the mask image. That mask is the alpha of source in the composite, with no alpha for
     * the flat colour image. So each pixel blends source and thresh by the mask value. The colour
     * image is built at the mask's size, so source and mask are expected to share dimensions.
     */
    @SuppressWarnings("deprecation")
	public static PlanarImage thresholdThreeChannels(PlanarImage source, PlanarImage mask, double[] low, double[] high,
            Color thresh) {
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(mask);
        pb.add(low);
        pb.add(high);

        PlanarImage maskTemp = JAI.create("ColorTresholdMask", pb);
        PlanarImage colorTresh = ImageFiler.getEmptyImage(thresh, mask.getWidth(), mask.getHeight());

        // fusion
        pb = new ParameterBlock();
        pb.addSource(source);
        pb.addSource(colorTresh);
        pb.add(maskTemp);
        pb.add(null);
        pb.add(false);
        pb.add(CompositeDescriptor.NO_DESTINATION_ALPHA);
        return JAI.create("composite", pb, null);
    }

    /**
     * Combinaison des deux images
     *
     * @param sourceDown image a combiner (image en dessous de sourceUp)
     * @param sourceUp   image a combiner (image au dessus de sourceDown)
     * @return image resultat
     */
    @SuppressWarnings("deprecation")
	public static PlanarImage combineTwoImages(PlanarImage sourceDown, PlanarImage sourceUp, int transparency) {
        // Constant alpha sized to sourceDown, with transparency in each band. sourceUp is the
        // first composite source, so 255 shows sourceUp fully and 0 shows sourceDown. The byte
        // cast keeps only the low 8 bits, so 300 acts as 44.
        Byte[] bandValues = new Byte[sourceDown.getSampleModel().getNumBands()];
        for (int i = 0; i < bandValues.length; i++) {
            bandValues[i] = (byte) transparency;
        }
        PlanarImage alpha1 = ImageFiler.getEmptyImage(bandValues, sourceDown.getWidth(), sourceDown.getHeight());
        ParameterBlock pb = new ParameterBlock();
        // convert the image with fewer bands to color
        if (sourceDown.getSampleModel().getNumBands() < sourceUp.getSampleModel().getNumBands()) {
            sourceDown = BinaryOp.ConvertBinaryToColor(sourceDown);
        } else if (sourceUp.getSampleModel().getNumBands() < sourceDown.getSampleModel().getNumBands()) {
            sourceUp = BinaryOp.ConvertBinaryToColor(sourceUp);
        }
        // addition la deux image
        pb.addSource(BinaryOp.formatIfBinary(sourceUp));
        pb.addSource(BinaryOp.formatIfBinary(sourceDown));
        pb.add(alpha1);
        pb.add(null);
        pb.add(false);
        pb.add(CompositeDescriptor.NO_DESTINATION_ALPHA);
        return JAI.create("composite", pb, null);
    }


    /**
     * Runs when the checkbox toggles: on previews the current selection, off restores the source
     * image.
     */
    public void updateDisplay() {
        if (jCheckBoxDisplay.isSelected()) {
            backgroundSelection(true);
        } else {
            resetBackgroundToImageDisplay();
        }
    }

}
