/*
 * Modal dialog that bins an array of values and shows the counts as a column chart. The
 * constructor fixes the initial min/max, builds the Swing controls, then draws once. Later edits
 * to the bin spinner or the min or max fields call createHistogram directly, while the 3D checkbox
 * first resets the chart type through loadColumnChart. Each rebuild copies the current field
 * values into the shared minMax array, replaces histo and pushes new counts and labels into the
 * chart. A window resize only recomputes the column labels from the last histo.
 */
package org.elrito.tools;

import com.infragistics.ultrachart.JFCChart;
import com.infragistics.ultrachart.resources.appearance.ColumnChartAppearance;
import com.infragistics.ultrachart.resources.appearance.TitleAppearance;
import com.infragistics.ultrachart.resources.appearance.TooltipAppearance;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeListener;

import org.elrito.ChartFiler;
import org.elrito.JMVisionWin;
import org.elrito.graphic.measure.BasicHist;

public class OneParameterHistogram extends JDialog {

    /**
     * Stays null until the first createHistogram call, which is why the resize listener checks it.
     */
    private BasicHist histo;
    /**
     * When null, createHistogram shows an empty one-cell chart instead of binning.
     */
    private Object[] values = null;
    /**
     * When a caller passes this array, it is kept as is and overwritten on every rebuild, so the
     * caller's array follows the dialog's fields.
     */
    private double[] minMax = null;


    private JPanel panel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanelChangeCanal = new JPanel();

    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JButton jButtonClose = new JButton();

    private JButton jButtonSaveHisto = new JButton();


    private JFCChart jFCChart1 = new JFCChart();
    /**
     * Both listeners rebuild the whole histogram with the current spinner and field values.
     */
    private ChangeListener spinnerListener = e -> createHistogram();
    PropertyChangeListener propertyListener = e -> createHistogram();
    private JCheckBox jcheckBoxdim3d = new JCheckBox("3d Chart", false);

    private JPanel jPanelHistoOption = new JPanel();
    private JSpinner jSpinnerNbBins = new JSpinner();
    private GridBagLayout gridBagLayout4 = new GridBagLayout();
    private JLabel jLabelBin = new JLabel();
    private JLabel jLabelMinFilter = new JLabel();
    private JLabel jLabelMaxFilter = new JLabel();
    private JButton jButtonReset = new JButton();
    private JButton jButtonReset2 = new JButton();
    private JFormattedTextField jTextFieldMin = new JFormattedTextField(FormatFactory.setPreciseDoubleFormat());
    private JFormattedTextField jTextFieldMax = new JFormattedTextField(FormatFactory.setPreciseDoubleFormat());

    public OneParameterHistogram(String title, Object[] values) {
        this(title, values, null);
    }

    public OneParameterHistogram(String title, Object[] values, double[] minMax) {
        // Owned by the main application window and modal; the constructor only packs, so showing
        // the dialog is left to the caller.
        super(JMVisionWin.getInstance(), title, true);
        this.values = values;
        this.minMax = (minMax == null) ? ParameterHistogram.getMinAndMaxFromSelectedParams(values) : minMax;
        // Must run before the first plot, because createHistogram reads the spinner and the min
        // and max fields that are set up here.
        jbInit();
        updateHistogramPlot();
        updateChartTitle(getTitle());
        pack();
    }


