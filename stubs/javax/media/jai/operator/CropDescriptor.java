/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

/**
 * "crop": the source's pixels inside the rectangle given by the parameters x, y, width, height
 * (Floats), in the source's coordinates.
 */
public class CropDescriptor implements RenderedImageFactory {

    /**
     * Real JAI descriptors do not render; a separate factory does.
     */
    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        return PointFunctionImage.copy(pb.getRenderedSource(0), hints, new Rectangle2D.Float(
                OpSupport.floatParam(pb, 0), OpSupport.floatParam(pb, 1), OpSupport.floatParam(pb, 2),
                OpSupport.floatParam(pb, 3)).getBounds());
    }
}
