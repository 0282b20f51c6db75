/*
 * Shows, in a table wrapped by TableSorter, the data an image frame holds for the tool picked in a
 * combo box: descriptions, calibration, per-graphic measurements, or per-class counts and
 * surfaces. Both combo boxes feed one item listener that calls reloadData. reloadData rebuilds the
 * model in loadGraphicsData and records the resulting mode in jcdataMode: -1 for none, 0 for
 * graphics, 1 for classes. That mode then chooses the footer panel and decides which chart buttons
 * act. In graphics mode each row carries its source graphic one index past the last visible
 * column, which links table selection and image selection in both directions. In class mode, area
 * columns are appended in place to the current DefaultTableModel, and any table can be exported as
 * delimited text or XML.
 */
package org.elrito.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.elrito.GenDescriptionView;
import org.elrito.ImageFrame;
import org.elrito.JMVisionWin;
import org.elrito.NoteView;
import org.elrito.ObjectExtractView;
import org.elrito.PointCountingView;
import org.elrito.ThumbnailView;
import org.elrito.Tools;
import org.elrito.ToolsBar;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.AddParametersManager;
import org.elrito.graphic.ShowDrawing;
import org.elrito.graphic.data.AbstractDragGraphic;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.FreeHandMarkerGraphic;
import org.elrito.graphic.data.Graphic;
import org.elrito.graphic.data.InfoGraphic;
import org.elrito.graphic.data.Layer;
import org.elrito.graphic.data.PointCountGraphic;
import org.elrito.graphic.measure.AddParameterData;
import org.elrito.graphic.measure.BlobsStat;
import org.elrito.graphic.measure.Measure1DAnalyse;
import org.elrito.graphic.measure.Measure2DAnalyse;
import org.elrito.graphic.measure.MeasureInfos;
import org.elrito.graphic.measure.MeasurementsAdapter;
import org.elrito.img.op.factory.ConvolveOp;
import org.elrito.img.seg.MatrixConfigView;
import org.elrito.img.seg.data.BackgroundData;
import org.elrito.img.seg.data.Zone;
import org.elrito.ptcount.GraphResult;
import org.elrito.tools.ClassHistogram;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.PaintLabel;
import org.elrito.tools.ParameterHistogram;
import org.elrito.tools.ScatterPlot;
import org.elrito.tools.SimpleTableModel;

public class DataViewer extends JDialog {

    /**
     * Column titles for each fixed table layout. The three class layouts (background, point count,
     * object) have three titles each, but the rows built for them carry a fourth element, the
     * class color, which no column shows.
     */
    public static final String[] calibColumns = {"Conversion", "Factor"};
    public static final String[] backgroundClassColumns = {"Background", "Whole Image (%)", "Whole sel. area"};
    public static final String[] pointCountClassColumns = {"Class", "Whole Image (%)", "Whole Image"};
    public static final String[] objectSelClassColumns = {"Class", "Whole Image (image surface %)", "Whole Image (number of)"};
    public static final String[] pointCountColumns = {"Class", "Pos X", "Pos Y"};
    public static final String[] markerColumns = {"Class", "Box X min", "Box Y min", "Box X width", "Box Y height"};
    /**
     * Entries of the mode combo. Their indices 0 and 1 are the same values jcdataMode takes for
     * graphics and classes tables.
     */
    public static final String[] dataMode = {"Graphics", "Classes"};
    /**
     * Mode of the table currently shown: -1 when the data type has no modes, 0 for rows built from
     * a layer's graphics, 1 for one row per class. It is set by loadGraphicsData and read by the
     * chart, labeling, selection and footer code.
     */
    private int jcdataMode;
    private ImageFrame imageFrame;
    private JPanel contentPane;
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanelHead = new JPanel();
    private JPanel jPanelFootAll = new JPanel();
    private JComboBox jComboBoxDataType = new JComboBox();
    private JLabel jLabelTool = new JLabel();
    /**
     * Renderers for class-mode tables: percentRender goes on fraction columns, numberRenderer on
     * count and surface columns.
     */
    private TableNumberRenderer numberRenderer = new TableNumberRenderer();
    /**
     * Sorting wrapper around the current model, replaced on every reload. Charts and area columns
     * reach the underlying model through getTableModel.
     */
    private TableSorter m_model;
    /**
     * Row-number list shown beside the table. It is rebuilt on each reload so its length matches
     * the new row count.
     */
    private JList<String> rowHeader;
    private JTable jtable;
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JCheckBox jCheckBoxSelGraph = new JCheckBox();
    private JButton jButtonSave = new JButton();
    private JButton jButtonRefresh = new JButton();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout4 = new GridBagLayout();
    private JButton jButtonClose = new JButton();
    private JComboBox jComboBoxDataMode = new JComboBox();
    private JLabel jLabelMode = new JLabel();
    private JButton jButtonHistogram = new JButton();
    private JButton jButtonLabel = new JButton();
    private JButton jButtonScatter = new JButton();
    private JPanel jPanelFoot = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();
    private JPanel jPanelGraphButton = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JPanel jPanelClassMode = new JPanel();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private JLabel jLabelArea = new JLabel();
    /**
     * Zone combo obtained from the image frame rather than created here. Adding it to
     * jPanelClassMode moves it into this dialog, since a Swing component has only one parent.
     */
    private JComboBox jComboBoxArea;
    private JButton jButtonAddArea = new JButton();
    private TablePercentRenderer percentRender = new TablePercentRenderer();

    /**
     * Both combo indices are set before jbInit registers the item listener, so no reload fires
     * yet. reloadData then builds the first table, and pack sizes the non-modal dialog around it.
     * datatype indexes the tool name list, and mode is 0 or 1.
     */
    public DataViewer(ImageFrame imageFrame, int datatype, int mode) {
        super(JMVisionWin.getInstance(), "Data Viewer", false);
        this.imageFrame = imageFrame;
        this.jComboBoxArea = imageFrame.getJComboBoxAreaForDataViewer();
        InitializeCombobox.setList(jComboBoxDataType, Tools.getToolsName());
        InitializeCombobox.setList(jComboBoxDataMode, dataMode);
        jComboBoxDataType.setSelectedIndex(datatype);
        jComboBoxDataMode.setSelectedIndex(mode);
        jbInit();
        reloadData();
        this.pack();
    }

