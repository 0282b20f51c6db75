/*
 * Offers a minimum and a maximum object surface in pixels through two spinners, and shows each
 * limit below them converted to calibrated square units. The constructor lays out the components
 * and then fills the converted labels once. After that, both spinners share one change listener
 * that recomputes both labels from the current spinner values and the frame's calibration data.
 * initialize sets new limits with that listener detached and then refreshes the labels itself.
 * resetoDefaultValues reuses initialize with the same 10 and Integer.MAX_VALUE pair the spinners
 * start with.
 */
package org.elrito.img.seg;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.elrito.ImageFrame;
import org.elrito.tools.DecFormater;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;

public class AreaFilterView extends AbstractItemDialogPage {
    public static final String pageName = "Surface filter";

    private ImageFrame imageFrame;

    private Component component1;

    private GridBagLayout gridBagLayout1 = new GridBagLayout();

    private JLabel jLabelMin = new JLabel();

    private JLabel jLabelMax = new JLabel();

    private JSpinner jPVSpinMin = new JSpinner();

    private JSpinner jPVSpinMax = new JSpinner();

    private JLabel jLabelMin2 = new JLabel();

    private JLabel jLabelMax2 = new JLabel();

    public AreaFilterView(ImageFrame imageFrame) {
        this.imageFrame = imageFrame;
        setTitle(pageName);

        try {
            jbInit();
            updateValuesFromUnit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a two-column grid: the pixel labels go in column 0 and the spinners in column 1. The
     * two converted-surface labels sit on rows 2 and 3 and span both columns.
     */
    private void jbInit() throws Exception {

        jLabelMin.setText("Min surface (pixels) :");
        jLabelMin.setFont(FontTools.getSmallFont());
        this.setLayout(gridBagLayout1);
        this.setOpaque(false);
        component1 = Box.createHorizontalStrut(8);
        // The starting values 10 here and Integer.MAX_VALUE for the max spinner are the same pair
        // that resetoDefaultValues restores through initialize.
        JMVUtils.setNumberModel(jPVSpinMin, 10, 10, Integer.MAX_VALUE, 5);
        jPVSpinMin.addChangeListener(spinnerListener);

        jLabelMax.setFont(FontTools.getSmallFont());
        jLabelMax.setText("Max surface (pixels) :");
        jLabelMin2.setFont(FontTools.getSmallFont());
        jLabelMax2.setFont(FontTools.getSmallFont());

        JMVUtils.setNumberModel(jPVSpinMax, Integer.MAX_VALUE, 10,
                Integer.MAX_VALUE, 5);
        jPVSpinMax.addChangeListener(spinnerListener);

        // The strut sits in the far cell (3, 4) with both weights at 1.0. It takes all the surplus
        // space, which keeps the labels and spinners packed at the top left of the page.
        add(component1, new GridBagConstraints(3, 4, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, 0, new Insets(0, 0, 0, 0), 0, 0));
        add(jPVSpinMin, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                        10, 2, 0, 0), 0, 0));
        add(jLabelMin, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 0, 0), 0, 0));
        add(jLabelMax, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                        7, 10, 0, 0), 0, 0));

        add(jPVSpinMax, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                        7, 2, 0, 0), 0, 0));

        add(jLabelMin2, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                        15, 10, 0, 0), 0, 0));
        add(jLabelMax2, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                        5, 10, 0, 0), 0, 0));
    }

    public void initialize(int min, int max) {
        // Each spinner's listener is detached while its value is written, so setting the two
        // spinners causes no partial refresh. The explicit call at the end then refreshes both
        // labels once, even when a value was unchanged and the spinner would have fired no event.
        jPVSpinMin.removeChangeListener(spinnerListener);
        jPVSpinMin.setValue(Integer.valueOf(min));
        jPVSpinMin.addChangeListener(spinnerListener);

        jPVSpinMax.removeChangeListener(spinnerListener);
        jPVSpinMax.setValue(Integer.valueOf(max));
        jPVSpinMax.addChangeListener(spinnerListener);

        updateValuesFromUnit();
    }

    @Override
    public void resetoDefaultValues() {
        initialize(10, Integer.MAX_VALUE);
    }

    @Override
    public void closeAdditionalWindow() {
    }

    /**
     * The cast relies on the spinner model holding Integer values; getMaxSurface does the same.
     */
    public int getMinSurface() {
        return ((Integer) jPVSpinMin.getValue()).intValue();
    }

    public int getMaxSurface() {
        return ((Integer) jPVSpinMax.getValue()).intValue();
    }

    private void updateValuesFromUnit() {
        // The calibration ratio is squared because a surface scales with the square of a length.
        // With a ratio of 0.5 and a minimum of 10 pixels, the label shows 10 × 0.5 × 0.5 = 2.5,
        // followed by the unit and "2". Calibration is read again on every refresh, so the labels
        // follow the frame's current calibration.
        double factor = imageFrame.getCalibData().getCalibRatio();
        String unitSurface = imageFrame.getCalibData().getUnit();

        jLabelMin2.setText("Min surface = "
                + DecFormater.fourDecimal(getMinSurface() * factor * factor)
                + " " + unitSurface + "2");

        jLabelMax2.setText("Max surface = "
                + DecFormater.fourDecimal(getMaxSurface() * factor * factor)
                + " " + unitSurface + "2");
    }

    private ActionListener modifyTrigger = new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            updateValuesFromUnit();
        }
    };

    /**
     * Both spinners share this listener, so changing either one recomputes both converted labels.
     */
    private ChangeListener spinnerListener = new javax.swing.event.ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent ce) {
            updateValuesFromUnit();
        }
    };

}
