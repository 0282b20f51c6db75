/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.Interpolation;
import javax.media.jai.Warp;

/**
 * "warp": each pixel taken from the source position the Warp parameter maps it to, interpolated
 * by the Interpolation parameter. The bounds are those of the layout hint
 * ({@link javax.media.jai.JAI#KEY_IMAGE_LAYOUT}), the source's where it sets none.
 */
public class WarpDescriptor implements RenderedImageFactory {

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        RenderedImage src = pb.getRenderedSource(0);
        Warp warp = (Warp) pb.getObjectParameter(0);
        ImageLayout il = OpSupport.layout(hints);
        Rectangle bounds = new Rectangle(il.getMinX(src), il.getMinY(src), il.getWidth(src), il.getHeight(src));
        return new ResampledImage(src, hints, bounds, (Interpolation) pb.getObjectParameter(1), pt -> {
            Point2D p = warp.mapDestPoint(new Point2D.Double(pt[0], pt[1]));
            pt[0] = p.getX();
            pt[1] = p.getY();
        });
    }
}
