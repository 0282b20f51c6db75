/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

/** The transpose operation ("transpose"): its flips and rotations. */
public class TransposeDescriptor {

    public static final TransposeType ROTATE_90 = TransposeType.ROTATE_90;
}
