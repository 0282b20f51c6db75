package org.elrito.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Column header renderer with the look of the table header; the text is centred unless another
 * alignment is set.
 */
public class TableHaederRenderer extends DefaultTableCellRenderer {

	public TableHaederRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Colours and font are read from the header on each call; without a table or header, the
		// last ones set stay.
		if (table != null) {
			JTableHeader header = table.getTableHeader();
			if (header != null) {
				setForeground(header.getForeground());
				setBackground(header.getBackground());
				setFont(header.getFont());
			}
		}
		setText((value == null) ? "" : value.toString());
		// The border is set on every call, so each header cell is drawn with it.
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return this;
	}

}
