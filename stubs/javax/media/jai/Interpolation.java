/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

/**
 * How a sample between pixels is computed from the getWidth() x getHeight() neighbourhood whose
 * pixel (getLeftPadding(), getTopPadding()) is the one at or before the position.
 */
public abstract class Interpolation {

    public static final int INTERP_NEAREST = 0;
    public static final int INTERP_BILINEAR = 1;
    public static final int INTERP_BICUBIC = 2;
    public static final int INTERP_BICUBIC_2 = 3;

    /** Nearest, bilinear or one of the two bicubic interpolations. */
    public static Interpolation getInstance(int type) {
        switch (type) {
        case INTERP_NEAREST:
            return new InterpolationNearest();
        case INTERP_BILINEAR:
            return new InterpolationBilinear();
        case INTERP_BICUBIC:
            return new InterpolationBicubic(-0.5);
        case INTERP_BICUBIC_2:
            return new InterpolationBicubic(-1.0);
        default:
            throw new IllegalArgumentException("No interpolation of type " + type);
        }
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getLeftPadding();

    public abstract int getTopPadding();

    /**
     * The value at fraction (xfrac, yfrac) (each in [0, 1)) past the pixel at
     * samples[getTopPadding()][getLeftPadding()]; samples[row][column].
     */
    public abstract double interpolate(double[][] samples, float xfrac, float yfrac);
}
