/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

/**
 * The shape of the neighbourhood of a minimum filter; the three shape types list the shapes in the
 * same order.
 */
public enum MinFilterShape {
    MIN_MASK_SQUARE, MIN_MASK_PLUS, MIN_MASK_X, MIN_MASK_SQUARE_SEPARABLE
}
