/*
 * Wraps an ImageData as a drawable layer. fireImageChanged derives the displayed PlanarImage (the
 * whole image or one channel), builds a random read iterator on it and notifies listeners. draw
 * rescales that image by the view scale with JAI and paints only the tiles that overlap the
 * graphics clip, each placed at its tile origin and then through the layer transform. The
 * transform and interpolation setters notify listeners through fireLayerChanged without rebuilding
 * the image.
 */
package org.elrito;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.OpImage;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.iterator.RandomIter;
import javax.media.jai.iterator.RandomIterFactory;

import org.elrito.img.data.ImageData;
import org.elrito.img.op.factory.BinaryOp;
import org.elrito.tools.ConvertToOneChannel;

public class RenderedImageLayer {
    /**
     * Displayed channel: 0 for the whole image, 1 to 20 for a single channel,
     * above 20 for a single channel with its LUT
     */
    private int indexChannel = 0;
    private ImageData imageData;

    /**
     * Image and transform
     */
    private javax.media.jai.PlanarImage image;
    /**
     * Optional extra transform concatenated after each tile's translation; when null, tiles are
     * drawn at their own positions.
     */
    private AffineTransform _transform;

    /**
     * Read iterator on image
     */
    private RandomIter readIterator;
    /**
     * Passed to the JAI scale operation; it stays null until setInterpolation is called.
     */
    private Interpolation interpolation;

    /**
     * Holds ImageLayerChangeListener objects, which are cast back when notifying.
     */
    private ArrayList listenerList;
    private boolean layerChangeFireingSuspended = false;

    public RenderedImageLayer(ImageData image) {
        this(image, null);
    }
    public RenderedImageLayer(ImageData image, int x, int y) {
        this(image, AffineTransform.getTranslateInstance(x, y));
    }
    public RenderedImageLayer(ImageData imageData, AffineTransform transform) {
        this.imageData = imageData;
        _transform = transform;
        // The list must exist before fireImageChanged, which ends by notifying listeners.
        // imageData must be non-null because its image is read at once.
        listenerList = new ArrayList();
        fireImageChanged();
    }

    public ImageData getImageData() {
        return imageData;
    }

    public RandomIter getReadIterator() {
        return readIterator;
    }

    public javax.media.jai.PlanarImage getImage() {
        return image;
    }

    public void setImageData(ImageData imageData) {
        this.imageData = imageData;
        indexChannel = 0;
        fireImageChanged();
    }

    public void setImageData(ImageData imageData, int indexChannel) {
        this.indexChannel = indexChannel;
        this.imageData = imageData;
        fireImageChanged();
    }

    public AffineTransform getTransform() {
        return _transform;
    }

    public void setTransform(AffineTransform transform) {
        _transform = transform;
        fireLayerChanged();
    }

    public RenderedImage reScaleImage(float scale) {
        // A scale of 1 returns the layer image itself, with no JAI operation.
        if (scale == 1) {
            return image;
        }
        ParameterBlock params = new ParameterBlock();
        params.addSource(image);
        params.add(scale);
        params.add(scale);
        params.add(0.0F);
        params.add(0.0F);
        params.add(interpolation);
        RenderedOp dst = JAI.create("scale", params, null);
        ((OpImage)dst.getRendering()).setTileCache(null);
        return dst;
    }

    public void draw(Graphics2D g2d, double viewScale) {
        if (image == null) {
            return;
        }

        RenderedImage rescale = this.reScaleImage((float) viewScale);
        drawTiledImage(g2d, rescale);
    }

