/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

/**
 * "medianfilter": the median sample of a size x size mask around each sample. Parameters:
 * MedianFilterShape, Integer size (see NeighbourhoodImage.rank).
 */
public class MedianFilterDescriptor implements RenderedImageFactory {

    public static final MedianFilterShape MEDIAN_MASK_SQUARE = MedianFilterShape.MEDIAN_MASK_SQUARE;
    public static final MedianFilterShape MEDIAN_MASK_PLUS = MedianFilterShape.MEDIAN_MASK_PLUS;
    public static final MedianFilterShape MEDIAN_MASK_X = MedianFilterShape.MEDIAN_MASK_X;
    public static final MedianFilterShape MEDIAN_MASK_SQUARE_SEPARABLE = MedianFilterShape.MEDIAN_MASK_SQUARE_SEPARABLE;

    @Override
    public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
        return NeighbourhoodImage.rank(pb, hints, 0);
    }
}
