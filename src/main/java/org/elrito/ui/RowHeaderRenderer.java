/*
 * One label serves every row: the table header's colours, font and border are copied once here,
 * and each call only replaces the text.
 */
package org.elrito.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

/**
 * Draws the row numbers of a table's row header list in the style of the table's column header.
 */
public class RowHeaderRenderer extends JLabel implements ListCellRenderer<Object> {

	public RowHeaderRenderer(JTable table) {
		JTableHeader header = table.getTableHeader();
		// Opaque, so the header background is painted instead of the list's.
		setOpaque(true);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setHorizontalAlignment(SwingConstants.CENTER);
		setForeground(header.getForeground());
		setBackground(header.getBackground());
		setFont(header.getFont());
	}

	public Component getListCellRendererComponent(JList<?> list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		// A null entry shows as an empty cell.
		setText((value == null) ? "" : value.toString());
		return this;
	}

}
