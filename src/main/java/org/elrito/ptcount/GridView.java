/*
 * Settings page where the user picks the grid type for point counting, from a combo that lists
 * every Grid.Type value. The constructor preselects the type stored in the image frame's settings,
 * and choosing a new item refreshes a notice that appears only for Grid.Type.NO. getGridType reads
 * the current choice back.
 */
package org.elrito.ptcount;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.elrito.PointCountingView;
import org.elrito.img.seg.AbstractItemDialogPage;
import org.elrito.ptcount.data.Grid;
import org.elrito.tools.FontTools;
import org.elrito.tools.InitializeCombobox;

/**This class is built so that the user can select the grid type used for point counting.
 */
public class GridView extends AbstractItemDialogPage {
    public static final String pageName = "Grid type";

    // Horizontal filler
    private Component component1;

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JComboBox<Grid.Type> jComboBox1 = new JComboBox<>();
    private JLabel jLabel2 = new JLabel();
    private JLabel jLabelMessage = new JLabel();

    public GridView(PointCountingView pointView) {
        super();
        setTitle(pageName);
        // The combo is filled before the stored type is selected, so setSelectedItem can find a
        // matching entry.
        InitializeCombobox.setList(jComboBox1, Grid.Type.values());
        // Set grid type from past preferences
        Grid.Type type = Grid.Type.getGrid(pointView.getImageFrame().getSettingsData().getPt2gridType());
        // This call is needed because the item listener is attached only later in jbInit, so
        // selecting the stored type on the next line fires no listener to set the notice.
        checkIfNoGridSelected(type);
        jComboBox1.setSelectedItem(type);
        jbInit();
        initialize();
    }

    private void jbInit() {
        jLabel2.setText("Grid type :");
        this.setLayout(gridBagLayout1);
        this.setOpaque(false);
        component1 = Box.createHorizontalStrut(8);
        jLabelMessage.setFont(FontTools.getSmallFont());
        jComboBox1.setFont(FontTools.getSmallFont());
        jComboBox1.addItemListener(e -> jComboBox1ItemStateChanged(e));
        // The strut at column 2, row 2 takes all the extra width and height, which keeps the
        // label, combo and notice packed at the top left.
        this.add(component1, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jComboBox1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 2, 0, 5), 0, 0));
        this.add(jLabel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
        this.add(jLabelMessage, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
    }

    protected void initialize() {
    }

    @Override
    public void resetoDefaultValues() {

    }

    public void checkIfNoGridSelected(Grid.Type type) {
        if (type == Grid.Type.NO)
            jLabelMessage.setText("<HTML>With this selection, the other<BR>parameters does not have any effect.</HTML>");
        else
            jLabelMessage.setText("");
    }

    @Override
    public void closeAdditionalWindow() {
    }

    public Grid.Type getGridType() {
        // Returns whatever entry is selected; the cast matches the combo's Grid.Type element type.
        return (Grid.Type) jComboBox1.getSelectedItem();
    }

    void jComboBox1ItemStateChanged(ItemEvent e) {
        // A selection change also fires a DESELECTED event for the previous item, so checking for
        // SELECTED updates the notice once per change.
        if (e.getStateChange() == ItemEvent.SELECTED)
            checkIfNoGridSelected(getGridType());
    }
}