    private void jbInit() {

        contentPane = (JPanel) getContentPane();
        // Closing is handled in processWindowEvent, which hands disposal to the image frame just
        // as the Close button does.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        contentPane.setLayout(borderLayout1);
        jPanelHead.setLayout(gridBagLayout1);
        jLabelTool.setText("Data :");
        jPanelFootAll.setLayout(gridBagLayout4);
        contentPane.setEnabled(true);

        jCheckBoxSelGraph.setText("Select graphic");
        // Attaches or detaches rowSelectionListener, so table selection drives the image only
        // while the box is checked. loadGraphicsData reapplies this after each model change.
        jCheckBoxSelGraph.addActionListener(ae -> {
            if (jCheckBoxSelGraph.isSelected()) {
                jtable.getSelectionModel().addListSelectionListener(rowSelectionListener);
            } else {
                jtable.getSelectionModel().removeListSelectionListener(rowSelectionListener);
            }
        });
        jButtonSave.setText("Export Data");
        jButtonSave.setIcon(new ImageIcon(this.getClass().getResource("/icon16/export1.png")));
        jButtonSave.addActionListener(ae -> {
            save();
        });
        jButtonRefresh.setText("Refresh");
        jButtonRefresh.setIcon(new ImageIcon(this.getClass().getResource("/icon16/table_refresh.png")));
        jButtonRefresh.addActionListener(ae -> {
            reloadData();
        });
        jComboBoxDataType.addItemListener(itemListener);
        jButtonClose.setText("Close");
        jButtonClose.addActionListener(ae -> imageFrame.disposeDataViewer());
        jComboBoxDataMode.addItemListener(itemListener);
        jLabelMode.setText("Mode :");
        jButtonHistogram.addActionListener(ae -> {
            showHistogram();
        });
        jButtonHistogram.setText("Chart");
        jButtonHistogram.setIcon(new ImageIcon(this.getClass().getResource("/icon16/chart.png")));
        jButtonLabel.setText("Labeling");
        jButtonLabel.addActionListener(ae -> {
            showLabel();
        });
        jButtonScatter.setText("Scatter Plot");
        jButtonScatter.addActionListener(ae -> {
            showScatter();
        });
        jPanelFoot.setLayout(borderLayout2);
        
        jPanelGraphButton.setLayout(gridBagLayout2);
        jPanelClassMode.setLayout(gridBagLayout3);
        jLabelArea.setText("Area :");
        jButtonAddArea.setText("Compute result from Area");
        jButtonAddArea.addActionListener(ae -> {
            addAreaColumn();
        });
        jScrollPane1.setPreferredSize(new Dimension(600, 250));
        // Empty placeholder model until the first reload installs a TableSorter.
        jtable = new JTable(new SimpleTableModel(null, null));
        jtable.setPreferredScrollableViewportSize(new Dimension(500, 70));
        jtable.getTableHeader().setReorderingAllowed(false);
        jtable.getColumnModel().setColumnMargin(5);
        // With auto-resize off, wide measurement tables scroll horizontally instead of squeezing
        // their columns.
        jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Several rows can be selected, but the selection-to-image path reads only getSelectedRow,
        // the lowest selected row.
        jtable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jtable.setColumnSelectionAllowed(false);
        jtable.setRowSelectionAllowed(true);
        jScrollPane1.setViewportView(jtable);
        jPanelHead.add(JMVUtils.createHelpButton("user_interface/data_viewer.htm", true, this), new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 0, 7, 10), 0, 0));
        jPanelFoot.add(jPanelGraphButton, BorderLayout.NORTH);
        contentPane.add(jScrollPane1, java.awt.BorderLayout.CENTER);
        contentPane.add(jPanelFoot, java.awt.BorderLayout.SOUTH);
        contentPane.add(jPanelHead, java.awt.BorderLayout.NORTH);
        jPanelFoot.add(jPanelFootAll, java.awt.BorderLayout.SOUTH);
        jPanelFootAll.add(jButtonSave, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 25, 10, 0), 0, 0));
        jPanelFootAll.add(jButtonClose, new GridBagConstraints(3, 1, 1, 1, 0.7, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 25, 10, 10), 0, 0));
        jPanelFootAll.add(jButtonRefresh, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 25, 10, 0), 0, 0));
        jPanelFootAll.add(jButtonHistogram, new GridBagConstraints(0, 1, 1, 1, 0.3, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 25, 10, 0), 0, 0));
        
        jPanelGraphButton.add(jButtonScatter, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 25, 5, 0), 0, 0));
        jPanelGraphButton.add(jButtonLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 25, 5, 0), 0, 0));
        
        jPanelClassMode.add(jButtonAddArea, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 5, 15), 0, 0));
        jPanelClassMode.add(jComboBoxArea, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 2, 5, 0), 0, 0));
        jPanelClassMode.add(jLabelArea, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 15, 5, 0), 0, 0));
        jPanelHead.add(jLabelMode, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 7, 0), 0, 0));
        jPanelHead.add(jCheckBoxSelGraph, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 7, 5), 0, 0));
        jPanelHead.add(jComboBoxDataType, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 7, 0), 10, 0));
        jPanelHead.add(jLabelTool, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 7, 0), 4, 0));
        jPanelHead.add(jComboBoxDataMode, new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 7, 10), 0, 0));
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // Routes the window close button to the image frame before the default handling. Because
        // of DO_NOTHING_ON_CLOSE, Swing does not hide the dialog by itself.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            imageFrame.disposeDataViewer();
        }
        super.processWindowEvent(e);
    }

    /**
     * get the Layer corresponding to the selected Tools in comboBox
     */
    public Layer getSelectedLayer() {
        // Scans layers from last to first, so when several share the tool's draw type, the one
        // latest in the array wins. Returns null when there is no frame, no layer array or no
        // match.
        if (imageFrame != null) {
            ShowDrawing canvas = imageFrame.getDrawObject().getCanvas();
            Layer[] list = canvas.getLayers();
            if (list != null) {
                Tools tool = Tools.getCurrentTools(jComboBoxDataType.getSelectedIndex());
                for (int j = list.length - 1; j >= 0; j--) {
                    if (tool.getId() == list[j].getDrawType()) {
                        return list[j];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the table for the selected data type. Description, calibration and VPROFILE give
     * mode -1 and disable graphic selection. Note, 1D, 2D and marker tools give graphics rows
     * (mode 0). Object extraction and point counting follow the mode combo, and background always
     * gives the class table. The chosen model is wrapped in a TableSorter, class columns get their
     * renderers, the row header is rebuilt and the footer is switched to match.
     */
    public void loadGraphicsData() {
        // remove the row selection listener
        jtable.getSelectionModel().removeListSelectionListener(rowSelectionListener);
        // The listener removal just above, paired with the conditional re-add near the end, keeps
        // the listener registered at most once.
        boolean enableSelectedGraph = true;
        // Stays disabled unless a branch that supports both modes enables it again.
        jComboBoxDataMode.setEnabled(false);
        // The mode combo's index is read first so the object and point-count branches can honour a
        // choice of class mode; other branches overwrite it.
        jcdataMode = jComboBoxDataMode.getSelectedIndex();
        int datamode = jComboBoxDataType.getSelectedIndex();
        AbstractTableModel model = null;
        if (datamode == Tools.G_DESCRIPTION.ordinal()) {
            enableSelectedGraph = false;
            jcdataMode = -1;
            model = new SimpleTableModel(new String[]{"Property", "Value"}, GenDescriptionView.createRows(imageFrame.getGDescriptionDataList()));
        } else if (datamode == Tools.CALIBRATION.ordinal()) {
            enableSelectedGraph = false;
            jcdataMode = -1;
            // Single row: the ratio as text, then the numeric ratio boxed as a Double.
            model = new SimpleTableModel(calibColumns, new Object[][]{{imageFrame.getCalibData().getCalibRatioText(), new Double(imageFrame.getCalibData().getCalibRatio())}});
        } else if (datamode == Tools.NOTE.ordinal()) {
            jcdataMode = 0;
            boolean[] selected = imageFrame.getSettingsData().getNote2SelectMeasures();
            Layer layer = getSelectedLayer();
            model = new SimpleTableModel(NoteView.createHeaders(selected), (layer == null) ? null : loadNotes(layer.getGraphics(), selected));
        } else if (datamode == Tools.MEASURE1D.ordinal()) {
            jcdataMode = 0;
            boolean[] selected = imageFrame.getSettingsData().getMeas1D2SelectMeasures();
            Layer layer = getSelectedLayer();
            model = new SimpleTableModel(Measure1DAnalyse.createHeaders(selected), (layer == null) ? null : loadMeasure1D(layer.getGraphics(), selected));
        } else if (datamode == Tools.MEASURE2D.ordinal()) {
            jcdataMode = 0;
            boolean[] selected = imageFrame.getSettingsData().getMeas2D2SelectMeasures();
            Layer layer = getSelectedLayer();
            model = new SimpleTableModel(Measure2DAnalyse.createHeaders(selected), (layer == null) ? null : loadMeasure2D(layer.getGraphics(), selected));
        } else if (datamode == Tools.OBJECTEXTRACT.ordinal()) {
            jComboBoxDataMode.setEnabled(true);
            // Class mode gives one row per visible class with no graphic attached, so graphic
            // selection is disabled.
            if (jcdataMode == 1) {
                enableSelectedGraph = false;
                model = createDefaultTableModel(new Vector(Arrays.asList(objectSelClassColumns)), loadObjectSelClass());
            } else {
                jcdataMode = 0;
                boolean[] selected = imageFrame.getSettingsData().getObj2SelectMeasures();
                // Header order must match the cell order built in loadObjectSel: standard
                // measures, then the names of each selected additional parameter set, then
                // "Class". The graphic follows as an extra element with no header.
                ArrayList<String> headers = MeasureInfos.getObjectMeasureList(imageFrame.getSettingsData().getObj2SelectMeasures());
                AddParametersManager manager = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer().getAddParametersManager();
                AddParameterData[] addpara = manager.getParameters();
                for (AddParameterData addParameterData : addpara) {
                    if (addParameterData.isSelected()) {
                        ArrayList names = addParameterData.getConfigParamList();
                        for (Object name : names) {
                            headers.add(name.toString());
                        }
                    }
                }
                headers.add("Class");
                Layer layer = getSelectedLayer();
                model = new SimpleTableModel(headers.toArray(new String[0]), (layer == null) ? null : loadObjectSel(layer.getGraphics(), selected));
            }
        } else if (datamode == Tools.POINTCOUNT.ordinal()) {
            jComboBoxDataMode.setEnabled(true);
            if (jcdataMode == 1) {
                enableSelectedGraph = false;
                model = createDefaultTableModel(new Vector(Arrays.asList(pointCountClassColumns)), loadClassPointCount());
            } else {
                jcdataMode = 0;
                Layer layer = getSelectedLayer();
                model = new SimpleTableModel(pointCountColumns, (layer == null) ? null : loadPointCount(layer.getGraphics()));
            }
        } else if (datamode == Tools.BACKGROUND.ordinal()) {
            jComboBoxDataMode.setEnabled(false);
            enableSelectedGraph = false;
            jcdataMode = 1;
            model = createDefaultTableModel(new Vector(Arrays.asList(backgroundClassColumns)), loadClassBackground());
        } else if (datamode == Tools.IMAGEFACTORY.ordinal()) {
            jcdataMode = 0;
            Layer layer = getSelectedLayer();
            model = new SimpleTableModel(markerColumns, (layer == null) ? null : loadMarkerGraphic(layer.getGraphics()));
        } else if (datamode == Tools.VPROFILE.ordinal()) {
            jcdataMode = -1;
        }
        // The model is wrapped and installed in one place for every branch, so the renderers and
        // row header below apply to whichever table was built.
        m_model = new TableSorter(model);

        jtable.setModel(m_model);
        // In class tables, column 0 holds names, column 1 a fraction shown by percentRender, and
        // later columns counts or surfaces shown by numberRenderer. Renderers are set after
        // setModel because a new model makes the table rebuild its columns.
        if (jcdataMode == 1 && jtable.getColumnCount() > 1) {
            jtable.getColumnModel().getColumn(0).setPreferredWidth(150);
            jtable.getColumnModel().getColumn(1).setCellRenderer(percentRender);
            for (int i = 2; i < jtable.getColumnCount(); i++) {
                jtable.getColumnModel().getColumn(i).setCellRenderer(numberRenderer);
            }
        }
        m_model.setTableHeader(jtable.getTableHeader());
        // One label per table row. A fixed cell height equal to the table row height keeps the
        // labels aligned with their rows while scrolling.
        rowHeader = new JList<>(ConvolveOp.createHeaderNumbers(jtable.getRowCount()));
        rowHeader.setBackground(jScrollPane1.getBackground());
        rowHeader.setFixedCellWidth(60);
        rowHeader.setFixedCellHeight(jtable.getRowHeight());
        rowHeader.setCellRenderer(new RowHeaderRenderer(jtable));
        jScrollPane1.setRowHeaderView(rowHeader);
        // Reattaches the selection listener only when this table has graphics behind its rows and
        // the checkbox is on.
        jCheckBoxSelGraph.setEnabled(enableSelectedGraph);
        if (enableSelectedGraph && jCheckBoxSelGraph.isSelected()) {
            jtable.getSelectionModel().addListSelectionListener(rowSelectionListener);
        }
        // The footer follows the mode finally chosen, which can differ from the combo's index:
        // background forces 1 and calibration forces -1.
        updateJPanelFootMode(jcdataMode);
    }

    /**
     * Class tables use a DefaultTableModel because area columns are later inserted straight into
     * its row vectors; every cell is read-only.
     */
    private DefaultTableModel createDefaultTableModel(Vector headers, Vector data) {
        return new DefaultTableModel(data, headers) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;//This causes all cells to be not editable
            }

            // used when an area column is added
            @Override
            public void setDataVector(Vector dataVector, Vector columnIdentifiers) {
                // Replaces the standard setDataVector, which setColumnIdentifiers calls and which
                // would also resize every row to the column count. Here the vectors are only
                // swapped and a structure change is fired, so each row keeps its trailing color
                // element and the area code can insert the new cells itself.
                this.dataVector = (dataVector != null) ? dataVector : new Vector();
                this.columnIdentifiers = (columnIdentifiers != null) ? columnIdentifiers : new Vector();
                fireTableStructureChanged();
            }
        };
    }

    /**
     * Returns null when no measure flags are given or the note layer is hidden. Otherwise each row
     * holds NoteView's values for the selected measures, then the graphic itself as a final
     * element; nbMeasures + 1 counts that extra element. Every list entry must be an InfoGraphic
     * or the cast fails.
     */
    public Object[][] loadNotes(List graphics, boolean[] selected) {
        if (selected == null || !imageFrame.getDrawObject().getCanvas().getNoteLayer().isVisible()) {
            return null;
        }
        int nbMeasures = MeasureInfos.getNumberOfMeasures(selected);
        // Built once per call and shared by every row, so all rows use the same calibration
        // settings.
        MeasurementsAdapter measurementsAdapter = imageFrame.getCalibData().getMeasurementsAdapter(imageFrame.getSettingsData().isCal2keepPos(), imageFrame.getSettingsData().isCal2upAxis(), imageFrame.getMainImgBound().height);
        Object[][] col = new Object[graphics.size()][];
        for (int k = 0; k < col.length; k++) {
            InfoGraphic graphic = (InfoGraphic) graphics.get(k);
            ArrayList values = NoteView.getMeasureNote(graphic, selected, nbMeasures + 1, measurementsAdapter);
            values.add(graphic);
            col[k] = values.toArray();
        }
        return col;
    }

    /**
     * Same shape as loadNotes, for the 1D layer: null when flags are missing or the layer is
     * hidden, otherwise each row holds the Measure1DAnalyse values followed by the graphic.
     */
    public Object[][] loadMeasure1D(List graphics, boolean[] selected) {
        if (selected == null || !imageFrame.getDrawObject().getCanvas().getMeasure1DLayer().isVisible()) {
            return null;
        }
        MeasurementsAdapter measurementsAdapter = imageFrame.getCalibData().getMeasurementsAdapter(imageFrame.getSettingsData().isCal2keepPos(), imageFrame.getSettingsData().isCal2upAxis(), imageFrame.getMainImgBound().height);
        int nbMeasures = MeasureInfos.getNumberOfMeasures(selected);
        Object[][] col = new Object[graphics.size()][];
        for (int k = 0; k < col.length; k++) {
            AbstractDragGraphic graphic = (AbstractDragGraphic) graphics.get(k);
            Measure1DAnalyse meas = new Measure1DAnalyse(graphic, measurementsAdapter);
            ArrayList values = meas.getMeasure1DAnalyse(selected, nbMeasures + 1);
            values.add(graphic);
            col[k] = values.toArray();
        }
        return col;
    }

    /**
     * Like loadMeasure1D, for the 2D layer. Each graphic's filled shape is measured with its
     * paint, which must be a Color.
     */
    public Object[][] loadMeasure2D(List graphics, boolean[] selected) {
        if (selected == null || !imageFrame.getDrawObject().getCanvas().getMeasure2DLayer().isVisible()) {
            return null;
        }
        int nbMeasures = MeasureInfos.getNumberOfMeasures(selected);
        MeasurementsAdapter measurementsAdapter = imageFrame.getCalibData().getMeasurementsAdapter(imageFrame.getSettingsData().isCal2keepPos(), imageFrame.getSettingsData().isCal2upAxis(), imageFrame.getMainImgBound().height);
        Object[][] col = new Object[graphics.size()][];
        for (int k = 0; k < col.length; k++) {
            AbstractDragGraphic graphic = ((AbstractDragGraphic) graphics.get(k));
            Rectangle bound = graphic.getShape().getBounds();
            // Shapes whose bounds are 1 pixel or less in width or height are not measured. Their
            // row is all nulls except the graphic at index nbMeasures, so it still maps back to
            // the image; with 5 measures the row is five nulls, then the graphic.
            if (bound.width > 1 && bound.height > 1) {
                Measure2DAnalyse blob = new Measure2DAnalyse(graphic.getFillShape(), measurementsAdapter, (Color) graphic.getPaint());
                List values = blob.getAnalyse(selected, nbMeasures + 1);
                values.add(graphic);
                col[k] = values.toArray();
            } else {
                col[k] = new Object[nbMeasures + 1];
                col[k][nbMeasures] = graphic;
            }
        }
        return col;
    }

    /**
     * Builds one row per class visible in the thumbnail options: name, object surface as a
     * fraction of the whole image, object count, and the class color as a hidden fourth element.
     * Counts come from a map keyed by class id whose arrays hold the count at 0 and the surface at
     * 1. Every visible class needs an entry in that map.
     */
    public Vector loadObjectSelClass() {
        List<ClassData> tableName = imageFrame.getObjectsExtractClassList();
        ThumbnailView thumb = imageFrame.getThumbOption();
        Map<Integer, int[]> table = ObjectExtractView.countClassObjectsNumber(imageFrame);
        double imageSurface = imageFrame.getMainImgBound().getHeight() * imageFrame.getMainImgBound().getWidth();
        Vector col = new Vector(tableName.size());
        for (ClassData componentData : tableName) {
            if (thumb.isObjectsExtractClassVisible(componentData.getIdClass())) {
                double number = table.get(componentData.getIdClass())[0];
                double surface = table.get(componentData.getIdClass())[1];
                Vector row = new Vector(objectSelClassColumns.length + 1);
                row.addElement(componentData.getName());
                // For example, objects covering 20000 pixels in a 400 by 500 image give 20000 /
                // 200000 = 0.1, which percentRender displays.
                row.addElement(surface / imageSurface);
                row.addElement(number);
                row.addElement(componentData.getColor());
                col.addElement(row);
            }
        }
        col.trimToSize();
        return col;
    }

    /**
     * Builds one row per non-null background entry: name, selected surface as a fraction, that
     * fraction of the whole image in calibrated square units, and the color as a hidden element.
     */
    private Vector loadClassBackground() {
        ArrayList<BackgroundData> tableName = imageFrame.getMatrixList();
        Vector col = new Vector(tableName.size());
        double ratio = imageFrame.getCalibData().getCalibRatio();
        double allSurface = imageFrame.getMainImgBound().getWidth() * imageFrame.getMainImgBound().getHeight();
        for (BackgroundData backgroundData : tableName) {
            if (backgroundData != null) {
                Vector row = new Vector(backgroundClassColumns.length);
                row.addElement(backgroundData.getName());
                // getSurface is a percentage, so dividing by 100 gives a fraction. For example, 25
                // in a 1000 by 800 image gives 0.25 and 200000 pixels, which a ratio of 0.5 per
                // pixel turns into 200000 × 0.25 = 50000.
                double selectSurfaceRatio = (backgroundData.getSurface() / 100.0);
                row.addElement(selectSurfaceRatio);
                row.addElement((allSurface * selectSurfaceRatio) * ratio * ratio);
                row.addElement(backgroundData.getColor());
                col.addElement(row);
            }
        }
        col.trimToSize();
        return col;
    }

    /**
     * Builds one row per graphic whose class id is in the reference map; other graphics are left
     * out. Each row holds BlobsStat's standard measures, then the selected additional parameters,
     * then the class name, then the graphic. The + 2 counts those last two elements. Returns null
     * when flags are missing or the object layer is hidden.
     */
    public Object[][] loadObjectSel(List graphics, boolean[] selected) {
        if (selected != null && imageFrame.getDrawObject().getCanvas().getObjectExtractLayer().isVisible()) {
            MeasurementsAdapter measurementsAdapter = imageFrame.getCalibData().getMeasurementsAdapter(imageFrame.getSettingsData().isCal2keepPos(), imageFrame.getSettingsData().isCal2upAxis(), imageFrame.getMainImgBound().height);
            AddParametersManager manager = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer().getAddParametersManager();
            int nbMeasures = MeasureInfos.getNumberOfMeasures(selected);
            int addMeasures = manager.getSelectedMeasuresNumber();
            nbMeasures = nbMeasures + addMeasures;
            Map<Integer, String> visibleClass = ClassData.createClassReference(Tools.OBJECTEXTRACT.getId(), imageFrame);
            Vector<Object[]> col = new Vector(graphics.size());
            for (Object o : graphics) {
                ClassGraphic graphic = (ClassGraphic) o;
                Object obj = visibleClass.get(graphic.getClassId());
                if (obj != null) {
                    BlobsStat blob = new BlobsStat(graphic, measurementsAdapter);
                    List values = blob.getMeasures(selected, nbMeasures + 2);
                    // add additional parameters
                    List<Double>[] addPara = graphic.getContour().getAddParameters();
                    // Parameter set j of the contour is read only when set j of the manager is
                    // selected, one value per configured name, in the same order the headers were
                    // built. A missing value is logged and written as 0.0, so the row still lines
                    // up with its headers.
                    for (int j = 0; j < addPara.length; j++) {
                        if (manager.getParameters(j).isSelected()) {
                            ArrayList names = manager.getParameters(j).getConfigParamList();
                            for (int i = 0; i < names.size(); i++) {
                                Double val = 0.0;
                                try {
                                    val = addPara[j].get(i);
                                } catch (IndexOutOfBoundsException ex) { ex.printStackTrace(); }
                                values.add(val);
                            }
                        }
                    }
                    values.add(obj.toString());
                    values.add(graphic);
                    col.addElement(values.toArray());
                }
            }
            return col.toArray(new Object[col.size()][]);
        }
        return null;
    }

    /**
     * Sorts the points chronologically, then lists each point whose class is in the reference map:
     * class name, calibrated X and Y, then the graphic. Returns null when the point-count layer is
     * hidden.
     */
    public Object[][] loadPointCount(List graphics) {
        if (!imageFrame.getDrawObject().getCanvas().getPointCountLayer().isVisible()) {
            return null;
        }
        GraphResult.sortChronologically(graphics);
        Map<Integer, String> table = ClassData.createClassReference(Tools.POINTCOUNT.getId(), imageFrame);
        MeasurementsAdapter measurementsAdapter = imageFrame.getCalibData().getMeasurementsAdapter(imageFrame.getSettingsData().isCal2keepPos(), imageFrame.getSettingsData().isCal2upAxis(), imageFrame.getMainImgBound().height);
        Vector<Object[]> col = new Vector(graphics.size());
        for (Object o : graphics) {
            PointCountGraphic graphic = (PointCountGraphic) o;
            Object obj = table.get(graphic.getClassId());
            if (obj != null) {
                Object[] values = {obj, measurementsAdapter.getXCalibratedValue(graphic.getX()), measurementsAdapter.getYCalibratedValue(graphic.getY()), graphic};
                col.addElement(values);
            }
        }
        return col.toArray(new Object[col.size()][]);
    }

    /**
     * Builds one row per visible point-count class: name, share of all counted points, count, and
     * the hidden color. For example, 30 points out of 120 give 0.25; with no points at all, 0.0 /
     * 0.0 yields NaN.
     */
    public Vector loadClassPointCount() {
        ArrayList componentDataList = imageFrame.getPointCountClassList();
        ThumbnailView thumb = imageFrame.getThumbOption();
        Hashtable table = PointCountingView.countClassObjectsNumber(imageFrame, null);
        double total = PointCountingView.countTotalObjectsNumber(table);
        Vector col = new Vector(componentDataList.size());
        for (Object o : componentDataList) {
            ClassData componentData = (ClassData) o;
            if (thumb.isPointCountClassVisible(componentData.getIdClass())) {
                double number = ((int[]) table.get(new Integer(componentData.getIdClass())))[0];
                Vector row = new Vector(pointCountClassColumns.length);
                row.addElement(componentData.getName());
                row.addElement(number / total);
                row.addElement(number);
                row.addElement(componentData.getColor());
                col.addElement(row);
            }
        }
        col.trimToSize();
        return col;
    }

    /**
     * Builds one row per marker whose class is in the reference map: class name, calibrated
     * top-left corner, calibrated box width and height, then the graphic. Returns null when the
     * image-factory layer is hidden.
     */
    public Object[][] loadMarkerGraphic(List graphics) {
        if (!imageFrame.getDrawObject().getCanvas().getImageFactoryLayer().isVisible()) {
            return null;
        }
        Map<Integer, String> table = ClassData.createClassReference(Tools.IMAGEFACTORY.getId(), imageFrame);
        MeasurementsAdapter m = imageFrame.getCalibData().getMeasurementsAdapter(imageFrame.getSettingsData().isCal2keepPos(), imageFrame.getSettingsData().isCal2upAxis(), imageFrame.getMainImgBound().height);
        Vector<Object[]> col = new Vector(graphics.size());
        for (Object o : graphics) {
            FreeHandMarkerGraphic graphic = (FreeHandMarkerGraphic) o;
            Object obj = table.get(graphic.getClassId());
            if (obj != null) {
                Rectangle bounds = graphic.getBounds();
                Object[] values = {obj,
                    m.getXCalibratedValue(bounds.getX()),
                    m.getYCalibratedValue(bounds.getY()),
                    m.getCalibratedLength(bounds.getWidth()),
                    m.getCalibratedLength(bounds.getHeight()),
                    graphic};
                col.addElement(values);
            }
        }
        return col.toArray(new Object[col.size()][]);
    }

    /**
     * show the selected graphic in the image
     */
    public void updateSelectionToImage() {
        // Only mode 0 rows carry graphics, so in every other mode this does nothing.
        if (jcdataMode != 0) {
            return;
        }
        Graphic draw = getSelectedGraphic();
        if (draw == null) {
            return;
        }
        ToolsBar.showSelectedGraphic(draw, imageFrame);
    }

   
    /**
     * Reads the element one past the last visible column of the selected row, where graphics-mode
     * rows keep their graphic. The view row index is passed to the sorter as is. Any failure, such
     * as a row without that element or holding a non-Graphic, is swallowed and gives null.
     */
    public Graphic getSelectedGraphic() {
        int rowIndex = getCurrentSelectedRow();
        if (rowIndex < 0) {
            return null;
        }
        Graphic draw = null;
        try {
            draw = (Graphic) m_model.getValueAt(rowIndex, m_model.getColumnCount());
        } catch (Exception ex) {
        }
        return draw;
    }

    /**
     * Returns -1 when no row is selected, otherwise the lowest selected view row.
     */
    public int getCurrentSelectedRow() {
        return jtable.getSelectedRow();
    }

    /**
     * Export is delegated to DataTableFiler, which receives this dialog and the table.
     */
    void save() {
        DataTableFiler filer = new DataTableFiler(this, jtable);
        filer.saveAsDocument();
    }

    /**
     * select the row corresponding to graphics
     */
    public void setRowSelectedFromGraphic(Graphic graph) {
        // Acts only when the graphic's layer has the draw type of the tool shown, that layer is
        // not the temporary drag layer, and class mode is not selected. Rows are compared by
        // equals against the element one past the last column; the first match is selected and
        // scrolled into view.
        if (graph == null) {
            return;
        }
        Tools tool = Tools.getCurrentTools(jComboBoxDataType.getSelectedIndex());
        int dataType = graph.getLayer().getDrawType();
        if (dataType == tool.getId() && dataType != Tools.TEMPDRAGLAYER.getId() && jComboBoxDataMode.getSelectedIndex() != 1) {
            int col = jtable.getColumnCount();
            for (int i = 0; i < jtable.getRowCount(); i++) {
                if (graph.equals(m_model.getValueAt(i, col))) {
                    jtable.setRowSelectionInterval(i, i);
                    // Takes the table's parent to be the scroll pane's viewport. Keeping the
                    // viewport's current x in the target rectangle makes the scroll vertical only.
                    JViewport viewport = (JViewport) jtable.getParent();
                    Rectangle rect = jtable.getCellRect(i, 0, true);
                    rect.x = viewport.getViewPosition().x;
                    jtable.scrollRectToVisible(rect);
                    break;
                }
            }
        }
    }

    /**
     * Quotes every column name, joins the names with the delimiter and ends with a newline; with
     * "," the columns Class and Pos X give "Class","Pos X". Only the columns the model reports are
     * written, so the graphic or color kept past them is not exported.
     */
    public static String getHeaderNamesInCVS(JTable jtable, String delimiter) {
        StringBuilder delimitedText = new StringBuilder();
        TableModel model = jtable.getModel();
        int lastColumn = model.getColumnCount() - 1;
        for (int k = 0; k < lastColumn; k++) {
            delimitedText.append("\"").append(model.getColumnName(k)).append("\"");
            delimitedText.append(delimiter);
        }
        delimitedText.append("\"").append(model.getColumnName(lastColumn)).append("\"");
        return delimitedText.append("\n").toString();
    }

    /**
     * Writes one line per model row, using the same delimiter and column range as the header line;
     * each value is formatted by addValueInCVS.
     */
    public static String getDataInCVS(JTable jtable, String delimiter) {
        StringBuilder delimitedText = new StringBuilder();
        TableModel model = jtable.getModel();
        int lastColumn = model.getColumnCount() - 1;
        for (int i = 0; i < model.getRowCount(); i++) {
            for (int k = 0; k < lastColumn; k++) {
                addValueInCVS(delimitedText, model.getValueAt(i, k));
                delimitedText.append(delimiter);
            }
            addValueInCVS(delimitedText, model.getValueAt(i, lastColumn));
            delimitedText.append("\n");
        }
        return delimitedText.toString();
    }

    /**
     * Numbers are written bare and everything else in double quotes; null becomes an empty quoted
     * field. For example, 0.25 stays 0.25 while Red becomes "Red".
     */
    private static void addValueInCVS(StringBuilder delimitedText, Object val) {
        String valueAsString = "";
        if (val != null) {
            valueAsString = val.toString();
        }
        if (val instanceof Number) {
            delimitedText.append(valueAsString);
        } else {
            delimitedText.append("\"").append(valueAsString).append("\"");
        }
    }

    /**
     * save the table to a xml formatted string
     */
    public static String SaveToXML(JTable jtable) {
        // Builds the XML by hand: a column-header block with one mh element per column, then one
        // row element per table row with one mv element per cell. Attribute n is the 1-based
        // column number.
        StringBuilder t = new StringBuilder();
        t.append("<?xml version=\"1.0\"?>\n");
        t.append("<data>\n");
        t.append("  <column-header>\n");
        // write column names to string
        TableModel model = jtable.getModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            t.append("    <mh n=\"").append(i + 1).append("\" cols=\"1\">");
            t.append(escapeXml(model.getColumnName(i)));
            t.append("</mh>\n");
        }
        t.append("  </column-header>\n");

        // write table values to string
        int cols = model.getColumnCount();
        for (int i = 0; i < model.getRowCount(); i++) {
            t.append("  <row>\n");
            for (int j = 0; j < cols; j++) {
                t.append("    <mv n=\"").append(j + 1).append("\">");
                t.append(escapeXml(model.getValueAt(i, j)));
                t.append("</mv>\n");
            }
            t.append("  </row>\n");
        }
        t.append("</data>\n");
        return t.toString();
    }

    // empty cells are written as empty text
    private static String escapeXml(Object val) {
        if (val == null) {
            return "";
        }
        // & is replaced first so the entities added by the later replacements are not escaped a
        // second time; for example, a<b&c becomes a&lt;b&amp;c.
        return val.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public ImageFrame getImageFrame() {
        return imageFrame;
    }

    /**
     * Exceptions from loading are printed and swallowed, so the dialog stays open with its state
     * as of the failing step.
     */
    public void reloadData() {
        try {
            // loadData
            loadGraphicsData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Selects the mode in the combo with the item listener removed, so this does not start another
     * reload; -1 clears the selection. Mode 0 shows the graphics buttons, mode 1 the area
     * controls, and -1 only the common bottom row. revalidate and repaint are needed because
     * children of a visible panel changed.
     */
    private void updateJPanelFootMode(int mode) {
        jComboBoxDataMode.removeItemListener(itemListener);
        jComboBoxDataMode.setSelectedIndex(mode);
        jPanelFoot.removeAll();
        if (mode == 0) {
            jPanelFoot.add(jPanelGraphButton, BorderLayout.NORTH);
        } else if (mode == 1) {
            jPanelFoot.add(jPanelClassMode, BorderLayout.NORTH);
        }
        jPanelFoot.add(jPanelFootAll, BorderLayout.SOUTH);
        jPanelFoot.revalidate();
        jPanelFoot.repaint();
        jComboBoxDataMode.addItemListener(itemListener);
    }

    /**
     * Dispatches on the tool shown; other tools and an empty zone selection do nothing. Only class
     * tables hold a DefaultTableModel, which each compute method checks for before changing it.
     */
    private void addAreaColumn() {
        if (jComboBoxArea.getSelectedIndex() >= 0) {
            Zone area = (Zone) jComboBoxArea.getSelectedItem();
            if (area != null) {
                Tools tool = Tools.getCurrentTools(jComboBoxDataType.getSelectedIndex());
                if (tool.getId() == Tools.OBJECTEXTRACT.getId()) {
                    computeAddObjectExtractArea(area);
                } else if (tool.getId() == Tools.BACKGROUND.getId()) {
                    computeAddBackgroundArea(area);
                } else if (tool.getId() == Tools.POINTCOUNT.getId()) {
                    computeAddPointCountArea(area);
                }
            }
        }
    }

    /**
     * Appends two columns for the zone: each visible class's object surface as a fraction of the
     * zone's area, and its object count inside the zone. The zone area comes from Measure2DAnalyse
     * with a unit adapter labelled "pix", so it is in pixels; only one measure flag is enabled and
     * the first value returned is used. Rows are matched by counting visible classes in list
     * order, so the table must still list the same visible classes, in the same order, as when it
     * was loaded.
     */
    private void computeAddObjectExtractArea(Zone area) {
        List<ClassData> tableName = imageFrame.getObjectsExtractClassList();
        ThumbnailView thumb = imageFrame.getThumbOption();
        Shape graph = area.createShape();
        Map<Integer, int[]> table = ObjectExtractView.countClassObjectsNumber(imageFrame, graph);
        MeasurementsAdapter measurementsAdapter = new MeasurementsAdapter(1.0, false, 0, 0, false, 0, "pix");
        // get the area
        Measure2DAnalyse blob = new Measure2DAnalyse(graph, measurementsAdapter, null);
        boolean[] selected = new boolean[imageFrame.getSettingsData().getMeas2D2SelectMeasures().length];
        selected[4] = true;
        double imageSurface = (Double) blob.getAnalyse(selected, 1).get(0);
        if (tableName != null && m_model.getTableModel() instanceof DefaultTableModel) {
            DefaultTableModel model = (DefaultTableModel) m_model.getTableModel();
            Vector data = model.getDataVector();
            int nbCol = model.getColumnCount();
            Vector names = new Vector(nbCol + 2);
            for (int i = 0; i < nbCol; i++) {
                names.add(model.getColumnName(i));
            }
            // add new columns names
            names.add(area.toString() + " (image surface %)");
            names.add(area.toString() + " (count)");
            // Setting the identifiers first widens the model by two columns. The overridden
            // setDataVector leaves the rows untouched, so the inserts below supply the new cells.
            model.setColumnIdentifiers(names);
            int m = 0;
            // Inserting at nbCol keeps each row's trailing color after the new cells. For example,
            // [name, 0.1, 12, color] becomes [name, 0.1, 12, 0.3, 4, color] for a zone holding 4
            // objects that cover 30% of it.
            for (int k = 0; k < tableName.size(); k++) {
                ClassData componentData = tableName.get(k);
                if (thumb.isObjectsExtractClassVisible(componentData.getIdClass())) {
                    double number = table.get(componentData.getIdClass())[0];
                    double surface = table.get(componentData.getIdClass())[1];
                    // add new columns to structure
                    ((Vector) data.get(m)).insertElementAt(surface / imageSurface, nbCol);
                    ((Vector) data.get(m)).insertElementAt(number, nbCol + 1);
                    m++;
                }
            }
            // set RendererColumn
            for (int i = 1; i < nbCol + 2; i++) {
                // The rebuilt columns lose their renderers, so all of them are reassigned: odd
                // indices hold fractions and even indices hold counts. After one zone on a
                // 3-column table, columns 1 and 3 use percentRender and columns 2 and 4 use
                // numberRenderer.
                jtable.getColumnModel().getColumn(i).setCellRenderer((i % 2 == 0) ? numberRenderer : percentRender);
            }
            jtable.getColumnModel().getColumn(0).setPreferredWidth(150);
        }
    }

    /**
     * Same column scheme for point counting: each visible class's share of the points counted
     * inside the zone, then its count there. Rows are matched to visible classes by position, as
     * in the object case.
     */
    private void computeAddPointCountArea(Zone area) {

        ArrayList componentDataList = imageFrame.getPointCountClassList();
        ThumbnailView thumb = imageFrame.getThumbOption();
        Hashtable table = PointCountingView.countClassObjectsNumber(imageFrame, area);
        double total = PointCountingView.countTotalObjectsNumber(table);

        if (componentDataList != null && m_model.getTableModel() instanceof DefaultTableModel) {
            DefaultTableModel model = (DefaultTableModel) m_model.getTableModel();
            Vector data = model.getDataVector();
            int nbCol = model.getColumnCount();
            Vector names = new Vector(nbCol + 2);
            for (int i = 0; i < nbCol; i++) {
                names.add(model.getColumnName(i));
            }
            // add new columns names
            names.add(area.toString() + " (%)");
            names.add(area.toString());
            model.setColumnIdentifiers(names);
            int m = 0;
            for (int k = 0; k < componentDataList.size(); k++) {
                ClassData componentData = (ClassData) componentDataList.get(k);
                if (thumb.isPointCountClassVisible(componentData.getIdClass())) {
                    double number = ((int[]) table.get(new Integer(componentData.getIdClass())))[0];

                    // add new columns to structure
                    ((Vector) data.get(m)).insertElementAt(number / total, nbCol);
                    ((Vector) data.get(m)).insertElementAt(number, nbCol + 1);
                    m++;
                }
            }
            // set RendererColumn
            for (int i = 1; i < nbCol + 2; i++) {
                jtable.getColumnModel().getColumn(i).setCellRenderer((i % 2 == 0) ? numberRenderer : percentRender);
            }
            jtable.getColumnModel().getColumn(0).setPreferredWidth(150);
        }
    }

    /**
     * For each background entry, adds the second value from computeBackground over the sum of both
     * values, then that second value in calibrated square units. For example, [300, 100] gives 100
     * / 400 = 0.25, and with a ratio of 0.5 the area column gets 25. Rows are taken by the entry's
     * index k, whereas the other two methods count visible classes.
     */
    private void computeAddBackgroundArea(Zone area) {
        ArrayList<BackgroundData> tableName = imageFrame.getMatrixList();
        if (tableName != null && m_model.getTableModel() instanceof DefaultTableModel) {
            DefaultTableModel model = (DefaultTableModel) m_model.getTableModel();
            Vector data = model.getDataVector();
            int nbCol = model.getColumnCount();
            double ratio = imageFrame.getCalibData().getCalibRatio();
            Vector names = new Vector(nbCol + 2);
            for (int i = 0; i < nbCol; i++) {
                names.add(model.getColumnName(i));
            }
            // add new columns names
            names.add(area.toString());
            names.add(area.toString() + " sel. area");
            model.setColumnIdentifiers(names);
            for (int k = 0; k < tableName.size(); k++) {
                BackgroundData backgroundData = tableName.get(k);
                double[] areaBck = MatrixConfigView.computeBackground(imageFrame, backgroundData, area);
                Vector v = (Vector) data.get(k);
                double res =areaBck[1]/(areaBck[0]+areaBck[1]);
                v.insertElementAt(res, nbCol);
                v.insertElementAt(areaBck[1]*ratio*ratio, nbCol + 1);
            }
            // set RendererColumn
            for (int i = 1; i < nbCol + 2; i++) {
                jtable.getColumnModel().getColumn(i).setCellRenderer((i % 2 == 0) ? numberRenderer : percentRender);
            }
            jtable.getColumnModel().getColumn(0).setPreferredWidth(150);
        }
    }

    /**
     * update tools data
     *
     */
    public void reloadData(int datatype, int mode) {
        // If either index actually changes, the item listener already reloads. The final call
        // ensures a reload even when both indices were already set, so the table may be built more
        // than once.
        jComboBoxDataType.setSelectedIndex(datatype);
        jComboBoxDataMode.setSelectedIndex(mode);
        reloadData();
    }

    /**
     * Mode 0 opens a per-parameter histogram and mode 1 a pie chart of the class table; both
     * receive the unwrapped model, not the sorter. Mode -1 opens nothing.
     */
    private void showHistogram() {
        if (jcdataMode == 0) {
            JDialog histo = new ParameterHistogram("Histogram", m_model.getTableModel());
            JMVUtils.showCenterScreen(histo);
        } else if (jcdataMode == 1) {
            JDialog histo = new ClassHistogram("Pie Chart", m_model.getTableModel());
            JMVUtils.showCenterScreen(histo);
        }
    }

    /**
     * Labeling, like the scatter plot below, exists only for graphics tables; in other modes the
     * button does nothing.
     */
    private void showLabel() {
        if (jcdataMode == 0) {
            JDialog lab = new PaintLabel(imageFrame, m_model.getTableModel(), jComboBoxDataType.getSelectedIndex());
            JMVUtils.showCenterScreen(lab);
        }
    }

    private void showScatter() {
        if (jcdataMode == 0) {
            JDialog scatter = new ScatterPlot("Scatter Plot", m_model.getTableModel());
            JMVUtils.showCenterScreen(scatter);
        }
    }

    /**
     * Reacts only to SELECTED events, since a combo change also fires a DESELECTED event for the
     * old item. The same listener serves both combo boxes.
     */
    private ItemListener itemListener = ie -> {
        if (ie.getStateChange() == ItemEvent.SELECTED) {
            reloadData();
        }
    };

    /**
     * Skips events fired while a selection is still being dragged, and rechecks the checkbox in
     * case the listener is still attached.
     */
    private ListSelectionListener rowSelectionListener = e -> {
        if (!e.getValueIsAdjusting() && jCheckBoxSelGraph.isSelected()) {
            updateSelectionToImage();
        }
    };
}
