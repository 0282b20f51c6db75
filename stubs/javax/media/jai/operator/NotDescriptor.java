/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

/** "not": the bitwise complement of each sample within its bits (a binary image inverted). */
public class NotDescriptor implements RenderedImageFactory {

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        RenderedImage src = pb.getRenderedSource(0);
        SampleModel sm = src.getSampleModel();
        int bands = sm.getNumBands();
        int max = (1 << sm.getSampleSize(0)) - 1;
        return PointFunctionImage.pixels(OpSupport.layout(hints), hints, (in, out) -> {
            for (int b = 0; b < bands; b++) {
                // Equals JAI's bitwise not only for unsigned integer samples.
                out[b] = max - in[0][b];
            }
        }, src);
    }
}
