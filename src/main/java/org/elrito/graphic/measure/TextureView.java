/*
 * Measures grey-level statistics inside each drawn object's shape and stores them as that object's
 * added parameters in slot 2. The user picks a source image, which rebuilds the channel list, and
 * ticks statistics. compute runs a background Process that builds a TextureConfig from the
 * widgets, registers column names for slot 2, then calls computeTexture. For each graphic,
 * computeTexture crops the image to the shape bounds, takes a 256-bin histogram under the shape's
 * ROI and derives the ticked statistics per band, or zeros when nothing can be measured.
 */
package org.elrito.graphic.measure;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.elrito.ImageFrame;
import org.elrito.ImageManager;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.ObjectLayer;
import org.elrito.img.data.ImageData;
import org.elrito.img.seg.TextureConfig;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;
import org.elrito.tools.MathUtil;


public class TextureView extends AbstractParameterPage {
    public static final String pageName = "Texture";

    /**
     * Position matters: the selection array, the columns of getImageStatistics and the column
     * names all index this list, so reordering an entry shifts every stored value.
     */
    public static final String[] STATISTICS_LIST = { "Min", "Max", "Mean", "Median", "Std deviation", "Skewness",
            "Kurtosis", "Entropy", };

    private ActionListener modifyTrigger = e -> { };

    private GridBagLayout gridBagLayout2 = new GridBagLayout();

    private ImageFrame imageFrame;

