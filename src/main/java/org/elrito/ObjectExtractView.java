/*
 * Builds a three-tab Swing panel, Extraction, Classification and Objects, for extracting objects
 * from an ImageFrame's image, assigning them to classes and inspecting their measurements. It also
 * offers static helpers that recolor, sort and count the ClassGraphic objects held in the frame's
 * object-extraction layer. The instance keeps the frame's class list mirrored in a combo box and
 * an id-to-color table. It also holds one tracked auxiliary dialog in currentDialog: the
 * segmentation, classification-mode, Parameters, Map, Color and Modify controls each dispose the
 * previous tracked dialog before opening theirs. Switching tabs, or calling kill, closes that
 * dialog and puts classification back into manual mode.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import org.elrito.classif.ObjectsClassEditor;
import org.elrito.classif.PolylineDialog;
import org.elrito.classif.SingleParameterRangeDialog;
import org.elrito.classif.SupervisedClassifDialog;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.AddParametersManager;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.ClassLayer;
import org.elrito.graphic.measure.BlobsStat;
import org.elrito.graphic.measure.ClassGraphicStat;
import org.elrito.graphic.measure.MeasureInfos;
import org.elrito.graphic.measure.MeasurementsAdapter;
import org.elrito.img.seg.AbstractItemDialogView;
import org.elrito.img.seg.AddParametersDialog;
import org.elrito.img.seg.SegmentationMethods;
import org.elrito.tools.CompareClassGraphicDesc;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.MappingPlot;
import org.elrito.tools.ModifyObjectsShapeDialog;
import org.elrito.tools.ObjectColorize;
import org.elrito.tools.PaintObjects;
import org.elrito.tools.SimpleTableModel;

/**
 * Implements Killer so the owner can close the tracked dialog through kill or
 * closeAdditionalWindow.
 */
public class ObjectExtractView extends JTabbedPane implements Killer {
    private boolean objectEditParaMode; // true while the Objects tab is selected
    /**
     * Single selection on the method list means startSegmentation only ever works with one chosen
     * method.
     */
    private DefaultListSelectionModel selelectdModel = new DefaultListSelectionModel();
    private ImageFrame imageFrame;
    private JPanel jPanelclass = new JPanel(); // classification panel
    private BorderLayout borderLayout2 = new BorderLayout();
    private JButton jButtonClassEdit = new JButton();
    private GridBagLayout gridBagLayout4 = new GridBagLayout();
    private JPanel jPanelClassif = new JPanel();
    private JComboBox jComboBoxClass = new JComboBox();
    private JPanel jPanelSupClass = new JPanel();
    private TitledBorder titledBorder3;
    private JButton jButtonResult = new JButton();
    private JPanel jPanelSegmentation = new JPanel();
    private JPanel jPanelObjects = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JButton jButtonOptions = new JButton();
    private GridBagLayout gridBagLayout5 = new GridBagLayout();
    private JPanel jPanelAll = new JPanel();
    private JButton jButtonDeleteAll = new JButton();
    private JTable jtable;
    private JScrollPane jScrollPane2 = new JScrollPane();
    private JPanel jPanelObjectValues = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private TitledBorder titledBorder2;
    private TitledBorder titledBorder1;
    private ButtonGroup buttonGroup = new ButtonGroup();
    private JRadioButton jRadioManual = new JRadioButton();
    private JRadioButton jRadioPolyline = new JRadioButton();
    private JRadioButton jRadioFilter = new JRadioButton();

    private JRadioButton jRadioSupervisedClass = new JRadioButton();
    /**
     * The one auxiliary dialog this view tracks. Openers assign it, killCurrentDialogWin disposes
     * it and sets it back to null, and startSegmentation compares its title with the selected
     * method.
     */
    private JDialog currentDialog = null;
    /**
     * Shared by all four classification radio buttons. Whichever one is clicked,
     * changeClassificationMethod reads the group's current selection to decide what to do.
     */
    private ActionListener changeMethodListener = e -> changeClassificationMethod();
    /**
     * Class id to class color, rebuilt from scratch on every updateClassList call and exposed
     * through getObjectsClass.
     */
    private Hashtable<Integer, Color> objectsClass = new Hashtable<>();

