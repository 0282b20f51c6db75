/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.KernelJAI;

/**
 * "convolve": each sample replaced by the sum of its neighbours weighted by the KernelJAI
 * parameter, whose key element lies on the sample; clamped to the source's type.
 */
public class ConvolveDescriptor implements RenderedImageFactory {

    /**
     * Real JAI descriptors do not render; a separate factory does.
     */
    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        KernelJAI k = (KernelJAI) pb.getObjectParameter(0);
        return new NeighbourhoodImage(pb.getRenderedSource(0), hints, NeighbourhoodImage.pad(k),
                NeighbourhoodImage.weightedSum(k));
    }
}
