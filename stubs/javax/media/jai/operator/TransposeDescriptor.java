/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.InterpolationNearest;

/**
 * "transpose": the source flipped or turned by a multiple of 90 degrees (clockwise on the
 * screen), given as a TransposeType or its ordinal (Integer); the result has the source's
 * top-left corner.
 */
public class TransposeDescriptor implements RenderedImageFactory {

    /**
     * Only ROTATE_90 is here; JAI's TransposeDescriptor also has fields for the other six types.
     */
    public static final TransposeType ROTATE_90 = TransposeType.ROTATE_90;

    /** x' = m[0] x + m[1] y, y' = m[2] x + m[3] y, for each type in ordinal order. */
    private static final double[][] MATRICES = {
        {1, 0, 0, -1}, {-1, 0, 0, 1}, {0, 1, 1, 0}, {0, -1, -1, 0}, {0, -1, 1, 0}, {-1, 0, 0, -1}, {0, 1, -1, 0}};

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        RenderedImage src = pb.getRenderedSource(0);
        Object type = pb.getObjectParameter(0);
        double[] m = MATRICES[type instanceof TransposeType ? ((TransposeType) type).ordinal() : (Integer) type];
        AffineTransform t = new AffineTransform(m[0], m[2], m[1], m[3], 0, 0);
        Rectangle2D b = t.createTransformedShape(
                new Rectangle(src.getMinX(), src.getMinY(), src.getWidth(), src.getHeight())).getBounds2D();
        // moved back onto the source's top-left corner
        t.preConcatenate(AffineTransform.getTranslateInstance(src.getMinX() - b.getMinX(),
                src.getMinY() - b.getMinY()));
        return ResampledImage.affine(src, hints, t, new InterpolationNearest());
    }
}
