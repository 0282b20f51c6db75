/*
 * Shows a channel histogram next to a column of controls: vertical zoom buttons, an Auto threshold
 * button, a value label and an Inverse checkbox. The HistogramPanel receives this panel when it is
 * built, and holds the two threshold sliders. Callers read the threshold back through getSliderMin
 * and getSliderMax, which swap the two slider values while Inverse is checked. The Auto and
 * Inverse actions both end by asking the ThresholdView to updateThreshold, so the preview follows
 * the sliders. iniThresholdVal works the other way: it clamps and orders an incoming pair, and
 * sets the checkbox from whether the pair was reversed.
 */
package org.elrito.img.seg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.media.jai.Histogram;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.elrito.tools.ByteLutCollection;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;

public class ChannelHistogramPanel extends JPanel {
    private Border border1;
    private BorderLayout borderLayout1 = new BorderLayout();
    private HistogramPanel jPanelHistogram;
    private JPanel jPanelEast = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JLabel jLabelResultVal = new JLabel();
    private JButton jButtonHistoMinus = new JButton();
    private JButton jButtonHistoPlus = new JButton();
    private ThresholdView thresholdView;
    private JButton jButtonAuotTresh = new JButton();
    private JCheckBox jCheckInverse = new JCheckBox();

    public ChannelHistogramPanel(ThresholdView thresholdView) {
        this.thresholdView = thresholdView;
        // The histogram panel must exist before jbInit, because jbInit adds it to the layout and
        // wires the zoom buttons to it.
        jPanelHistogram = new HistogramPanel(this);
        jbInit();
    }

    private void jbInit() {
        border1 = BorderFactory.createLineBorder(Color.black, 2);
        this.setBorder(border1);
        this.setLayout(borderLayout1);
        jPanelEast.setLayout(gridBagLayout1);
        // Replaces the plain buttons created by the field initializers with icon buttons, loading
        // the icons from the classpath folder /icon16.
        jButtonHistoMinus = new JButton(new ImageIcon(getClass().getResource("/icon16/minus.png")));
        jButtonHistoMinus.setToolTipText("Shrink histogram vertically");
        jButtonHistoMinus.setPreferredSize(JMVUtils.getSmallIconButtonSize());
        jButtonHistoMinus.addActionListener(e -> jPanelHistogram.updateZoom(false));
        jButtonHistoPlus = new JButton(new ImageIcon(getClass().getResource("/icon16/plus.png")));
        jButtonHistoPlus.setToolTipText("Stretch histogram vertically");
        jButtonHistoPlus.setPreferredSize(JMVUtils.getSmallIconButtonSize());
        jButtonHistoPlus.addActionListener(e -> jPanelHistogram.updateZoom(true));
        // Auto passes false, so the current Inverse state is kept while new thresholds are
        // computed. The preview is then refreshed explicitly, because autoTreshshold itself does
        // not do it.
        jButtonAuotTresh.addActionListener(e -> {
            autoTreshshold(false);
            // Update the value of min and max Threshold in preview
            thresholdView.updateThreshold();
        });
        jLabelResultVal.setText("Val:");
        jButtonAuotTresh.setText("Auto");
        jButtonAuotTresh.setFont(FontTools.getSmallFont());
        jButtonAuotTresh.setToolTipText("Auto treshold");
        jCheckInverse.setText("Inverse");
        jCheckInverse.addActionListener(e -> inverse());
        this.add(jPanelHistogram, BorderLayout.CENTER);
        this.add(jPanelEast, BorderLayout.EAST);
        // Grid rows: 0 is Auto, 1 the label, 2 the checkbox (each spanning two columns), and 3 the
        // minus and plus buttons side by side. The plus button's weighty of 1.0 gives row 3 all
        // extra height, and the SOUTHWEST anchor keeps both zoom buttons at the bottom.
        jPanelEast.add(jButtonHistoMinus, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 0), 0, 0));
        jPanelEast.add(jButtonHistoPlus, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0
                ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
        jPanelEast.add(jButtonAuotTresh, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 0, 5), 0, 0));
        jPanelEast.add(jLabelResultVal, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        jPanelEast.add(jCheckInverse, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    }

    /**
     * Passes the histogram bins to the histogram panel, with a color table chosen from the channel.
     */
    public synchronized void setHistogramBins(Histogram histogram, int index, int channel) {
        byte[][] color;
        // Chooses the color table from the channel: 0 is gray, 1 to 3 are red, green and blue, and
        // 5 is IHS. Any other value, including 4, falls back to gray.
        switch (channel) {
        case 0:
            color = ByteLutCollection.grays;
            break;
        case 1:
            color = ByteLutCollection.red;
            break;
        case 2:
            color = ByteLutCollection.green;
            break;
        case 3:
            color = ByteLutCollection.blue;
            break;
        case 5:
            color = ByteLutCollection.ihs;
            break;
        default:
            color = ByteLutCollection.grays;
        }
        jPanelHistogram.setHistogramBins(histogram, index, color);
    }

    public int getSliderMin() {
        int val = jPanelHistogram.getSliderMin();
        // With Inverse checked the two sliders trade roles. For sliders at 50 and 200,
        // getSliderMin returns 200 and getSliderMax returns 50.
        if(jCheckInverse.isSelected())
            val = jPanelHistogram.getSliderMax();
        return val;
    }

    public int getSliderMax() {
        int val = jPanelHistogram.getSliderMax();
        if(jCheckInverse.isSelected())
            val = jPanelHistogram.getSliderMin();
        return val;
    }

    public void setDisplayMinMaxLabel(int min, int max) {
        String val = "Val:";
        // Mirrors the inverted order in the text. For min 50 and max 200 with Inverse checked, the
        // label reads "Val:200-50".
        if(jCheckInverse.isSelected())
            val += max+"-"+min;
        else
            val += min+"-"+max;
        jLabelResultVal.setText(val);
    }

    public void iniThresholdVal(int min, int max) {
        // Only the low end of min and the high end of max are clamped, to the byte range 0..255.
        if(min < 0) min = 0;
        if(max > 255) max = 255;
        boolean inverse = false;
        // A reversed pair means an inverted selection. For example, (200, 50) becomes (50, 200)
        // with Inverse on. Equal values count as not inverted.
        if(min > max) {
            inverse = true;
            int temp = min;
            min = max;
            max = temp;
        }
        jCheckInverse.setSelected(inverse);
        jPanelHistogram.iniThresholdVal(min, max, inverse);
    }

    public ThresholdView getThresholdView() {
        return thresholdView;
    }

    protected void autoTreshshold(boolean resetInverse) {
        // When requested, inversion is cleared in both the checkbox and the histogram panel, so
        // the two stay in step before the automatic threshold runs.
        if(resetInverse) {
            jCheckInverse.setSelected(false);
            jPanelHistogram.inversSelection(false);
        }
        jPanelHistogram.autoThreshold();
    }

    void inverse() {
        // Pushes the checkbox state into the histogram panel first, so updateThreshold reads the
        // swapped slider values.
        jPanelHistogram.inversSelection(jCheckInverse.isSelected());
        thresholdView.updateThreshold();
    }
}