    /**
     * Only SELECTED is handled because a combo change also fires DESELECTED for the old item,
     * which would rebuild the channel list twice.
     */
    private ItemListener imageSelectListener = e -> {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            upadateImageSelect();
        }
    };

    private Component component1;

    private JComboBox jComboBoxImgSource = new JComboBox();

    private JLabel jLabelImgChannel = new JLabel();

    private JComboBox jComboBoxImgChannel = new JComboBox();

    private JLabel jLabelImgSource = new JLabel();

    private JCheckBox[] jCheckBoxParam;

    public TextureView(ImageFrame imageFrame) {
        setTitle(pageName);
        this.imageFrame = imageFrame;
        try {
            jbInit();
            initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        component1 = Box.createVerticalStrut(8);
        this.setLayout(gridBagLayout2);
        this.setOpaque(false);

        jLabelImgChannel.setText("Channel:");
        jLabelImgSource.setText("Image:");

        jCheckBoxParam = new JCheckBox[STATISTICS_LIST.length];

        for (int i = 0; i < jCheckBoxParam.length; i++) {
            jCheckBoxParam[i] = new JCheckBox(STATISTICS_LIST[i]);
            jCheckBoxParam[i].setOpaque(false);
            // Statistics 0 to 3 sit in column 0 spanning three cells, 4 to 7 in column 3, both in
            // rows 3 to 6; Skewness (5) lands at column 3, row 4.
            this.add(jCheckBoxParam[i], new GridBagConstraints(i > 3 ? 3 : 0, i % 4 + 3, i > 3 ? 1 : 3, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        }

        JMVUtils.setPreferredWidth(jComboBoxImgSource, 185);

        this.add(jComboBoxImgChannel, new GridBagConstraints(2, 1, 2, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 2, 5, 0), 0, 0));

        this.add(jLabelImgChannel, new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 10, 5, 0), 0, 0));

        this.add(jComboBoxImgSource, new GridBagConstraints(1, 0, 3, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 2, 0, 0), 0, 0));

        this.add(jLabelImgSource, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
        this.add(component1, new GridBagConstraints(3, 7, 2, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
    }

    protected void initialize() {
        ImageData[] data = imageFrame.getProjetPropsData().getAllImageDataExceptCurrentOperation();
        for (ImageData datum : data) {
            jComboBoxImgSource.addItem(datum);
        }
        // The index is set before the listener is attached, so no event fires here; the explicit
        // call below fills the channel list for the first image.
        jComboBoxImgSource.setSelectedIndex(0);
        jComboBoxImgSource.addItemListener(imageSelectListener);
        upadateImageSelect();
    }

    @Override
    public void resetoDefaultValues() {

    }

    @Override
    public void closeAdditionalWindow() {

    }

    private void upadateImageSelect() {
        ImageData image = (ImageData) jComboBoxImgSource.getSelectedItem();
        InitializeCombobox.setList(jComboBoxImgChannel, ImageManager.getChannelListForTreshold(image.getImage()));
    }

    @Override
    public void compute() {
        new Process().start();
    }

    /**
     * Every graphic gets a list in statistic-major order matching computeTextureName. Progress is
     * reported on every fifth graphic, e.g. graphic 10 of 40 shows 25, and is set to 100 at the
     * end.
     */
    public static void computeTexture(TextureConfig config, PlanarImage image, List graphics, JmvThread jProgressBar) {
        // keep the source to size the zero-filled values when the image cannot be measured
        PlanarImage sourceImage = image;
        if (!ImageManager.isImageComputable(image))
            image = null;
        for (int k = 0; k < graphics.size(); k++) {
            ClassGraphic graphic = (ClassGraphic) graphics.get(k);
            ArrayList<Double> textureVal = computeHistogram(graphic, image, config.getSelection());
            // Zeros keep each graphic's list as long as the registered names, sized from the
            // original image because image may now be null.
            if (textureVal == null)
                textureVal = getValues0ForNull(config.getSelection(), sourceImage.getSampleModel().getNumBands());
            graphic.getContour().overWriteAddPArameters(textureVal, 2);
            if (k % 5 == 0)
                jProgressBar.getStatusBar().setProgress(100 * k / graphics.size());
        }
        jProgressBar.getStatusBar().setProgress(100);
    }

    /**
     * Length is ticked statistics times bands, e.g. three ticked statistics on a three-band image
     * give nine zeros.
     */
    private static ArrayList<Double> getValues0ForNull(boolean[] selection, int band) {
        int sel = 0;
        for (boolean b : selection)
            if (b)
                sel++;
        ArrayList<Double> textureVal = new ArrayList<>(sel * band);
        for (int i = 0; i < sel * band; i++)
            textureVal.add(0d);
        return textureVal;
    }

    /**
     * Returns null when the image is null, the shape is empty or its bounds miss the image, so the
     * caller substitutes zeros.
     */
    private static ArrayList<Double> computeHistogram(ClassGraphic graphic, RenderedImage image, boolean[] selection) {
        if (image == null)
            return null;
        ROIShape currentROI = new ROIShape(graphic.getShape());

        if (currentROI == null || currentROI.getAsShape() == null)
            return null;
        int bins = 256;

        Rectangle rect = currentROI.getBounds();
        if (rect.x + rect.width < 1 || rect.y + rect.height < 1)
            return null;
        float cropX = MathUtil.checkMin0(rect.x);
        float cropY = MathUtil.checkMin0(rect.y);
        float cropWidth = MathUtil.checkMax(cropX + rect.width, image.getWidth());
        float cropHeight = MathUtil.checkMax(cropY + rect.height, image.getHeight());

        // The values above are end coordinates; subtracting the origin turns them back into the
        // width and height passed to crop.
        cropWidth -= cropX;
        cropHeight -= cropY;
        if (cropX > image.getWidth() || cropY > image.getHeight() || cropWidth < 1 || cropHeight < 1)
            return null;

        ParameterBlock pb = new ParameterBlock();
        pb.add(cropX).add(cropY);
        pb.add(cropWidth).add(cropHeight);
        pb.addSource(image);
        // JAI crop keeps the source coordinate space, so the ROI built in image coordinates still
        // lines up with the cropped pixels.
        image = JAI.create("crop", pb);
        pb = new ParameterBlock();
        // Period 1 by 1 counts every pixel, and one 256-bin range over [0, 256) applied to all
        // bands makes bin index equal pixel value.
        pb.add(currentROI).add(1).add(1).add(new int[] { bins });
        pb.add(new double[] { 0 }).add(new double[] { 256 });
        pb.addSource(image);
        image = JAI.create("histogram", pb);

        Histogram histogram = (Histogram) image.getProperty("histogram");
        if (histogram == null)
            return null;

        ArrayList<Double> textureVal = new ArrayList<>();
        double[][] stats = getImageStatistics(histogram.getBins());

        // With Min and Mean ticked on three bands the list is Min for bands 0, 1, 2, then Mean for
        // bands 0, 1, 2.
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                for (double[] stat : stats)
                    textureVal.add(stat[i]);
            }
        }

        textureVal.trimToSize();
        return textureVal;
    }

    /**
     * One row per band with the eight STATISTICS_LIST columns, using bin indices as values; a null
     * or single-bin band keeps a zero row. Example bins {0, 2, 0, 2}: area 4, min 1, max 3, mean
     * 2, variance 4/3 with the n-1 divisor, skewness 0, kurtosis -6.
     */
    public static double[][] getImageStatistics(int[][] allbins) {
        double[][] stat = new double[allbins.length][STATISTICS_LIST.length];
        for (int k = 0; k < stat.length; k++) {
            int[] bins = allbins[k];
            if (bins == null || bins.length <= 1)
                continue;

            double area = 0;
            double val;

            // Starting at the extremes lets the first non-empty bin set both min and max.
            stat[k][0] = Double.MAX_VALUE;
            stat[k][1] = -Double.MAX_VALUE;

            for (int i = 0; i < bins.length; i++) {
                val = bins[i];
                if (val != 0 && i < stat[k][0])
                    stat[k][0] = i;
                if (val != 0 && i > stat[k][1])
                    stat[k][1] = i;
                area += val;
                stat[k][2] += val * i;
            }

            stat[k][2] /= area;
            stat[k][3] = BasicHist.medianBin(bins, (int) area / 2);

            double m2 = 0;
            for (int i = 0; i < bins.length; i++) {
                double factor = bins[i];
                val = i - stat[k][2];
                m2 += factor * Math.pow(val, 2);
                // Columns 5 and 6 hold raw third and fourth central sums until the bias-corrected
                // formulas below replace them.
                stat[k][5] += factor * Math.pow(val, 3);
                stat[k][6] += factor * Math.pow(val, 4);
            }

            double variance = m2 / (area - 1.0);
            stat[k][4] = Math.sqrt(variance);

            // The corrections divide by area-1, area-2, area-3 and powers of the variance, so
            // fewer than four pixels or a flat histogram give zero skewness and kurtosis.
            if (area > 3 && variance > 1.E-19 ) {
                stat[k][5] = area * stat[k][5] / ((area - 1) * (area - 2) * stat[k][4] * (variance));
                stat[k][6] = (area * (area + 1.0) * stat[k][6] - 3.0 * m2 * m2 * (area - 1.0))
                        / ((area - 1.0) * (area - 2.0) * (area - 3.0) * variance * variance);
            } else
                stat[k][5] = stat[k][6] = 0.0;

            stat[k][7] = BasicHist.getEntropy(bins, area);
        }
        return stat;
    }

    /**
     * Yields one name per value in computeHistogram's order, e.g. "Red Min", "Green Min", "Blue
     * Min"; a single band uses the selected channel's text as prefix.
     */
    private ArrayList computeTextureName(TextureConfig config, boolean isThreeBand) {
        ArrayList textureList = new ArrayList();
        String[] prefix = new String[] { jComboBoxImgChannel.getSelectedItem().toString() };
        int nbBand = 1;

        if (isThreeBand) {
            nbBand = 3;
            if (config.isIhs())
                prefix = new String[] { "Intensity", "Hue", "Saturation" };
            else
                prefix = new String[] { "Red", "Green", "Blue" };
        }

        boolean[] sel = config.getSelection();

        for (int j = 0; j < sel.length; j++) {
            if (sel[j])
                for (int i = 0; i < nbBand; i++) {
                    textureList.add(prefix[i] + " " + STATISTICS_LIST[j]);
                }
        }
        textureList.trimToSize();
        return textureList;
    }

    private class Process extends JmvThread {
        public Process() {
            super("Computing texture descriptor...", true, false);
        }

        @Override
        public void doProcessing() {
            // Widget state is read on the worker thread when the task runs, not when compute is
            // called.
            ObjectLayer layer = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer();
            ImageData image = (ImageData) jComboBoxImgSource.getSelectedItem();

            boolean isMoreThanOneBand = image.getImage().getSampleModel().getNumBands() > 1;
            boolean ihs = jComboBoxImgChannel.getSelectedIndex() == 1;

            boolean[] sel = new boolean[jCheckBoxParam.length];
            for (int i = 0; i < jCheckBoxParam.length; i++) {
                sel[i] = jCheckBoxParam[i].isSelected();
            }

            TextureConfig config = new TextureConfig(image.getImage(), ihs, sel);

            // Names and config go into slot 2 before any values, so the parameter set describes
            // the lists computeTexture then writes into that same slot.
            layer.getAddParametersManager().getParameters(2)
                    .setConfigParamList(computeTextureName(config, isMoreThanOneBand), config);
            computeTexture(config, image.getImage(), layer.getGraphics(), this);
        }
    }

}
