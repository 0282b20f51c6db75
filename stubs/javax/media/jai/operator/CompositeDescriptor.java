/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

/** The composite operation ("composite"): its destination alpha choices. */
public class CompositeDescriptor {

    public static final CompositeDestAlpha NO_DESTINATION_ALPHA = CompositeDestAlpha.NO_DESTINATION_ALPHA;
}
