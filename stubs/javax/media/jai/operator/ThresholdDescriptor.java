/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

/**
 * "threshold": the samples of band b from low[b] to high[b] (both included) replaced by
 * constants[b], the others kept. Parameters: double[] low, high, constants; an array of one value
 * serves every band.
 */
public class ThresholdDescriptor implements RenderedImageFactory {

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        RenderedImage src = pb.getRenderedSource(0);
        int bands = src.getSampleModel().getNumBands();
        double[] low = OpSupport.perBand((double[]) pb.getObjectParameter(0), bands);
        double[] high = OpSupport.perBand((double[]) pb.getObjectParameter(1), bands);
        double[] c = OpSupport.perBand((double[]) pb.getObjectParameter(2), bands);
        return PointFunctionImage.pixels(OpSupport.layout(hints), hints, (in, out) -> {
            for (int b = 0; b < bands; b++) {
                out[b] = in[0][b] >= low[b] && in[0][b] <= high[b] ? c[b] : in[0][b];
            }
        }, src);
    }
}
