package org.elrito.tools;

import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Formatter factories for the number fields (JFormattedTextField): the field's value is a Double
 * or an Integer, optionally bounded.
 */
public final class FormatFactory {

	/** Decimals kept by the precise double format. */
	private static final int PRECISE_DECIMALS = 10;

	private FormatFactory() {
	}

	private static NumberFormatter createDoubleFormatter() {
		NumberFormat nf = NumberFormat.getNumberInstance();
		// No grouping separator, so the field shows 1234.5 and not 1,234.5 in an English locale.
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(PRECISE_DECIMALS);
		NumberFormatter formatter = new NumberFormatter(nf);
		// The value class makes the formatter return a Double even for a whole number such as 3,
		// which the format alone would parse as a Long.
		formatter.setValueClass(Double.class);
		return formatter;
	}

	private static NumberFormatter createIntFormatter() {
		NumberFormat nf = NumberFormat.getIntegerInstance();
		nf.setGroupingUsed(false);
		NumberFormatter formatter = new NumberFormatter(nf);
		// Same for integers: the parsed Long is turned into the Integer the field holds.
		formatter.setValueClass(Integer.class);
		return formatter;
	}

	/**
	 * @return a factory for Double values shown with up to ten decimals
	 */
	public static JFormattedTextField.AbstractFormatterFactory setPreciseDoubleFormat() {
		return new DefaultFormatterFactory(createDoubleFormatter());
	}

	/**
	 * @return a factory for Double values shown with up to ten decimals, refusing values outside
	 *         min..max
	 */
	public static JFormattedTextField.AbstractFormatterFactory setPreciseDoubleFormat(double min, double max) {
		NumberFormatter formatter = createDoubleFormatter();
		// The bounds are compared with the value, so they must be of the value's class: Double
		// here, Integer in setIntFormat.
		formatter.setMinimum(Double.valueOf(min));
		formatter.setMaximum(Double.valueOf(max));
		return new DefaultFormatterFactory(formatter);
	}

	/**
	 * @return a factory for Integer values
	 */
	public static JFormattedTextField.AbstractFormatterFactory setIntFormat() {
		return new DefaultFormatterFactory(createIntFormatter());
	}

	/**
	 * @return a factory for Integer values, refusing values outside min..max
	 */
	public static JFormattedTextField.AbstractFormatterFactory setIntFormat(int min, int max) {
		NumberFormatter formatter = createIntFormatter();
		formatter.setMinimum(Integer.valueOf(min));
		formatter.setMaximum(Integer.valueOf(max));
		return new DefaultFormatterFactory(formatter);
	}
}
