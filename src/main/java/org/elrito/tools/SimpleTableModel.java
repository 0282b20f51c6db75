package org.elrito.tools;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table over an array of rows. A row may hold more cells than there are column names:
 * the loaders put the drawing the row describes one cell past the last column, where the table
 * does not show it but getValueAt(row, getColumnCount()) reaches it.
 */
public class SimpleTableModel extends AbstractTableModel {

	private final String[] columnNames;
	private final Object[][] rows;

	/**
	 * @param columnNames the column headers, may be null (no column)
	 * @param rows the rows, may be null (no row)
	 */
	public SimpleTableModel(String[] columnNames, Object[][] rows) {
		this.columnNames = columnNames;
		this.rows = rows;
	}

	@Override
	public int getColumnCount() {
		return columnNames == null ? 0 : columnNames.length;
	}

	@Override
	public int getRowCount() {
		return rows == null ? 0 : rows.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		// column may equal getColumnCount() to reach the drawing stored past the last column; an
		// index past the row's own length throws.
		return rows[row][column];
	}
}
