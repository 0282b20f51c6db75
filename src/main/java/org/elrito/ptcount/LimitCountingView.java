/*
 * Settings page for limiting point counting. A type combo offers "No limit", "Background" or
 * "Object". For the last two a second combo, taken from the ImageFrame, is placed beside it so a
 * specific background or class can be picked. A checkbox enables a spinner holding an alert point
 * count, loaded from the frame's settings. Picking a type goes through
 * jComboItemType_itemStateChanged to updateItem, which swaps the item combo in row 2.
 * getLimitType, getLimitItem, isPointLimit and getPointLimit read the choices back.
 */
package org.elrito.ptcount;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import org.elrito.ImageFrame;
import org.elrito.img.seg.AbstractItemDialogPage;
import org.elrito.tools.FontTools;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;

/**
 * This class Manage the limitation in the pointcount graph 
 * Limit might be one of the following:
 *	1) No limit
 *	2) Limited by Background
 *	3) Limited by Object
 */
public class LimitCountingView extends AbstractItemDialogPage {
    public static final String pageName = "Counting limitation";
    /**
     * The position of each label in this array is the value of the matching constant below, since
     * getLimitType returns the selected index; reordering one requires reordering the other.
     */
    public static final String[] limit = {"No limit", "Background", "Object"};
    public static final int NOLIMIT = 0;
    public static final int BACKGROUND = 1;
    public static final int OBJECTCLASS = 2;

    // Horizontal filler
    private Component component1;

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JComboBox jComboItemType = new JComboBox<String>();
    private JCheckBox jCheckBoxLimit = new JCheckBox();
    private JLabel jLabelLimit = new JLabel();
    private JLabel jLabelItem = new JLabel();
    /**
     * Stays null until a Background or Object type is selected; it then holds a combo that belongs
     * to the ImageFrame rather than one built here.
     */
    private JComboBox jComboItem;
    private ImageFrame imageFrame;
    private JSpinner jPVSpinPlusPointLimit = new JSpinner();

    public LimitCountingView(ImageFrame imageFrame) {
        super();
        setTitle(pageName);
        this.imageFrame = imageFrame;
        InitializeCombobox.setList(jComboItemType, limit);
        jbInit();
        initialize();
    }

    private void jbInit() {
        jLabelLimit.setText("Limit counting to :");
        this.setLayout(gridBagLayout1);
        this.setOpaque(false);
        component1 = Box.createHorizontalStrut(8);
        jLabelItem.setFont(FontTools.getSmallFont());
        jComboItemType.setFont(FontTools.getSmallFont());
        // The listener is attached only after the constructor has already filled the list, so
        // filling it does not call updateItem.
        jComboItemType.addItemListener(e -> jComboItemType_itemStateChanged(e));
        jCheckBoxLimit.setOpaque(false);
        jCheckBoxLimit.setText("Set an alert at (points):");
        jCheckBoxLimit.addActionListener(e -> limitCountUpdate());
        JMVUtils.setNumberModel(jPVSpinPlusPointLimit, this.imageFrame.getSettingsData().getPt2limitCount(), 10, Integer.MAX_VALUE, 10);
        JMVUtils.setPreferredWidth(jPVSpinPlusPointLimit, 70);
        this.add(component1, new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jPVSpinPlusPointLimit, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
        this.add(jCheckBoxLimit, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 5, 0, 0), 0, 0));
        this.add(jComboItemType, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9, 2, 5, 0), 0, 0));
        this.add(jLabelLimit, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 5, 0, 0), 0, 0));
        this.add(jLabelItem, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(7, 0, 0, 0), 0, 0));
    }

    protected void initialize() {
        // A new JCheckBox starts unselected, so this call leaves the spinner disabled until the
        // user ticks the box.
        limitCountUpdate(); // Update limitation
        // The stored limit count is set again after jbInit has built the spinner model.
        this.jPVSpinPlusPointLimit.setValue(imageFrame.getSettingsData().getPt2limitCount());
    }

    @Override
    public void resetoDefaultValues() {
    }

    @Override
    public void closeAdditionalWindow() {
    }

    /**
     * This function updates the item combo according to the selected type of item (background or class)
     */
    public void updateItem(int itemType) {
        // Removes the previously shown item combo so that row 2 never holds two of them; choosing
        // "No limit" removes it without adding another.
        if (jComboItem != null)
            remove(jComboItem); // no item selected
        // Index 0 is NOLIMIT, so a positive index means Background or Object.
        if (itemType > 0) {
            // The label reuses the type's text, for example "Background:" when BACKGROUND is
            // selected.
            jLabelItem.setText(jComboItemType.getSelectedItem().toString() + ":");
            if (itemType == BACKGROUND)
                jComboItem = imageFrame.getJComboBckForVolatileTool();
            else if (itemType == OBJECTCLASS)
                jComboItem = imageFrame.getJComboBoxClassForVolatileTool();
            // Placed at column 1, row 2 and spanning two columns, to the right of jLabelItem in
            // column 0.
            add(jComboItem, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
                    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9, 2, 0, 0), 0, 0));
        }
        else
            jLabelItem.setText("");
        repaint();
    }

    /**
     * This function returns the index of the selected limitation type (no limit, background or object)
     */
    public int getLimitType() {
        // Yields 0, 1 or 2, matching NOLIMIT, BACKGROUND and OBJECTCLASS, or -1 from JComboBox
        // when nothing is selected.
        return jComboItemType.getSelectedIndex();
    }

    public Object getLimitItem() {
        // Only valid after updateItem has set jComboItem, that is, once a Background or Object
        // type has been selected.
        return jComboItem.getSelectedItem();
    }

    void jComboItemType_itemStateChanged(ItemEvent e) {
        // Filtering on SELECTED skips the DESELECTED event of the previous item, so updateItem
        // runs once per change.
        if (e.getStateChange() == ItemEvent.SELECTED)
            updateItem(jComboItemType.getSelectedIndex());
    }

    /**
     * This function enables the point limit spinner only when the alert check box is selected
     */
    private void limitCountUpdate() {
        boolean enable = jCheckBoxLimit.isSelected();
        jPVSpinPlusPointLimit.setEnabled(enable);
    }

    public int getPointLimit() {
        // The cast requires the spinner model, set up in jbInit, to produce Integer values.
        return (Integer) jPVSpinPlusPointLimit.getValue();
    }

    // User wants to limit the number of points
    public boolean isPointLimit() {
        // The spinner keeps its value while the box is unticked, so callers should check this
        // before using getPointLimit.
        return jCheckBoxLimit.isSelected();
    }
}
