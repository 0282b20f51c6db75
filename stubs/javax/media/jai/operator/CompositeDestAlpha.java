/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

/** Whether and where a composite result has an alpha band. */
public enum CompositeDestAlpha {
    /**
     * Real JAI also has DESTINATION_ALPHA_FIRST and DESTINATION_ALPHA_LAST.
     */
    NO_DESTINATION_ALPHA
}