    private JButton jButtonMap = new JButton();
    private JButton jButtonColorBlob = new JButton();
    private BorderLayout borderLayout3 = new BorderLayout();
    private JList jList1 = new JList();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private CompoundBorder border2;
    private JPanel jPanel1 = new JPanel();
    private JButton jButtonStartSeg = new JButton();
    private JButton jButtonClassEdit2 = new JButton();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private TitledBorder titledBorder4;
    private JButton jButtonModify = new JButton();

    /**
     * Construct the view
     */
    public ObjectExtractView(ImageFrame _imageFrame) {
        imageFrame = _imageFrame;
        // updateClassList runs before jbInit so the combo box already holds its items when
        // building the tabs triggers changeClassificationMethod, which calls setSelectedIndex(0)
        // on it.
        try {
            updateClassList(imageFrame.getObjectsExtractClassList());
            jbInit();
        } catch (Exception e) {
            // A failure during construction is only printed, so the view may be left partly built.
            e.printStackTrace();
        }
    }

    /**
     * Component initialization
     */
    private void jbInit() throws Exception {

        // Etched outline with a 5-pixel empty inner margin, used around the segmentation method
        // list.
        border2 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white,
                new Color(178, 178, 178)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
        titledBorder3 = new TitledBorder("Methods");
        titledBorder1 = new TitledBorder("Selected Object");
        titledBorder2 = new TitledBorder("All Objects");
        titledBorder4 = new TitledBorder("Methods");

        setUI(new MyTabbedPaneUI(Color.ORANGE));
        // The list shows the entries of SegmentationMethods.methods; startSegmentation later
        // passes the whole list back to SegmentationMethods to build the matching dialog.
        jList1.setListData(SegmentationMethods.methods);
        selelectdModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jList1.setSelectionModel(selelectdModel);
        jList1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click does the same as the Start button.
                if (e.getClickCount() == 2) {
                    startSegmentation();
                }
            }
        });

        // ------- classification panel ---------------------------------
        // -----------------------------------------------------

        jPanelclass.setLayout(borderLayout2);
        jButtonClassEdit.setFont(org.elrito.tools.FontTools.getSmallFont());
        jButtonClassEdit.setText("Class Editor");
        jButtonClassEdit.setIcon(new ImageIcon(getClass().getResource("/icon16/classEdit.png")));
        // Both Class Editor buttons, here and on the Extraction tab, share this handler.
        jButtonClassEdit.addActionListener(e -> jButtonClassEdit_actionPerformed(e));

        jPanelClassif.setLayout(gridBagLayout4);
        jPanelClassif.setBorder(titledBorder3);
        jComboBoxClass.setFont(org.elrito.tools.FontTools.getSmallFont());
        jButtonResult.setFont(org.elrito.tools.FontTools.getSmallFont());
        jButtonResult.setToolTipText("Show the percentage of every class");
        jButtonResult.setText("Result View");
        jButtonResult.setIcon(new ImageIcon(getClass().getResource("/icon16/pie-chart.png")));
        jButtonResult.addActionListener(e -> jButtonResult_actionPerformed(e));

        // --------- segmentation panel -------------------
        jPanelSegmentation.setLayout(borderLayout3);

        // --------- Objects Panel -----------------------
        jPanelObjects.setLayout(gridBagLayout1);
        jButtonOptions.setFont(org.elrito.tools.FontTools.getSmallFont());
        jButtonOptions.setToolTipText("Preferences of objects extraction");
        jButtonOptions.setText("Options");
        jButtonOptions.addActionListener(e -> jButtonOptions_actionPerformed(e));
        jPanelAll.setLayout(gridBagLayout5);
        jPanelAll.setBorder(titledBorder2);
        jButtonDeleteAll.setFont(org.elrito.tools.FontTools.getSmallFont());
        jButtonDeleteAll.setToolTipText("Delete all the objects");
        jButtonDeleteAll.setText("Delete");
        jButtonDeleteAll.addActionListener(e -> jButtonDeleteAll_actionPerformed(e));
        jScrollPane2.setPreferredSize(new Dimension(220, 80));

        // Starts with an empty model; updateGraphicToEdit replaces the model each time an object
        // is shown.
        jtable = new JTable(new SimpleTableModel(null, null));
        jtable.getColumnModel().setColumnMargin(5);
        jtable.setPreferredScrollableViewportSize(new Dimension(500, 70));
        // Column reordering is disabled, so the Parameter column stays first and the Value column
        // second.
        jtable.getTableHeader().setReorderingAllowed(false);
        jScrollPane2.setViewportView(jtable);
        jPanelObjectValues.setLayout(borderLayout1);
        // Registered before any tab is added. Adding the first tab selects it, which fires this
        // listener, so the rest of jbInit runs with the Classification radios and combo box
        // already in place.
        addChangeListener(e -> this_stateChanged(e));

        jRadioManual.setText("Manual :");
        jRadioManual.addActionListener(changeMethodListener);
        // Manual is the default mode; this_stateChanged selects it again on every tab change.
        jRadioManual.setSelected(true);

        jRadioPolyline.setText("Delimit an area");
        jRadioPolyline.addActionListener(changeMethodListener);
        jRadioFilter.setText("Single parameter");
        jRadioFilter.addActionListener(changeMethodListener);

        jRadioSupervisedClass.setText("Supervised classification");
        jRadioSupervisedClass.addActionListener(changeMethodListener);

        jPanelObjectValues.setBorder(titledBorder1);
        jButtonMap.setFont(org.elrito.tools.FontTools.getSmallFont());
        jButtonMap.setToolTipText("Map according to a selected parameter");
        jButtonMap.setText("Map");
        jButtonMap.addActionListener(e -> jButtonMap_actionPerformed(e));

        jButtonColorBlob.addActionListener(e -> jButtonColorBlob_actionPerformed(e));
        jButtonColorBlob.setText("Color");
        jButtonColorBlob.setFont(org.elrito.tools.FontTools.getSmallFont());
        jButtonColorBlob.setToolTipText("Color all objects according to a selected parameter");
        jScrollPane1.setBorder(titledBorder4);
        jList1.setBorder(border2);
        jButtonStartSeg.addActionListener(e -> startSegmentation());
        jButtonStartSeg.setText("Start");
        jButtonStartSeg.setFont(org.elrito.tools.FontTools.getSmallFont());
        jButtonStartSeg.setToolTipText("Start an object extraction process");
        jButtonStartSeg.setIcon(new ImageIcon(getClass().getResource("/icon16/play.png")));
        jButtonClassEdit2.addActionListener(e -> jButtonClassEdit_actionPerformed(e));
        jButtonClassEdit2.setText("Class Editor");
        jButtonClassEdit2.setFont(org.elrito.tools.FontTools.getSmallFont());
        jButtonClassEdit2.setIcon(new ImageIcon(getClass().getResource("/icon16/classEdit.png")));

        jPanel1.setLayout(gridBagLayout2);
        this.setPreferredSize(new Dimension(230, 195));
        jButtonModify.setText("Modify");
        jButtonModify.addActionListener(e -> jButtonModify_actionPerformed(e));
        // The group makes the four classification modes mutually exclusive.
        buttonGroup.add(jRadioManual);
        buttonGroup.add(jRadioPolyline);
        buttonGroup.add(jRadioFilter);

        buttonGroup.add(jRadioSupervisedClass);

        jScrollPane1.setPreferredSize(new Dimension(220, 150));
        jPanelSegmentation.add(jScrollPane1, BorderLayout.CENTER);
        jPanelSegmentation.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(jButtonClassEdit2, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(10, 15, 10, 15), 0, 0));
        jPanel1.add(jButtonStartSeg, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(10, 15, 10, 15), 0, 0));
        jScrollPane1.setViewportView(jList1);
        // Tab order is Extraction (index 0), Classification (1), Objects (2).
        addTab("Extraction", jPanelSegmentation);
        jPanelclass.add(jPanelClassif, BorderLayout.NORTH);
        // The class combo box sits on row 0, beside the Manual radio, and spans two columns. The
        // other modes take rows 1 to 3, and the editor and result buttons take row 4.
        jPanelClassif.add(jComboBoxClass,
                new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 2, 0, 2), 2, 0));
        jPanelClassif.add(jRadioManual,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 0, 0), 0, 0));
        jPanelClassif.add(jRadioPolyline,
                new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 0), 0, 0));
        jPanelclass.add(jPanelSupClass, BorderLayout.CENTER);
        addTab("Classification", jPanelclass);

        jPanelObjects.add(jPanelObjectValues, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanelObjectValues.add(jScrollPane2, BorderLayout.CENTER);
        jPanelObjects.add(jPanelAll, new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        jPanelClassif.add(jRadioSupervisedClass,
                new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 0), 0, 0));
        jPanelClassif.add(jRadioFilter,
                new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 0), 0, 0));
        jPanelClassif.add(jButtonClassEdit, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(15, 15, 10, 0), 0, 0));
        jPanelClassif.add(jButtonResult, new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(15, 5, 10, 5), 0, 0));
        jPanelAll.add(jButtonDeleteAll, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        jPanelAll.add(jButtonColorBlob, new GridBagConstraints(2, 1, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(7, 5, 5, 5), 0, 0));
        jPanelAll.add(jButtonMap, new GridBagConstraints(0, 1, 2, 1, 0.5, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(7, 5, 5, 5), 0, 0));
        jPanelAll.add(jButtonModify, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        jPanelAll.add(jButtonOptions, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        JButton jButtonAddParameters = new JButton("Parameters");
        jButtonAddParameters.setFont(org.elrito.tools.FontTools.getSmallFont());
        jButtonAddParameters.setToolTipText("Additional parameters of the objects: Feret diameters, context, texture...");
        // Closing first keeps at most one tracked dialog open; the new Parameters dialog becomes
        // currentDialog.
        jButtonAddParameters.addActionListener(e -> {
            closeAdditionalWindow();
            currentDialog = new AddParametersDialog(this);
            JMVUtils.showCenterScreen(currentDialog);
        });
        jPanelAll.add(jButtonAddParameters, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        addTab("Objects", jPanelObjects);
    }

    @Override
    public boolean kill() {
        // Always returns true, because closeAdditionalWindow never reports failure.
        return closeAdditionalWindow();
    }

    public void killCurrentDialogWin() {
        if (currentDialog != null) {
            // Setting the field back to null after dispose lets startSegmentation and later
            // callers see that no dialog is open.
            currentDialog.dispose();
            currentDialog = null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.elrito.Killer#closeAdditionalWindow()
     */
    @Override
    public boolean closeAdditionalWindow() {

        killCurrentDialogWin();
        return true;
    }

    void jButtonClassEdit_actionPerformed(ActionEvent e) {
        // The class editor is not stored in currentDialog, so closeAdditionalWindow and kill leave
        // it open.
        ObjectsClassEditor classDialog = new ObjectsClassEditor(this);
        JMVUtils.showCenterScreen(classDialog);
    }

    public synchronized void updateClassList(List<ClassData> _dataList) {
        // The combo box gets "none" followed by the classes; getCurrentClassValue treats index 0
        // as "no class selected".
        InitializeCombobox.setList(jComboBoxClass, "none", _dataList.toArray());

        // A fresh table replaces the old one. If two classes share an id, the color of the later
        // one wins.
        objectsClass = new Hashtable<>(_dataList.size());
        for (ClassData cl : _dataList) {
            objectsClass.put(cl.getIdClass(), cl.getColor());
        }
        // Writing the list back to the frame keeps the frame and the static helpers below, which
        // read getObjectsExtractClassList, in step with this view.
        imageFrame.setObjectsExtractClassList(_dataList);
    }

    /**
     * Paints every object with the color of its class.
     *
     * @param imageFrame
     */
    public static void updateObjectsClassColor(ImageFrame imageFrame) {

        List<ClassData> dataList = imageFrame.getObjectsExtractClassList();
        // The table indexes the classes by id so each graphic's class is found with one lookup.
        Hashtable<Integer, ClassData> table = new Hashtable<>(dataList.size());
        for (ClassData data : dataList) {
            table.put(data.getIdClass(), data);
        }
        List graphList = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer().getGraphics();

        Object obj;
        for (int i = graphList.size() - 1; i >= 0; i--) {
            obj = graphList.get(i);
            ClassGraphic graphic = (ClassGraphic) obj;
            ClassData data = table.get(graphic.getClassId());
            // Each graphic takes the color of the class whose id it carries.
            graphic.setPaint(data.getColor());
        }
    }

    /**
     * Paints every object with a random color of the multicolor palette.
     *
     * @param imageFrame
     */
    public static void updateObjectsMluticolorPosition(ImageFrame imageFrame) {
        List graphics = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer().getGraphics();
        Object obj;
        int i, k;
        for (i = graphics.size() - 1, k = 0; i >= 0; i--, k++) {
            obj = graphics.get(i);
            ClassGraphic graphic = (ClassGraphic) obj;
            // The index is (int)(random*72 + 0.5) mod 36, which always falls in 0 to 35. For
            // example, random 0.5 gives 36.5, cast to 37, mod 36 gives palette entry 1.
            graphic.setPaint(ObjectColorize.mulitcolor[(int) ((Math.random() * 72) + .5) % 36]);
        }
    }

    /**
     * Sorts the objects by the given measure, in descending order.
     *
     * @param imageFrame
     * @return the sorted objects, or null if there are fewer than two
     */
    public static Vector updateSortingObjectsColor(ImageFrame imageFrame, int measure) {
        List graphics = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer().getGraphics();
        Vector sort = new Vector(graphics.size());
        Object obj;
        BlobsStat blob;
        // A fixed adapter with unit "pix" is used here instead of the frame's calibration, unlike
        // updateGraphicToEdit, so the sort keys do not depend on calibration settings.
        MeasurementsAdapter measurementsAdapter = new MeasurementsAdapter(1, false, 0, 0, false, 0, "pix");

        for (Object graphic : graphics) {
            obj = graphic;
            ClassGraphic graph = (ClassGraphic) obj;
            blob = new BlobsStat(graph, measurementsAdapter);
            // Every graphic keeps the chosen measure as its sort measure, including when the
            // method then returns null.
            graph.setSortMeasure(blob.getOneMeasure(measure));
            sort.addElement(graph);
        }
        Vector vect = null;
        // With zero or one object the method returns null rather than a vector, so callers must
        // handle null.
        if (sort != null && sort.size() >= 2) {
            Object[] objToSort = sort.toArray();

            // Only the array copy is sorted; the layer's own graphics list keeps its order.
            Arrays.sort(objToSort, new CompareClassGraphicDesc());
            vect = new Vector(Arrays.asList(objToSort));
        }
        return vect;
    }

    public ClassData getCurrentClassValue() {
        ClassData data = null;
        // Index 0 ("none") and -1 (empty combo box) both give null.
        if (jComboBoxClass.getSelectedIndex() > 0) {
            try {
                // If the selected item is not a ClassData, the cast fails silently and null is
                // returned.
                data = (ClassData) jComboBoxClass.getSelectedItem();
            } catch (Exception e) {
            }
        }
        return data;
    }

    void jButtonResult_actionPerformed(ActionEvent e) {
        imageFrame.openDataViewer(Tools.OBJECTEXTRACT.ordinal(), 1);
    }

    public ImageFrame getImageFrame() {
        return imageFrame;
    }

    public void updateGraphicToEdit(ClassGraphic graph) {

        if (graph == null) {
            return;
        }

        // Measurements use the frame's calibration, the position and up-axis settings, and the
        // main image height, so the values shown match the calibrated unit in the header.
        MeasurementsAdapter measurementsAdapter = imageFrame.getCalibData().getMeasurementsAdapter(
                imageFrame.getSettingsData().isCal2keepPos(), imageFrame.getSettingsData().isCal2upAxis(),
                imageFrame.getMainImgBound().height);
        BlobsStat table = new BlobsStat(graph, measurementsAdapter);
        boolean selected[] = imageFrame.getSettingsData().getObj2SelectMeasures();
        // With no measure selection in the settings, the table is left showing the previous
        // object.
        if (selected == null) {
            return;
        }
        // The count of selected measures tells BlobsStat how many values to return, in the same
        // order that createRows lists the names.
        int nbMeasures = MeasureInfos.getNumberOfMeasures(selected);
        String[] headers = {"Parameter", "Value (" + imageFrame.getCalibData().getUnit() + ")"};
        jtable.setModel(new SimpleTableModel(headers, (createRows(table.getMeasures(selected, nbMeasures), graph))));
        NoteView.createTableHeaders(jtable);
    }

    /**
     * Returns one {name, value} row per selected standard measure, followed by one row per name in
     * each additional-parameter group of the object's contour.
     */
    public Object[][] createRows(List<Double> tableResult, ClassGraphic graph) {
        boolean[] selected = imageFrame.getSettingsData().getObj2SelectMeasures();
        ArrayList<String> measures = MeasureInfos.getObjectMeasureList(selected);

        Object row[];
        List<Object[]> data = new ArrayList<>();

        // Names and values are paired by index, so tableResult must hold at least as many values
        // as there are selected measure names, in the same order.
        for (int j = 0; j < measures.size(); j++) {
            row = new Object[2];
            row[0] = measures.get(j);
            row[1] = tableResult.get(j);
            data.add(row);
        }
        AddParametersManager manager = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer()
                .getAddParametersManager();
        // The contour holds one value list per parameter group, and group j's names come from the
        // layer manager's group j, so both must use the same group order.
        List<Double>[] list = graph.getContour().getAddParameters();
        for (int j = 0; j < list.length; j++) {
            ArrayList names = manager.getParameters(j).getConfigParamList();
            List<Double> values = list[j];
            int i = 0;
            for (; i < names.size(); i++) {
                row = new Object[2];
                row[0] = names.get(i).toString();
                // A name without a matching value shows 0.0 and prints the exception. For example,
                // a group with 3 names but 2 values gives 0.0 for the third name.
                Double val = 0.0;
                try {
                    val = values.get(i);
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
                row[1] = val;
                data.add(row);
            }
        }
        return data.toArray(new Object[data.size()][]);
    }

    void jButtonOptions_actionPerformed(ActionEvent e) {
        imageFrame.showOptionsDialog(Tools.OBJECTEXTRACT.getTitle());
    }

    void jButtonDeleteAll_actionPerformed(ActionEvent e) {
        ClassLayer layer = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer();
        // The confirmation appears only when the layer holds objects; deleting cannot be undone
        // from here.
        if (layer.getGraphicsNumber() > 0) {
            int response = JOptionPane.showConfirmDialog(jButtonDeleteAll,
                    "All the objects will be deleted !\nDo you want to continue ?", "Delete All",
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (response == JOptionPane.YES_OPTION) {
                layer.deleteAllGraphic();
            }
        }
    }

    void this_stateChanged(ChangeEvent e) {
        // objectEditParaMode is true only while the Objects tab is selected; isObjectEditParaMode
        // exposes it to other code.
        if (getSelectedComponent().equals(jPanelObjects)) {
            objectEditParaMode = true;
        } else {
            objectEditParaMode = false;
        }
        // setSelected does not fire an ActionEvent, so changeMethodListener does not run. The
        // explicit call then closes the tracked dialog and restores manual mode on every tab
        // change.
        jRadioManual.setSelected(true);
        this.changeClassificationMethod();
    }

    /**
     * Sums the surfaces of all classes (at least 1).
     *
     * @param table
     *            java.util.Hashtable
     */
    public static double countTotalObjectsSurface(Hashtable table) {
        // Expects int[] values whose element 1 is a surface, like the {count, surface} arrays from
        // countClassObjectsNumber.
        double total = 0;

        Enumeration enumVal = table.elements();
        while (enumVal.hasMoreElements()) {
            total += ((int[]) enumVal.nextElement())[1];
        }
        // The result is never below 1, so dividing by it never divides by zero. For example, an
        // empty table gives 1.
        if (total < 1) {
            total = 1;
        }
        return total;
    }

    /**
     * Counts the number and the surface of the visible objects of each class.
     *
     * @param imageFrame
     */
    public static Map<Integer, int[]> countClassObjectsNumber(ImageFrame imageFrame) {
        List graphList = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer().getGraphics();
        List<ClassData> matList = imageFrame.getObjectsExtractClassList();
        ThumbnailView thumb = imageFrame.getThumbOption();
        // Every known class starts at {count 0, surface 0}, so classes without visible objects
        // still appear in the result.
        Map<Integer, int[]> table = new HashMap<>(matList.size());
        for (ClassData classData : matList) {
            int[] val = {0, 0};
            table.put(classData.getIdClass(), val);
        }
        Object obj;
        int idMat;
        for (Object o : graphList) {
            obj = o;
            ClassGraphic graphic = (ClassGraphic) obj;
            idMat = graphic.getClassId();
            // Objects of classes hidden in the thumbnail options are not counted.
            if (thumb.isObjectsExtractClassVisible(idMat)) {
                table.get(idMat)[0]++; // object number
                table.get(idMat)[1] += graphic.getSurface(); // surface area
            }
        }
        return table;
    }

    /**
     * Counts the number and the surface of the visible objects of each class
     * inside the given area.
     *
     * @param imageFrame
     * @param area
     * @return
     */
    public static Map<Integer, int[]> countClassObjectsNumber(ImageFrame imageFrame, Shape area) {
        // The layer returns candidates by the area's bounding rectangle; the exact shape tests
        // below then decide how much of each candidate counts.
        List graphList = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer()
                .getGraphicsSurfaceInArea(area.getBounds());
        List<ClassData> matList = imageFrame.getObjectsExtractClassList();
        ThumbnailView thumb = imageFrame.getThumbOption();
        Map<Integer, int[]> table = new HashMap<>(matList.size());
        for (ClassData classData : matList) {
            int[] val = {0, 0};
            table.put(classData.getIdClass(), val);
        }

        Object obj;
        int idMat, size;
        for (Object o : graphList) {
            obj = o;
            ClassGraphic graphic = (ClassGraphic) obj;
            idMat = graphic.getClassId();
            if (thumb.isObjectsExtractClassVisible(idMat)) {

                // Three cases: fully inside adds the whole surface, partly inside adds only the
                // clipped pixel count, and no overlap adds nothing.
                if (area.intersects(graphic.getBounds())) {
                    if (area.contains(graphic.getBounds())) {
                        table.get(idMat)[0]++; // object number
                        table.get(idMat)[1] += graphic.getSurface(); // surface
                        // area
                    } else { // clip graphic contour using the area
                        size = clipGrahpicSize(graphic, area);
                        // An object whose clipped pixel count is zero is not counted.
                        if (size > 0) {
                            table.get(idMat)[0]++; // object number
                            table.get(idMat)[1] += size; // surface area
                        }
                    }
                }

            }
        }
        return table;
    }

    /**
     * Counts the pixels of the graphic lying inside the zone.
     */
    private static int clipGrahpicSize(ClassGraphic graphic, Shape zone) {
        ClassGraphicStat stat = new ClassGraphicStat(graphic, 1);
        // The mask rebuilt from the contour is read row by row with the grown bounding width as
        // row length, as the j * width + i index below shows.
        boolean[] matrix = stat.recreateMatrixFromContour();
        Rectangle bound = graphic.getShape().getBounds();
        // The bounds are grown by one pixel in each direction, and width, taken after growing, is
        // the mask's row stride.
        bound.width++;
        bound.height++;
        int transx = bound.x;
        int transy = bound.y;
        int width = bound.width;
        // The zone's bounds are clipped to the object and shifted into the object's local
        // coordinates, so i and j index the mask directly.
        bound = zone.getBounds().intersection(bound);
        bound.translate(-transx, -transy);
        int size = 0, j, i;

        // Both loops stop one short of the clipped rectangle's far edge. For example, a clipped
        // rectangle at x 0 with width 5 visits i 0 to 3.
        for (j = bound.y; j < (bound.y + bound.height - 1); j++) {
            for (i = bound.x; i < (bound.x + bound.width - 1); i++) {
                // The zone test uses image coordinates (local plus translation), while the mask
                // test uses local coordinates.
                if (zone.contains(i + transx, j + transy)) {
                    if (matrix[j * width + i]) {
                        size++;
                    }
                }
            }
        }
        return size;
    }

    public boolean isObjectEditParaMode() {
        return objectEditParaMode;
    }

    public void changeClassificationMethod() {
        closeAdditionalWindow();
        // The combo box is reset to "none" and disabled on every mode change; only manual mode
        // enables it again.
        jComboBoxClass.setEnabled(false);
        jComboBoxClass.setSelectedIndex(0);
        if (jRadioManual.isSelected()) {
            jComboBoxClass.setEnabled(true);
        } else if (jRadioPolyline.isSelected()) {

            // Each non-manual mode opens its own dialog and stores it, so the next mode change or
            // tab switch disposes it.
            currentDialog = new PolylineDialog(this);
            JMVUtils.showCenterScreen(currentDialog);
        } else if (jRadioFilter.isSelected()) {
            currentDialog = new SingleParameterRangeDialog(this);
            JMVUtils.showCenterScreen(currentDialog);
        } else if (jRadioSupervisedClass.isSelected()) {
            currentDialog = new SupervisedClassifDialog(this);
            JMVUtils.showCenterScreen(currentDialog);
        }
    }

    public Hashtable<Integer, Color> getObjectsClass() {
        return objectsClass;
    }

    void jButtonMap_actionPerformed(ActionEvent e) {
        closeAdditionalWindow();
        ClassLayer layer = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer();
        // The Map dialog opens only when the layer has objects; otherwise the click only closes
        // the tracked dialog.
        if (layer.getGraphicsNumber() > 0) {
            currentDialog = new MappingPlot("Map all Objects", this);
            JMVUtils.showCenterScreen(currentDialog);
        }

    }

    void jButtonColorBlob_actionPerformed(ActionEvent e) {
        closeAdditionalWindow();
        ClassLayer layer = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer();
        if (layer.getGraphicsNumber() > 0) {
            currentDialog = new PaintObjects(this);
            JMVUtils.showCenterScreen(currentDialog);
        }
    }

    void startSegmentation() {

        // If the open dialog's title matches the selected method, that dialog is kept instead of
        // being rebuilt.
        if (currentDialog != null && jList1.getSelectedValue().toString().equals(currentDialog.getTitle())) {
            return;
        }
        closeAdditionalWindow();
        // SegmentationMethods builds the dialog for the list selection and may return null, in
        // which case nothing is shown.
        currentDialog = SegmentationMethods.startSegmentation(jList1, this);

        if (currentDialog != null) {
            JMVUtils.showCenterScreen(currentDialog);
            // Dialogs of this kind open on their first page with their first tree node expanded.
            if (currentDialog instanceof AbstractItemDialogView) {
                ((AbstractItemDialogView) currentDialog).showPageFirstPage();
                ((AbstractItemDialogView) currentDialog).expandNode(0);
            }
        }
    }

    public void jButtonModify_actionPerformed(ActionEvent e) {

        closeAdditionalWindow();
        ClassLayer layer = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer();

        // As with Map and Color, the modify dialog opens only when objects exist.
        if (layer.getGraphicsNumber() > 0) {
            currentDialog = new ModifyObjectsShapeDialog(this);
            JMVUtils.showCenterScreen(currentDialog);
        }
    }
}
