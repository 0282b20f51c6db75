package org.elrito.tools;

/**
 * Small numeric helpers.
 */
public final class MathUtil {

	/** Values closer to zero than this count as zero. */
	private static final double EPSILON = 1e-10;

	private MathUtil() {
	}

	/**
	 * @return the value, or 0 when it is negative
	 */
	public static float checkMin0(float v) {
		// NaN is not below 0 and is returned as it is.
		return v < 0 ? 0 : v;
	}

	/**
	 * @return the value, or max when the value is greater
	 */
	public static float checkMax(float v, float max) {
		// A NaN value is not greater than max and is returned as it is.
		return v > max ? max : v;
	}

	/**
	 * @return true when the value is zero up to rounding errors
	 */
	public static boolean isEqualToZero(double v) {
		// With 1e-10, a value of 1e-11 counts as zero and 1e-9 does not.
		return Math.abs(v) < EPSILON;
	}
}
