/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

/**
 * An image computed in one piece: a single tile covering the image, computed by
 * {@link #computeImage(Raster[], WritableRaster, Rectangle)} from the whole of every source.
 * Its bounds are those of the layout, else those of the first source.
 */
public abstract class UntiledOpImage extends OpImage {

    public UntiledOpImage(RenderedImage source, Map configuration, ImageLayout layout) {
        this(vectorize(source), configuration, layout);
    }

    public UntiledOpImage(Vector sources, Map configuration, ImageLayout layout) {
        super(sources, oneTile(sources, layout), configuration, true);
    }

    /** The layout with a tile grid of one tile that covers the bounds. */
    private static ImageLayout oneTile(Vector sources, ImageLayout layout) {
        ImageLayout il = layout == null ? new ImageLayout() : (ImageLayout) layout.clone();
        RenderedImage first = sources.isEmpty() ? null : (RenderedImage) sources.get(0);
        int x = il.getMinX(first);
        int y = il.getMinY(first);
        il.setMinX(x).setMinY(y).setWidth(il.getWidth(first)).setHeight(il.getHeight(first));
        il.setTileGridXOffset(x).setTileGridYOffset(y);
        il.setTileWidth(il.getWidth(first)).setTileHeight(il.getHeight(first));
        return il;
    }

    /** The whole source: every pixel may depend on every source pixel. */
    @Override
    public Rectangle mapDestRect(Rectangle destRect, int sourceIndex) {
        return getSourceImage(sourceIndex).getBounds();
    }

    @Override
    protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
        computeImage(sources, dest, destRect);
    }

    /** Computes the whole image (destRect) into dest from the whole of each source. */
    protected abstract void computeImage(Raster[] sources, WritableRaster dest, Rectangle destRect);
}
