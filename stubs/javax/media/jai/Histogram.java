/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.Raster;

/**
 * Per-band counts of samples in equal bins between a low value (included) and a high value
 * (excluded), and the thresholds that split such a histogram in two classes. A threshold t puts
 * the samples below t in the first class and the others in the second; bin k stands for the value
 * low + k * (high - low) / numBins.
 */
public class Histogram {

    private final int[] numBins;
    private final double[] lowValue;
    private final double[] highValue;
    private final int[][] bins;

    /**
     * Unlike JAI, which throws IllegalArgumentException, this stub checks neither that the three
     * arrays match in length nor that bin counts are positive and each low value is below its high
     * value.
     */
    public Histogram(int[] numBins, double[] lowValue, double[] highValue) {
        int bands = numBins.length;
        this.numBins = numBins.clone();
        this.lowValue = lowValue.clone();
        this.highValue = highValue.clone();
        bins = new int[bands][];
        for (int b = 0; b < bands; b++) {
            bins[b] = new int[numBins[b]];
        }
    }

    /**
     * Counts the samples of the raster at (xStart + i * xPeriod, yStart + j * yPeriod) that are in
     * the region (all when roi is null).
     */
    public void countPixels(Raster raster, ROI roi, int xStart, int yStart, int xPeriod, int yPeriod) {
        Rectangle r = raster.getBounds();
        int bands = Math.min(getNumBands(), raster.getNumBands());
        double[] pixel = new double[raster.getNumBands()];
        for (int y = yStart; y < r.y + r.height; y += yPeriod) {
            if (y < r.y) {
                continue;
            }
            for (int x = xStart; x < r.x + r.width; x += xPeriod) {
                if (x < r.x || (roi != null && !roi.contains(x, y))) {
                    continue;
                }
                raster.getPixel(x, y, pixel);
                for (int b = 0; b < bands; b++) {
                    double v = pixel[b];
                    if (v >= lowValue[b] && v < highValue[b]) {
                        int k = (int) ((v - lowValue[b]) * numBins[b] / (highValue[b] - lowValue[b]));
                        bins[b][Math.min(k, numBins[b] - 1)]++;
                    }
                }
            }
        }
    }

    public int getNumBands() {
        return bins.length;
    }

    public int[][] getBins() {
        return bins;
    }

    public int[] getBins(int band) {
        return bins[band];
    }

    private double binValue(int band, int k) {
        return lowValue[band] + k * (highValue[band] - lowValue[band]) / numBins[band];
    }

    /** Class sums over bins [from, to): count, sum of values, sum of squared values. */
    private double[] sums(int band, int from, int to) {
        double n = 0;
        double s = 0;
        double s2 = 0;
        for (int k = from; k < to; k++) {
            double c = bins[band][k];
            double v = binValue(band, k);
            n += c;
            s += c * v;
            s2 += c * v * v;
        }
        return new double[] {n, s, s2};
    }

    private double mean(int band) {
        double[] a = sums(band, 0, numBins[band]);
        return a[0] == 0 ? lowValue[band] : a[1] / a[0];
    }

    /**
     * Iterative selection: starting from the mean, the threshold is set to the middle of the means
     * of the two classes it makes, until it no longer moves.
     */
    public double[] getIterativeThreshold() {
        double[] t = new double[getNumBands()];
        for (int b = 0; b < t.length; b++) {
            int n = numBins[b];
            double thr = mean(b);
            for (int it = 0; it < 1000; it++) {
                int split = firstBinAtOrAbove(b, thr);
                double[] lo = sums(b, 0, split);
                double[] hi = sums(b, split, n);
                if (lo[0] == 0 || hi[0] == 0) {
                    break;
                }
                double next = (lo[1] / lo[0] + hi[1] / hi[0]) / 2;
                if (Math.abs(next - thr) < 1e-9) {
                    break;
                }
                thr = next;
            }
            t[b] = thr;
        }
        return t;
    }

    private int firstBinAtOrAbove(int band, double value) {
        int k = 0;
        while (k < numBins[band] && binValue(band, k) < value) {
            k++;
        }
        return k;
    }

