/*
 * Presents measurement parameters as a checkbox tree grouped under Position, Basic, Moments and
 * Ratio, plus one group for each additional-parameter family that has measures, with a spinner
 * that edits the weight of the highlighted leaf. The constructor sizes nodePara to all measures
 * and nodeAddPara to the manager's measure count. iniTree fills both arrays while building nodes,
 * then presets checks and weights from the current parameters of the SupervisedClassifDialog. A
 * click on the checkbox area toggles a node and propagates the change, and selecting a leaf loads
 * its weight into the spinner, whose changes write back to that leaf's ClassParam. OK passes the
 * checked ClassParam objects from both arrays to setParametersProps and closes.
 */
package org.elrito.classif;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.elrito.JMVisionWin;
import org.elrito.TreeLayer;
import org.elrito.classif.data.ClassParam;
import org.elrito.graphic.AddParametersManager;
import org.elrito.graphic.measure.AddParameterData;
import org.elrito.graphic.measure.MeasureInfos;
import org.elrito.tools.JMVUtils;
import org.elrito.ui.ParentNode;
import org.elrito.util.LangUtil;

/**
 * Panel to select parameter available in the classification process.
 */
public class SelectParmeterDialog extends JDialog {

    private JPanel panel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel1 = new JPanel();
    private JButton jButtonOk = new JButton();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Indexed by the measure's position in MeasureInfos.measure; a slot stays null if no group
     * lists that index.
     */
    private ParentNode[] nodePara = null;
    /**
     * Indexed by a running position that continues across every additional-parameter family in
     * manager order.
     */
    private ParentNode[] nodeAddPara = null;
    private TreeLayer tree = new TreeLayer();
    private CheckBoxNodeRenderer checkRenderer = new CheckBoxNodeRenderer();
    private SupervisedClassifDialog objOption;
    private JSpinner jPVSpinLineWidth = new JSpinner();
    private JLabel jLabelLineWidth = new JLabel();
    /**
     * The spinner works in percent: a value of 50 becomes a weight of 0.5. The listener is kept in
     * a field so it can be detached while a leaf's stored weight is loaded.
     */
    private ChangeListener spinnerListener = e -> updateSelParamWeight(((Integer) jPVSpinLineWidth.getValue()).
            floatValue() / 100f);
    private JButton jButtonCancel = new JButton();
    private JLabel jLabelLineWidth1 = new JLabel();
    private JScrollPane jScrollPane1 = new JScrollPane();

