/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

/** A flip or a rotation by a multiple of 90 degrees (ordinals 0..6). */
public enum TransposeType {
    /**
     * JAI's TransposeType is a class, not an enum.
     */
    FLIP_VERTICAL, FLIP_HORIZONTAL, FLIP_DIAGONAL, FLIP_ANTIDIAGONAL, ROTATE_90, ROTATE_180, ROTATE_270
}
