/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

/**
 * "minfilter": the least sample of a size x size mask around each sample. Parameters:
 * MinFilterShape, Integer size (see NeighbourhoodImage.rank).
 */
public class MinFilterDescriptor implements RenderedImageFactory {

    public static final MinFilterShape MIN_MASK_SQUARE = MinFilterShape.MIN_MASK_SQUARE;
    public static final MinFilterShape MIN_MASK_PLUS = MinFilterShape.MIN_MASK_PLUS;
    public static final MinFilterShape MIN_MASK_X = MinFilterShape.MIN_MASK_X;
    public static final MinFilterShape MIN_MASK_SQUARE_SEPARABLE = MinFilterShape.MIN_MASK_SQUARE_SEPARABLE;

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        return NeighbourhoodImage.rank(pb, hints, -1);
    }
}
