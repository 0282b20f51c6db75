/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

/**
 * "maxfilter": the largest sample of a size x size mask around each sample. Parameters:
 * MaxFilterShape, Integer size (see NeighbourhoodImage.rank).
 */
public class MaxFilterDescriptor implements RenderedImageFactory {

    public static final MaxFilterShape MAX_MASK_SQUARE = MaxFilterShape.MAX_MASK_SQUARE;
    public static final MaxFilterShape MAX_MASK_PLUS = MaxFilterShape.MAX_MASK_PLUS;
    public static final MaxFilterShape MAX_MASK_X = MaxFilterShape.MAX_MASK_X;
    public static final MaxFilterShape MAX_MASK_SQUARE_SEPARABLE = MaxFilterShape.MAX_MASK_SQUARE_SEPARABLE;

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        return NeighbourhoodImage.rank(pb, hints, 1);
    }
}
