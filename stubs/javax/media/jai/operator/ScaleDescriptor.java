/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.Interpolation;

/**
 * "scale": the source scaled, then moved: x' = xScale x + xTrans, y' = yScale y + yTrans.
 * Parameters: Float xScale, yScale, xTrans, yTrans, Interpolation (null: nearest). The result is an
 * OpImage on the source's tile grid.
 */
public class ScaleDescriptor implements RenderedImageFactory {

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        return ResampledImage.affine(pb.getRenderedSource(0), hints,
                new AffineTransform(OpSupport.floatParam(pb, 0), 0, 0, OpSupport.floatParam(pb, 1),
                        OpSupport.floatParam(pb, 2), OpSupport.floatParam(pb, 3)),
                (Interpolation) pb.getObjectParameter(4));
    }
}
