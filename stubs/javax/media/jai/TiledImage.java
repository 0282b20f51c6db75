/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.TileObserver;
import java.awt.image.WritableRaster;
import java.awt.image.WritableRenderedImage;
import java.util.Vector;

/**
 * An image held in memory, tile by tile, that can be written to. A TiledImage made from another
 * image starts as a copy of it; each tile is copied when it is first used.
 */
public class TiledImage extends PlanarImage implements WritableRenderedImage {

    private WritableRaster[][] tiles;
    /** The image copied from, until every tile is copied. */
    private RenderedImage source;
    private final Vector<TileObserver> observers = new Vector<TileObserver>();

    /** A copy of the source, with tiles of the given size. */
    public TiledImage(RenderedImage source, int tileWidth, int tileHeight) {
        ImageLayout layout = new ImageLayout(source).setTileWidth(tileWidth).setTileHeight(tileHeight);
        layout.setTileGridXOffset(source.getMinX()).setTileGridYOffset(source.getMinY());
        setLayout(layout, source);
        this.source = source;
        tiles = new WritableRaster[getNumYTiles()][getNumXTiles()];
    }

    /** An image of zeros; the tile size is that of the sample model. */
    public TiledImage(int minX, int minY, int width, int height, int tileGridXOffset, int tileGridYOffset,
            SampleModel sampleModel, ColorModel colorModel) {
        setLayout(new ImageLayout(minX, minY, width, height, tileGridXOffset, tileGridYOffset,
                sampleModel.getWidth(), sampleModel.getHeight(), sampleModel, colorModel), null);
        tiles = new WritableRaster[getNumYTiles()][getNumXTiles()];
    }

    @Override
    public Raster getTile(int tx, int ty) {
        return getWritableTile(tx, ty);
    }

    public synchronized WritableRaster getWritableTile(int tx, int ty) {
        if (tx < getMinTileX() || tx > getMaxTileX() || ty < getMinTileY() || ty > getMaxTileY()) {
            return null;
        }
        WritableRaster tile = tiles[ty - getMinTileY()][tx - getMinTileX()];
        if (tile == null) {
            tile = Raster.createWritableRaster(sampleModel, new Point(tileXToX(tx), tileYToY(ty)));
            if (source != null) {
                Rectangle r = getTileRect(tx, ty);
                tile.setRect(source.getData(r));
            }
            tiles[ty - getMinTileY()][tx - getMinTileX()] = tile;
        }
        return tile;
    }

    /**
     * JAI's TiledImage counts writers per tile and notifies tile observers on checkout and
     * release; this stub keeps no count and never notifies the observers it stores.
     */
    public void releaseWritableTile(int tx, int ty) {
    }

    /**
     * Always false here; in JAI it is true while the tile is checked out for writing.
     */
    public boolean isTileWritable(int tx, int ty) {
        return false;
    }

    public Point[] getWritableTileIndices() {
        return null;
    }

    public boolean hasTileWriters() {
        return false;
    }

    public void addTileObserver(TileObserver to) {
        observers.add(to);
    }

    public void removeTileObserver(TileObserver to) {
        observers.remove(to);
    }

    /** Copies the raster's pixels into the image where they overlap. */
    public void setData(Raster r) {
        Rectangle area = r.getBounds().intersection(getBounds());
        if (area.isEmpty()) {
            return;
        }
        for (int ty = YToTileY(area.y); ty <= YToTileY(area.y + area.height - 1); ty++) {
            for (int tx = XToTileX(area.x); tx <= XToTileX(area.x + area.width - 1); tx++) {
                WritableRaster tile = getWritableTile(tx, ty);
                Rectangle part = area.intersection(tile.getBounds());
                if (!part.isEmpty()) {
                    tile.setRect(r.createChild(part.x, part.y, part.width, part.height, part.x, part.y, null));
                }
            }
        }
    }

    /**
     * A Graphics2D that draws into the image, in image coordinates: it draws on every tile through
     * a BufferedImage that shares the tile's data.
     */
    public Graphics2D createGraphics() {
        int n = getNumXTiles() * getNumYTiles();
        Graphics2D[] g = new Graphics2D[n];
        int[] ox = new int[n];
        int[] oy = new int[n];
        ColorModel cm = getColorModel();
        int i = 0;
        for (int ty = getMinTileY(); ty <= getMaxTileY(); ty++) {
            for (int tx = getMinTileX(); tx <= getMaxTileX(); tx++) {
                WritableRaster tile = getWritableTile(tx, ty);
                BufferedImage bi = new BufferedImage(cm, tile.createWritableTranslatedChild(0, 0),
                        cm.isAlphaPremultiplied(), null);
                ox[i] = tile.getMinX();
                oy[i] = tile.getMinY();
                g[i] = bi.createGraphics();
                g[i].translate(-ox[i], -oy[i]);
                i++;
            }
        }
        return new TileGraphics(g, ox, oy);
    }
}
