/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

/** Cubic convolution over the 4 x 4 surrounding pixels, with parameter a of the cubic. */
public class InterpolationBicubic extends Interpolation {

    private final double a;

    /**
     * JAI's public constructor takes subsample bits, not the cubic parameter a.
     */
    InterpolationBicubic(double a) {
        this.a = a;
    }

    @Override
    public int getWidth() {
        return 4;
    }

    @Override
    public int getHeight() {
        return 4;
    }

    @Override
    public int getLeftPadding() {
        return 1;
    }

    @Override
    public int getTopPadding() {
        return 1;
    }

    private double weight(double d) {
        d = Math.abs(d);
        if (d <= 1) {
            return ((a + 2) * d - (a + 3)) * d * d + 1;
        }
        if (d < 2) {
            return ((a * d - 5 * a) * d + 8 * a) * d - 4 * a;
        }
        return 0;
    }

    @Override
    public double interpolate(double[][] s, float xfrac, float yfrac) {
        double sum = 0;
        for (int j = 0; j < 4; j++) {
            double wy = weight(j - 1 - yfrac);
            double row = 0;
            for (int i = 0; i < 4; i++) {
                row += weight(i - 1 - xfrac) * s[j][i];
            }
            sum += wy * row;
        }
        return sum;
    }
}
