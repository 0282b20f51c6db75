/*
 * Builds one user kernel from a grid the user edits, as ticked cells for a structuring element or
 * numeric weights for a convolution filter, the kind being fixed at construction by whether the
 * owner is a MorphologyOp. Each change of the width or height spinner runs resizeTable, which
 * replaces the table model, carries over the values that still fit and resets the origin spinners
 * to the centre. ok() then commits any pending edit, checks the name, flattens the grid row by row
 * into a KernelData, appends it to the saved list, writes the list and adds the kernel to the
 * operator's combo box.
 */
package org.elrito.img.op.factory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.elrito.JMVisionWin;
import org.elrito.config.IniProps;
import org.elrito.img.data.KernelData;
import org.elrito.tools.JMVUtils;
import org.elrito.ui.RowHeaderRenderer;

/**
 * Makes a user's own kernel: a structuring element for the morphology operator (its cells are
 * ticked) or a convolution filter (its cells hold weights, divided by the factor). The new kernel
 * is added to the combo box of the operator and saved with the settings (filters.xml.gz).
 */
public class CustomFilterDialog extends JDialog {

	private static final long serialVersionUID = 2876617300428731640L;

	/** Largest width and height of a kernel. */
	private static final int MAX_SIZE = 15;

	/**
	 * The operator's combo box: ok() checks new names only against its items and adds the new
	 * kernel to it.
	 */
	private final JComboBox<KernelData> combo;
	/** true for a structuring element (MorphologyOp), false for a convolution filter. */
	private final boolean morphological;

	private JPanel jPanelParam = new JPanel();
	private JTextField jTextFieldName = new JTextField();
	private JSpinner jSpinnerWidth = new JSpinner();
	private JSpinner jSpinnerHeight = new JSpinner();
	private JSpinner jSpinnerXOrigin = new JSpinner();
	private JSpinner jSpinnerYOrigin = new JSpinner();
	private JSpinner jSpinnerFactor = new JSpinner();
	private JLabel jLabelFactor = new JLabel("Divided by :");
	/**
	 * Replaced by resizeTable on each size change; ok() reads the cells from whichever model is
	 * current.
	 */
	private DefaultTableModel tableModel;
	private JTable jtable;
	private JList<String> rowHeader;
	private JScrollPane jScrollPane = new JScrollPane();
	private JButton jButtonOk = new JButton("OK");
	private JButton jButtonCancel = new JButton("Cancel");

	/**
	 * @param owner the operator whose combo box gets the kernel
	 * @param combo the combo box of the operator's kernels
	 */
	public CustomFilterDialog(ImageFactoryOp owner, JComboBox<KernelData> combo) {
		// The dialog is modal, so the setVisible(true) call that shows it returns only after
		// dispose().
		super(JMVisionWin.getInstance(), true);
		this.combo = combo;
		this.morphological = owner instanceof MorphologyOp;
		setTitle(morphological ? "New Structuring Element" : "New Filter");
		jbInit();
		// jbInit leaves jtable null; resizeTable must run before pack so that the scroll pane has
		// a grid to size and the origin spinners get their ranges.
		resizeTable();
		pack();
	}

	private void jbInit() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		jPanelParam.setLayout(new GridBagLayout());
		jPanelParam.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		JMVUtils.setPreferredWidth(jTextFieldName, 150);
		JMVUtils.setNumberModel(jSpinnerWidth, 3, 1, MAX_SIZE, 1);
		JMVUtils.setNumberModel(jSpinnerHeight, 3, 1, MAX_SIZE, 1);
		JMVUtils.setNumberModel(jSpinnerFactor, 1, 1, 10000, 1);
		// A new size rebuilds the grid, keeping the values that still fit, and centres the origin.
		jSpinnerWidth.addChangeListener(e -> resizeTable());
		jSpinnerHeight.addChangeListener(e -> resizeTable());
		// With the factor hidden, ok() uses a factor of 1 for a structuring element.
		jLabelFactor.setVisible(!morphological);
		jSpinnerFactor.setVisible(!morphological);

		addRow(0, "Name :", jTextFieldName);
		addRow(1, "Width :", jSpinnerWidth);
		addRow(2, "Height :", jSpinnerHeight);
		addRow(3, "Origin x (column) :", jSpinnerXOrigin);
		addRow(4, "Origin y (row) :", jSpinnerYOrigin);
		jPanelParam.add(jLabelFactor, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		jPanelParam.add(jSpinnerFactor, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		jPanelParam.add(new JLabel(morphological ? "Member cells :" : "Weights :"), new GridBagConstraints(0, 6,
				2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 5, 0), 0, 0));

		jScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		jScrollPane.setPreferredSize(new Dimension(320, 200));

		jButtonOk.addActionListener(e -> ok());
		jButtonCancel.addActionListener(e -> dispose());
		JPanel jPanelFoot = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		jPanelFoot.add(jButtonOk);
		jPanelFoot.add(jButtonCancel);
		getRootPane().setDefaultButton(jButtonOk);

		getContentPane().add(jPanelParam, BorderLayout.NORTH);
		getContentPane().add(jScrollPane, BorderLayout.CENTER);
		getContentPane().add(jPanelFoot, BorderLayout.SOUTH);
	}

