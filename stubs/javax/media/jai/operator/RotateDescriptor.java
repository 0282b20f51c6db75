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
 * "rotate": the source turned about (x, y) by the angle in radians (clockwise on the screen for a
 * positive angle). Parameters: Float x, y, angle, Interpolation.
 */
public class RotateDescriptor implements RenderedImageFactory {

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        return ResampledImage.affine(pb.getRenderedSource(0), hints,
                AffineTransform.getRotateInstance(OpSupport.floatParam(pb, 2), OpSupport.floatParam(pb, 0),
                        OpSupport.floatParam(pb, 1)), (Interpolation) pb.getObjectParameter(3));
    }
}
