/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

/**
 * "bandcombine": one band per row of the double[][] matrix parameter, the sum of the source bands
 * weighted by the row, plus the row's last value.
 */
public class BandCombineDescriptor implements RenderedImageFactory {

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        RenderedImage src = pb.getRenderedSource(0);
        double[][] m = (double[][]) pb.getObjectParameter(0);
        return PointFunctionImage.pixels(
                OpSupport.layout(hints, src, src.getSampleModel().getDataType(), m.length), hints, (in, out) -> {
                    for (int r = 0; r < m.length; r++) {
                        int n = m[r].length - 1;
                        double v = m[r][n];
                        // Any row length is accepted; real JAI requires bands + 1 columns.
                        for (int b = 0; b < Math.min(n, in[0].length); b++) {
                            v += m[r][b] * in[0][b];
                        }
                        out[r] = v;
                    }
                }, src);
    }
}
