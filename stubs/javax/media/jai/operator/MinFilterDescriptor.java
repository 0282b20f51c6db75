/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

/** The minimum filter operation ("minfilter"): its mask shapes. */
public class MinFilterDescriptor {

    public static final MinFilterShape MIN_MASK_SQUARE = MinFilterShape.MIN_MASK_SQUARE;
    public static final MinFilterShape MIN_MASK_PLUS = MinFilterShape.MIN_MASK_PLUS;
    public static final MinFilterShape MIN_MASK_X = MinFilterShape.MIN_MASK_X;
    public static final MinFilterShape MIN_MASK_SQUARE_SEPARABLE = MinFilterShape.MIN_MASK_SQUARE_SEPARABLE;
}
