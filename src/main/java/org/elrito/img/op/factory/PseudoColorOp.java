/*
 * Applies a colour lookup table, chosen from ByteLutCollection and rotated by a slider offset, to
 * the first source image through JAI's "lookup" operation, then passes the result through
 * Zone.applyZoneToImage with the view's area. Each call to process rebuilds the parameter panel: a
 * colour-bar preview of the table above the offset slider, plus the view's shared footer panel
 * when the last table is selected. Moving the slider relabels its border and also notifies the
 * view's operator change listener.
 */
package org.elrito.img.op.factory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import org.elrito.img.seg.data.Zone;
import org.elrito.tools.ByteLutCollection;
import org.elrito.tools.JMVUtils;

/**
 * JMV operator to apply look up table.
 */
public class PseudoColorOp extends ImageFactoryOp {

    private JPanel jPanel1 = new JPanel();
    private JLabel jLabelLUT = new JLabel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel2 = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JSlider jSlider1 = new JSlider();
    private TitledBorder title1 = new TitledBorder("Offset : 0");

    public PseudoColorOp(ImageFactoryView imageFactoryView) {
        super("Pseudo Color", ByteLutCollection.LUT_COLLECTION, 1, imageFactoryView);
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected PseudoColorOp() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        jPanel1.setLayout(borderLayout1);
        jPanel2.setLayout(gridBagLayout1);
        jSlider1.setMinimum(0);
        jSlider1.setMaximum(255);
        jSlider1.setValue(0);
        jSlider1.addChangeListener((ChangeEvent e) -> {
            updateValues();
        });
        jSlider1.setBorder(title1);
        JMVUtils.setPreferredWidth(jSlider1, 80);

        jPanel1.add(jPanel2, BorderLayout.CENTER);
        jPanel1.add(jLabelLUT, BorderLayout.NORTH);
        jPanel2.add(jSlider1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
        jSlider1.addChangeListener(imageFactoryView.getOperatorChangeListener());
    }

    private void updateValues() {
        title1.setTitle("Offset : " + jSlider1.getValue() + " ");
        jSlider1.repaint();
    }

    @Override
    public String getHelpEntry() {
        return "tools/lutOp.htm";
    }

    @Override
    public PlanarImage process(PlanarImage source1, PlanarImage source2) {
        // Check parameters
        // ------------------
        jPanel1.removeAll();
        int operator = getJComboBoxOpList().getSelectedIndex();

        // Index 0 means no table: the source is returned unchanged and jPanel1 stays empty.
        if (operator == 0) {
            return source1;
        }

        // Operation starting:
        jPanel1.add(jLabelLUT, BorderLayout.NORTH);
        jPanel1.add(jPanel2, BorderLayout.CENTER);

        // Display LUT:
        byte[][] lut = ByteLutCollection.getLUT(operator);
        int offset = jSlider1.getValue();
        // Rotates the table so that entry k moves to index (k + offset) % 256. For example, with
        // offset 10, entry 250 lands at index 4. An offset of 0 keeps the collection's array
        // itself.
        if (offset > 0) {
            byte[][] curlut = new byte[3][256];
            for (int k = 0; k < 256; k++) {
                int val = (offset + k) % 256;
                curlut[0][val] = lut[0][k];
                curlut[1][val] = lut[1][k];
                curlut[2][val] = lut[2][k];
            }
            lut = curlut;
        }

        // The preview is built from the rotated table, so it shows the offset that is actually
        // applied.
        jLabelLUT.setIcon(new ImageIcon(getLUT(lut)));

        // Add default control panel!
        if (operator == ByteLutCollection.LUT_COLLECTION.length - 1) {
            jPanel1.add(imageFactoryView.getJPanelPramFoot(), BorderLayout.SOUTH);
        }
        // jPanel1 is added to the view's parameter panel on every run, after its contents are
        // rebuilt above.
        imageFactoryView.getJPanelParam().add(jPanel1, BorderLayout.NORTH);

        // Process image:
        return applyLookupTable(source1, new LookupTableJAI(lut), imageFactoryView.getArea());
    }

    /**
     * Draws a 256×30 colour bar with one 1-pixel column per table entry. The & 0xFF turns each
     * signed byte into 0–255, so a byte of -1 paints as 255. The table must have at least three
     * rows of 256 entries.
     */
    public static BufferedImage getLUT(byte[][] lut) {
        BufferedImage image = new BufferedImage(256, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int k = 0; k < 256; k++) {
            g.setPaint(new Color(lut[0][k] & 0xFF, lut[1][k] & 0xFF, lut[2][k] & 0xFF));
            g.fillRect(k, 0, 1, 30);
        }
        return image;
    }

    /**
     * Apply look up table.
     */
    public static PlanarImage applyLookupTable(PlanarImage source1, LookupTableJAI lookup, Zone area) {
        // Lookup
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(source1);
        pb.add(lookup);
        PlanarImage dst = JAI.create("lookup", pb, null);
        return Zone.applyZoneToImage(area, dst);
    }
}
