package org.elrito.tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

/**
 * Formats numbers for display with the default locale. A new format is made at each call, so a
 * change of the default locale shows at once.
 */
public final class DecFormater {

	private DecFormater() {
	}

	private static String fixed(double value, int decimals) {
		// A new NumberFormat at each call: an instance is not thread-safe, and it also picks up
		// the current default locale.
		NumberFormat nf = NumberFormat.getNumberInstance();
		// Equal minimum and maximum both pad and cut: 37.5 with two decimals gives 37.50, and
		// 1.23456 gives 1.23.
		nf.setMinimumFractionDigits(decimals);
		nf.setMaximumFractionDigits(decimals);
		return nf.format(value);
	}

	/**
	 * @return the value with exactly two decimals, e.g. 37.50
	 */
	public static String twoDecimal(double value) {
		return fixed(value, 2);
	}

	/**
	 * @return the value with at most two decimals and no grouping separator, e.g. 150 or 1234.5
	 */
	public static String twoDecimalUngroup(double value) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setGroupingUsed(false);
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(2);
		return nf.format(value);
	}

	/**
	 * @return the value with exactly four decimals
	 */
	public static String fourDecimal(double value) {
		return fixed(value, 4);
	}

	/**
	 * @return the value with exactly eight decimals
	 */
	public static String heightDecimal(double value) {
		return fixed(value, 8);
	}

	/**
	 * @return the value rounded to an integer
	 */
	public static String zeroDecimal(double value) {
		// NumberFormat rounds half to even by default, so 2.5 gives 2 and 3.5 gives 4.
		return fixed(value, 0);
	}

	/**
	 * @return the value in scientific notation with at most three decimals, e.g. 1.5E-4
	 */
	public static String scientificFormat(double value) {
		// The decimal separator follows the default locale's symbols; 0.00015 gives 1.5E-4 and
		// 123456 gives 1.235E5.
		return new DecimalFormat("0.###E0", DecimalFormatSymbols.getInstance()).format(value);
	}
}
