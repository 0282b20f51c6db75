/*
 * Shows a modal pie chart of one numeric column of a table model, with table column 0 giving the
 * slice labels. The constructor fills the parameter combo with every column name except the first,
 * so combo index i maps to table column i + 1, then lays out the dialog and draws the chart once.
 * Changing the parameter or the 3d box rebuilds the whole chart through updateHistogramPlot and
 * loadPieChart, while the label format combo and the label-on-pie box only restyle the current
 * pie. An extra hidden cell in each row of a DefaultTableModel, when present, supplies the slice
 * colors.
 */
package org.elrito.tools;

import com.infragistics.ultrachart.JFCChart;
import com.infragistics.ultrachart.resources.appearance.PieChartAppearance;
import com.infragistics.ultrachart.resources.appearance.TitleAppearance;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.elrito.ChartFiler;
import org.elrito.JMVisionWin;

/**
 * Dialog displaying a pie chart of a column of a table model.
 */
public class ClassHistogram extends JDialog {

  /**
   * The selected index of formatCombo is passed unchanged to the chart as the label format, so the
   * order of these entries must match what the chart expects.
   */
  public static final String[] pieFormat =
      {"None", "Value %", "Data Value", "Item Label", "Label and %", "Label and Data"};

  private TableModel tableModel;
  // Variables declaration
  private JPanel panel1 = new JPanel();
  private BorderLayout borderLayout1 = new BorderLayout();
  private JPanel jPanelChangeCanal = new JPanel();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private JButton jButtonClose = new JButton();
  private JButton jButtonSaveHisto = new JButton();
  private JPanel jPanelContentHisto = new JPanel();
  private BorderLayout borderLayout2 = new BorderLayout();
  private JFCChart jFCChart1 = new JFCChart();
  private JCheckBox jcheckBoxdim3d = new JCheckBox("3d Chart", false);
  private JPanel jPanel4 = new JPanel();
  private GridBagLayout gridBagLayout4 = new GridBagLayout();
  private JComboBox formatCombo = new JComboBox();
  private JComboBox jComboParameter = new JComboBox();
  private JLabel jLabelPara = new JLabel();
  private JCheckBox jCheckBoxLabelOnPie = new JCheckBox();
  private JLabel jLabelLab = new JLabel();

  private ActionListener modifyTrigger = e -> updateHistogramPlot();

  /**
   * Creates the pie chart dialog.
   *
   * @param title the title of the dialog
   * @param model the table model containing the values
   */
  public ClassHistogram(String title, TableModel model) {
    super(JMVisionWin.getInstance(), title, true);
    tableModel = model;

    // With no model the combo stays empty; otherwise column 0 is left out because it holds the
    // labels, e.g. a model with 4 columns gives 3 parameter names for columns 1 to 3.
    String[] names = null;
    if (model == null) {
      names = new String[]{};
    } else {
      names = new String[model.getColumnCount() - 1];
      for (int i = 0; i < names.length; i++) {
        names[i] = model.getColumnName(i + 1);
      }
    }

    InitializeCombobox.setList(jComboParameter, names);


    InitializeCombobox.setList(formatCombo, ClassHistogram.pieFormat);
    // Selecting here, before jbInit attaches the item listeners, sets the starting format without
    // triggering a redraw.
    formatCombo.setSelectedIndex(3);
    // Runs before the first draw so any custom color model is already on the chart when the pie is
    // built.
    applyCustomColorValues();
    jbInit();
    updateHistogramPlot();
    pack();
  }

