/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

/** Linear in x and in y between the four surrounding pixels. */
public class InterpolationBilinear extends Interpolation {

    public InterpolationBilinear() {
    }

    @Override
    public int getWidth() {
        return 2;
    }

    @Override
    public int getHeight() {
        return 2;
    }

    @Override
    public int getLeftPadding() {
        return 0;
    }

    @Override
    public int getTopPadding() {
        return 0;
    }

    @Override
    public double interpolate(double[][] s, float xfrac, float yfrac) {
        double top = s[0][0] + (s[0][1] - s[0][0]) * xfrac;
        double bottom = s[1][0] + (s[1][1] - s[1][0]) * xfrac;
        return top + (bottom - top) * yfrac;
    }
}
