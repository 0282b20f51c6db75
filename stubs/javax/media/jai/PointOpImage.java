/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.util.Map;
import java.util.Vector;

/**
 * An image whose every pixel is computed from the pixels at the same place in its sources: its
 * bounds are those of the layout, else the part common to all sources.
 */
public abstract class PointOpImage extends OpImage {

    public PointOpImage(RenderedImage source, ImageLayout layout, Map configuration, boolean cobbleSources) {
        this(vectorize(source), layout, configuration, cobbleSources);
    }

    public PointOpImage(RenderedImage source0, RenderedImage source1, ImageLayout layout, Map configuration,
            boolean cobbleSources) {
        this(vectorize(source0, source1), layout, configuration, cobbleSources);
    }

    public PointOpImage(Vector sources, ImageLayout layout, Map configuration, boolean cobbleSources) {
        super(sources, commonBounds(sources, layout), configuration, cobbleSources);
    }

    /** The layout with the bounds it does not set taken from the intersection of the sources. */
    private static ImageLayout commonBounds(Vector sources, ImageLayout layout) {
        ImageLayout il = layout == null ? new ImageLayout() : (ImageLayout) layout.clone();
        Rectangle common = null;
        for (Object s : sources) {
            if (s instanceof RenderedImage) {
                RenderedImage im = (RenderedImage) s;
                Rectangle b = new Rectangle(im.getMinX(), im.getMinY(), im.getWidth(), im.getHeight());
                common = common == null ? b : common.intersection(b);
            }
        }
        if (common != null) {
            if (!il.isValid(ImageLayout.MIN_X_MASK)) {
                il.setMinX(common.x);
            }
            if (!il.isValid(ImageLayout.MIN_Y_MASK)) {
                il.setMinY(common.y);
            }
            if (!il.isValid(ImageLayout.WIDTH_MASK)) {
                il.setWidth(Math.max(common.width, 0));
            }
            if (!il.isValid(ImageLayout.HEIGHT_MASK)) {
                il.setHeight(Math.max(common.height, 0));
            }
        }
        return il;
    }

    /** The same rectangle, clipped to the source. */
    @Override
    public Rectangle mapDestRect(Rectangle destRect, int sourceIndex) {
        // A null rectangle throws NullPointerException here, where JAI throws
        // IllegalArgumentException.
        return destRect.intersection(getSourceImage(sourceIndex).getBounds());
    }
}
