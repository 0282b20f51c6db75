/*
 * Segments an image by keeping, for each channel, the pixels whose values lie between a low and a
 * high bound, and shows the result on the image canvas. The image and channel comboboxes drive
 * updateSourceForHistogram, which loads the image into imgToTresh, converts it to IHS when channel
 * index 1 is chosen, and rebuilds up to three ChannelHistogramPanel tabs from the visible part of
 * the canvas. updateThreshold reads each panel's slider bounds and passes them, with the selection
 * color, to BackgroundView. Color picker samples arrive through setPickerValues, which turns them
 * into new slider bounds and keeps the previous bounds for undo. Listeners are detached around
 * programmatic combobox changes so that recomputation happens once, explicitly.
 */
package org.elrito.img.seg;

import com.infragistics.ui.jfcx.JPVButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import org.elrito.BackgroundView;
import org.elrito.ImageFrame;
import org.elrito.ImageManager;
import org.elrito.MyTabbedPaneUI;
import org.elrito.graphic.ShowDrawing;
import org.elrito.img.data.ImageData;
import org.elrito.img.op.factory.BinaryOp;
import org.elrito.tools.ConvertToOneChannel;
import org.elrito.tools.FontTools;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;

/**
 * Implements PickerOwner so the PickerView created in the constructor can hand sampled pixel
 * values back through setPickerValues.
 */
public class ThresholdView extends AbstractItemDialogPage implements PickerOwner {

    public static final String pageName = "Threshold";
    /**
     * Only the selected index is exposed, through getAutoThresholdMethod, so reordering these
     * entries changes the meaning of the number callers receive.
     */
    public final static String[] treshMethod = { "Iterative bisection", "Max variance", "Max entropy", "Min error", "Min fuzziness" };
    /**
     * The selected index plus one is passed to PickerView.setMatrixSize, so "3 x 3" gives 1 and "9
     * x 9" gives 4.
     */
    public final static String[] pickerSize = { "3 x 3", "5 x 5", "7 x 7", "9 x 9" };
    /**
     * Index 1 ("Add") makes setPickerValues widen the existing ranges instead of replacing them.
     */
    public final static String[] pickerSelection = { "New", "Add" };

    private ImageFrame imageFrame;

