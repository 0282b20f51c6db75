/*
 * Provides the wizard page that picks the class given to extracted objects. Normally the class
 * comes from a class combo box supplied by the image frame. Calling initialize with a template's
 * name and color hides that combo, shows the name instead, and makes getSelectedClassData build or
 * reuse a class from those values. resetoDefaultValues returns the page to combo mode. The
 * optional checkbox asks callers to delete the selected class's existing objects first, and its
 * visibility is fixed by the constructor.
 */
package org.elrito.img.seg;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.elrito.ObjectExtractView;
import org.elrito.classif.AbstractClassEditor;
import org.elrito.classif.ObjectsClassEditor;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;

public class ClassDataView extends AbstractItemDialogPage {

    public static final String pageName = "Assign a class";
    private Component component1;
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JComboBox<ClassData> jComboBox1;
    private JLabel jLabel2 = new JLabel();
    private JButton jButtonClassEdit2 = new JButton();
    private ObjectExtractView objectExtractView;
    private JLabel jLabelTemplate = new JLabel();
    private JCheckBox jCheckBoxDelete = new JCheckBox();

    private String templateName = null;
    private Color  templateColor = null;

    /**
     * @param objectExtractView ObjectExtractView
     * @param deleteAll Does delete checkBox appear?
     */
    public ClassDataView(ObjectExtractView objectExtractView,
                         boolean deleteAll) {
        setTitle(pageName);
        // The combo is taken from the image frame rather than created here, so its items and
        // selection come from the frame.
        jComboBox1 = objectExtractView.getImageFrame().getJComboBoxClassForVolatileTool();
        this.objectExtractView = objectExtractView;
        jCheckBoxDelete.setVisible(deleteAll);
        jbInit();
    }

    private void jbInit() {
        this.setLayout(gridBagLayout1);
        this.setOpaque(false);
        jLabel2.setText("Class :");
        jLabel2.setFont(FontTools.getSmallFont());
        jCheckBoxDelete.setFont(FontTools.getSmallFont());
        jCheckBoxDelete.setOpaque(false);
        jCheckBoxDelete.setText("Delete the objects of the selected class before adding new ones");
        component1 = Box.createHorizontalStrut(8);
        jButtonClassEdit2.setText("Class Editor");
        jButtonClassEdit2.setFont(FontTools.getSmallFont());
        jButtonClassEdit2.setIcon(new ImageIcon(getClass().getResource("/icon16/classEdit.png")));
        jButtonClassEdit2.addActionListener(e -> editClass());
        jLabelTemplate.setFont(FontTools.getSmallFont());
        this.add(jComboBox1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 5), 0, 0));
        this.add(jButtonClassEdit2, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        this.add(jCheckBoxDelete, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 10, 0, 0), 0, 0));
        // The strut in column 3, row 3 takes all spare width and height (weights 1.0), keeping the
        // controls packed at the top left.
        this.add(component1, new GridBagConstraints(3, 3, 1, 1, 1.0, 1.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jLabel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        // The template label shares grid cell (1,0) with the combo. initialize hides the combo and
        // fills the label, and resetoDefaultValues empties the label and shows the combo again.
        this.add(jLabelTemplate, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
    }

    @Override
    public void resetoDefaultValues() {
        jLabelTemplate.setText("");
        jComboBox1.setVisible(true);
        jComboBox1.setEnabled(true);
        jCheckBoxDelete.setSelected(false);
        // Clearing both template fields sends getSelectedClassData back to the combo selection.
        templateName = null;
        templateColor = null;
    }

    @Override
    public void closeAdditionalWindow() {
        // Only the combo is restored. Any template name and color stay set.
        jComboBox1.setVisible(true);
        jComboBox1.setEnabled(true);
    }

    public void initialize(String name, Color color, boolean deleteAllPrevious) {
        // share parameters when loading template
        jLabelTemplate.setText(name+" (from Template)");
        jComboBox1.setEnabled(false);
        jComboBox1.setVisible(false);
        jCheckBoxDelete.setSelected(deleteAllPrevious);
        templateName = name;
        templateColor = color;
    }

    public boolean isDeletePreviousObjects() {
        return jCheckBoxDelete.isSelected();
    }

    public ClassData getSelectedClassData(boolean updateClassList) {
        // Template mode needs both the name and the color. Otherwise the combo's selected class is
        // returned. With updateClassList false, the template class is built fresh and is not added
        // to any list.
        ClassData classData = null;
        if(templateName!=null && templateColor!=null) {
            classData = new ClassData(templateName, templateColor);
            if(updateClassList) {
                int cloneIndex = -1;
                List<ClassData> classList = objectExtractView.getImageFrame().getObjectsExtractClassList();
                // Searching from the end finds the most recently added class with the same name
                // and color.
                for (int i = classList.size()-1; i >=0; i--) {
                    if(classList.get(i).hasTheSameNameAndColor(classData)){
                        cloneIndex = i;
                        break;
                    }
                }
                if(cloneIndex>-1){
                    ClassData clone = classList.get(cloneIndex);
                    // With Delete checked, the existing class is reused as is, since its objects
                    // are to be removed anyway.
                    if(jCheckBoxDelete.isSelected())return clone;
                    // Reuse the existing class only if no object belongs to it yet
                    List graphs = objectExtractView.getImageFrame().getDrawObject().getCanvas().getObjectExtractLayer().getGraphics();
                    // Counts graphics on the object-extract layer that carry the match's class id,
                    // casting every graphic to ClassGraphic. For id 3 with two such graphics, the
                    // count is 2, so the match is not reused and a new class with the same name
                    // and color is appended.
                    int idClass = clone.getIdClass(), count=0;
                    for (Object graph : graphs) {
                        if (((ClassGraphic) graph).getClassId() == idClass)
                            count++;
                    }
                    if(count==0)
                        return clone;
                }
                // Before appending, sets ClassData's global ID from the list with checkLastID. The
                // updated list is then pushed back to the view.
                ClassData.setGlobalID(AbstractClassEditor.checkLastID(classList));
                classList.add(classData);
                objectExtractView.updateClassList(classList);
                return classData;
            }
        }else classData = (ClassData) jComboBox1.getSelectedItem();
        return classData;
    }

    private void editClass() {
        ObjectsClassEditor classDialog = new ObjectsClassEditor(objectExtractView);
        JMVUtils.showCenterScreen(classDialog);
    }

}