    /**
     * Model of the dialog window.
     *
     * @param objOption
     *          the JDialog parent
     */
    public SelectParmeterDialog(SupervisedClassifDialog objOption) {
        super(JMVisionWin.getInstance(), "Parameters", true);
        this.objOption = objOption;
        jbInit();

        // Récupération de la liste des paramètres
        nodePara = new ParentNode[MeasureInfos.measure.length];
        // This count must cover every additional entry iniTree creates, because addPos indexes
        // nodeAddPara directly.
        int nbAddpara = objOption.getObjectExtractView().getImageFrame()
                .getDrawObject().getCanvas().getObjectExtractLayer()
                .getAddParametersManager().getMeasuresNumber();
        nodeAddPara = new ParentNode[nbAddpara];

        // Construction de l'arbre
        iniTree();

        // The preferred width of a plain checkbox marks the right edge of the clickable box in
        // each row.
        int boxLimitX = new JCheckBox().getPreferredSize().width;
        tree.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent e) {
                TreeLayer tree = ((TreeLayer) e.getSource());
                TreePath loc = tree.getPathForLocation(e.getX(), e.getY());
                if (loc != null) {
                    Rectangle r = tree.getPathBounds(loc);
                    // x is measured from the row's left edge. Only clicks with x above 3 and up to
                    // boxLimitX toggle, so clicks on the label only select the row for weight
                    // editing.
                    int x = (int) e.getX() - r.x;
                    // Only a click on the checkbox toggles the node
                    if (x > 3 && x <= boxLimitX) {
                        Object nodeInfo = loc.getLastPathComponent();
                        if (nodeInfo instanceof ParentNode) {
                            ParentNode node = (ParentNode) nodeInfo;
                            node.setSelected(!node.isSelected());
                            // A group pushes its new state to all of its children, while a leaf
                            // asks TreeLayer to update its parent's check state.
                            if (node.getChildCount() > 0) {
                                TreeLayer
                                        .fireToChildren(node.children(), node
                                                .isSelected());
                            } else {
                                TreeLayer.fireParentChecked(node);
                            }

                            tree.upadateNode(node);
                        }
                    }
                }

            }
        });

        jScrollPane1.setViewportView(tree);
        expandAllTree();
        pack();
    }

    /**
     * Component initialization.
     *
     */
    private void jbInit() {
        // Closing is routed through processWindowEvent so that closeWin runs on every exit.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        panel1.setLayout(borderLayout1);
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(e -> applyOk());
        jPanel1.setLayout(gridBagLayout1);
        JMVUtils.setNumberModel(jPVSpinLineWidth, 100, 1, 100, 5);
        jPVSpinLineWidth.addChangeListener(spinnerListener);
        jLabelLineWidth.setText("Weight:");
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(e -> closeWin());
        jScrollPane1.setPreferredSize(new Dimension(300, 260));
        jLabelLineWidth1.setPreferredSize(new Dimension(100, 16));
        panel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.getContentPane().add(panel1);
        panel1.add(jPanel1, BorderLayout.SOUTH);
        panel1.add(jScrollPane1, BorderLayout.CENTER);

        // Row 0 holds the Weight label, the spinner and the name label, which shows "of" plus the
        // parameter name; row 1 holds OK and Cancel.
        jPanel1.add(jPVSpinLineWidth, new GridBagConstraints(1, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 2, 5, 0), 0, 0));
        jPanel1.add(jLabelLineWidth1, new GridBagConstraints(2, 0, 2, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 3, 5, 2), 0, 0));

        jPanel1.add(jButtonOk, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
                15, 25, 5, 25), 0, 0));
        jPanel1.add(jButtonCancel, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
                15, 0, 5, 15), 0, 0));
        jPanel1.add(jLabelLineWidth, new GridBagConstraints(0, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 0, 5, 0), 0, 0));
    }

    /**
     * Handle window events,
     *
     * @param e
     *          window event to process
     */
    @Override
    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            closeWin();
        }
        super.processWindowEvent(e);
    }

    /**
     * Validate the selected properties.
     *
     */
    private void applyOk() {
        ArrayList parametersProps = new ArrayList();
        ArrayList addparametersProps = new ArrayList();

        // Null slots and unchecked nodes are skipped. The ClassParam objects passed on carry the
        // weights set through the spinner.
        if (nodePara != null) {
            for (ParentNode aNodePara : nodePara) {
                if (aNodePara != null && aNodePara.isSelected()) {
                    parametersProps.add(aNodePara.getUserObject());
                }
            }

            for (ParentNode aNodeAddPara : nodeAddPara) {
                if (aNodeAddPara != null && aNodeAddPara.isSelected()) {
                    addparametersProps.add(aNodeAddPara.getUserObject());
                }
            }
        }

        // Either list may be empty when nothing in it is checked.
        objOption.setParametersProps(parametersProps, addparametersProps);

        closeWin();
    }

    /**
     * Close the windows.
     *
     */
    private void closeWin() {
        // Drops the base-measure nodes and the tree before disposing, so the dialog cannot be
        // reused.
        nodePara = null;
        tree = null;
        this.dispose();
    }

    /**
     * Creation and tree initialization with all parameters available
     */
    public void iniTree() {
		/* Parameters used */
        String[] paras = MeasureInfos.measure;

        // Objet racine de l'arbre
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(
                "Available Parameters");

        // Positions
        ParentNode position = new ParentNode("Position");
        // Each group stores its node at the measure's own index so applyOk and iniLayerVisibility
        // can reach it by index. If an index were listed in two groups, the array would keep only
        // the later node while both nodes appear in the tree.
        for (int i = 0; i < MeasureInfos.positionParameters.length; i++) { // position
            int posList = MeasureInfos.positionParameters[i];
            // The ClassParam keeps the display name and the measure index that identifies the
            // measure.
            ParentNode two = new ParentNode(new ClassParam(paras[posList],
                    posList));
			/* To backup the selected parameters */
            nodePara[posList] = two;
            position.add(two);
        }
        root.add(position);

        // Basic
        ParentNode basic = new ParentNode("Basic");
        for (int i = 0; i < MeasureInfos.basicParameters.length; i++) { // Basic
            int posList = MeasureInfos.basicParameters[i];
            ParentNode two = new ParentNode(new ClassParam(paras[posList],
                    posList));
			/* To backup the selected parameters */
            nodePara[posList] = two;
            basic.add(two);
        }
        root.add(basic);

        // Moments
        ParentNode moments = new ParentNode("Moments");
        for (int i = 0; i < MeasureInfos.momentsParameters.length; i++) { // Moments
            int posList = MeasureInfos.momentsParameters[i];
            ParentNode two = new ParentNode(new ClassParam(paras[posList],
                    posList));
			/* To backup the selected parameters */
            nodePara[posList] = two;
            moments.add(two);
        }
        root.add(moments);

        // Ratio
        ParentNode ratio = new ParentNode("Ratio");
        for (int i = 0; i < MeasureInfos.moreParameters.length; i++) { // Ratio
            int posList = MeasureInfos.moreParameters[i];
            ParentNode two = new ParentNode(new ClassParam(paras[posList],
                    posList));
			/* To backup the selected parameters */
            nodePara[posList] = two;
            ratio.add(two);
        }
        root.add(ratio);

        // Additional parameter
        AddParametersManager manager = objOption.getObjectExtractView()
                .getImageFrame().getDrawObject().getCanvas()
                .getObjectExtractLayer().getAddParametersManager();

        String[] names = AddParametersManager.parametersName;
        AddParameterData addpara;
        ParentNode one;
        int addPos = 0;
        // Families whose getNumber() is 0 get no group and consume no positions. For example, a
        // first family with 2 names uses positions 0–1, and a following family with 3 names uses
        // 2–4.
        for (int j = 0; j < AddParametersManager.parametersName.length; j++) {
            addpara = manager.getParameters(j);
            if (addpara.getNumber() > 0) {
                one = new ParentNode(names[j]);

                ArrayList paraNames = addpara.getConfigParamList();
                // addPos advances together with i, so it keeps counting across families instead of
                // restarting at 0.
                for (int i = 0; i < paraNames.size(); addPos++, i++) {
                    ParentNode two = new ParentNode(new ClassParam(paraNames
                            .get(i).toString(), addPos));

					/* Remember the selected parameters */

                    nodeAddPara[addPos] = two;
                    one.add(two);
                }
                root.add(one);
            }
        }

        // The model is installed before iniLayerVisibility so fireParentChecked can reach each
        // parent node.
        DefaultTreeModel model = new DefaultTreeModel(root, false);
        tree.constructTree(model);

		/* Initialize the selected parameters */
        iniLayerVisibility();

        tree.setCellRenderer(checkRenderer);

        // Only a leaf shows its name and weight; for example, a weight of 0.37 loads as 37. The
        // listener is removed around setValue so loading a value does not write a truncated weight
        // back.
        tree.addTreeSelectionListener(e -> {
            if (e.getNewLeadSelectionPath() != null) {
                DefaultMutableTreeNode object = (DefaultMutableTreeNode) e
                        .getNewLeadSelectionPath()
                        .getLastPathComponent();
                // Group nodes have children and hold a String, so the ClassParam cast applies only
                // to leaves.
                if (object.getChildCount() == 0) {
                    ClassParam selpara = (ClassParam) object.getUserObject();
                    jLabelLineWidth1.setText("of " + selpara.getName());
                    jPVSpinLineWidth.removeChangeListener(spinnerListener);
                    jPVSpinLineWidth.setValue((int) (selpara.getWeight() * 100));
                    jPVSpinLineWidth.addChangeListener(spinnerListener);
                }
            }
        });
    }

    /**
     * Initialize the parameters according to the model to the user
     *
     */
    public void iniLayerVisibility() {
        // With no current parameters, every node starts unchecked and keeps the weight ClassParam
        // gave it.
        List<ClassParam> parameters = objOption.getCurParametersProps();
        if (parameters != null) {
            /* test the selected parameters */
            float[] weights = MeasureInfos.createListFromClassifParameterWeight(parameters);
            for (int i = 0; i < nodePara.length; i++) {
                if (weights[i] > 0) {
                    nodePara[i].setSelected(true);
                    ClassParam selpara = (ClassParam) nodePara[i].getUserObject();
                    selpara.setWeight(weights[i]);
                    TreeLayer.fireParentChecked(nodePara[i]); // To refresh the
                    // display
                }
            }
        }
    }

    /**
     * Expand the row 3 of the tree
     */
    private void expandAllTree() {
        // Expands only the row at index 3 in the tree's current display.
        tree.expandRow(3);
    }

    /**
     * Update the weight parameter
     *
     * @param value
     *          weight
     */
    private void updateSelParamWeight(float value) {
        // Acts on the highlighted row, which need not be checked, and changes only leaves.
        TreePath loc = tree.getSelectionPath();
        if (loc != null) {
            Object nodeInfo = loc.getLastPathComponent();
            if (nodeInfo instanceof ParentNode) {
                ParentNode node = (ParentNode) nodeInfo;

                if (node.getChildCount() == 0) {
                    ClassParam selpara = (ClassParam) node.getUserObject();
                    selpara.setWeight(value);
                    tree.upadateNode(node);
                }
            }
        }
    }

    /**
     * Class necessary for the display of checkbox.
     */
    class CheckBoxNodeRenderer implements TreeCellRenderer {

        /**
         * A single checkbox is reused to paint every row, so each call resets its text, check
         * state and colors.
         */
        private JCheckBox leafRenderer = new JCheckBox();

        private Color textForeground;

        private Color textBackground;

        private Color selectionForeground;

        private Color selectionBackground;

        protected JCheckBox getLeafRenderer() {
            return leafRenderer;
        }

        /**
         * Reads the tree's font, focus-border flag and colors from the look and feel once. A
         * missing font leaves the checkbox default.
         */
        public CheckBoxNodeRenderer() {
            Font fontValue;
            fontValue = UIManager.getFont("Tree.font");
            if (fontValue != null) {
                leafRenderer.setFont(fontValue);
            }
            boolean booleanValue = LangUtil.getNULLtoTrue((Boolean) UIManager
                    .get("Tree.drawsFocusBorderAroundIcon"));
            leafRenderer.setFocusPainted(booleanValue);

            selectionForeground = UIManager.getColor("Tree.selectionForeground");
            selectionBackground = UIManager.getColor("Tree.selectionBackground");
            textForeground = UIManager.getColor("Tree.textForeground");
            textBackground = UIManager.getColor("Tree.textBackground");
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean selected, boolean expanded, boolean leaf, int row,
                                                      boolean hasFocus) {
            // The text from the tree is replaced by toString for ParentNode rows.
            String stringValue = tree.convertValueToText(value, selected,
                    expanded, leaf, row, false);

            leafRenderer.setText(stringValue);
            // Starts unchecked so rows that are not ParentNode, such as the root, draw an empty
            // box.
            leafRenderer.setSelected(false);

            leafRenderer.setEnabled(tree.isEnabled());

            if (selected) {
                leafRenderer.setForeground(selectionForeground);
                leafRenderer.setBackground(selectionBackground);
            } else {
                leafRenderer.setForeground(textForeground);
                leafRenderer.setBackground(textBackground);
            }

            if (value instanceof ParentNode) {
                ParentNode node = (ParentNode) value;
                leafRenderer.setText(node.toString());
                leafRenderer.setSelected(node.isSelected());
            }

            return leafRenderer;
        }
    }

}
