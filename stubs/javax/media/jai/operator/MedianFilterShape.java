/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

/**
 * The shape of the neighbourhood of a median filter; the three shape types list the shapes in the
 * same order.
 */
public enum MedianFilterShape {
    MEDIAN_MASK_SQUARE, MEDIAN_MASK_PLUS, MEDIAN_MASK_X, MEDIAN_MASK_SQUARE_SEPARABLE
}
