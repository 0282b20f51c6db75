/*
 * Double-valued number editor on FormatFactory's precise double format, optionally bounded by a
 * minimum and maximum.
 */
package org.elrito.ui;

import org.elrito.tools.FormatFactory;

public class DoubleEditor extends AbstractNumberEditor {

	public DoubleEditor() {
		super(FormatFactory.setPreciseDoubleFormat());
	}
	
	public DoubleEditor(double min, double max) {
		super(FormatFactory.setPreciseDoubleFormat(min, max));
	}
	
	/**
	 * Widens any Number to Double, so Integer 3 becomes 3.0; a non-number gives null.
	 */
	public Object formatValue(Object number) {
		if (number instanceof Double) {
			return number;
		}
		if (number instanceof Number) {
			return Double.valueOf(((Number)number).doubleValue());
		}
		return null;
	}

}