    private void jbInit() {

        panel1.setLayout(borderLayout1);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Only the labels are recomputed, using the new dialog width, so the label density
                // follows the window size without rebinning.
                if (histo != null)
                    jFCChart1.getData().setColumnLabels(createRowLabelForHistogram(histo.getLo(), histo.getHi(), histo.getBins().length, getSize().width));
            }

        });

        jPanelChangeCanal.setLayout(gridBagLayout2);

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(e -> closeWin());

        jButtonSaveHisto.addActionListener(e -> saveHistogram());
        jButtonSaveHisto.setText("Save Histogram");

        JMVUtils.setNumberModel(jSpinnerNbBins, 64, 16, 512, 16);
        // The listener is attached after the spinner model is installed, so setting up the model
        // does not trigger a rebuild before the fields exist.
        jSpinnerNbBins.addChangeListener(spinnerListener);

        jcheckBoxdim3d.addItemListener(e -> updateHistogramPlot());

        jPanelHistoOption.setLayout(gridBagLayout4);
        jFCChart1.setTitleBottom(new TitleAppearance("", "SansSerif", 26, 5, 5, 5, 5, new Color(0, 0, 0), 201227));

        jLabelBin.setText("Bins:");
        jLabelMinFilter.setText("Min:");
        JMVUtils.setPreferredWidth(jTextFieldMax, 140);
        // Values are set before the property listeners are added, so these initial assignments do
        // not fire createHistogram.
        jTextFieldMax.setValue(minMax[1]);
        JMVUtils.addCheckAction(jTextFieldMax);
        jTextFieldMax.addPropertyChangeListener("value", propertyListener);
        jLabelMaxFilter.setText("Max:");
        JMVUtils.setPreferredWidth(jTextFieldMin, 140);
        jTextFieldMin.setValue(minMax[0]);
        JMVUtils.addCheckAction(jTextFieldMin);
        jTextFieldMin.addPropertyChangeListener("value", propertyListener);
        jButtonReset.setToolTipText("Reset to original min value");
        jButtonReset.setText("Reset");
        // Reset recomputes the range from the data rather than restoring a min/max passed to the
        // constructor; setting the value fires the property listener and rebuilds.
        jButtonReset.addActionListener(e -> jTextFieldMin.setValue(ParameterHistogram.getMinAndMaxFromSelectedParams(values)[0]));
        jButtonReset2.setToolTipText("Reset to original max value");
        jButtonReset2.setText("Reset");
        jButtonReset2.addActionListener(e -> jTextFieldMax.setValue(ParameterHistogram.getMinAndMaxFromSelectedParams(values)[1]));


        getContentPane().add(panel1);
        panel1.add(jPanelChangeCanal, BorderLayout.SOUTH);
        jPanelChangeCanal.add(jButtonClose, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 25), 0, 0));
        jPanelChangeCanal.add(jButtonSaveHisto, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 0),
                0, 0));

        panel1.add(jPanelHistoOption, BorderLayout.NORTH);
        panel1.add(jFCChart1, BorderLayout.CENTER);
        jPanelHistoOption.add(jTextFieldMin, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
        jPanelHistoOption.add(jLabelBin, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 7, 5, 0), 0, 0));
        jPanelHistoOption.add(jSpinnerNbBins, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 0), 0, 0));
        jPanelHistoOption.add(jcheckBoxdim3d, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 7, 0, 0), 0, 0));
        jPanelHistoOption.add(jLabelMaxFilter, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 5, 0), 0, 0));
        jPanelHistoOption.add(jLabelMinFilter, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(7, 0, 0, 0), 0, 0));
        jPanelHistoOption.add(jButtonReset, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 5, 0, 7), 0, 0));
        jPanelHistoOption.add(jTextFieldMax, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 5), 0, 0));
        jPanelHistoOption.add(jButtonReset2, new GridBagConstraints(4, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 7), 0, 0));
    }


    @Override
    protected void processWindowEvent(WindowEvent e) {
        // Closing routes through closeWin so the dialog is disposed, then the default handling
        // still runs.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            closeWin();
        }
        super.processWindowEvent(e);
    }

    private void closeWin() {
        dispose();
    }

    public void updateChartTitle(String columnName) {
        // The constructor passes the dialog title here, so the chart heading matches the window
        // title.
        jFCChart1.setTitleTop(new TitleAppearance(columnName, "SansSerif", 25, 5, 5, 5, 5, new Color(0, 0, 0), 10828));
        // The tooltip template uses the chart's placeholders for the hovered column label and its
        // count.
        String customTooltip = "bin: <DATA_COLUMN>\n" + "occurrence: <DATA_VALUE:0>";
        jFCChart1.setTooltips(new TooltipAppearance(null, null, null, null, null, null, customTooltip, 347920657));
    }

    public void updateHistogramPlot() {
        loadColumnChart(jcheckBoxdim3d.isSelected());
    }

    /**
     * Puts labels at bin centres, about one per 18 pixels of chart width, and leaves the rest
     * blank. Example: min 0, max 64, 64 bins, width 576 gives binRange 1, offset 0.5, step
     * ceil(64/32)=2, labels at bins 0,2,…,62, then bin 62 is blanked and bin 63 gets 63.50.
     */
    public static String[] createRowLabelForHistogram(double min, double max, int nbBins, int chartWidth) {
        String[] label = new String[nbBins];
        double binRange = (max - min) / nbBins;
        double offset = min + binRange / 2;
        for (int i = 0; i < label.length; i++) {
            label[i] = "";
        }
        float nbLabel = chartWidth / 18.f;
        // A width of 0 makes this ratio infinite, so the cast step becomes Integer.MAX_VALUE and
        // only the last bin keeps a label.
        nbLabel = nbBins / nbLabel;
        int it = (int) Math.ceil(nbLabel);
        int k;
        for (k = 0; k < label.length; k += it) {
            label[k] = DecFormater.twoDecimal(k * binRange + offset);
        }
        // After the loop, k - it is the last labelled bin; clearing it stops that label from
        // crowding the final one written next.
        label[k - it] = "";
        label[label.length - 1] = DecFormater.twoDecimal((label.length - 1) * binRange + offset);
        return label;
    }

    public void createHistogram() {

        if (values == null) {
            jFCChart1.getData().setDataSource(new Object[][]{{""}});
            return;
        }
        // The spinner model holds Integer values, so the cast matches what it returns.
        int bin = (Integer) jSpinnerNbBins.getValue();

        // Writing the field values into minMax keeps the array in step with what the user typed,
        // which the resize path then reads back through histo.
        minMax[0] = JMVUtils.getFormattedValue(jTextFieldMin).doubleValue();
        minMax[1] = JMVUtils.getFormattedValue(jTextFieldMax).doubleValue();
        histo = new BasicHist(bin, minMax[0], minMax[1]);

        histo.add(values);


        Integer[] bins = histo.getIntegerBins();
        Vector row = new Vector(bin);
        row.addAll(Arrays.asList(bins));
        String header[] = new String[bin];
        header[0] = DecFormater.twoDecimal(minMax[0]);
        Arrays.fill(header, 1, bins.length - 1, "");
        header[bin - 1] = DecFormater.twoDecimal(minMax[1]);

        // The chart gets a single row of counts, one column per bin.
        jFCChart1.getData().setDataSource(new Object[][]{bins});
        // Labels are sized to the dialog's current width, which is 0 before the dialog is first
        // packed.
        jFCChart1.getData().setColumnLabels(createRowLabelForHistogram(minMax[0], minMax[1], bins.length, getSize().width));

        String[] rowLabel = new String[]{""};
        jFCChart1.getData().setRowLabels(rowLabel);

        jFCChart1.setColumnChart(new ColumnChartAppearance(0, 10, -1));
    }

    void saveHistogram() {
        ChartFiler manage = new ChartFiler(this);
        // The chart's top title text is passed along with the chart to ChartFiler.
        manage.saveChart(jFCChart1, jFCChart1.getTitleTop().getText());
    }

    /**
     * Sets the chart type from the checkbox state, then rebuilds the data so the chart is refilled
     * under the new type.
     */
    private void loadColumnChart(boolean dim3) {
        if (dim3)
            jFCChart1.setChartType(9);
        else
            jFCChart1.setChartType(0);
        createHistogram();
    }

}
