/*
 * Shows one table column plotted against another in a chart, with combo boxes for the X column, Y
 * column, marker shape and marker size. The constructor fills every combo and sets its first
 * selections before jbInit attaches the shared listener, so filling the lists draws nothing. It
 * then gives the chart the table as data source and draws once itself. From then on, any new
 * selection in a combo calls updateScatterPlot, which rebuilds the scatter look and the title.
 * Saving reuses the title text as the proposed file name.
 */
package org.elrito.tools;

import com.infragistics.ultrachart.JFCChart;
import com.infragistics.ultrachart.resources.appearance.ScatterChartAppearance;
import com.infragistics.ultrachart.resources.appearance.TitleAppearance;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

import org.elrito.ChartFiler;
import org.elrito.JMVisionWin;

/**
 * Non-modal dialog plotting one numeric column of a table against another, one point per row
 * (rows whose two cells are not both numbers are left out).
 */
public class ScatterPlot extends JDialog {

	/**
	 * Names of the point markers, in the order of the chart's marker types, which start at 2: the
	 * type of index i is i + 2.
	 */
	public static final String[] icon = { "Square", "Circle", "Triangle", "Diamond", "Plus", "Cross",
			"Triangle down" };

	private JPanel panel1 = new JPanel();
	private JPanel jPanelOption = new JPanel();
	private JPanel jPanelButton = new JPanel();
	private JFCChart jFCChart1 = new JFCChart();
	private JComboBox<String> jComboX = new JComboBox<>();
	private JComboBox<String> jComboY = new JComboBox<>();
	private JComboBox<Object> jComboIconType = new JComboBox<>();
	private JComboBox<Object> jComboIconSize = new JComboBox<>();
	private JLabel jLabelX = new JLabel("X :");
	private JLabel jLabelY = new JLabel("Y :");
	private JLabel jLabelIconType = new JLabel("Icon :");
	private JLabel jLabelIconSize = new JLabel("Size :");
	private JButton jButtonSave = new JButton("Save Scatter Plot");
	private JButton jButtonClose = new JButton("Close");

	/**
	 * A combo fires DESELECTED for the old item and SELECTED for the new one; reacting only to
	 * SELECTED draws once per change instead of twice.
	 */
	private ItemListener updateListener = e -> {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			updateScatterPlot();
		}
	};

	/**
	 * @param title title of the dialog
	 * @param tableModel the table; its column names fill the X and Y choices
	 */
	public ScatterPlot(String title, TableModel tableModel) {
		super(JMVisionWin.getInstance(), title, false);
		String[] names = JMVUtils.getColumnNames(tableModel);
		InitializeCombobox.setList(jComboX, names);
		InitializeCombobox.setList(jComboY, names);
		// By default the second column is plotted against the first.
		if (names.length > 1) {
			jComboY.setSelectedIndex(1);
		}
		// Marker sizes 1 to 20; index i holds size i + 1.
		Integer[] sizes = new Integer[20];
		for (int i = 0; i < sizes.length; i++) {
			sizes[i] = i + 1;
		}
		InitializeCombobox.setList(jComboIconSize, sizes);
		// Index 2 selects size 3.
		jComboIconSize.setSelectedIndex(2);
		InitializeCombobox.setList(jComboIconType, icon);
		// Index 3 is "Diamond", which updateScatterPlot maps to marker type 5.
		jComboIconType.setSelectedIndex(3);
		// Runs after the selections above, so those setSelectedIndex calls reach no listener,
		// since the chart has no data source yet.
		jbInit();
		jFCChart1.setChartType(6);
		// The data source must be in place before the first updateScatterPlot below, which only
		// refers to columns by index.
		jFCChart1.getData().setDataSource(tableModel);
		updateScatterPlot();
		pack();
	}

	private void jbInit() {
		panel1.setLayout(new BorderLayout());
		jPanelOption.setLayout(new GridBagLayout());
		jPanelButton.setLayout(new GridBagLayout());
		jComboX.addItemListener(updateListener);
		jComboY.addItemListener(updateListener);
		jComboIconType.addItemListener(updateListener);
		jComboIconSize.addItemListener(updateListener);
		jButtonSave.addActionListener(e -> saveScatterPlot());
		jButtonClose.addActionListener(e -> dispose());
		jPanelOption.add(jLabelX, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 7, 0, 0), 0, 0));
		jPanelOption.add(jComboX, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
		jPanelOption.add(jLabelIconType, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 25, 0, 0), 0, 0));
		jPanelOption.add(jComboIconType, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 2, 0, 7), 0, 0));
		jPanelOption.add(jLabelY, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 7, 7, 0), 0, 0));
		jPanelOption.add(jComboY, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 2, 7, 0), 0, 0));
		jPanelOption.add(jLabelIconSize, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 25, 7, 0), 0, 0));
		jPanelOption.add(jComboIconSize, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 2, 7, 7), 0, 0));
		jPanelButton.add(jButtonSave, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(10, 25, 10, 0), 0, 0));
		jPanelButton.add(jButtonClose, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 25), 0, 0));
		panel1.add(jPanelOption, BorderLayout.NORTH);
		panel1.add(jFCChart1, BorderLayout.CENTER);
		panel1.add(jPanelButton, BorderLayout.SOUTH);
		getContentPane().add(panel1);
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			// Disposing on close frees the dialog and its chart rather than leaving it hidden.
			dispose();
		}
		super.processWindowEvent(e);
	}

	/**
	 * Draws the chosen columns with the chosen marker.
	 */
	private void updateScatterPlot() {
		int xCol = jComboX.getSelectedIndex();
		int yCol = jComboY.getSelectedIndex();
		// With an empty table the combos have no items and return -1, so nothing is drawn.
		if (xCol < 0 || yCol < 0) {
			return;
		}
		// The size combo holds only the Integers 1 to 20 filled in the constructor.
		int size = (Integer) jComboIconSize.getSelectedItem();
		// Combo index to marker type, following the order of icon: "Square" at index 0 gives 2 and
		// "Diamond" at index 3 gives 5.
		int type = jComboIconType.getSelectedIndex() + 2;
		int flag = ScatterChartAppearance.toFlag(type, size, false, false, 0, 0, false, false);
		// The combos list the column names in model order, so their indexes are the table model's
		// column indexes.
		jFCChart1.setScatterChart(new ScatterChartAppearance(xCol, yCol, 1, flag, null));
		// The title also names the file proposed when the plot is saved.
		jFCChart1.setTitleTop(new TitleAppearance(jComboY.getSelectedItem() + " vs " + jComboX.getSelectedItem(),
				"SansSerif", 25, 5, 5, 5, 5, new Color(0, 0, 0), 0x2A4C));
	}

	private void saveScatterPlot() {
		ChartFiler manage = new ChartFiler(this);
		// The title, such as "Area vs Perimeter" for Y = Area and X = Perimeter, is offered as the
		// file name.
		manage.saveChart(jFCChart1, jFCChart1.getTitleTop().getText());
	}
}
