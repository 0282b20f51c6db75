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
 * "gradientmagnitude": sqrt(g1^2 + g2^2), g1 and g2 the sums of the neighbours weighted by the two
 * KernelJAI parameters (see "convolve"); clamped to the source's type.
 */
public class GradientMagnitudeDescriptor implements RenderedImageFactory {

    /**
     * Real JAI descriptors do not render; a separate factory does.
     */
    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        KernelJAI k1 = (KernelJAI) pb.getObjectParameter(0);
        KernelJAI k2 = (KernelJAI) pb.getObjectParameter(1);
        NeighbourhoodImage.SampleFunction g1 = NeighbourhoodImage.weightedSum(k1);
        NeighbourhoodImage.SampleFunction g2 = NeighbourhoodImage.weightedSum(k2);
        return new NeighbourhoodImage(pb.getRenderedSource(0), hints, NeighbourhoodImage.pad(k1, k2),
                (s, i, stride) -> Math.hypot(g1.value(s, i, stride), g2.value(s, i, stride)));
    }
}
