/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

/**
 * The shape of the neighbourhood of a maximum filter; the three shape types list the shapes in the
 * same order.
 */
public enum MaxFilterShape {
    MAX_MASK_SQUARE, MAX_MASK_PLUS, MAX_MASK_X, MAX_MASK_SQUARE_SEPARABLE
}
