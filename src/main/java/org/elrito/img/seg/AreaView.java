/*
 * Offers the choice of a Zone through a combo box taken from the image frame, together with a
 * button that opens the frame's area editor. Index 0 stands for the whole image.
 * resetoDefaultValues returns to it, getRealAreaForWholeImg writes the current image bounds onto
 * that entry, and iniAreaValue falls back to it for empty or out-of-image zones. A zone not yet in
 * the frame's area list is appended, the list is handed back to the frame, and the combo box is
 * fetched again before the zone is selected.
 */
package org.elrito.img.seg;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.elrito.ImageFrame;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.FontTools;

public class AreaView extends AbstractItemDialogPage {
    public static final String pageName = "Area";

    private ImageFrame imageFrame;

    private Component component1;

    private GridBagLayout gridBagLayout1 = new GridBagLayout();

    private JComboBox<Zone> jComboBox1;

    private JLabel jLabel2 = new JLabel();

    private JButton jButtonClassEdit2 = new JButton();

    public AreaView(ImageFrame imageFrame) {
        this.imageFrame = imageFrame;
        setTitle(pageName);
        // The combo box comes from the frame rather than being built here, and it starts on the
        // whole-image entry.
        jComboBox1 = imageFrame.getJComboBoxAreaForVolatileTool();
        jComboBox1.setSelectedIndex(0);
        init();
    }

    private void init() {

        setLayout(gridBagLayout1);
        setOpaque(false);
        component1 = Box.createHorizontalStrut(8);

        jLabel2.setText("Area :");
        jLabel2.setFont(FontTools.getSmallFont());

        jButtonClassEdit2.setText("Area Editor");
        jButtonClassEdit2.setFont(FontTools.getSmallFont());
        jButtonClassEdit2.addActionListener((ActionEvent e) -> {
            imageFrame.openAreaEditor();
        });

        add(jLabel2,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(10, 10, 0, 0), 0, 0));
        add(jComboBox1,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(10, 2, 0, 5), 0, 0));

        add(jButtonClassEdit2,
                new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(10, 10, 0, 0), 0, 0));
        // The strut in cell (3, 2) with weights of 1.0 takes the surplus space, which keeps the
        // label, combo box and button at the top left.
        add(component1,
                new GridBagConstraints(3, 2, 1, 1, 1.0, 1.0,
                        GridBagConstraints.WEST, 0, new Insets(0, 0, 0, 0),
                        0, 0));
    }

    @Override
    public void resetoDefaultValues() {
        jComboBox1.setSelectedIndex(0);
    }

    @Override
    public void closeAdditionalWindow() {
    }

    public Zone getArea() {
        return (Zone) jComboBox1.getSelectedItem();
    }

    public Zone getRealAreaForWholeImg() {
        Zone z = (Zone) jComboBox1.getSelectedItem();
        // The whole-image entry's Zone is updated in place with the main image bounds on each
        // call, so it follows the current image size.
        if (jComboBox1.getSelectedIndex() < 1)
            z.setBounds(imageFrame.getMainImgBound());
        return z;
    }

    public void iniAreaValue(Zone bound) {
        // A zone with zero or negative width or height selects the whole image instead.
        if ((bound.width < 1) || (bound.height < 1)) {
            jComboBox1.setSelectedIndex(0);
            return;
        }
        // The zone must lie entirely inside the image. A partial overlap is reported in an error
        // dialog and replaced by the whole image.
        if (!imageFrame.getMainImgBound().contains(bound.getBounds())) {
            JOptionPane.showMessageDialog(
                    this,
                    "The selected template has a part of an area outside the image !\nThe template area is replaced with the whole image area.",
                    "Template Area", JOptionPane.ERROR_MESSAGE);
            jComboBox1.setSelectedIndex(0);
            return;
        }
        List<Zone> v = imageFrame.getAreaSelection();
        Zone selectedZone = null;
        for (Zone element : v) {
            Zone z = (Zone) element;
            // Matching uses Zone.equals, so an equal zone already in the list is reused rather
            // than added twice.
            if (z.equals(bound)) {
                selectedZone = z;
                break;
            }
        }

        if (selectedZone == null) {
            // The bound object itself is appended and then selected.
            v.add(bound);
            imageFrame.setAreaSelection(v);
            jComboBox1 = imageFrame.getJComboBoxAreaForVolatileTool();
            jComboBox1.setSelectedItem(bound);
        } else
            jComboBox1.setSelectedItem(selectedZone);
    }

}
