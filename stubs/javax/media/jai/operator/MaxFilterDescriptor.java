/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

/** The maximum filter operation ("maxfilter"): its mask shapes. */
public class MaxFilterDescriptor {

    public static final MaxFilterShape MAX_MASK_SQUARE = MaxFilterShape.MAX_MASK_SQUARE;
    public static final MaxFilterShape MAX_MASK_PLUS = MaxFilterShape.MAX_MASK_PLUS;
    public static final MaxFilterShape MAX_MASK_X = MaxFilterShape.MAX_MASK_X;
    public static final MaxFilterShape MAX_MASK_SQUARE_SEPARABLE = MaxFilterShape.MAX_MASK_SQUARE_SEPARABLE;
}