	private void addRow(int row, String label, Component comp) {
		jPanelParam.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		jPanelParam.add(comp, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
	}

	/**
	 * Rebuilds the grid at the spinners' size. A structuring element starts with every cell
	 * ticked, a filter with a single weight of 1 at the origin (it leaves the image unchanged).
	 */
	private void resizeTable() {
		int w = (Integer) jSpinnerWidth.getValue();
		int h = (Integer) jSpinnerHeight.getValue();
		// Stopping the edit commits the typed value into the old model, so the copy below keeps it
		// rather than losing it.
		if (jtable != null && jtable.isEditing()) {
			jtable.getCellEditor().stopCellEditing();
		}
		DefaultTableModel old = tableModel;
		String[] columns = ConvolveOp.createHeaderNumbers(w);
		tableModel = new DefaultTableModel(columns, h) {
			@Override
			public Class<?> getColumnClass(int columnIndex) {
				// Boolean columns get check boxes and Float columns a numeric editor, so
				// morphological cells hold Booleans and filter cells hold numbers.
				return morphological ? Boolean.class : Float.class;
			}
		};
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				Object v;
				// Cells are kept by position from the top-left corner: shrinking a 5x5 grid to 3x3
				// keeps rows and columns 0 to 2, so the old centre (2,2) becomes the bottom-right
				// corner. Only cells outside the old grid get a default.
				if (old != null && j < old.getRowCount() && i < old.getColumnCount()) {
					v = old.getValueAt(j, i);
				} else if (morphological) {
					v = Boolean.TRUE;
				} else {
					// For an even size the centre falls left of or above the middle: a width of 4
					// gives (4-1)/2 = 1.
					v = Float.valueOf(i == (w - 1) / 2 && j == (h - 1) / 2 ? 1F : 0F);
				}
				tableModel.setValueAt(v, j, i);
			}
		}
		jtable = new JTable(tableModel);
		jtable.getTableHeader().setReorderingAllowed(false);
		jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		for (int i = 0; i < w; i++) {
			jtable.getColumnModel().getColumn(i).setPreferredWidth(morphological ? 25 : 45);
		}
		rowHeader = new JList<>(ConvolveOp.createHeaderNumbers(h));
		rowHeader.setFixedCellWidth(30);
		// A fixed height equal to the table's row height keeps the numbered header lines level
		// with the grid rows.
		rowHeader.setFixedCellHeight(jtable.getRowHeight());
		rowHeader.setCellRenderer(new RowHeaderRenderer(jtable));
		jScrollPane.setViewportView(jtable);
		jScrollPane.setRowHeaderView(rowHeader);

		// The ranges keep the origin inside the kernel, and any origin chosen before a resize is
		// replaced by the centre.
		JMVUtils.setNumberModel(jSpinnerXOrigin, (w - 1) / 2, 0, w - 1, 1);
		JMVUtils.setNumberModel(jSpinnerYOrigin, (h - 1) / 2, 0, h - 1, 1);
	}

	/**
	 * Adds the kernel to the combo box (which selects it when it is the first) and saves it with
	 * the user's kernels.
	 */
	private void ok() {
		// Commits a value still being typed, so it is included in the kernel.
		if (jtable.isEditing()) {
			jtable.getCellEditor().stopCellEditing();
		}
		String name = jTextFieldName.getText().trim();
		if (name.length() == 0) {
			JOptionPane.showMessageDialog(this, "Give a name to the kernel.", getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Only names in this combo box are checked, so two kernels in it never share a name.
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (name.equals(combo.getItemAt(i).getName())) {
				JOptionPane.showMessageDialog(this, "The name " + name + " is already used.", getTitle(),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		int w = (Integer) jSpinnerWidth.getValue();
		int h = (Integer) jSpinnerHeight.getValue();
		int xOrigin = (Integer) jSpinnerXOrigin.getValue();
		int yOrigin = (Integer) jSpinnerYOrigin.getValue();
		// Row-major layout: the cell in row j and column i goes to index i + j * w, so with w = 3
		// row 1, column 2 lands at 5.
		float[] data = new float[w * h];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				Object v = tableModel.getValueAt(j, i);
				if (morphological) {
					data[i + j * w] = Boolean.TRUE.equals(v) ? 1F : 0F;
				} else {
					// A cell left empty gives null, which is read as a weight of 0.
					data[i + j * w] = v == null ? 0F : ((Number) v).floatValue();
				}
			}
		}
		// The values are stored as typed and the factor apart; ConvolveFilters describes the
		// weights as the values divided by the factor.
		int factor = morphological ? 1 : (Integer) jSpinnerFactor.getValue();
		KernelData kernel = new KernelData(name, morphological, w, h, xOrigin, yOrigin, data, factor);

		// The whole saved list is taken, the kernel appended and the list written back before the
		// combo box is updated.
		List<KernelData> list = IniProps.getCustomFiltersList();
		list.add(kernel);
		IniProps.saveCustomFiltersList(list);
		combo.addItem(kernel);
		// Selecting the kernel fires the combo box's item listeners, so an operator that listens
		// to it recomputes with the new kernel.
		combo.setSelectedItem(kernel);
		dispose();
	}
}
