/*
 * Side panel for a file chooser that lets the user pick a scale percentage for a chart export and
 * shows the resulting pixel width and height. Each spinner change recomputes both sizes from the
 * chart's original dimension, and the getters hand them to the caller that renders the image.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeListener;

import org.elrito.tools.JMVUtils;

public class ChartAccessoryFiler extends JPanel {

    private int chartWidth;
    private int chartHeight;
    /**
     * Recomputes the width and height labels and fields on every spinner change.
     */
    private ChangeListener spinnerListener = e -> updateWidthAndHeight();
    private Dimension chartSize;
    private JPanel jPanel1 = new JPanel();
    private JSpinner jPVSpinPlus1 = new JSpinner();
    private JLabel jLabelScale = new JLabel();
    private JLabel jLabelHeight = new JLabel();
    private JLabel jLabelWidth = new JLabel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();


    /**
     * Note: the JFileChooser argument to this method is unused.
     */
    public ChartAccessoryFiler(JFileChooser fc, Dimension dim) {
        chartSize = dim;
        try {
            jbInit();
            // jbInit wrote the labels while both fields were still 0, so this call fills in the
            // real size for the spinner's starting value.
            updateWidthAndHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void jbInit() throws Exception {
        setBorder(new BevelBorder(BevelBorder.LOWERED));
        setLayout(borderLayout1);
        setPreferredSize(new Dimension(120, 120));
        JMVUtils.setNumberModel(jPVSpinPlus1, 100, 1, 800, 5);
        jPVSpinPlus1.addChangeListener(spinnerListener);
        jPanel1.setLayout(gridBagLayout2);
        jLabelScale.setText("Scale (%) :");
        jLabelHeight.setText("Height : " + chartHeight);
        jLabelWidth.setText("Width : " + chartWidth);
        this.add(jPanel1, java.awt.BorderLayout.CENTER);
        // Rows from top to bottom are the scale label (0), the spinner (1), the width (2) and the
        // height (3).
        jPanel1.add(jPVSpinPlus1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
                        5, 0, 5), 0, 0));
        jPanel1.add(jLabelHeight, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
                        5, 0, 0), 0, 0));
        jPanel1.add(jLabelWidth, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                        10, 5, 0, 0), 0, 0));
        jPanel1.add(jLabelScale, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                        10, 5, 0, 0), 0, 0));
    }

    public void updateWidthAndHeight() {
        // The spinner holds an Integer percentage. Each side is scaled and rounded half up by
        // adding 0.5 before truncating. Example: 50 % of a 301 x 200 chart gives 150.5 + 0.5 = 151
        // and 100 + 0.5 = 100.
        double scaleRatio = ((Integer) jPVSpinPlus1.getValue())
                .floatValue() / 100f;
        chartWidth = (int) (scaleRatio * chartSize.getWidth() + 0.5);
        chartHeight = (int) (scaleRatio * chartSize.getHeight() + 0.5);
        jLabelWidth.setText("Width : " + chartWidth);
        jLabelHeight.setText("Height : " + chartHeight);
    }


    /**
     * @return the chartHeight
     */
    public int getChartHeight() {
        return (chartHeight);
    }


    /**
     * @return the chartWidth
     */
    public int getChartWidth() {
        return chartWidth;
    }

}
