/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

/** The median filter operation ("medianfilter"): its mask shapes. */
public class MedianFilterDescriptor {

    public static final MedianFilterShape MEDIAN_MASK_SQUARE = MedianFilterShape.MEDIAN_MASK_SQUARE;
    public static final MedianFilterShape MEDIAN_MASK_PLUS = MedianFilterShape.MEDIAN_MASK_PLUS;
    public static final MedianFilterShape MEDIAN_MASK_X = MedianFilterShape.MEDIAN_MASK_X;
    public static final MedianFilterShape MEDIAN_MASK_SQUARE_SEPARABLE = MedianFilterShape.MEDIAN_MASK_SQUARE_SEPARABLE;
}
