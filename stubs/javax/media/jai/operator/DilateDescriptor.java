/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

/** "dilate": binary or grey dilation by the KernelJAI parameter (see NeighbourhoodImage.morphology). */
public class DilateDescriptor implements RenderedImageFactory {

    /**
     * Real JAI renders this with a separate factory.
     */
    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        return NeighbourhoodImage.morphology(pb, hints, true);
    }
}
