package org.elrito.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Sorted view of a table model. A click on a column header sorts the rows by that column, a second
 * click on the same column reverses the order. The wrapped model is left as it is: view rows are
 * mapped to model rows, and column indices pass through unchanged (getValueAt also reaches the
 * hidden cell one past the last column).
 */
public class TableSorter extends AbstractTableModel {

	private final TableModel tableModel;
	private JTableHeader tableHeader;
	/** Model column sorted on, -1 when the rows keep the model order. */
	private int sortColumn = -1;
	private boolean ascending = true;
	/** Model row of each view row; null when it has to be computed again. */
	private Integer[] viewToModel;

	private final MouseAdapter headerListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			// columnAtPoint gives a view index, -1 outside any column; the sort needs the model
			// index, so moved columns still sort by the right data.
			int viewColumn = tableHeader.columnAtPoint(e.getPoint());
			if (viewColumn < 0) {
				return;
			}
			int column = tableHeader.getColumnModel().getColumn(viewColumn).getModelIndex();
			if (column == sortColumn) {
				ascending = !ascending;
			} else {
				sortColumn = column;
				ascending = true;
			}
			// Dropping the order makes the next getValueAt sort again with the new column or
			// direction.
			viewToModel = null;
			fireTableDataChanged();
		}
	};

	/**
	 * @param tableModel the model to sort; null gives an empty table
	 */
	public TableSorter(TableModel tableModel) {
		this.tableModel = tableModel;
		if (tableModel != null) {
			// Any change of the model drops the row order; a new structure also drops the sort column.
			tableModel.addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent e) {
					viewToModel = null;
					// A HEADER_ROW event means the columns may have changed, so the old sort
					// column index may no longer exist.
					if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
						sortColumn = -1;
						fireTableStructureChanged();
					} else {
						fireTableDataChanged();
					}
				}
			});
		}
	}

	public TableModel getTableModel() {
		return tableModel;
	}

	/**
	 * Clicks on this header sort the table.
	 */
	public void setTableHeader(JTableHeader tableHeader) {
		// The listener moves to the new header; null only stops header clicks from sorting.
		if (this.tableHeader != null) {
			this.tableHeader.removeMouseListener(headerListener);
		}
		this.tableHeader = tableHeader;
		if (tableHeader != null) {
			tableHeader.addMouseListener(headerListener);
		}
	}

	private int modelIndex(int viewRow) {
		// Without a sort column, view rows are model rows and no array is built.
		if (sortColumn < 0) {
			return viewRow;
		}
		if (viewToModel == null) {
			// Sorted lazily on the first lookup after a change, then reused until viewToModel is
			// dropped again.
			Integer[] rows = new Integer[tableModel.getRowCount()];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = i;
			}
			Comparator<Integer> byColumn = (r1, r2) -> compare(tableModel.getValueAt(r1, sortColumn),
					tableModel.getValueAt(r2, sortColumn));
			// Arrays.sort on objects is stable, so rows with equal values keep model order in both
			// directions.
			Arrays.sort(rows, ascending ? byColumn : byColumn.reversed());
			viewToModel = rows;
		}
		return viewToModel[viewRow];
	}

	/**
	 * Empty cells first, numbers by value, other comparable values of one class by their order, the
	 * rest by their text.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			// Nulls come first in ascending order, e.g. null, 2, 10.
			return (o1 == null) ? ((o2 == null) ? 0 : -1) : 1;
		}
		if (o1 instanceof Number && o2 instanceof Number) {
			// Mixed number types compare by value, so Integer 10 and Double 9.5 sort as 9.5, 10.
			return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
		}
		if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
			return ((Comparable) o1).compareTo(o2);
		}
		// Values of different classes compare as text, so "10" sorts before "9".
		return o1.toString().compareTo(o2.toString());
	}

	public int getRowCount() {
		return (tableModel == null) ? 0 : tableModel.getRowCount();
	}

	public int getColumnCount() {
		return (tableModel == null) ? 0 : tableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	public Class<?> getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelIndex(row), column);
	}

}
