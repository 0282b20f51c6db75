/*
 * Table cell renderer that shows Number values right-aligned through a default-locale
 * NumberFormat, and everything else left-aligned as plain text.
 */
package org.elrito.ui;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class TableNumberRenderer extends DefaultTableCellRenderer {
    
	private NumberFormat formatter=NumberFormat.getNumberInstance();
    
    public TableNumberRenderer(){}

    /**
     * maxDecimal caps the fraction digits, so with 2, 3.14159 renders as 3.14.
     */
    public TableNumberRenderer(int maxDecimal) {
    	formatter.setMaximumFractionDigits(maxDecimal);
	}
    
    public void setValue(Object value) {
        if (value instanceof Number) {
            setHorizontalAlignment(SwingConstants.RIGHT);
            setText((formatter.format(value)));
        } else {
            setHorizontalAlignment(SwingConstants.LEFT);
            // A null value renders as an empty cell, not as "null".
            setText( (value ==null) ? "" : value.toString() );
        }
    }
  	
}
