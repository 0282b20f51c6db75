/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

/** "or": the bitwise or of the two sources' samples, with the first one's type. */
public class OrDescriptor implements RenderedImageFactory {

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        // Unlike JAI, non-integral sources are not rejected.
        return PointFunctionImage.combine(pb, hints, (a, b) -> (int) a | (int) b);
    }
}
