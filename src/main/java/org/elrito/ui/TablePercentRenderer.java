/*
 * Percentages use the default locale's percent format with at most two decimals; setValue sets the
 * alignment on every call because one label draws every cell.
 */
package org.elrito.ui;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Right-aligns fractions as percentages (0.375 renders as "37.5%"); other values are left-aligned
 * as text.
 */
public class TablePercentRenderer extends DefaultTableCellRenderer {

	private NumberFormat formatter = NumberFormat.getPercentInstance();

	public TablePercentRenderer() {
		// 0.1234 then shows as 12.34% in an English locale.
		formatter.setMaximumFractionDigits(2);
	}

	public void setValue(Object value) {
		if (value instanceof Number) {
			setHorizontalAlignment(SwingConstants.RIGHT);
			setText(formatter.format(value));
		} else {
			setHorizontalAlignment(SwingConstants.LEFT);
			setText((value == null) ? "" : value.toString());
		}
	}

}
