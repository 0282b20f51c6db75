/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

/** "bandmerge": the bands of all the sources, one after the other, of the first source's type. */
public class BandMergeDescriptor implements RenderedImageFactory {

    /**
     * Real JAI descriptors do not render; separate factories do.
     */
    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        RenderedImage[] sources = new RenderedImage[pb.getNumSources()];
        int bands = 0;
        for (int s = 0; s < sources.length; s++) {
            sources[s] = pb.getRenderedSource(s);
            bands += sources[s].getSampleModel().getNumBands();
        }
        return PointFunctionImage.pixels(
                OpSupport.layout(hints, sources[0], sources[0].getSampleModel().getDataType(), bands), hints,
                (in, out) -> {
                    int b = 0;
                    for (double[] pixel : in) {
                        System.arraycopy(pixel, 0, out, b, pixel.length);
                        b += pixel.length;
                    }
                }, sources);
    }
}
