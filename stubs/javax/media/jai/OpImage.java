/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

/**
 * An image computed tile by tile from its sources. A tile is made with the image's sample model
 * and handed to {@link #computeRect(Raster[], WritableRaster, Rectangle)} together with the
 * source pixels of {@link #mapDestRect(Rectangle, int)}; computed tiles are kept in the tile
 * cache given by the {@link JAI#KEY_TILE_CACHE} hint (the default cache when there is no hint).
 */
public abstract class OpImage extends PlanarImage {

    protected transient TileCache cache;

    protected boolean cobbleSources;

    /**
     * @param sources       the source images
     * @param layout        the wanted layout (may be null); what it does not set is taken from the
     *                      first source
     * @param configuration the hints (may be null)
     * @param cobbleSources true: computeRect gets one raster per source
     */
    protected OpImage(Vector sources, ImageLayout layout, Map configuration, boolean cobbleSources) {
        Vector<Object> list = new Vector<Object>();
        if (sources != null) {
            for (Object s : sources) {
                if (s != null) {
                    list.add(s);
                }
            }
        }
        setSourceList(list);
        RenderedImage first = list.isEmpty() ? null : (RenderedImage) list.get(0);
        setLayout(layout == null ? new ImageLayout() : layout, first);
        this.cobbleSources = cobbleSources;
        if (configuration != null && configuration.containsKey(JAI.KEY_TILE_CACHE)) {
            cache = (TileCache) configuration.get(JAI.KEY_TILE_CACHE);
        } else {
            cache = JAI.getDefaultInstance().getTileCache();
        }
    }

    static Vector<Object> vectorize(RenderedImage... images) {
        Vector<Object> v = new Vector<Object>();
        for (RenderedImage im : images) {
            v.add(im);
        }
        return v;
    }

    /** The part of source {@code sourceIndex} that the pixels of {@code destRect} are computed from. */
    public abstract Rectangle mapDestRect(Rectangle destRect, int sourceIndex);

    /** Computes the pixels of destRect into dest from the cobbled source rasters. */
    protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
        throw new UnsupportedOperationException(getClass().getName() + " does not compute rectangles");
    }

    @Override
    public Raster getTile(int tx, int ty) {
        if (tx < getMinTileX() || tx > getMaxTileX() || ty < getMinTileY() || ty > getMaxTileY()) {
            return null;
        }
        TileCache c = cache;
        Raster tile = c == null ? null : c.getTile(this, tx, ty);
        if (tile == null) {
            // One tile at a time: the project's op images keep working state in fields.
            synchronized (this) {
                tile = c == null ? null : c.getTile(this, tx, ty);
                if (tile == null) {
                    tile = computeTile(tx, ty);
                    if (c != null) {
                        c.add(this, tx, ty, tile);
                    }
                }
            }
        }
        return tile;
    }

    /** Makes tile (tx, ty) and computes the part of it that is inside the image. */
    public Raster computeTile(int tx, int ty) {
        WritableRaster dest = Raster.createWritableRaster(sampleModel, new Point(tileXToX(tx), tileYToY(ty)));
        Rectangle destRect = getTileRect(tx, ty);
        if (!destRect.isEmpty()) {
            // Source rasters are cobbled whatever cobbleSources says; real JAI hands computeRect
            // the source images themselves when it is false.
            computeRect(getSourceRasters(destRect), dest, destRect);
        }
        return dest;
    }

    Raster[] getSourceRasters(Rectangle destRect) {
        int n = getNumSources();
        Raster[] rasters = new Raster[n];
        for (int i = 0; i < n; i++) {
            PlanarImage src = getSourceImage(i);
            Rectangle r = mapDestRect(destRect, i).intersection(src.getBounds());
            rasters[i] = r.isEmpty() ? null : src.getData(r);
        }
        return rasters;
    }

    /**
     * The formats the pixels are read and written in by a RasterAccessor: one tag per source, then
     * one for this image.
     */
    protected RasterFormatTag[] getFormatTags() {
        int n = getNumSources();
        SampleModel[] sms = new SampleModel[n];
        for (int i = 0; i < n; i++) {
            sms[i] = getSourceImage(i).getSampleModel();
        }
        return RasterAccessor.findCompatibleTags(sms, getSampleModel());
    }

    /** Sets the cache of the computed tiles; null: tiles are computed each time they are asked for. */
    public void setTileCache(TileCache cache) {
        if (this.cache != null) {
            this.cache.removeTiles(this);
        }
        this.cache = cache;
    }

    @Override
    public void dispose() {
        if (cache != null) {
            cache.removeTiles(this);
        }
    }
}
