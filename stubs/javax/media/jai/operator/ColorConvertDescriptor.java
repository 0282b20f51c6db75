/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.IHSColorSpace;

/**
 * "colorconvert": the RGB source's colours in the {@link IHSColorSpace} of the ColorModel
 * parameter (bands I, H, S), with that colour model and a sample model made by it.
 */
public class ColorConvertDescriptor implements RenderedImageFactory {

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        RenderedImage src = pb.getRenderedSource(0);
        ColorModel cm = (ColorModel) pb.getObjectParameter(0);
        SampleModel ssm = src.getSampleModel();
        // Only IHS targets work here; real JAI converts between any colour spaces.
        IHSColorSpace ihs = (IHSColorSpace) cm.getColorSpace();
        return PointFunctionImage.rects(OpSupport.layout(hints)
                .setSampleModel(cm.createCompatibleSampleModel(ssm.getWidth(), ssm.getHeight())).setColorModel(cm),
                hints, (s, dest, r) -> ihs.fromRGB(s[0], ssm.getSampleSize(), dest, cm.getComponentSize()), src);
    }
}
