/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

/**
 * An image computed from nothing but its own parameters: it has the given bounds and sample model,
 * tiles of the layout's size (else of the sample model's size), and
 * {@link #computeRect(Raster[], WritableRaster, Rectangle)} is given no source raster.
 */
public abstract class SourcelessOpImage extends OpImage {

    public SourcelessOpImage(ImageLayout layout, Map configuration, SampleModel sampleModel, int minX, int minY,
            int width, int height) {
        super(new Vector<Object>(), bounded(layout, sampleModel, minX, minY, width, height), configuration, false);
    }

    private static ImageLayout bounded(ImageLayout layout, SampleModel sampleModel, int minX, int minY, int width,
            int height) {
        ImageLayout il = layout == null ? new ImageLayout() : (ImageLayout) layout.clone();
        il.setMinX(minX).setMinY(minY).setWidth(width).setHeight(height).setSampleModel(sampleModel);
        if (!il.isValid(ImageLayout.TILE_WIDTH_MASK)) {
            il.setTileWidth(sampleModel.getWidth());
        }
        if (!il.isValid(ImageLayout.TILE_HEIGHT_MASK)) {
            il.setTileHeight(sampleModel.getHeight());
        }
        if (!il.isValid(ImageLayout.TILE_GRID_X_OFFSET_MASK)) {
            il.setTileGridXOffset(minX);
        }
        if (!il.isValid(ImageLayout.TILE_GRID_Y_OFFSET_MASK)) {
            il.setTileGridYOffset(minY);
        }
        return il;
    }

    /** There is no source. */
    @Override
    public Rectangle mapDestRect(Rectangle destRect, int sourceIndex) {
        throw new IllegalArgumentException("A sourceless image has no source " + sourceIndex);
    }
}
