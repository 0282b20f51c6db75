/*
 * Integer-valued number editor on FormatFactory's int format, optionally bounded by a minimum and
 * maximum.
 */
package org.elrito.ui;

import org.elrito.tools.FormatFactory;

public class IntegerEditor extends AbstractNumberEditor {

	public IntegerEditor() {
		super(FormatFactory.setIntFormat());
	}

	public IntegerEditor(int min, int max) {
		super(FormatFactory.setIntFormat(min,max));
	}

	/**
	 * Narrows any Number through intValue, so 3.7 becomes 3; a non-number gives null.
	 */
	public Object formatValue(Object number) {
		if (number instanceof Integer) {
			return number;
		}
		if (number instanceof Number) {
			return Integer.valueOf(((Number)number).intValue());
		}
		return null;
	}

}
