/*
 * Shows a modal tree of the classes that are visible in the thumbnail view and have at least one
 * shape, and lets the user toggle each class by clicking it. The constructor sets the labels for
 * the mode, lays out the components in jbInit, fills the tree through iniTree and then attaches
 * the toggle listener. On OK, applyOk reads the toggles through getTreeValue and hands the chosen
 * classes to the SupervisedClassifDialog that opened it; outside mode 2 it also passes the method
 * index and, for k-nearest, k. Mode 0 sends the unselected classes, and modes 1 and 2 send the
 * selected ones. OK, Cancel and the window close all end in closeWin, which drops the tree.
 */
package org.elrito.classif;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.elrito.JMVisionWin;
import org.elrito.ThumbnailView;
import org.elrito.TreeLayer;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.tools.FontTools;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;
import org.elrito.ui.ParentNode;

public class SelectClassesDialog extends JDialog {

    /**
     * The index of the chosen entry is sent as the first classification parameter, and index 1 is
     * the only one that also sends k.
     */
    public static final String[] METHODS = {
            "Nearest neighbor", "k-nearest neighbor"
    };

    private JPanel panel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel1 = new JPanel();
    private JButton jButtonOk = new JButton();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Receives every ParentNode added by iniTree; its size only presizes the map built in
     * getTreeValue.
     */
    private ArrayList checkPara = new ArrayList();
    private TreeLayer tree = new TreeLayer();
    private SupervisedClassifDialog objOption;
    /**
     * Selects the labels and the call made by applyOk: 0 and 1 run a classification, and 2 adds
     * learning elements. Any other value only closes the dialog on OK.
     */
    private int mode;
    private JLabel jLabel1 = new JLabel();
    private JLabel jLabel2 = new JLabel();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JButton jButtonCancel = new JButton();
    private JPanel jPanel2 = new JPanel();
    private JLabel jLabel3 = new JLabel();
    private JComboBox jComboBox1 = new JComboBox();
    private JSpinner jSpinner1 = new JSpinner();
    private JLabel jLabel4 = new JLabel();
    private FlowLayout flowLayout1 = new FlowLayout();


