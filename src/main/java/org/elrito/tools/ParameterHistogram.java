/*
 * Shows a modal dialog with a column chart of how the values of one numeric table column spread
 * across a chosen number of bins. The constructor fills the parameter combo box, builds the
 * widgets, seeds the min and max fields from the selected column and draws the first chart. After
 * that, changes to the bin spinner, the min or max field, the 3D check box or the selected
 * parameter all end in createHistogram. createHistogram rereads the column, rebins it over the
 * range in the min and max fields and replaces the chart data. The last histogram is kept in a
 * field so that a resize can redo the axis labels without rebinning.
 */
package org.elrito.tools;

import com.infragistics.ultrachart.JFCChart;
import com.infragistics.ultrachart.resources.appearance.ColumnChartAppearance;
import com.infragistics.ultrachart.resources.appearance.TitleAppearance;
import com.infragistics.ultrachart.resources.appearance.TooltipAppearance;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

import org.elrito.ChartFiler;
import org.elrito.JMVisionWin;
import org.elrito.graphic.measure.BasicHist;

public class ParameterHistogram extends JDialog {

	/**
	 * Histogram from the last successful createHistogram. It stays null until then, and the resize
	 * listener skips relabelling while it is null.
	 */
	private BasicHist histo;
	private TableModel tableModel;
	private JPanel panel1 = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanelChangeCanal = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JButton jButtonClose = new JButton();
	private JButton jButtonSaveHisto = new JButton();
	private JFCChart jFCChart1 = new JFCChart();
	/**
	 * Rebuilds the histogram for the current combo selection each time the bin count changes.
	 */
	private ChangeListener spinnerListener = new ChangeListener() {

		public void stateChanged(ChangeEvent e) {

			createHistogram(jComboParameter.getSelectedIndex());
		}

	};
	/**
	 * One shared instance serves both the min and max fields. It is kept in a field so
	 * loadParameter can remove and re-add exactly this listener.
	 */
	PropertyChangeListener propertyListener = new PropertyChangeListener() {

		// Listen for changes in the text field
		public void propertyChange(PropertyChangeEvent e) {
			createHistogram(jComboParameter.getSelectedIndex());
		}
	};

	private JCheckBox jcheckBoxdim3d = new JCheckBox("3d Chart", false);
	private JPanel jPanelHistoOption = new JPanel();
	private JSpinner jSpinnerNbBins = new JSpinner();
	private GridBagLayout gridBagLayout4 = new GridBagLayout();
	private JComboBox<String> jComboParameter = new JComboBox<String>();

	private JLabel jLabelPara = new JLabel();
	private JLabel jLabelBin = new JLabel();
	private JLabel jLabelMinFilter = new JLabel();
	private JLabel jLabelMaxFilter = new JLabel();
	private JFormattedTextField jTextFieldMin = new JFormattedTextField(FormatFactory.setPreciseDoubleFormat());
	private JFormattedTextField jTextFieldMax = new JFormattedTextField(FormatFactory.setPreciseDoubleFormat());

	public ParameterHistogram(String title, TableModel tableModel) {
		// Modal dialog owned by the main application window.
		super(JMVisionWin.getInstance(), title, true);
		this.tableModel = tableModel;
		// The combo box must be filled before jbInit, because jbInit reads its selected index to
		// seed the min and max fields.
		InitializeCombobox.setList(this.jComboParameter, JMVUtils.getColumnNames(tableModel));
		jbInit();
		iniChart();
		// Draws the first chart only after the chart's tooltips are set. It also picks the 2D or
		// 3D type from the check box.
		updateHistogramPlot();
		pack();
	}