    private void drawTiledImage(Graphics2D g2d, RenderedImage rescale) {

        java.awt.Rectangle clipBounds = g2d.getClipBounds();
        // Without a clip, the whole rescaled image is treated as visible.
        if (clipBounds == null)
            clipBounds = new java.awt.Rectangle(0, 0, rescale.getWidth(), rescale.getHeight());

        Shape clip = g2d.getClip();
        if (clip instanceof Rectangle2D) {
            // The clip is narrowed to the image area, and nothing is drawn if they do not overlap.
            // That return comes before setClip, so the caller's clip is untouched.
            Rectangle2D rect = new Rectangle2D.Double(0, 0, rescale.getWidth() - 1, rescale.getHeight() - 1);
            rect = rect.createIntersection((Rectangle2D)clip);
            if (rect.isEmpty()) {
                return;
            }
            g2d.setClip(rect);
        }


        // Clip coordinates become tile indices on the layer image's tile grid and are then clamped
        // to the rescaled image's tile range. With 512-pixel tiles, offset 0 and a clip from x 600
        // to 1599, txmin is 1 and txmax is 3, lowered if the image has fewer tiles.
        int txmin = XtoTileX(clipBounds.x);
        txmin = Math.max(txmin, rescale.getMinTileX());
        txmin = Math.min(txmin, rescale.getMinTileX() + rescale.getNumXTiles() - 1);

        int txmax = XtoTileX(clipBounds.x + clipBounds.width - 1);
        txmax = Math.max(txmax, rescale.getMinTileX());
        txmax = Math.min(txmax, rescale.getMinTileX() + rescale.getNumXTiles() - 1);
        int tymin = YtoTileY(clipBounds.y);
        tymin = Math.max(tymin, rescale.getMinTileY());
        tymin = Math.min(tymin, rescale.getMinTileY() + rescale.getNumYTiles() - 1);

        int tymax = YtoTileY(clipBounds.y + clipBounds.height - 1);
        tymax = Math.max(tymax, rescale.getMinTileY());
        tymax = Math.min(tymax, rescale.getMinTileY() + rescale.getNumYTiles() - 1);

        ColorModel cm = rescale.getColorModel();
        SampleModel sm = rescale.getSampleModel();
        for (int tj = tymin; tj <= tymax; tj++) {
            for (int ti = txmin; ti <= txmax; ti++) {
                int tx = TileXtoX(ti);
                int ty = TileYtoY(tj);

                Raster tile = null;
                try {
                    // A tile that throws is logged and skipped, and the remaining tiles are still
                    // drawn.
                    tile = rescale.getTile(ti, tj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (tile != null) {
                    // Wraps the tile's data buffer with the rescaled image's sample and colour
                    // models. The null origin puts it at 0,0, so the translation to the tile
                    // origin positions it before the layer transform applies.
                    WritableRaster wr = Raster.createWritableRaster(sm, tile.getDataBuffer(), null);
                    BufferedImage bi = new BufferedImage(cm, wr, cm.isAlphaPremultiplied(), null);
                    AffineTransform at = AffineTransform.getTranslateInstance(tx, ty);
                    if (_transform != null)
                        at.concatenate(_transform);
                    g2d.drawRenderedImage(bi, at);
                }
            }
        }
        // Restores the caller's clip after drawing.
        g2d.setClip(clip);
    }

    /**
     * Integer division truncates toward zero, so coordinates just left of the grid offset map to
     * tile 0; callers clamp the result.
     */
    private final int XtoTileX(int x) {
        return (x - image.getTileGridXOffset()) / image.getTileWidth();
    }

    private final int YtoTileY(int y) {
        return (y - image.getTileGridYOffset()) / image.getTileHeight();
    }

    private final int TileXtoX(int tx) {
        return tx * image.getTileWidth() + image.getTileGridXOffset();
    }

    private final int TileYtoY(int ty) {
        return ty * image.getTileHeight() + image.getTileGridYOffset();
    }

    public void dispose() {
        // The instanceof test is also false for null, so the call is skipped when the image is
        // already gone. Listeners are kept.
        if (image instanceof javax.media.jai.PlanarImage)
            image.dispose();
        image = null;
        _transform = null;
    }

    public void setInterpolation(Interpolation interpolation) {
        this.interpolation = interpolation;
        fireLayerChanged();
    }

    public void addLayerChangeListener(ImageLayerChangeListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listenerList.contains(listener))
            listenerList.add(listener);
    }


    public void fireImageChanged() {
        // Recomputes the displayed image from imageData and indexChannel. An indexChannel of 3
        // takes list entry 2 through getChannelfromList, 22 takes entry 1 through
        // getChannelWithLUTfromList, and 0 keeps the whole image.
        image = BinaryOp.formatIfBinary(imageData.getImage());
        if (indexChannel > 0) {
            if (indexChannel > 20)
                image = ConvertToOneChannel.getChannelWithLUTfromList(image, indexChannel -21);
            else
                image = ConvertToOneChannel.getChannelfromList(image, indexChannel -1);
        }
        // If building the iterator throws, the old readIterator stays in place and listeners are
        // not notified.
        try {
            readIterator = RandomIterFactory.create(image, null);
            fireLayerChanged();
        } catch (Exception e) {
        }
    }

    public void fireLayerChanged() {
        // While the suspension flag is set, no listener is called.
        if (!layerChangeFireingSuspended) {
            for (Object o : listenerList) {
                ((ImageLayerChangeListener) o).handleLayerChanged(this);
            }
        }
    }

    public void removeLayerChangeListener(ImageLayerChangeListener listener) {
        if (listener != null)
            listenerList.remove(listener);
    }

}
