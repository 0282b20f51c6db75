/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

/**
 * "addconst": constant b of the double[] parameter added to band b (the first constant to every
 * band when there is only one), clamped to the source's type.
 */
public class AddConstDescriptor implements RenderedImageFactory {

    /**
     * Real JAI descriptors do not render; separate factories do.
     */
    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        RenderedImage src = pb.getRenderedSource(0);
        double[] c = OpSupport.perBand((double[]) pb.getObjectParameter(0), src.getSampleModel().getNumBands());
        return PointFunctionImage.pixels(OpSupport.layout(hints), hints, (in, out) -> {
            for (int b = 0; b < c.length; b++) {
                out[b] = in[0][b] + c[b];
            }
        }, src);
    }
}
