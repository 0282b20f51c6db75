/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.DataBuffer;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

/**
 * "binarize": a binary image (one bit per pixel, packed), 1 where the sample of the one-band
 * source is at least the Double threshold parameter, 0 elsewhere.
 */
public class BinarizeDescriptor implements RenderedImageFactory {

    /**
     * Real JAI descriptors do not render; separate factories do.
     */
    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        RenderedImage src = pb.getRenderedSource(0);
        double threshold = ((Number) pb.getObjectParameter(0)).doubleValue();
        SampleModel sm = src.getSampleModel();
        return PointFunctionImage.pixels(OpSupport.setSampleModel(OpSupport.layout(hints),
                new MultiPixelPackedSampleModel(DataBuffer.TYPE_BYTE, sm.getWidth(), sm.getHeight(), 1)), hints,
                (in, out) -> out[0] = in[0][0] >= threshold ? 1 : 0, src);
    }
}
