/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

/** The value of the pixel at or before the position. */
public class InterpolationNearest extends Interpolation {

    @Override
    public int getWidth() {
        return 1;
    }

    @Override
    public int getHeight() {
        return 1;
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
    public double interpolate(double[][] samples, float xfrac, float yfrac) {
        return samples[0][0];
    }
}