    /**
     * Shared by the image and channel comboboxes; a selection change also fires a DESELECTED
     * event, which is ignored so the work below runs once per change.
     */
    private ItemListener imageSelectListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {

                boolean isSource = false;
                // Only a change of source image needs the channel list and picker view reloaded; a
                // channel change just recomputes from the current image.
                if (e.getSource().equals(jComboBoxImgSource)) {
                    isSource = true;
                }
                updateSourceForHistogram(isSource);
                updateHistoName();
                updateThreshold();
            }
        }

    };

    /**
     * Changing the selection color re-thresholds the display with the new color and repaints each
     * histogram panel so they redraw with it.
     */
    private ActionListener bckColorListener = new java.awt.event.ActionListener() {

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            JMVUtils.jButtonColorClickAction((JPVButton) e.getSource());
            updateThreshold();
            // update histo color
            for (int i = 0; i < 3; i++)
                histograms[i].repaint();
        }
    };

    private JPanel jPanel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JTabbedPane jPanel2 = new JTabbedPane();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JComboBox jComboBoxImgSource;
    private JLabel jLabelImgChannel = new JLabel();
    private JComboBox jComboBoxImgChannel = new JComboBox();
    private JLabel jLabelImgSource = new JLabel();
    /**
     * Working image: the selected source, converted to IHS when channel index 1 is chosen, then
     * snapshotted; it feeds the histograms, the picker data and updateThreshold.
     */
    private PlanarImage imgToTresh;
    /**
     * Set by clearSelection so the next pick replaces the ranges even in "Add" mode; reset after a
     * pick or an undo.
     */
    private boolean clearSelection = false;

    private GridLayout gridLayout1 = new GridLayout();
    /**
     * Always three panels, created in initialize; index i holds the bounds for channel i of
     * imgToTresh.
     */
    private ChannelHistogramPanel[] histograms;
    private JButton jButtonUpateHisto = new JButton();
    private JPVButton jButtonBckColor = new JPVButton();
    private JLabel jLabelBckColor = new JLabel();
    private JLabel jLabelAuto = new JLabel();
    private JComboBox jComboBoxThreshMethod = new JComboBox();
    private JPanel jPanelHisto = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JPanel jPanel4 = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();
    private JPanel jPanelPickerTool = new JPanel();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private PickerView jPanelPickerPixel;
    private BorderLayout borderLayout3 = new BorderLayout();
    private JPanel jPanelPicker = new JPanel();
    private JButton jButtonPicker = new JButton();
    private JLabel jLabelPickSize = new JLabel();
    private JComboBox jComboBoxPickSize = new JComboBox();
    private JSlider jSliderTolerance = new JSlider();
    private JButton jButtonClear = new JButton();
    private JLabel jLabelSelect = new JLabel();
    private JComboBox jComboBoxSelect = new JComboBox();
    private JButton jButtonUndo = new JButton();
    /**
     * Title of the tolerance slider, rewritten by changeTolerance to show the current percentage.
     */
    private TitledBorder title2 = new TitledBorder("Tolerance : 0%");

    /**
     * show ThresholdView
     */
    public ThresholdView(ImageFrame imageFrame) {
        // Order matters: the source combobox gets index 0 before its listener is attached, so the
        // initial selection does not trigger a recomputation.
        this.imageFrame = imageFrame;
        setTitle("Threshold");

        try {
            jComboBoxImgSource = imageFrame.getImageManager().getJComboImagesTreshForVolatileTool();
            jComboBoxImgSource.setSelectedIndex(0);
            jComboBoxImgSource.addItemListener(imageSelectListener);
            jComboBoxImgChannel.addItemListener(imageSelectListener);

            InitializeCombobox.setList(jComboBoxThreshMethod, treshMethod);
            InitializeCombobox.setList(jComboBoxPickSize, pickerSize);
            InitializeCombobox.setList(jComboBoxSelect, pickerSelection);

            // Created before jbInit, which places this view in the layout and wires the pick-size
            // listener to it.
            jPanelPickerPixel = new PickerView(this);
            jbInit();
            initialize();
        } catch (Exception e) {
            // Any failure during setup is only printed, so the panel can be left partly built.
            e.printStackTrace();
        }
    }

    /**
     * Builds the layout and wires the listeners only: image and channel selectors on top,
     * histogram tabs in the center, histogram and picker controls at the bottom.
     */
    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        this.setOpaque(false);
        jPanelPickerTool.setFont(FontTools.getSmallFont());

        jPanelHisto.setLayout(gridBagLayout2);
        jPanel1.setLayout(gridBagLayout1);
        jLabelImgChannel.setText("Channel:");
        jLabelImgSource.setText("Image:");
        gridLayout1.setColumns(1);
        gridLayout1.setRows(3);
        gridLayout1.setVgap(5);

        jButtonUpateHisto.addActionListener(e -> jButtonUpateHisto_actionPerformed(e));
        jButtonUpateHisto.setText("Refresh");
        jButtonUpateHisto.setFont(FontTools.getSmallFont());
        jButtonUpateHisto.setToolTipText("Refresh histogram from the visible part of the image");

        JMVUtils.formatColoredJPVButton(jButtonBckColor);
        jButtonBckColor.setBackColor(Color.red);
        jButtonBckColor.addActionListener(this.bckColorListener);
        jLabelBckColor.setText("Selection :");
        jPanel1.setOpaque(false);
        jPanel2.setOpaque(false);
        jPanel2.setUI(new MyTabbedPaneUI(Color.ORANGE));

        jLabelAuto.setText("Auto :");
        jPanelHisto.setBorder(new TitledBorder("Histogram"));
        jPanel4.setLayout(borderLayout2);
        jPanelPicker.setBorder(new TitledBorder("Color Picker"));
        jButtonPicker.setPreferredSize(JMVUtils.getBigIconButtonSize());
        jButtonPicker.setToolTipText("Pick colors in the image");
        jButtonPicker.setIcon(new ImageIcon(this.getClass().getResource("/icon24/picker.png")));
        jButtonPicker.addActionListener(e -> jButtonPicker_actionPerformed(e));
        jPanelPickerTool.setLayout(gridBagLayout3);
        jPanelPicker.setLayout(borderLayout3);
        jLabelPickSize.setText("Size :");
        // Range 100 to 800 is read as a percentage multiplier in setPickerValues, so the starting
        // value 100 gives a factor of 1.0.
        jSliderTolerance.setMajorTickSpacing(100);
        jSliderTolerance.setMaximum(800);
        jSliderTolerance.setMinimum(100);
        jSliderTolerance.setValue(100);

        jSliderTolerance.addChangeListener(e -> changeTolerance());
        jSliderTolerance.setBorder(title2);
        JMVUtils.setPreferredWidth(jSliderTolerance, 100);
        // Uses the same index-plus-one mapping as the picker button, so a size change takes effect
        // on the picker view immediately.
        jComboBoxPickSize.addItemListener(e -> jPanelPickerPixel.setMatrixSize(jComboBoxPickSize.getSelectedIndex() + 1));
        jLabelSelect.setToolTipText("");
        jLabelSelect.setText("Selection :");
        jButtonClear.setPreferredSize(JMVUtils.getBigIconButtonSize());
        jButtonClear.setToolTipText("Clear the selection");
        jButtonClear.setIcon(new ImageIcon(this.getClass().getResource("/icon24/delete2.png")));
        jButtonClear.addActionListener(e -> clearSelection());
        jButtonUndo.setPreferredSize(JMVUtils.getBigIconButtonSize());
        jButtonUndo.setToolTipText("Undo the selection");
        jButtonUndo.setIcon(new ImageIcon(this.getClass().getResource("/icon24/undo.png")));
        jButtonUndo.addActionListener(e -> undoSelection());
        jPanel4.setOpaque(false);
        this.add(jPanel2, BorderLayout.CENTER);
        jPanelHisto.add(jButtonBckColor, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 2, 10, 0), 0, 0));
        jPanelHisto.add(jComboBoxThreshMethod, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 2, 10, 0), 0, 0));
        this.add(jPanel1, BorderLayout.NORTH);
        this.add(jPanel4, BorderLayout.SOUTH);
        jPanelHisto.add(jLabelAuto, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 10, 0), 0, 0));
        jPanelHisto.add(jLabelBckColor, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 15, 10, 0), 0, 0));
        jPanelHisto.add(jButtonUpateHisto, new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 10, 10, 10), 0, 0));
        jPanel1.add(jLabelImgSource, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 0), 0, 0));
        jPanelPicker.add(jPanelPickerTool, BorderLayout.CENTER);
        jPanelPicker.add(jPanelPickerPixel, BorderLayout.WEST);
        jPanel4.add(jPanelPicker, BorderLayout.SOUTH);
        jPanel4.add(jPanelHisto, BorderLayout.NORTH);
        jPanelPickerTool.add(jButtonUndo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        jPanelPickerTool.add(jLabelPickSize, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 0), 0, 0));
        jPanel1.add(jLabelImgChannel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(5, 15, 5, 0), 0, 0));
        jPanel1.add(jComboBoxImgSource, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 2, 5, 0), 0, 0));
        jPanel1.add(jComboBoxImgChannel, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 2, 5, 5), 0, 0));
        jPanelPickerTool.add(jButtonPicker, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 0), 0, 0));
        jPanelPickerTool.add(jButtonClear, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        jPanelPickerTool.add(jComboBoxSelect, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 2, 0, 0), 0, 0));
        jPanelPickerTool.add(jLabelSelect, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 10, 0, 0), 0, 0));
        jPanelPickerTool.add(jSliderTolerance, new GridBagConstraints(4, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 2, 10, 5), 0, 0));
        jPanelPickerTool.add(jComboBoxPickSize, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(5, 2, 5, 0), 0, 0));
    }

    /**
     * The three panels must exist before updateSourceForHistogram, because updateHistogram fills
     * them and manages their tabs.
     */
    protected void initialize() {
        histograms = new ChannelHistogramPanel[3];
        for (int i = 0; i < 3; i++) {
            histograms[i] = new ChannelHistogramPanel(this);
            jPanel2.addTab("", histograms[i]);
        }
        this.updateSourceForHistogram(true); // update source

        this.resetoDefaultValues();
    }

    /**
     * Reset original values
     */
    @Override
    public void resetoDefaultValues() {

        // auto tresh when background color must changed
        jButtonBckColor.removeActionListener(bckColorListener);
        // The listeners are detached so that resetting the channel below does not fire
        // imageSelectListener; the histogram is rebuilt explicitly, and both listeners are
        // re-attached at the end.
        jComboBoxImgChannel.removeItemListener(imageSelectListener);

        jButtonBckColor.setBackColor(Color.red);
        // The histogram is rebuilt only when the channel was not already index 0; then every panel
        // re-runs its automatic threshold.
        if (jComboBoxImgChannel.getSelectedIndex() > 0) {
            jComboBoxImgChannel.setSelectedIndex(0);
            this.updateSourceForHistogram(false);
        }
        
        this.updateHistoName();

        for (int i = 0; i < 3; i++) {
            histograms[i].autoTreshshold(true);
        }
        jButtonBckColor.addActionListener(bckColorListener);
        jComboBoxImgChannel.addItemListener(imageSelectListener);
    }

    /**
     * 
     * @param color
     * @param IHSsel
     * @param low
     *            for each channel
     * @param high
     *            for each channel
     */
    public void iniThresholdValues(Color color, boolean IHSsel, double[] low, double[] high) {
        // Applies stored settings (color, RGB or IHS mode, per-channel bounds) with listeners
        // detached, as in resetoDefaultValues; the thresholded display is not refreshed here.
        jButtonBckColor.removeActionListener(bckColorListener);
        jComboBoxImgChannel.removeItemListener(imageSelectListener);

        jButtonBckColor.setBackColor(color);
        int selIndex = IHSsel ? 1 : 0; // update RGB or IHS source
        if (jComboBoxImgChannel.getSelectedIndex() != selIndex) {
            jComboBoxImgChannel.setSelectedIndex(selIndex); // update RGB or IHS source
            this.updateSourceForHistogram(false);
        }

        // Bounds are applied only when both arrays hold exactly three entries, otherwise the
        // panels keep their ranges; values are truncated by the cast, so 12.9 becomes 12.
        if (low != null && high != null && low.length == 3 && high.length == 3) {
            for (int i = 0; i < 3; i++) {
                histograms[i].iniThresholdVal((int) low[i], (int) high[i]);
            }
        }
        this.updateHistoName();
        jButtonBckColor.addActionListener(bckColorListener);
        jComboBoxImgChannel.addItemListener(imageSelectListener);
    }

    @Override
    public void closeAdditionalWindow() {
        // Detaches the combobox listeners, restores the unthresholded image, and turns off the
        // drawing mode and color picker that jButtonPicker_actionPerformed enables.
        jComboBoxImgSource.removeItemListener(imageSelectListener);
        jComboBoxImgChannel.removeItemListener(imageSelectListener);
        deselectPageAction();
        imageFrame.getToolsBar().setDrawWithOtherTools(false);
        imageFrame.getImageCanvas().setColorPicker(null);
    }

    @Override
    public void deselectPageAction() {
        // Shows the selected source without thresholding, falling back to the frame's source when
        // the selected entry holds no image.
        PlanarImage img = this.getSelectedImgSource().getImage();
        if (img == null)
            img = imageFrame.getSource();
        imageFrame.getImageCanvas().setOrginalsizeOpToDisplay(img);
    }

    @Override
    public void selectPageAction() {
        // Re-applies the current bounds each time this page is shown.
        this.updateThreshold();
    }

    /**
     * Always returns three values, one per panel, regardless of how many bands the image has.
     */
    public double[] getLowValues() {
        double[] low = new double[3];
        for (int i = 0; i < 3; i++) {
            low[i] = histograms[i].getSliderMin();
        }
        return low;
    }

    /**
     * Formats the minimums as text with a leading space, e.g. " 10, 20, 30"; getHighValuesText
     * does the same for the maximums.
     */
    public String getLowValuesText() {
        StringBuilder str = new StringBuilder(" " + histograms[0].getSliderMin());
        for (int i = 1; i < 3; i++) {
            str.append(", ").append(histograms[i].getSliderMin());
        }
        return str.toString();
    }

    public double[] getHighValues() {
        double[] high = new double[3];
        for (int i = 0; i < 3; i++) {
            high[i] = histograms[i].getSliderMax();
        }
        return high;
    }

    public String getHighValuesText() {
        StringBuilder str = new StringBuilder(" " + histograms[0].getSliderMax());
        for (int i = 1; i < 3; i++) {
            str.append(", ").append(histograms[i].getSliderMax());
        }
        return str.toString();
    }

    /**
     * A one-band image goes to thresholdOneChannel; a three-band image goes to
     * thresholdThreeChannels together with the unconverted source image. For any other band count
     * dst stays null and the display is left as it is.
     */
    public void updateThreshold() {
        double low[] = this.getLowValues();
        double high[] = this.getHighValues();
        int numBands = imgToTresh.getSampleModel().getNumBands();
        PlanarImage dst = null;
        if (numBands == 1) {
            dst = BackgroundView.thresholdOneChannel(imgToTresh, low, high, jButtonBckColor.getBackColor());
        } else if (numBands == 3)
            dst = BackgroundView.thresholdThreeChannels(this.getSelectedImgSource().getImage(), imgToTresh, low, high, jButtonBckColor.getBackColor());
        // If displaying the result throws, the unthresholded source is shown instead.
        if (dst != null) {
            try {
                imageFrame.getImageCanvas().setOrginalsizeOpToDisplay(dst);
            } catch (Exception ex) {
                imageFrame.getImageCanvas().setOrginalsizeOpToDisplay(this.getSelectedImgSource().getImage());
            }
        }
    }

    /**
     * Reloads imgToTresh from the selected image; when isSource is true it also points the picker
     * view at the raw image and repopulates the channel list.
     */
    public void updateSourceForHistogram(boolean isSource) {
        ImageData image = (ImageData) jComboBoxImgSource.getSelectedItem();
        if (image == null)
            return;
        imgToTresh = image.getImage();
        if (isSource) {
            jPanelPickerPixel.setImageView(imgToTresh);
            // The previous channel index is restored when the new list is long enough: old index 1
            // is kept when the list has 2 or more items, but not when it has 1.
            int old = jComboBoxImgChannel.getSelectedIndex();
            jComboBoxImgChannel.removeItemListener(imageSelectListener);
            imageFrame.getImageManager();
            ImageManager.upadateImageChannelForTreshold(imgToTresh, jComboBoxImgChannel);
            if (jComboBoxImgChannel.getItemCount() > old && old != -1)
                jComboBoxImgChannel.setSelectedIndex(old);
            jComboBoxImgChannel.addItemListener(imageSelectListener);
        }
        // histo
        int indexChannel = jComboBoxImgChannel.getSelectedIndex();
        // IHS
        if (indexChannel == 1)
            imgToTresh = ImageManager.convertRGBtoIHS(imgToTresh);
        // The histogram and the picker data both use this snapshot, taken after any IHS
        // conversion, so picks compare values in the same color space as the sliders.
        imgToTresh = imgToTresh.createSnapshot();
        jPanelPickerPixel.setImageData(imgToTresh);
        this.updateHistogram(indexChannel);
    }

    /**
     * Computes a 256-bin histogram of imgToTresh over the visible canvas area and loads it into
     * the panels; nothing changes when the canvas bounds are degenerate.
     */
    private void updateHistogram(int indexChannel) {

        ROIShape roi = null;

        Rectangle bounds = imageFrame.getImageCanvas().getBounds();
        if (bounds != null && bounds.x + bounds.width >= 1 && bounds.y + bounds.height >= 1) {
            // Keeps the canvas size but replaces its position with the canvas origin, clamped to
            // 0, and limits width and height to the image size to form the ROI.
            bounds.x = imageFrame.getImageCanvas().getXOrigin();
            bounds.y = imageFrame.getImageCanvas().getYOrigin();
            if (bounds.x < 0)
                bounds.x = 0;
            if (bounds.y < 0)
                bounds.y = 0;
            if (bounds.width > imgToTresh.getWidth())
                bounds.width = imgToTresh.getWidth();
            if (bounds.height > imgToTresh.getHeight())
                bounds.height = imgToTresh.getHeight();
            roi = new ROIShape(bounds);

            int numBands = imgToTresh.getSampleModel().getNumBands();
            int bins[] = new int[numBands];
            double[] low = new double[numBands];
            double[] high = new double[numBands];
            for (int i = 0; i < numBands; i++) {
                // 256 bins over [0, 256) make each bin exactly one integer value, e.g. value 37
                // falls in bin 37.
                bins[i] = 256;
                low[i] = 0.0D;
                high[i] = 256D;
            }

            ParameterBlock pb = new ParameterBlock();
            // Parameter order of the JAI "histogram" operation: ROI, x and y sampling periods of 1
            // (every pixel), bin counts, then the low and high values.
            pb.add(roi).add(1).add(1).add(bins);
            pb.add(low).add(high);
            pb.addSource(BinaryOp.formatIfBinary(imgToTresh));
            PlanarImage image = JAI.create("histogram", pb);
            Histogram histo = (Histogram) image.getProperty("histogram");
            int nbBand = histo.getNumBands();
            // Any band beyond the third is left out, so it gets no histogram tab.
            if (nbBand > 3)
                nbBand = 3; // for image with Aplha channel

            // for size of jPanel
            gridLayout1.setRows(nbBand);

            int oldIndex = jPanel2.getSelectedIndex();
            for (int i = 0; i < 3; i++) {
                // For three bands the mode is 1..3 for original channels and 4..6 for IHS, the
                // same offsets updateHistoName uses; otherwise the channel index itself is passed.
                int mode = indexChannel;
                if (nbBand == 3 && indexChannel == 0)
                    mode = i + 1; // original channel
                else if (nbBand == 3 && indexChannel == 1)
                    mode = i + 4; // IHS channel
                if (i < nbBand) {
                    histograms[i].setHistogramBins(histo, i, mode);
                    // Re-adding a panel that is already a tab moves it to the end, so the tabs
                    // stay in order 0..nbBand-1; panels beyond nbBand are removed.
                    jPanel2.addTab("", histograms[i]);
                } else {
                    jPanel2.remove(histograms[i]);
                }
            }
            // Keeps the selected tab if it still exists, e.g. tab 2 on a one-band image falls back
            // to 0.
            if (oldIndex >= nbBand)
                oldIndex = 0;
            jPanel2.setSelectedIndex(oldIndex);
            jPanel2.revalidate();
            jPanel2.repaint();
        }
    }

    /**
     * Rebuilds the histogram from the currently visible area, e.g. after panning, without
     * reloading the channel list, and keeps the selected tab.
     */
    void jButtonUpateHisto_actionPerformed(ActionEvent e) {
        int oldPos = jPanel2.getSelectedIndex();
        this.updateSourceForHistogram(false);
        this.updateHistoName();
        jPanel2.setSelectedIndex(oldPos);
    }

    public Color getThresholdColor() {
        return jButtonBckColor.getBackColor();
    }

    public ImageData getSelectedImgSource() {
        return (ImageData) jComboBoxImgSource.getSelectedItem();
    }

    public PlanarImage getImgToTresh() {
        return imgToTresh;
    }

    public boolean isIHSMode() {
        return jComboBoxImgChannel.getSelectedIndex() == 1;
    }

    public void iniImgToTresh(ImageData img) {
        // Selecting an image here fires imageSelectListener when the selection changes, which
        // reloads the histograms.
        if (img != null)
            jComboBoxImgSource.setSelectedItem(img);
        else
            jComboBoxImgSource.setSelectedItem(0);

    }

    /**
     * @return automatic threshold method
     */
    public int getAutoThresholdMethod() {
        return jComboBoxThreshMethod.getSelectedIndex();
    }

    private void updateHistoName() {
        // "RGB" maps tab i to colorList[1 + i] and "IHS" to colorList[4 + i]; for any other
        // channel name every tab gets that name.
        String str = jComboBoxImgChannel.getSelectedItem().toString();
        int offset = 0;
        if (str.equals("RGB"))
            offset = 1;
        else if (str.equals("IHS"))
            offset = 4;
        for (int i = 0; i < jPanel2.getTabCount(); i++)
            if (offset == 0)
                jPanel2.setTitleAt(i, str);
            else
                jPanel2.setTitleAt(i, ConvertToOneChannel.colorList[offset + i]);
    }

    // picker methods
    public void jButtonPicker_actionPerformed(ActionEvent e) {

        // Enables drawing with other tools, sets the cross cursor and registers the picker view as
        // the canvas's color picker; closeAdditionalWindow undoes the first and last of these.
        int size = jComboBoxPickSize.getSelectedIndex() + 1; // 0 to 1
        jPanelPickerPixel.setMatrixSize(size);
        imageFrame.getToolsBar().setDrawWithOtherTools(true);
        imageFrame.getDrawObject().getCanvas().setCursor(ShowDrawing.CROSS_CURSOR);
        imageFrame.getImageCanvas().setColorPicker(jPanelPickerPixel);
    }

    private void changeTolerance() {
        // Only updates the title; the tolerance value is read when the next pick arrives.
        title2.setTitle("Tolerance : " + jSliderTolerance.getValue() + "%");
    }

    /**
     * Shows the unthresholded source and marks the next pick as a fresh selection; the slider
     * bounds themselves are not changed.
     */
    public void clearSelection() {
        clearSelection = true;
        imageFrame.getImageCanvas().setOrginalsizeOpToDisplay(this.getSelectedImgSource().getImage());
        
    }

    /**
     * Bounds before the last pick, giving one level of undo; both stay null until the first pick.
     */
    private int[] oldMinVal = null;
    private int[] oldMaxVal = null;
    
    /**
     * Restores the bounds saved by the last pick and re-thresholds; repeating it re-applies the
     * same saved values.
     */
    public void undoSelection() {
        if (oldMinVal != null && oldMaxVal != null)
        {
            for (int i = 0; i < histograms.length; i++)
            {
                histograms[i].iniThresholdVal(oldMinVal[i], oldMaxVal[i]);    
            }
            clearSelection = false;
            this.updateThreshold();
        }
    }

    @Override
    public void setPickerValues(int[][] val, Rectangle area) {
        // Each row of val is one sampled pixel and each column a channel; an empty sample is
        // ignored and leaves the undo state untouched.
        if (val == null || val.length == 0)
            return;

        // The current bounds are saved before they are overwritten so undoSelection can restore
        // them.
        oldMinVal = new int[3];
        oldMaxVal = new int[3];
        for (int i = 0; i < 3; i++) {
            oldMinVal[i] = histograms[i].getSliderMin();
            oldMaxVal[i] = histograms[i].getSliderMax();
        }

        int select = jComboBoxSelect.getSelectedIndex();

        int min[] = { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE };
        int max[] = { Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
        double mean[] = { 0D, 0D, 0D };

        for (int m = 0; m < val.length; m++)
            for (int i = 0; i < val[m].length; i++) {
                if (val[m][i] < min[i])
                    min[i] = val[m][i];
                if (val[m][i] > max[i])
                    max[i] = val[m][i];
                mean[i] += val[m][i];
            }

        // Slider value over 100, e.g. 250 gives a factor of 2.5.
        double tol = (double) ((double) jSliderTolerance.getValue() / (double) 100);

        for (int i = 0; i < 3; i++) {
            mean[i] /= val.length;
            // The spread from the mean is scaled by tol and rounded outward: mean 100, min 90, max
            // 104, tol 2 gives minSeg (int) 80.5 = 80 and maxSeg (int) 108.5 = 108; with tol 1 the
            // bounds stay 90 and 104.
            int minSeg = (int) (mean[i] - ((mean[i] - min[i]) * tol - 0.5));
            int maxSeg = (int) ((max[i] - mean[i]) * tol + 0.5 + mean[i]);

            // in "Add" mode, extend the existing selection
            if (select == 1 && !clearSelection) {
                minSeg = Math.min(histograms[i].getSliderMin(), minSeg);
                maxSeg = Math.max(histograms[i].getSliderMax(), maxSeg);
            }
            
            histograms[i].iniThresholdVal(minSeg, maxSeg);
        }
        // The clear only affects the first pick after it.
        clearSelection = false;
        this.updateThreshold();
    }

    /**
     * Widens the min and max values by a tolerance derived from tolVal
     * 
     * @param tolVal
     * @param min
     * @param max
     */
    private void setTolerance(int tolVal, int min[], int max[]) {
        // offset is 255 - tolVal below 128 and tolVal otherwise, and the integer division
        // truncates: tolVal 10 gives 10 * 245 / 100 = 24, tolVal 200 gives 400, subtracted from
        // each min and added to each max.
        for (int i = 0; i < min.length; i++) {
            int offset = (tolVal < 128 ? 255 - tolVal : tolVal);
            int tol = tolVal * offset / 100;
            min[i] -= tol;
            max[i] += tol;
        }
    }

}
