/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

/**
 * "divide": the first source divided by the second, rounded and clamped to their type (x / 0 is
 * the largest value, 0 / 0 is 0).
 */
public class DivideDescriptor implements RenderedImageFactory {

    /**
     * Real JAI renders this with a separate factory.
     */
    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        return PointFunctionImage.combine(pb, hints, (a, b) -> a / b);
    }
}