    /** The threshold of largest between-class variance. */
    public double[] getMaxVarianceThreshold() {
        return best(new Criterion() {
            public double value(int band, int t, double[] lo, double[] hi) {
                double d = lo[1] / lo[0] - hi[1] / hi[0];
                return lo[0] * hi[0] * d * d;
            }
        }, true);
    }

    /** The threshold of largest sum of the entropies of the two classes. */
    public double[] getMaxEntropyThreshold() {
        return best(new Criterion() {
            public double value(int band, int t, double[] lo, double[] hi) {
                return entropy(band, 0, t, lo[0]) + entropy(band, t, numBins[band], hi[0]);
            }
        }, true);
    }

    private double entropy(int band, int from, int to, double count) {
        double h = 0;
        for (int k = from; k < to; k++) {
            if (bins[band][k] > 0) {
                double p = bins[band][k] / count;
                h -= p * Math.log(p);
            }
        }
        return h;
    }

    /**
     * The threshold of least classification error when each class is taken as a normal
     * distribution.
     */
    public double[] getMinErrorThreshold() {
        return best(new Criterion() {
            public double value(int band, int t, double[] lo, double[] hi) {
                double total = lo[0] + hi[0];
                double p1 = lo[0] / total;
                double p2 = hi[0] / total;
                double v1 = lo[2] / lo[0] - Math.pow(lo[1] / lo[0], 2);
                double v2 = hi[2] / hi[0] - Math.pow(hi[1] / hi[0], 2);
                if (v1 <= 0 || v2 <= 0) {
                    return Double.NaN;
                }
                return 1 + p1 * Math.log(v1) + p2 * Math.log(v2) - 2 * (p1 * Math.log(p1) + p2 * Math.log(p2));
            }
        }, false);
    }

    /**
     * The threshold of least fuzziness: each value belongs to its class by
     * 1 / (1 + |value - class mean| / value range), and the Shannon entropy of these memberships is
     * the smallest.
     */
    public double[] getMinFuzzinessThreshold() {
        return best(new Criterion() {
            public double value(int band, int t, double[] lo, double[] hi) {
                int n = numBins[band];
                int first = 0;
                while (first < n && bins[band][first] == 0) {
                    first++;
                }
                int last = n - 1;
                while (last > 0 && bins[band][last] == 0) {
                    last--;
                }
                double range = binValue(band, last) - binValue(band, first);
                if (range <= 0) {
                    return Double.NaN;
                }
                double m1 = lo[1] / lo[0];
                double m2 = hi[1] / hi[0];
                double e = 0;
                for (int k = 0; k < n; k++) {
                    if (bins[band][k] == 0) {
                        continue;
                    }
                    double mu = 1 / (1 + Math.abs(binValue(band, k) - (k < t ? m1 : m2)) / range);
                    double s = mu >= 1 ? 0 : -mu * Math.log(mu) - (1 - mu) * Math.log(1 - mu);
                    e += bins[band][k] * s;
                }
                return e;
            }
        }, false);
    }

    private interface Criterion {
        /** The criterion for split t; lo and hi are the sums of the two classes (both not empty). */
        double value(int band, int t, double[] lo, double[] hi);
    }

    /** Per band, the split with the largest (or smallest) criterion; the mean if there is none. */
    private double[] best(Criterion c, boolean largest) {
        double[] t = new double[getNumBands()];
        for (int b = 0; b < t.length; b++) {
            int n = numBins[b];
            double[] all = sums(b, 0, n);
            double[] lo = new double[3];
            double bestValue = Double.NaN;
            int bestSplit = -1;
            for (int split = 1; split < n; split++) {
                double count = bins[b][split - 1];
                double v = binValue(b, split - 1);
                lo[0] += count;
                lo[1] += count * v;
                lo[2] += count * v * v;
                double[] hi = {all[0] - lo[0], all[1] - lo[1], all[2] - lo[2]};
                if (lo[0] == 0 || hi[0] == 0) {
                    continue;
                }
                double value = c.value(b, split, lo, hi);
                if (Double.isNaN(value)) {
                    continue;
                }
                if (bestSplit < 0 || (largest ? value > bestValue : value < bestValue)) {
                    bestValue = value;
                    bestSplit = split;
                }
            }
            t[b] = bestSplit < 0 ? mean(b) : binValue(b, bestSplit);
        }
        return t;
    }
}
