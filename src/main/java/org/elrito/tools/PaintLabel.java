package org.elrito.tools;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

import org.elrito.ImageFrame;
import org.elrito.JMVisionWin;
import org.elrito.Tools;
import org.elrito.graphic.data.Graphic;

/**
 * Non-modal dialog that writes the values of one column of a data table as labels on the drawings
 * of the rows. Each row of the table holds its drawing one cell past the last column.
 */
public class PaintLabel extends JDialog {

	private ImageFrame imageFrame;
	private TableModel tableModel;

	private JPanel panel1 = new JPanel();
	private JPanel jPanelButton = new JPanel();
	private JComboBox<String> jComboParameter = new JComboBox<>();
	private JLabel jLabelPara = new JLabel("Label :");
	private JButton jButtonClear = new JButton("Remove Labels");
	private JButton jButtonClose = new JButton("Close");

	/**
	 * @param imageFrame the project whose drawings are labelled
	 * @param tableModel the rows of the drawings
	 * @param dataType index of the tool the rows come from (Tools)
	 */
	public PaintLabel(ImageFrame imageFrame, TableModel tableModel, int dataType) {
		// dataType indexes the tool names, so it must be a valid index into that array.
		super(JMVisionWin.getInstance(), "Labeling : " + Tools.getToolsName()[dataType], false);
		this.imageFrame = imageFrame;
		this.tableModel = tableModel;
		InitializeCombobox.setList(jComboParameter, JMVUtils.getColumnNames(tableModel));
		// No column is chosen at first, so no label is painted until the user picks one.
		jComboParameter.setSelectedIndex(-1);
		jbInit();
		pack();
	}

	private void jbInit() {
		panel1.setLayout(new GridBagLayout());
		jPanelButton.setLayout(new GridBagLayout());
		JMVUtils.setPreferredWidth(jComboParameter, 175);
		jComboParameter.addItemListener(e -> {
			// Only SELECTED: a change of choice also sends DESELECTED for the old item, which
			// would paint the labels twice.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				paintLabels(jComboParameter.getSelectedIndex());
			}
		});
		jButtonClear.addActionListener(e -> {
			// Setting -1 sends only DESELECTED, which the listener ignores, so the labels are
			// removed by the explicit call below.
			jComboParameter.setSelectedIndex(-1);
			paintLabels(-1);
		});
		jButtonClose.addActionListener(e -> dispose());
		panel1.add(jLabelPara, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(15, 15, 5, 0), 0, 0));
		panel1.add(jComboParameter, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(15, 5, 5, 15), 0, 0));
		jPanelButton.add(jButtonClear, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 15, 10, 0), 0, 0));
		jPanelButton.add(jButtonClose, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 15), 0, 0));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel1, BorderLayout.CENTER);
		getContentPane().add(jPanelButton, BorderLayout.SOUTH);
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			// The dialog's default close operation only hides it; dispose frees it.
			dispose();
		}
		super.processWindowEvent(e);
	}

	/**
	 * Gives each drawing of the table the text of its cell in the column as label; a column of -1
	 * removes the labels. Decimal numbers are written with two decimals.
	 */
	private void paintLabels(int column) {
		// The drawing sits at index getColumnCount(), one past the last column, so the model must
		// answer getValueAt for that index.
		int graphicColumn = tableModel.getColumnCount();
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			Object graphic = tableModel.getValueAt(row, graphicColumn);
			// Rows with no Graphic there are skipped.
			if (graphic instanceof Graphic) {
				// The label stays null for column -1 and for a null cell.
				String label = null;
				if (column >= 0) {
					Object value = tableModel.getValueAt(row, column);
					// Only Double and Float get two decimals, e.g. 3.14159 gives 3.14; integers
					// and other types use toString.
					if (value instanceof Double || value instanceof Float) {
						label = DecFormater.twoDecimal(((Number) value).doubleValue());
					} else if (value != null) {
						label = value.toString();
					}
				}
				((Graphic) graphic).setLabel(label);
			}
		}
		// One repaint, after all the labels are set.
		imageFrame.getDrawObject().getCanvas().repaint();
	}
}
