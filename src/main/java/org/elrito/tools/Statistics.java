package org.elrito.tools;

/**
 * Statistics on series of values (profiles).
 */
public final class Statistics {

	private Statistics() {
	}

	/**
	 * Pearson correlation coefficient of two series of the same length.
	 * 
	 * @return the coefficient in -1..1, or 0 when one series is constant
	 */
	public static double CorrCoef(double[] x, double[] y) {
		// Only the first n values of the longer series are used, and empty input gives 0.
		int n = Math.min(x.length, y.length);
		if (n == 0) {
			return 0;
		}
		double meanX = 0;
		double meanY = 0;
		for (int i = 0; i < n; i++) {
			meanX += x[i];
			meanY += y[i];
		}
		meanX /= n;
		meanY /= n;
		double sxy = 0;
		double sxx = 0;
		double syy = 0;
		for (int i = 0; i < n; i++) {
			double dx = x[i] - meanX;
			double dy = y[i] - meanY;
			sxy += dx * dy;
			sxx += dx * dx;
			syy += dy * dy;
		}
		// A constant series has no variance, so there is no correlation to measure.
		if (sxx == 0 || syy == 0) {
			return 0;
		}
		// e.g. x = 1,2,3 and y = 2,4,6 give sxy 4, sxx 2 and syy 8, so 4 / sqrt(16) = 1.
		return sxy / Math.sqrt(sxx * syy);
	}

	/**
	 * Moving average: each value becomes the mean of the values at most radius places away. At
	 * both ends the window is cut to the values that exist.
	 * 
	 * @return a new array of the same length
	 */
	public static double[] averageSmooth(double[] v, int radius) {
		double[] res = new double[v.length];
		for (int i = 0; i < v.length; i++) {
			// Near the ends the window is clipped, not padded, so fewer values are averaged.
			int start = Math.max(0, i - radius);
			int end = Math.min(v.length - 1, i + radius);
			double sum = 0;
			for (int k = start; k <= end; k++) {
				sum += v[k];
			}
			// e.g. radius 1 on 5 values: index 0 averages v[0..1] (2 values), index 2 averages
			// v[1..3] (3 values).
			res[i] = sum / (end - start + 1);
		}
		return res;
	}

	/**
	 * Rescales the values linearly so that the smallest becomes 0 and the largest 1.
	 * 
	 * @return a new array of the same length; all 0 when every value is the same
	 */
	public static double[] normalizeData(double[] v) {
		double[] res = new double[v.length];
		if (v.length == 0) {
			return res;
		}
		double min = v[0];
		double max = v[0];
		for (double d : v) {
			if (d < min) {
				min = d;
			}
			if (d > max) {
				max = d;
			}
		}
		double range = max - min;
		if (range == 0) {
			return res;
		}
		for (int i = 0; i < v.length; i++) {
			// e.g. 2, 4, 6 give 0, 0.5, 1.
			res[i] = (v[i] - min) / range;
		}
		return res;
	}
}
