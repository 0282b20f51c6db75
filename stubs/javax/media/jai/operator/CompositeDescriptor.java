/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

/**
 * "composite": the first source laid over the second through the alpha image of the first
 * parameter, a * s1 + (1 - a) * s2 with a the alpha sample over its largest value; the alpha has
 * one band for all or one per band. Parameters: alpha1, alpha2 (null), Boolean premultiplied
 * (false), and {@link #NO_DESTINATION_ALPHA}, the only destination alpha served: the result has
 * the sources' bands and no alpha band.
 */
public class CompositeDescriptor implements RenderedImageFactory {

    public static final CompositeDestAlpha NO_DESTINATION_ALPHA = CompositeDestAlpha.NO_DESTINATION_ALPHA;

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        // Only alpha1 is read; alpha2 and premultiplied are ignored, unlike real JAI.
        RenderedImage alpha = (RenderedImage) pb.getObjectParameter(0);
        double max = (1 << alpha.getSampleModel().getSampleSize(0)) - 1;
        return PointFunctionImage.pixels(OpSupport.layout(hints), hints, (in, out) -> {
            for (int b = 0; b < out.length; b++) {
                double a = in[2][Math.min(b, in[2].length - 1)] / max;
                out[b] = a * in[0][b] + (1 - a) * in[1][Math.min(b, in[1].length - 1)];
            }
        }, pb.getRenderedSource(0), pb.getRenderedSource(1), alpha);
    }
}