    /**
     * Model of the dialog window
     *
     * @param objOption the JDialog parent
     */
    public SelectClassesDialog(SupervisedClassifDialog objOption, int paraMode,
                               String title) {
        super(JMVisionWin.getInstance(), title, true);
        this.objOption = objOption;
        mode = paraMode;
        jLabel1.setText("Apply the classification to the selected classes.");
        jLabel2.setText("");

        // Mode 2 hides the method row because addLearningElements takes no method parameters. Mode
        // 1 keeps the default labels.
        switch (paraMode) {
            case 0:
                jLabel2.setText("(The unselected classes are the learning objects)");
                break;
            case 2:
                jPanel2.setVisible(false);
                jLabel1
                        .setText("The objects form the selected classes are added to the learning objects. ");
                break;
        }

        // jbInit puts the tree into the scroll pane before iniTree gives it a model. pack comes
        // last so the window size accounts for the filled tree.
        jbInit();

        // Build the classes tree
        iniTree();

        // A release anywhere on a class row flips that class. The root is a plain
        // DefaultMutableTreeNode, so clicks on it are ignored.
        tree.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent e) {
                TreeLayer tree = ((TreeLayer) e.getSource());
                TreePath loc = tree.getPathForLocation(e.getX(), e.getY());
                if (loc != null) {
                    Object nodeInfo = loc.getLastPathComponent();
                    if (nodeInfo instanceof ParentNode) {
                        ParentNode node = (ParentNode) nodeInfo;
                        node.setSelected(!node.isSelected());
                        tree.upadateNode(node);
                    }
                }

            }
        });

        pack();
    }

    /**
     * Component initialization.
     *
     */
    private void jbInit() {
        // Closing is routed through processWindowEvent so that the window close also goes through
        // closeWin.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        InitializeCombobox.setList(jComboBox1, METHODS);
        // Index 1 is chosen before the item listener exists, so the k spinner and its label stay
        // visible, which matches k-nearest neighbor being the default.
        jComboBox1.setSelectedIndex(1);

        JMVUtils.setNumberModel(this.jSpinner1, 10, 1, 500, 1);

        panel1.setLayout(borderLayout1);
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(e -> applyOk());
        jPanel1.setLayout(gridBagLayout1);
        jLabel1.setFont(FontTools.getSmallFont());
        jLabel2.setFont(FontTools.getSmallFont());
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(e -> closeWin());
        jLabel3.setText("Method:");
        // Only SELECTED events are handled, so the DESELECTED event that pairs with each change
        // doesn't toggle visibility twice. Nearest neighbor hides k.
        jComboBox1.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                boolean visib = jComboBox1.getSelectedIndex() == 1;
                jSpinner1.setVisible(visib);
                jLabel4.setVisible(visib);
            }
        });
        jLabel4.setText("k:");
        jScrollPane1.setPreferredSize(new Dimension(150, 150));
        jPanel2.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        panel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.getContentPane().add(panel1);
        jScrollPane1.getViewport().add(tree);
        panel1.add(jPanel1, BorderLayout.SOUTH);
        panel1.add(jScrollPane1, BorderLayout.CENTER);
        panel1.add(jPanel2, BorderLayout.NORTH);
        jPanel2.add(jLabel3);
        jPanel2.add(jComboBox1);
        jPanel2.add(jLabel4);
        jPanel2.add(jSpinner1);

        // Row 0 holds jLabel1, row 1 holds jLabel2 and row 2 holds the buttons. OK's weightx of
        // 1.0 pushes both buttons to the right.
        jPanel1.add(jButtonOk, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
                15, 20, 5, 0), 0, 0));
        jPanel1.add(jButtonCancel, new GridBagConstraints(1, 2, 1, 1, 0.0,
                0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(15, 20, 5, 10), 0, 0));
        jPanel1.add(jLabel2, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
    }


    /**
     * Handle window events.
     *
     * @param e
     *            window event to process
     */
    @Override
    protected void processWindowEvent(WindowEvent e) {
        // closeWin runs before the superclass handling, which still receives the event.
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
        if (mode == 2) {
            objOption.addLearningElements(this.getTreeValue(false));
        } else {
            // Builds [method] for nearest neighbor, or [method, k] for k-nearest. For example,
            // k-nearest with the spinner at 10 gives [1, 10].
            List<Integer> classifParameters = new ArrayList<>();

            int method = jComboBox1.getSelectedIndex();

            classifParameters.add(method);
            if (method == 1) {
                // Reads the value through Number so the code does not depend on the exact boxed
                // type the spinner model returns.
                classifParameters.add(((Number) this.jSpinner1.getValue()).intValue());
            }

            if (mode == 0) {
                objOption.processNearestNeighbourg(this.getTreeValue(true), classifParameters);
            } else if (mode == 1) {
                objOption.processNearestNeighbourgFromLearningList(this.getTreeValue(false), classifParameters);
            }
        }
        closeWin();
    }

    /**
     * Close the dialog box
     */
    private void closeWin() {
        // Drops the node list and the tree before disposing. getTreeValue and iniTree cannot be
        // used after this.
        checkPara = null;
        tree = null;
        this.dispose();
    }

    /**
     * Initialize the tree with the visible classes.
     */
    public void iniTree() {
        ThumbnailView thumb = objOption.getObjectExtractView().getImageFrame().getThumbOption();
        List listeGraphic = thumb.getImageFrame().getDrawObject().getCanvas().getObjectExtractLayer().getGraphics();
        List objClass = objOption.getObjectExtractView().getImageFrame().getObjectsExtractClassList();
        // Node creation for each class
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Available Classes");
        // Class nodes
        for (Object aClass : objClass) {
            ClassData comp = (ClassData) aClass;
            // A class is listed only if the thumbnail shows it and at least one shape on the
            // extraction layer carries its id.
            if (thumb.isObjectsExtractClassVisible(comp.getIdClass())) {
                if (hasClassAtLeastOneElement(listeGraphic, comp.getIdClass())) {
                    ParentNode two = new ParentNode(comp);
                    checkPara.add(two);
                    // Build the tree
                    root.add(two);
                }
            }
        }
        // asksAllowsChildren is false, so a node counts as a leaf purely when it has no children.
        DefaultTreeModel model = new DefaultTreeModel(root, false);
        tree.constructTree(model);
    }


    /**
     * The class has at least one element.
     *
     * @param graphList
     *          list of shapes
     * @param rquClassId
     *          class identifier
     * @return True if the class has at least one element
     */
    public static boolean hasClassAtLeastOneElement(List graphList, int rquClassId) {
        // Scans linearly and returns true at the first shape whose class id matches. An empty list
        // gives false. Every element must be a ClassGraphic, or the cast throws.
        boolean find = false;
        for (Object aGraphList : graphList) {
            ClassGraphic clsGraph = (ClassGraphic) aGraphList;
            if (clsGraph.getClassId() == rquClassId) {
                return true;
            }
        }
        return find;
    }


    /**
     * Recover values from the tree
     *
     * @return the classes by class identifier
     */
    public Map<Integer, ClassData> getTreeValue(boolean isNewLearn) {
        // With isNewLearn true it collects the unchecked classes, and with false the checked ones,
        // keyed by class id. For example, with classes 1, 2 and 3 and only 2 checked, true gives
        // {1, 3} and false gives {2}.
        Map<Integer, ClassData> selClass = new HashMap<>(checkPara.size());
        DefaultMutableTreeNode node = tree.getRoot();

        ClassData selected;
        Enumeration enu = node.children();
        while (enu.hasMoreElements()) {
            // Every child of the root is cast to ParentNode, which holds because iniTree adds only
            // ParentNode children.
            ParentNode nodePara = (ParentNode) enu.nextElement();
            if (isNewLearn) {
                if (!nodePara.isSelected()) {
                    selected = (ClassData) nodePara.getUserObject();
                    selClass.put(selected.getIdClass(), selected);
                }
            } else if (nodePara.isSelected()) {
                selected = (ClassData) nodePara.getUserObject();
                selClass.put(selected.getIdClass(), selected);
            }
        }

        return selClass;
    }

}
