/*
 * Side panel that lists the chosen parameters of one note graphic in a two-column table and offers
 * bulk actions on every note in the canvas note layer. setInfoGraphic reads the boolean selection
 * from the settings and builds a calibration adapter. It then collects values with getMeasureNote
 * and pairs them with labels in createRows; both walk the same eight slots in index order, so row
 * j's label and value match. The Edit button goes through tryToCatchNote, which needs exactly one
 * selected InfoGraphic. Clear and Delete ask for confirmation before changing the layer, and the
 * all-notes Edit opens a dialog only when notes exist.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableModel;

import org.elrito.config.IniProps;
import org.elrito.config.LocaleSetting;
import org.elrito.graphic.AllNoteDialog;
import org.elrito.graphic.data.DragLayer;
import org.elrito.graphic.data.InfoGraphic;
import org.elrito.graphic.measure.MeasureInfos;
import org.elrito.graphic.measure.MeasurementsAdapter;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.SimpleTableModel;
import org.elrito.ui.TableHaederRenderer;
import org.elrito.ui.TableNumberRenderer;

public class NoteView
extends JPanel implements Killer {
  /**
   * Labels for the eight measurement slots; a slot's index here is its index in the boolean
   * selection arrays read by getObjectMeasureList and getMeasureNote, so this order must stay in
   * step with getMeasureNote.
   */
  public final static String[] measurList = { "Box X min", "Box Y min",
      "Box X width", "Box Y height", "Name", "Comment", "Date",
      "Color (RGB)" };

  /**
   * Indexes into measurList of the four box geometry slots, which getMeasureNote converts through
   * the calibration adapter.
   */
  public final static int[] positionParameters = { 0, 1, 2, 3 };

  /**
   * Indexes of the four slots read straight from the note itself: name, comment, date and color.
   */
  public final static int[] basicParameters = { 4, 5, 6, 7 };

  // Parent
  private ImageFrame imageFrame;

  private JPanel jPanelDescAd = new JPanel();
  private TitledBorder titledBorder1;
  private JButton jButtonEdit = new JButton();

  private JPanel jPanelAll = new JPanel();
  private TitledBorder titledBorder2;
  private JButton jButtonEditAll = new JButton();
  private JButton jButtonClearAll = new JButton();
  private GridBagLayout gridBagLayout3 = new GridBagLayout();
  private GridBagLayout gridBagLayout4 = new GridBagLayout();
  private JButton jButtonDeleteAll = new JButton();
  private BorderLayout borderLayout1 = new BorderLayout();
  private JPanel jPanel1 = new JPanel();
  private FlowLayout flowLayout1 = new FlowLayout();
  /**
   * Built in jbInit; its model is replaced each time setInfoGraphic runs.
   */
  private JTable jtable;
  private JScrollPane jScrollPane1 = new JScrollPane();

  /**
   * Constructor.
   *
   * @param frame
   */
  public NoteView(final ImageFrame frame) {
    imageFrame = frame;
    // Any exception while building the GUI is only printed, and the constructor still returns,
    // possibly with some components unset.
    try {
      jbInit();
    }
    catch (final Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * GUI Builder
   *
   * @throws Exception
   */
  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder("Selected Drawing");
    titledBorder2 = new TitledBorder("All Drawings");

    jPanelDescAd.setLayout(borderLayout1);
    jPanelDescAd.setBorder(titledBorder1);
    jButtonEdit.setToolTipText("Edit the selected note");
    jButtonEdit.setText("Edit");
    jButtonEdit.setIcon(new ImageIcon(getClass().getResource(
        "/icon16/note_edit.png")));
    jButtonEdit.addActionListener(e -> jButtonEdit_actionPerformed(e));

    jPanelAll.setBorder(titledBorder2);
    jPanelAll.setLayout(gridBagLayout3);
    jButtonEditAll.addActionListener(e -> jButtonEditAll_actionPerformed(e));
    jButtonEditAll.setText("Edit");
    jButtonEditAll
    .setToolTipText("Edit the common properties from all the notes ");
    jButtonClearAll.addActionListener(e -> jButtonClearAll_actionPerformed(e));
    jButtonClearAll.setText("Clear");
    jButtonClearAll.setToolTipText("Clear name and comment of all the notes");
    setLayout(gridBagLayout4);
    jButtonDeleteAll.setToolTipText("Delete all the notes");
    jButtonDeleteAll.setText("Delete");
    jButtonDeleteAll.addActionListener(e -> jButtonDeleteAll_actionPerformed(e));

    jScrollPane1.setPreferredSize(new Dimension(220, 80));
    // The table starts on a model given null headers and rows; setInfoGraphic sets a real model
    // once a note is shown.
    jtable = createMultipleRenderingTable(new SimpleTableModel(null,
        null));
    jtable.setPreferredScrollableViewportSize(new Dimension(500, 70));
    // Reordering is off so column 0 stays the label column and column 1 the value column, which
    // setInfoGraphic and createTableHeaders address by index.
    jtable.getTableHeader().setReorderingAllowed(false);
    jScrollPane1.setViewportView(jtable);
    jPanel1.setLayout(flowLayout1);
    flowLayout1.setAlignment(FlowLayout.RIGHT);
    flowLayout1.setHgap(25);
    jPanelDescAd.add(jPanel1, java.awt.BorderLayout.SOUTH);
    jPanel1.add(jButtonEdit, null);
    jPanelDescAd.add(jScrollPane1, java.awt.BorderLayout.CENTER);

    // The selection panel has weighty 1.0 and fills both ways, while the all-notes bar below has
    // weighty 0, so extra vertical space goes to the table.
    add(jPanelDescAd, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0,
            0), 0, 0));
    add(jPanelAll, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,
            0, 0, 0), 0, 0));
    // Weights 0.33, 0.33 and 0.34 add up to 1.0 and share spare width about equally among the
    // three bulk buttons.
    jPanelAll.add(jButtonClearAll, new GridBagConstraints(0, 0, 1, 1, 0.33,
        0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
            5, 5, 5), 0, 0));
    jPanelAll.add(jButtonEditAll, new GridBagConstraints(1, 0, 1, 1, 0.33, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5,
            0), 0, 0));
    jPanelAll.add(jButtonDeleteAll, new GridBagConstraints(2, 0, 1, 1, 0.34,
        0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
            5, 5, 5), 0, 0));
  }

  /**
   * Fills the table with the selected parameters of graph; returns without touching the table when
   * graph is null or the settings hold no selection array.
   */
  public void setInfoGraphic(final InfoGraphic graph) {
    if (graph == null) {
      return;
    }
    final boolean[] selected = imageFrame.getSettingsData()
        .getNote2SelectMeasures();
    if (selected == null) {
      return;
    }

    // The adapter converts pixel box values into calibrated units, using the keep-position and
    // up-axis settings and the main image height.
    final MeasurementsAdapter measurementsAdapter = imageFrame.getCalibData()
        .getMeasurementsAdapter(
            imageFrame.getSettingsData()
            .isCal2keepPos(),
            imageFrame.getSettingsData()
            .isCal2upAxis(),
            imageFrame.getMainImgBound().height);

    // Used only as the initial capacity of the value list.
    final int nbMeasures = MeasureInfos.getNumberOfMeasures(selected);
    final String[] headers = new String[] { "Parameter", "Value" };
    // createRows reads the same selection again from the settings, so each value lines up with the
    // label at the same index.
    jtable
    .setModel(new SimpleTableModel(headers, createRows(getMeasureNote(
        graph, selected, nbMeasures, measurementsAdapter))));
    // setModel makes JTable rebuild its columns, which drops earlier renderers, so the value
    // renderer and header renderers are set again after every model change.
    jtable.getColumnModel().getColumn(1)
    .setCellRenderer(new TableNumberRenderer());
    createTableHeaders(jtable);
  }

  /**
   * Builds one {label, value} row per selected slot; tableResult must hold at least one entry per
   * true slot, in slot order, or get throws IndexOutOfBoundsException. Example: with slots 0 and 4
   * true, the rows are {"Box X min", x} and {"Name", name}.
   */
  public Object[][] createRows(final ArrayList tableResult) {
    final boolean[] selected = imageFrame.getSettingsData()
        .getNote2SelectMeasures();
    final List measures = getObjectMeasureList(selected);
    final Object[][] data = new Object[measures.size()][];
    for (int j = 0; j < data.length; j++) {
      final Object[] row = new Object[2];
      row[0] = measures.get(j);
      row[1] = tableResult.get(j);
      data[j] = row;
    }
    return data;
  }

  /**
   * Returns just the labels of the selected slots, in slot order.
   */
  public static String[] createHeaders(final boolean[] selected) {
    final List<String> measures = getObjectMeasureList(selected);
    return measures.toArray(new String[0]);
  }

  /**
   * Acts only when exactly one graphic is selected and it is an InfoGraphic; with none, several,
   * or another type it does nothing. The note's own dialog is opened before the table is refreshed
   * from that note.
   */
  public void tryToCatchNote() {
    final List list = imageFrame.getDrawObject().getCanvas()
        .getSelectedGraphics();
    if (list.size() == 1) {
      if (list.get(0) instanceof InfoGraphic) {
        final InfoGraphic graph = (InfoGraphic) (list.get(0));
        graph.openInfoDialog();
        setInfoGraphic(graph);
      }
    }
  }

  // Killer implementation -----------------------------------------------------
  @Override
  public boolean kill() {
    // Returns true unconditionally.
    return true;
  }

  // Notes ---------------------------------------------------------------------

  void jButtonEdit_actionPerformed(final ActionEvent e) {
    tryToCatchNote();
  }

  @Override
  public boolean closeAdditionalWindow() {
    return true;
  }

  /**
   * Opens the shared-properties dialog, centered on screen, only when the note layer holds at
   * least one graphic.
   */
  void jButtonEditAll_actionPerformed(final ActionEvent e) {
    if (imageFrame.getDrawObject().getCanvas().getNoteLayer()
        .getGraphics().size() > 0) {
      final JDialog dialog = new AllNoteDialog(imageFrame);
      JMVUtils.showCenterScreen(dialog);
    }
  }

  /**
   * After a Yes, blanks the name and comment of every note; each layer element is cast to
   * InfoGraphic without a check, so the layer is expected to hold only notes.
   */
  void jButtonClearAll_actionPerformed(final ActionEvent e) {
    final List list = imageFrame.getDrawObject().getCanvas()
        .getNoteLayer().getGraphics();
    if (list.size() > 0) {
      final int response = JOptionPane.showConfirmDialog(jButtonDeleteAll,
          "All names and comments will be deleted !\n"
              + "Do you want to continue ?",
              "Clear Notes",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.WARNING_MESSAGE);

      // OK_OPTION and YES_OPTION share the value 0 in JOptionPane, so this holds when the user
      // picks Yes; No or closing the dialog leaves the notes unchanged.
      if (response == JOptionPane.OK_OPTION) {
        setInfoGraphic(null);
        for (final Object element : list) {
          final InfoGraphic graph = (InfoGraphic) (element);
          graph.setName("");
          graph.setComment("");
        }
      }
    }
  }

  /**
   * After a Yes, removes every graphic from the note layer; an empty layer skips the prompt
   * entirely.
   */
  void jButtonDeleteAll_actionPerformed(final ActionEvent e) {
    final DragLayer layer = imageFrame.getDrawObject().getCanvas()
        .getNoteLayer();
    if (layer.getGraphics().size() > 0) {
      final int response = JOptionPane.showConfirmDialog(jButtonDeleteAll,
          "All notes will be deleted !\n"
              + "Do you want to continue ?",
              "Delete Notes",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.WARNING_MESSAGE);

      if (response == JOptionPane.OK_OPTION) {
        setInfoGraphic(null);
        layer.deleteAllGraphic();
      }
    }
  }

  // Static Methods
  public static ArrayList<String> getObjectMeasureList(final boolean[] select) {
    // Capacity starts at the array length and is trimmed after the loop; select may be no longer
    // than measurList, or indexing it throws ArrayIndexOutOfBoundsException.
    final ArrayList<String> list = new ArrayList<String>(select.length);
    for (int i = 0; i < select.length; i++) {
      if (select[i]) {
        list.add(measurList[i]);
      }
    }
    list.trimToSize();
    return list;
  }

  /**
   * Collects values for the selected slots in ascending slot order, matching getObjectMeasureList;
   * selected needs at least eight entries, since slots 0 to 7 are all read.
   */
  public static ArrayList getMeasureNote(final InfoGraphic graph,
      final boolean[] selected,
      final int nbMeasures,
      final MeasurementsAdapter adapter) {

    final ArrayList measVal = new ArrayList(nbMeasures);
    if (selected[0]) {
      // The box origin goes through the X and Y position conversions, while width and height below
      // use the length conversion.
      measVal.add(adapter.getXCalibratedValue(graph.getBounds().getX()));
    }
    if (selected[1]) {
      measVal.add(adapter.getYCalibratedValue(graph.getBounds().getY()));
    }
    if (selected[2]) {
      measVal.add(adapter.getCalibratedLength(graph.getBounds().getWidth()));
    }
    if (selected[3]) {
      measVal.add(adapter.getCalibratedLength(graph.getBounds().getHeight()));
    }
    if (selected[4]) {
      measVal.add(graph.getName());
    }
    if (selected[5]) {
      measVal.add(graph.getComment());
    }
    if (selected[6]) {
      // A note without a date gives an empty string; otherwise the date is formatted in the short
      // style of the locale named by the locale property.
      String str = "";
      if (graph.getDate() != null) {
        str = LocaleSetting.getDateTimeFormatter(
            FormatStyle.SHORT,
            IniProps.getPropertyLocale("locale"))
            .format(graph.getDate());
      }
      measVal.add(str);
    }
    if (selected[7]) {
      // The note's paint is cast to Color, so a paint of another type throws ClassCastException.
      measVal.add(JMVUtils.getValueRGBasText2((Color) (graph.getPaint())));
    }
    return measVal;
  }

  /**
   * The column 0 header is left aligned, and column 1 keeps the renderer's default alignment; the
   * table needs at least two columns.
   */
  public static void createTableHeaders(final JTable table) {
    final TableHaederRenderer renderer = new TableHaederRenderer();
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    table.getColumnModel().getColumn(0).setHeaderRenderer(renderer);
    table.getColumnModel().getColumn(1)
    .setHeaderRenderer(new TableHaederRenderer());
  }

  /**
   * Leaves five pixels of margin between columns.
   */
  public static JTable createMultipleRenderingTable(final TableModel model) {
    final JTable table = new JTable(model);
    table.getColumnModel().setColumnMargin(5);
    return table;
  }
}