	private void jbInit() {
		panel1.setLayout(borderLayout1);
		// Column labels are built for the dialog's current width, so they are recomputed on every
		// resize. The guard skips this before any histogram exists or when the column was invalid.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				if (histo != null) {
					jFCChart1.getData().setColumnLabels(OneParameterHistogram.createRowLabelForHistogram(histo.getLo(),
							histo.getHi(), histo.getBins().length, ParameterHistogram.this.getSize().width));
				}
			}
		});
		JMVUtils.setPreferredWidth(jComboParameter, 175);
		jPanelChangeCanal.setLayout(gridBagLayout2);
		// Reacts only to SELECTED. Changing the selection also fires a DESELECTED event for the
		// previous item, which would otherwise rebuild the chart twice.
		jComboParameter.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				loadParameter();
			}
		});
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(e -> closeWin());
		jButtonSaveHisto.addActionListener(e -> saveHistogram());
		jButtonSaveHisto.setText("Save Histogram");

		// Bin count starts at 64 and can be set from 16 to 512 in steps of 16.
		JMVUtils.setNumberModel(jSpinnerNbBins, 64, 16, 512, 16);
		jSpinnerNbBins.addChangeListener(spinnerListener);

		jcheckBoxdim3d.addItemListener(e -> updateHistogramPlot());
		jPanelHistoOption.setLayout(gridBagLayout4);
		jFCChart1.setTitleBottom(new TitleAppearance("", "SansSerif", 26, 5, 5, 5, 5, new Color(0, 0, 0), 0x3120B));
		jLabelPara.setText("Parameter:");
		jLabelBin.setText("Bins:");
		jLabelMinFilter.setText("Min:");
		JMVUtils.setPreferredWidth(jTextFieldMin, 140);
		// The initial range is the data range of the selected column. A non-numeric, missing or
		// single-row column yields 0 and 0.
		double[] minAndMax = getMinAndMaxFromSelectedParams(getColumnValues(tableModel, jComboParameter.getSelectedIndex()));
		this.jTextFieldMin.setValue(minAndMax[0]);
		JMVUtils.addCheckAction(jTextFieldMin);
		// The listener is attached only after the initial setValue, so seeding the field does not
		// build a histogram before the chart is configured.
		jTextFieldMin.addPropertyChangeListener("value", propertyListener);
		
		jLabelMaxFilter.setText("Max:");
		JMVUtils.setPreferredWidth(jTextFieldMax, 140);
		this.jTextFieldMax.setValue(minAndMax[1]);
		JMVUtils.addCheckAction(jTextFieldMax);
		jTextFieldMax.addPropertyChangeListener("value", propertyListener);
		getContentPane().add(panel1);
		panel1.add(jPanelChangeCanal, BorderLayout.SOUTH);
		jPanelChangeCanal.add(jButtonClose, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 25), 0, 0));
		jPanelChangeCanal.add(jButtonSaveHisto, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(10, 5, 10, 0), 0, 0));
		jPanelHistoOption.add(jcheckBoxdim3d, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 7, 0, 0), 0, 0));
		jPanelHistoOption.add(jSpinnerNbBins, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
		jPanelHistoOption.add(jLabelBin, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 25, 0, 0), 0, 0));
		jPanelHistoOption.add(jLabelMinFilter, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(7, 15, 0, 0), 0, 0));
		jPanelHistoOption.add(jLabelMaxFilter, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 15, 0, 0), 0, 0));
		jPanelHistoOption.add(jTextFieldMin, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 2, 0, 5), 0, 0));
		panel1.add(jFCChart1, BorderLayout.CENTER);
		panel1.add(jPanelHistoOption, BorderLayout.NORTH);
		jPanelHistoOption.add(jTextFieldMax, new GridBagConstraints(5, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 2, 5, 5), 0, 0));
		jPanelHistoOption.add(jLabelPara, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 7, 5, 0), 0, 0));
		jPanelHistoOption.add(jComboParameter, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 2, 5, 0), 0, 0));
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Disposes the dialog on the close button, then lets the superclass do its normal
		// handling.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			closeWin();
		}
		super.processWindowEvent(e);
	}

	private void closeWin() {
		dispose();
	}

	public void iniChart() {
		String customTooltip = "bin: <DATA_COLUMN>\n" + "occurrence: <DATA_VALUE:0>";
		jFCChart1.setTooltips(new TooltipAppearance(null, null, null, null, null, null, customTooltip, 0x14BCD911));
	}

	public void updateChartTitle(String s) {
		this.jFCChart1.setTitleTop(new TitleAppearance("Histogram of " + s, "SansSerif", 25, 5, 5, 5, 5, new Color(0, 0, 0), 0x2A4C));
	}

	public void updateHistogramPlot() {
		loadColumnChart(jcheckBoxdim3d.isSelected());
	}

	/**
	 * Returns {min, max} of the values, or {0, 0} when the array is null, empty or starts with a
	 * non-Number. For example, {3, -1, 7} gives {-1, 7}.
	 */
	public static double[] getMinAndMaxFromSelectedParams(Object[] obj) {
		double minAndMax[] = new double[2];
		if (obj == null || obj.length < 1) {
			return minAndMax;
		}
		// Only the first element's type is checked. Each later element is cast to Number, so a
		// non-numeric value further down throws ClassCastException.
		if (obj[0] instanceof Number) {
			minAndMax[0] = ((Number) obj[0]).doubleValue();
			minAndMax[1] = minAndMax[0];
			for (int k = 1; k < obj.length; k++) {
				double val = ((Number) obj[k]).doubleValue();
				if (val < minAndMax[0]) {
					minAndMax[0] = val;
				}
				if (val > minAndMax[1]) {
					minAndMax[1] = val;
				}
			}
		}
		return minAndMax;
	}

	/**
	 * Copies one column of the model into an array. It returns null when there is no model, fewer
	 * than two rows, a column index past the end, or a non-Number in the first row.
	 */
	public static Object[] getColumnValues(TableModel tableModel, int selectedCol) {
		if (tableModel == null) {
			return null;
		}
		Object[] obj = null;
		int rows = tableModel.getRowCount();
		// Whether the column is numeric is judged from row 0 alone. A single-row table is rejected
		// even if its value is numeric.
		if (rows > 1 && tableModel.getColumnCount() > selectedCol && tableModel.getValueAt(0, selectedCol) instanceof Number) {
			obj = new Object[rows];
			for (int i = 0; i < obj.length; i++) {
				obj[i] = tableModel.getValueAt(i, selectedCol);
			}
		}
		return obj;
	}

	public void createHistogram(int selectedCol) {
		Object[] obj = getColumnValues(tableModel, selectedCol);
		// For an invalid column, the chart shows a one-cell empty placeholder instead of the
		// previous histogram.
		if (obj == null) {
			jFCChart1.getData().setDataSource(new Object[][] { { "" } });
			jFCChart1.getData().setColumnLabels(new String[] { "" });
			updateChartTitle("invalid parameter");
			return;
		}
		// The cast relies on the spinner's number model holding Integer values.
		int bin = (Integer) jSpinnerNbBins.getValue();
		double minAndMax[] = new double[2];
		minAndMax[0] = JMVUtils.getFormattedValue(jTextFieldMin).doubleValue();
		minAndMax[1] = JMVUtils.getFormattedValue(jTextFieldMax).doubleValue();
		// Binning uses the range typed in the min and max fields, not the data's own extremes.
		// Editing those fields therefore rebins the same values over a new interval.
		histo = new BasicHist(bin, minAndMax[0], minAndMax[1]);
		histo.add(obj);
		Integer[] bins = histo.getIntegerBins();
		String labelAxis[] = new String[bin];
		labelAxis[0] = DecFormater.twoDecimal(minAndMax[0]);
		Arrays.fill(labelAxis, 1, bins.length - 1, "");
		labelAxis[bin - 1] = DecFormater.twoDecimal(minAndMax[1]);
		// The chart gets a single data row with one column per bin count. Its single row label is
		// blank.
		jFCChart1.getData().setDataSource(new Object[][] { bins });
		// Labels come from the same range, bin count and dialog width the resize listener uses, so
		// both produce matching labels.
		jFCChart1.getData().setColumnLabels(OneParameterHistogram.createRowLabelForHistogram(minAndMax[0], minAndMax[1], bins.length, getSize().width));
		String rowLabel[] = { "" };
		jFCChart1.getData().setRowLabels(rowLabel);
		jFCChart1.setColumnChart(new ColumnChartAppearance(0, 10, -1));
		// An empty combo box reports index -1, which gets a placeholder title instead.
		if (jComboParameter.getSelectedIndex() >= 0) {
			updateChartTitle(jComboParameter.getSelectedItem().toString());
		} else {
			updateChartTitle("No parameter available");
		}

	}

	void saveHistogram() {
		ChartFiler manage = new ChartFiler(this);
		// Passes the current top title, such as "Histogram of " plus the parameter name, as the
		// name for the saved chart.
		manage.saveChart(jFCChart1, jFCChart1.getTitleTop().getText());
	}

	private void loadColumnChart(boolean dim3) {
		// chart type 9: 3D column chart, 0: column chart
		if (dim3) {
			jFCChart1.setChartType(9);
		} else {
			jFCChart1.setChartType(0);
		}
		// Rebuilds the data so the new chart type is shown with the current settings.
		createHistogram(jComboParameter.getSelectedIndex());
	}

	private void loadParameter() {
		// Detaching first stops each of the two setValue calls from building a histogram on its
		// own. Otherwise the first call would bin with the new min and the old column's max. A
		// single rebuild follows once both fields hold the new range.
		this.jTextFieldMin.removePropertyChangeListener("value", propertyListener);
		this.jTextFieldMax.removePropertyChangeListener("value", propertyListener);
		int index = jComboParameter.getSelectedIndex();
		double[] minAndMax = getMinAndMaxFromSelectedParams(getColumnValues(tableModel, index));
		this.jTextFieldMin.setValue(minAndMax[0]);
		this.jTextFieldMax.setValue(minAndMax[1]);
		this.jTextFieldMin.addPropertyChangeListener("value", propertyListener);
		this.jTextFieldMax.addPropertyChangeListener("value", propertyListener);
		createHistogram(index);
	}
}