  private void jbInit() {
    panel1.setLayout(borderLayout1);
    jPanelChangeCanal.setLayout(gridBagLayout2);
    JMVUtils.setPreferredWidth(jComboParameter, 175);
    jButtonClose.setText("Close");
    jButtonClose.addActionListener(e -> closeWin());

    jButtonSaveHisto.addActionListener(e -> saveHistogram());
    jButtonSaveHisto.setText("Save Pie Chart");
    jPanelContentHisto.setLayout(borderLayout2);
    jcheckBoxdim3d.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        updateHistogramPlot();
      }
    });
    jcheckBoxdim3d.setFont(new Font("Dialog", 0, 12));
    jPanel4.setLayout(gridBagLayout4);
    formatCombo.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        formatCombo_itemStateChanged(e);
      }
    });
    jComboParameter.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        jComboParameter_itemStateChanged(e);
      }
    });
    jLabelPara.setText("Parameter :");
    // The same type that loadPieChart sets when the 3d box is off.
    jFCChart1.setChartType(4);
    jFCChart1.setTitleBottom(new TitleAppearance("Copyright 2003 Infragistics Inc.", "SansSerif",
        26, 5, 5, 5, 5, new Color(0, 0, 0), 201227));
    jCheckBoxLabelOnPie.setText("Label on pie");
    // Only toggles labels on the current pie, without reloading the data.
    jCheckBoxLabelOnPie.addActionListener(e -> {
      jFCChart1.getPieChart().setLabelsOnPie(jCheckBoxLabelOnPie.isSelected());
    });
    jLabelLab.setText("Label :");

    this.getContentPane().add(panel1);
    panel1.add(jPanelChangeCanal, BorderLayout.SOUTH);
    jPanelChangeCanal.add(jButtonClose,
        new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(10, 10, 10, 25), 0, 0));
    jPanelChangeCanal.add(jButtonSaveHisto, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 0), 0, 0));
    panel1.add(jPanelContentHisto, BorderLayout.NORTH);
    jPanelContentHisto.add(jPanel4, BorderLayout.NORTH);
    jPanel4.add(jLabelPara, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(7, 7, 0, 0), 0, 0));
    jPanel4.add(formatCombo, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 2, 7, 0), 0, 0));
    jPanel4.add(jComboParameter, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
    jPanel4.add(jcheckBoxdim3d, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(7, 20, 0, 7), 0, 0));
    jPanel4.add(jLabelLab, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 7, 7, 0), 0, 0));
    jPanel4.add(jCheckBoxLabelOnPie, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 20, 7, 7), 0, 0));

    panel1.add(jFCChart1, BorderLayout.CENTER);

  }

  /**
   * Sends the title-bar close through closeWin before the default handling, so both ways of
   * closing share one exit.
   */
  @Override
  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      closeWin();
    }
    super.processWindowEvent(e);
  }

  private void closeWin() {
    dispose();
  }

  /**
   * A DefaultTableModel row vector can hold more cells than getColumnCount reports; when row 0
   * does, the cell at index cols of each row is taken as that row's slice color. Example: 3
   * declared columns and 4 cells in row 0 give one color per row, read from index 3.
   */
  public void applyCustomColorValues() {
    if (tableModel instanceof DefaultTableModel) {
      DefaultTableModel model = (DefaultTableModel) tableModel;
      Object[] values = null;
      int rows = model.getRowCount();
      int cols = model.getColumnCount();

      // If there's one more column than columns in the data model then there's
      // a column
      // storing a color that should be used for the fill colors if the column
      // is a pie,
      // stacked bar, or stacked area
      if ((rows > 0) && (cols > 0) && (((Vector) model.getDataVector().elementAt(0)).size() > cols)) {
        values = new Object[rows];
        for (int i = 0; i < values.length; i++) {
          values[i] = model.getValueAt(i, cols);
        }

        jFCChart1.setColorModel(new ClassColorModel(values));
      }
    }
  }

  /**
   * Return the value list of the column of interest, if its values are numbers.
   *
   * @param selectedCol the column we want the values of
   * @return the value of the column, or null if the column is not numeric
   */
  public Object[] getColumnValues(int selectedCol) {
    // Returns null for no model, no rows, a column past the end or a first cell that is not a
    // Number; only the first cell is tested, so later cells are copied whatever their type.
    if (tableModel == null) {
      return null;
    }

    Object[] values = null;
    int rows = tableModel.getRowCount();

    // Test whether the first element of the column is a number.
    // Value of the column
    if ((rows > 0) && (tableModel.getColumnCount() > selectedCol) &&
        (tableModel.getValueAt(0, selectedCol) instanceof Number)) {
      values = new Object[rows];
      for (int i = 0; i < values.length; i++) {
        values[i] = tableModel.getValueAt(i, selectedCol);
      }
    }

    return values;
  }

  /**
   * Return the value list of the column of interest as strings.
   *
   * @param selectedCol the column we want to have the names.
   * @return the table of value names
   */
  public String[] getColumnNames(int selectedCol) {
    // Unlike getColumnValues, any cell type is accepted and turned into text with toString; null
    // when there is no model, no rows or no such column.
    if (tableModel == null) {
      return null;
    }

    String[] names = null;
    int rows = tableModel.getRowCount();

    // Value of the column
    if ((rows > 0) && (tableModel.getColumnCount() > selectedCol)) {
      names = new String[rows];
      for (int i = 0; i < names.length; i++) {
        names[i] = tableModel.getValueAt(i, selectedCol).toString();
      }
    }

    return names;
  }

  private void loadPieChart(boolean dim3) {
    // The 3d branch also sets a rotation; the flat branch leaves any earlier 3d rotation
    // untouched.
    if (dim3) {
      jFCChart1.setChartType(13);
      jFCChart1.getTransform3D().setXRotation(216);
    } else
      jFCChart1.setChartType(4);

    // Combo index 0 maps to table column 1, matching the names built in the constructor.
    Object[] values = getColumnValues(jComboParameter.getSelectedIndex() + 1);

    // A missing or non-numeric column falls back to one empty value so the chart still gets a
    // one-entry source.
    if (values == null) {
      values = new Object[]{""};
    }

    // Row labels are the values' own text, e.g. values 2.5 and 7 give labels "2.5" and "7".
    String[] rowLabel = new String[values.length];

    for (int i = 0; i < values.length; i++) {
      rowLabel[i] = values[i].toString();
    }

    // The values become a single data row; the column labels come from table column 0 and are null
    // when the table has no rows.
    jFCChart1.getData().setDataSource(new Object[][]{values});
    jFCChart1.getData().setColumnLabels(getColumnNames(0));
    jFCChart1.getData().setRowLabels(rowLabel);
    // A new pie appearance replaces earlier label settings, so updateFormatPlot must follow to
    // reapply the combo format and the label-on-pie choice.
    jFCChart1.setPieChart(new PieChartAppearance(new Color(204, 204, 255), null, null, "<ITEM_LABEL>\n"
        + "<DATA_VALUE:0.00>", null, 0, 32, 4823782155L));
    updateFormatPlot();
    updateChartTitle();
  }

  public void updateChartTitle() {
    jFCChart1.setTitleTop(new TitleAppearance("Pie Chart of " + jComboParameter.getSelectedItem().toString(), "SansSerif", 25, 5,
        5, 5, 5, new Color(0, 0, 0), 10828));
  }

  /**
   * Saves the pie chart.
   */
  void saveHistogram() {
    ChartFiler manage = new ChartFiler(this);
    // The current top title, set by updateChartTitle, is handed to ChartFiler along with the
    // chart.
    manage.saveChart(jFCChart1, jFCChart1.getTitleTop().getText());
  }

  void formatCombo_itemStateChanged(ItemEvent e) {
    // Item listeners fire for both the deselected and the selected item; acting only on SELECTED
    // avoids updating twice per change.
    if (e.getStateChange() == ItemEvent.SELECTED) {
      updateFormatPlot();
    }
  }

  /**
   * Reads both controls every time, so it can be called after any rebuild to bring the pie labels
   * back in line with the dialog.
   */
  public void updateFormatPlot() {
    jFCChart1.getPieChart().getLabels().setFormat(formatCombo.getSelectedIndex());
    jFCChart1.getPieChart().setLabelsOnPie(jCheckBoxLabelOnPie.isSelected());
  }

  /**
   * Fill the plot with actual settings
   *
   */
  public void updateHistogramPlot() {
    loadPieChart(jcheckBoxdim3d.isSelected());
  }

  /**
   * Change the fill list plot
   *
   * @param e An action will be done after someone change the choice in the combobox list.
   */
  void jComboParameter_itemStateChanged(ItemEvent e) {
    // Only the SELECTED event triggers the rebuild, so one combo change leads to one redraw.
    if (e.getStateChange() == ItemEvent.SELECTED) {
      updateHistogramPlot();
    }
  }

}
