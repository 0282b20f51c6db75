/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

/**
 * "format": the source's pixels as the data type of the Integer parameter, laid out as the
 * {@link javax.media.jai.JAI#KEY_IMAGE_LAYOUT} hint asks (ImageFiler retiles images with it).
 */
public class FormatDescriptor implements RenderedImageFactory {

    /**
     * Real JAI descriptors do not render; a separate factory does.
     */
    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        RenderedImage src = pb.getRenderedSource(0);
        int bands = src.getSampleModel().getNumBands();
        return PointFunctionImage.pixels(OpSupport.layout(hints, src, pb.getIntParameter(0), bands), hints,
                (in, out) -> System.arraycopy(in[0], 0, out, 0, bands), src);
    }
}
