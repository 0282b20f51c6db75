/*
 * Settings page for a border filter in which four checkboxes choose the left, top, right and
 * bottom edges of an area, and a fifth, "All borders", mirrors them. Ticking All sets or clears
 * every edge, and ticking any single edge recomputes All from the four. The area type from
 * AreaView decides whether edges can be chosen one by one: only type 0, or no AreaView, enables
 * them. Callers read the choice as a left, top, right, bottom boolean array.
 */
package org.elrito.img.seg;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.elrito.tools.FontTools;

public class BorderFilterView extends AbstractItemDialogPage {
    static public final String pageName = "Border filter";
    /**
     * May be null; the area is then treated as type 0.
     */
    private AreaView areaView;
    private Component component1;
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JCheckBox jCheckAll = new JCheckBox();
    private JCheckBox jCheckTop = new JCheckBox();
    private JCheckBox jCheckBottom = new JCheckBox();
    private JCheckBox jCheckRight = new JCheckBox();
    private JCheckBox jCheckLeft = new JCheckBox();
    private JLabel jLabel = new JLabel();
    /**
     * Kept in a field so that updateCheckPostion can detach and reattach it.
     */
    private ActionListener checkAllListener = (ActionEvent e) -> {
        updateCheckAll();
    };
    
    public BorderFilterView(AreaView areaView) {
        setTitle(pageName);
        this.areaView = areaView;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays the edges out as a cross: Top above, Left and Right on either side, Bottom below, and
     * All at the left of the middle row; the strut in column 4 takes the spare space.
     */
    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        setOpaque(false);
        component1 = Box.createHorizontalStrut(8);
        jCheckAll.setFont(FontTools.getSmallFont());
        jCheckAll.setOpaque(false);
        jCheckAll.setRolloverEnabled(false);
        jCheckAll.setText("All borders");
        jCheckAll.addActionListener(checkAllListener);
        jCheckTop.addActionListener((ActionEvent e) -> {
            this.updateCheckPostion();
        });
        jCheckTop.setText("Top");
        jCheckTop.setFont(FontTools.getSmallFont());
        jCheckTop.setOpaque(false);
        jCheckBottom.setFont(FontTools.getSmallFont());
        jCheckBottom.setOpaque(false);
        jCheckBottom.setText("Bottom");
        jCheckBottom.addActionListener((ActionEvent e) -> {
            this.updateCheckPostion();
        });
        jCheckRight.setFont(FontTools.getSmallFont());
        jCheckRight.setOpaque(false);
        jCheckRight.setText("Right");
        jCheckRight.addActionListener((ActionEvent e) -> {
            this.updateCheckPostion();
        });
        jCheckLeft.addActionListener((ActionEvent e) -> {
            this.updateCheckPostion();
        });
        jCheckLeft.setText("Left");
        jCheckLeft.setFont(FontTools.getSmallFont());
        jCheckLeft.setOpaque(false);
        jLabel.setText("This filter removes all the objects touching the borders of an Area. ");
        jLabel.setFont(FontTools.getSmallFont());
        this.add(component1, new GridBagConstraints(4, 5, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        this.add(jCheckTop, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                15, 0, 5, 0), 0, 0));
        this.add(jCheckAll, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                0, 10, 0, 0), 0, 0));
        this.add(jCheckRight, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        this.add(jCheckBottom, new GridBagConstraints(2, 4, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                5, 0, 0, 0), 0, 0));
        this.add(jCheckLeft, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                0, 10, 0, 0), 0, 0));
        this.add(jLabel, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                0, 10, 0, 0), 0, 0));
    }
    
    /**
     * The order is left, top, right, bottom, and initialize reads the same order.
     */
    public boolean[] getSelectedBorder(){
        return new boolean[]{jCheckLeft.isSelected(), 
                             jCheckTop.isSelected(),
                             jCheckRight.isSelected(),
                             jCheckBottom.isSelected()};
    }
    
    /**
     * Returns null when no edge is selected, or when the area type is not 0 and All is not ticked;
     * otherwise returns the four flags.
     */
    public boolean[] getSelectedBorderForObjectExtraction(){
        if(!jCheckTop.isSelected() && !jCheckLeft.isSelected() 
                && !jCheckBottom.isSelected() && !jCheckRight.isSelected())
            return null;
        if(areaView!=null && areaView.getArea().getType()!=0
                && !jCheckAll.isSelected()){
            return null;
        }
        return getSelectedBorder();
    }
    
    /**
     * Arrays of any length other than four are ignored; after setting the edges, All is brought in
     * line with them.
     */
    public void initialize(boolean[] borders){
        if(borders.length == 4){
             jCheckLeft.setSelected(borders[0]);
             jCheckTop.setSelected(borders[1]);
             jCheckRight.setSelected(borders[2]);
             jCheckBottom.setSelected(borders[3]);
             updateCheckPostion();
        }
    }

    @Override
    public void resetoDefaultValues() {
        jCheckTop.setSelected(false);
        jCheckLeft.setSelected(false);
        jCheckBottom.setSelected(false);
        jCheckRight.setSelected(false);
        jCheckAll.setSelected(false);
    }

    @Override
    public void closeAdditionalWindow() {
        
    }
    
    /**
     * Copies All's state to every edge, so unticking All clears all four.
     */
    private void updateCheckAll(){
        if(jCheckAll.isSelected()){
            jCheckTop.setSelected(true);
            jCheckLeft.setSelected(true);
            jCheckBottom.setSelected(true);
            jCheckRight.setSelected(true);
        } else{
            jCheckTop.setSelected(false);
            jCheckLeft.setSelected(false);
            jCheckBottom.setSelected(false);
            jCheckRight.setSelected(false);
        }    
    }
    
    /**
     * Sets All exactly when all four edges are set, with its listener detached while it changes.
     */
    private void updateCheckPostion(){
        jCheckAll.removeActionListener(checkAllListener);
        if(isAllChecked()) jCheckAll.setSelected(true);
        else jCheckAll.setSelected(false);
        jCheckAll.addActionListener(checkAllListener);
    }
    
    private boolean isAllChecked(){
        if(jCheckTop.isSelected() && jCheckLeft.isSelected() 
                && jCheckBottom.isSelected() && jCheckRight.isSelected())
            return true;
        else return false;
    }

    public boolean isTop() {
        return jCheckTop.isSelected();
    }

    public boolean isRight() {
        return jCheckRight.isSelected();
    }
    

    public boolean isLeft() {
        return jCheckLeft.isSelected();
    }
    

    public boolean isBottom() {
        return jCheckBottom.isSelected();
    }

    /**
     * Called when the page is shown. For area types other than 0 the edge boxes are disabled, and
     * unless all four are already set, updateCheckAll makes them follow the All box.
     */
    @Override
    public void selectPageAction() {
        int areaType = 0;
        if(areaView!=null){
           areaType = areaView.getArea().getType();
        }
        if(areaType == 0){
            jCheckTop.setEnabled(true);
            jCheckLeft.setEnabled(true);
            jCheckBottom.setEnabled(true);
            jCheckRight.setEnabled(true);
        }else{
            jCheckTop.setEnabled(false);
            jCheckLeft.setEnabled(false);
            jCheckBottom.setEnabled(false);
            jCheckRight.setEnabled(false);
        }
        if(areaView!=null && !isAllChecked() && areaView.getArea().getType()!=0 )
            updateCheckAll();
    }
}
