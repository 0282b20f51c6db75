/*
 * Segments the first source image in one of four ways, chosen from a drop list. Simple
 * binarization works in-line: colour images are converted to gray, a histogram threshold is
 * computed with the method picked in a second drop list, and BinaryOp.binarize is applied. Areas
 * spanning more than nine tiles are binarized on a background JmvThread, which hands its result to
 * the view through setCurImgOp. The other three methods open their own dialogs and return null
 * from process.
 */
package org.elrito.img.op.factory;

import com.sun.media.jai.util.ImageUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.elrito.img.seg.KMeansClusteringTaskApp;
import org.elrito.img.seg.ThresholdProcessDialog;
import org.elrito.img.seg.ThresholdView;
import org.elrito.img.seg.WatershedProcessDialog;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.ConvertToOneChannel;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;

/**
 * Image segmentation factory.
 */
public class SegmentationOp extends ImageFactoryOp {

    /**
     * The order of these labels is the index order that process switches on.
     */
    public static final String segmentationLabels[] = new String[]{"None", "Simple Binarization", "Intensity threshold",
        "K-means clustering", "Watershed"};
    /**
     * Type of Treshold to find the best value
     */
    private JComboBox jComboBoxThreshMethod = new JComboBox(ThresholdView.treshMethod);
    private JLabel jLabelHisto = new JLabel();
    private JPanel jPanelHistoParam = new JPanel();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private Component component1 = javax.swing.Box.createHorizontalStrut(8);

    /**
     * Segmentation operator.
     *
     * @param imageFactoryView main view
     */
    public SegmentationOp(ImageFactoryView imageFactoryView) {
        super("Segmentation", segmentationLabels, 1, imageFactoryView);
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void jbInit() {
        jPanelHistoParam.setLayout(gridBagLayout3);
        jLabelHisto.setText("Histogram threshold :");
        // Changing the threshold method recomputes the whole selected operator straight away.
        jComboBoxThreshMethod.addActionListener((ActionEvent e) -> {
            imageFactoryView.computeSelectedOperator();
        });
        jPanelHistoParam.add(jComboBoxThreshMethod, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 15, 5), 0, 0));
        jPanelHistoParam.add(jLabelHisto, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 15, 0), 0, 0));
        // The strut has the only non-zero weights in this grid, so it takes the spare space and
        // keeps the label and drop list at the top left.
        jPanelHistoParam.add(component1, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    }

    @Override
    public String getHelpEntry() {
        return "tools/segmentationOp.htm";
    }

    @Override
    public PlanarImage process(PlanarImage source1, PlanarImage source2) {
        int operator = getJComboBoxOpList().getSelectedIndex();
        // The source-1 display is turned off for every case except simple binarization, which
        // turns it back on.
        imageFactoryView.setSource1ImgDisplay(false);
        switch (operator) {
            case 0:
                return source1;
            case 1: // Auto 
                imageFactoryView.setSource1ImgDisplay(true);
                // An image whose sample model is already binary is returned as it is, without
                // adding the threshold panel.
                if (ImageUtil.isBinary(source1.getSampleModel())) {
                    return source1; // nothing to do !
                }
                // Add parameters:
                imageFactoryView.getJPanelParam().add(jPanelHistoParam, BorderLayout.NORTH);
                // Converting in gray
                if (source1.getSampleModel().getNumBands() > 1) {
                    // The threshold methods read only band 0 of the histogram, so multi-band
                    // images are reduced to one gray band first.
                    source1 = ConvertToOneChannel.convertToGray(source1);
                }

                // Select the best way for processing :
                if (JMVUtils.getNumberOfInvolvedTiles(source1, imageFactoryView.getRealAreaForWholeImg()) > 9) {
                    new ProcessBinarize(source1).start();
                    return null;
                } else { // direct processing !
                    return Zone.applyZoneToImage(imageFactoryView.getArea(), BinaryOp.binarize(source1, autoThreshold(source1)));
                }
            case 2:
                // A new dialog opens only when the current one is not already of this type, so
                // reselecting the same method keeps the open dialog.
                if (!(imageFactoryView.getCurrentDialog() instanceof ThresholdProcessDialog)) {
                    imageFactoryView.openDialog(new ThresholdProcessDialog(imageFactoryView));
                }
                break;
            case 3:
                if (!(imageFactoryView.getCurrentDialog() instanceof KMeansClusteringTaskApp)) {
                    imageFactoryView.openDialog(new KMeansClusteringTaskApp(imageFactoryView));
                }
                break;
            case 4:
                if (!(imageFactoryView.getCurrentDialog() instanceof WatershedProcessDialog)) {
                    imageFactoryView.openDialog(new WatershedProcessDialog(imageFactoryView));
                }
                break;
            default:
        }
        return null;
    }

    /*
     * Find the "best" limit to apply for binarisation !
     *
     */
    private int autoThreshold(PlanarImage source1) {
        // The histogram is limited by a ROIShape of the real whole-image area and uses JAI's
        // default bin settings.
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(source1);
        pb.add(new ROIShape(imageFactoryView.getRealAreaForWholeImg()));
        PlanarImage image = JAI.create("histogram", pb);
        Histogram histogram = (Histogram) image.getProperty("histogram");
        int index = jComboBoxThreshMethod.getSelectedIndex();
        int tresh = 128;
        // The cases follow the order of ThresholdView.treshMethod, and any other index falls back
        // to the iterative threshold. Each [0] reads band 0, and the int cast truncates the
        // fraction.
        switch (index) {
            case 0:
                tresh = (int) (histogram.getIterativeThreshold()[0]);
                break;
            case 1:
                tresh = (int) (histogram.getMaxVarianceThreshold()[0]);
                break;
            case 2:
                tresh = (int) (histogram.getMaxEntropyThreshold()[0]);
                break;
            case 3:
                tresh = (int) (histogram.getMinErrorThreshold()[0]);
                break;
            case 4:
                tresh = (int) (histogram.getMinFuzzinessThreshold()[0]);
                break;
            default:
                tresh = (int) (histogram.getIterativeThreshold()[0]);
                break;
        }
        return tresh;

    }

    private class ProcessBinarize extends JmvThread {

        private PlanarImage source1;

        public ProcessBinarize(PlanarImage source1) {
            super(segmentationLabels[1] + "...", true, false);
            this.source1 = source1;
        }

        @Override
        public void doProcessing() {
            // Disable all control panel ...
            imageFactoryView.enableAnotherOperation(false);
            // The view's other operations and the threshold method are disabled while the thread
            // runs, so no second computation can start mid-way.
            jComboBoxThreshMethod.setEnabled(false);

            PlanarImage curOp = null;
            getStatusBar().setUnknownProgress(true);
            curOp = BinaryOp.binarize(source1, autoThreshold(source1));
            curOp = Zone.applyZoneToImage(imageFactoryView.getArea(), curOp);
            try {
                curOp = imageFactoryView.getImageFrame().getImageCanvas()
                        .displayProcessedImage(curOp, this, null);
            } catch (Exception ex) {
                // The controls are re-enabled before rethrowing, so a failed display does not
                // leave them locked.
                curOp = null;
                jComboBoxThreshMethod.setEnabled(true);
                imageFactoryView.enableAnotherOperation(true);
                throw new RuntimeException();
            }
            getStatusBar().setUnknownProgress(false);

            // Reenable all control panel ...
            jComboBoxThreshMethod.setEnabled(true);
            imageFactoryView.enableAnotherOperation(true);
            // Affect the computed image
            imageFactoryView.setCurImgOp(curOp);

            getStatusBar().setProgress(100);
        }
    }

}
