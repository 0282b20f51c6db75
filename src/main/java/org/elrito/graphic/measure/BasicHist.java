package org.elrito.graphic.measure;

/**
 * Histogram of numeric values over [lo, hi] with a fixed number of bins of equal width, and the
 * statistics of a histogram. A value equal to hi goes into the last bin, so with n = hi - lo + 1
 * bins over integer values each value has its own bin.
 */
public class BasicHist {

	/**
	 * Names of the values returned by getStatistics, in the same order.
	 */
	public static final String[] STATISTICS_LIST = { "Pixels", "Min", "Max", "Mean", "Median",
			"Threshold ratio", "Std deviation", "Skewness", "Kurtosis", "Entropy" };

	private int[] bins;
	private double lo;
	private double hi;

	public BasicHist(int nbBins, double lo, double hi) {
		this.bins = new int[nbBins];
		this.lo = lo;
		this.hi = hi;
	}

	/**
	 * Counts the value in its bin.
	 * 
	 * @return false if the value is outside [lo, hi] and was not counted
	 */
	public boolean add(double value) {
		if (value < lo || value > hi) {
			return false;
		}
		// For example, with lo 0, hi 255 and 256 bins, value 10 goes to floor(10 * 256 / 255) =
		// 10. Value 255 would give index 256, hence the last bin. When lo equals hi, only that
		// value passes the check, so the division is never reached.
		int index = value == hi ? bins.length - 1 : (int) Math.floor((value - lo) * bins.length / (hi - lo));
		bins[index]++;
		return true;
	}

	/**
	 * Counts each value, which must be a Number.
	 */
	public void add(Object[] values) {
		for (Object value : values) {
			// A non-Number throws ClassCastException and a null throws NullPointerException.
			// Values counted before the failing one stay counted.
			add(((Number) value).doubleValue());
		}
	}

	public int[] getBins() {
		// This returns the array itself, so changes to it go into the histogram.
		return bins;
	}

	public Integer[] getIntegerBins() {
		Integer[] result = new Integer[bins.length];
		for (int i = 0; i < bins.length; i++) {
			result[i] = bins[i];
		}
		return result;
	}

	public double getLo() {
		return lo;
	}

	public double getHi() {
		return hi;
	}

	/**
	 * Statistics of the values counted in bins, in the order of STATISTICS_LIST. Bin i holds the
	 * value i + offset.
	 * 
	 * @param bins
	 *            one count per value
	 * @param thresholdRatio
	 *            returned as is under "Threshold ratio"
	 * @param offset
	 *            value of the first bin
	 */
	public static double[] getStatistics(int[] bins, double thresholdRatio, int offset) {
		double[] stat = new double[STATISTICS_LIST.length];
		double total = 0;
		double sum = 0;
		// The value -1 means no bin is filled. Min and max then report offset - 1.
		int min = -1;
		int max = -1;
		for (int i = 0; i < bins.length; i++) {
			if (bins[i] != 0) {
				if (min < 0) {
					min = i;
				}
				max = i;
			}
			total += bins[i];
			sum += (double) bins[i] * i;
		}
		// The mean is in bin indices; offset is added only when the mean is stored.
		double mean = sum / total;

		// central moments of order 2, 3 and 4
		double m2 = 0, m3 = 0, m4 = 0;
		for (int i = 0; i < bins.length; i++) {
			double dev = i - mean;
			m2 += bins[i] * dev * dev;
			m3 += bins[i] * dev * dev * dev;
			m4 += bins[i] * dev * dev * dev * dev;
		}
		// This is the sample variance, divided by n - 1. Offset only shifts the values, so std in
		// bin units is also in value units.
		double variance = m2 / (total - 1.0);
		double std = Math.sqrt(variance);

		stat[0] = total;
		stat[1] = min + offset;
		stat[2] = max + offset;
		stat[3] = mean + offset;
		// The cast comes before the division. For example, 7 values give half = 3, and the median
		// is the bin holding the 4th value.
		stat[4] = medianBin(bins, (int) total / 2) + offset;
		stat[5] = thresholdRatio;
		stat[6] = std;
		// sample skewness and kurtosis, as in TextureView.getImageStatistics
		if (total > 3 && variance > 1.E-19) {
			stat[7] = total * m3 / ((total - 1) * (total - 2) * std * variance);
			stat[8] = (total * (total + 1.0) * m4 - 3.0 * m2 * m2 * (total - 1.0))
					/ ((total - 1.0) * (total - 2.0) * (total - 3.0) * variance * variance);
		}
		stat[9] = getEntropy(bins, total);
		return stat;
	}

	/**
	 * Index of the bin where the running count first exceeds half.
	 * 
	 * @param half
	 *            half of the number of counted values
	 */
	public static double medianBin(int[] bins, int half) {
		int count = 0;
		for (int i = 0; i < bins.length; i++) {
			count += bins[i];
			if (count > half) {
				return i;
			}
		}
		// Reached only when the running count never exceeds half, as when all bins are empty.
		return bins.length - 1;
	}

	/**
	 * Shannon entropy in bits of the bin frequencies.
	 * 
	 * @param total
	 *            number of counted values
	 */
	public static double getEntropy(int[] bins, double total) {
		double entropy = 0;
		for (int bin : bins) {
			if (bin > 0) {
				double p = bin / total;
				// Dividing by log(2) turns natural logs into bits: two equally filled bins give 1.
				entropy -= p * Math.log(p) / Math.log(2);
			}
		}
		return entropy;
	}
}
