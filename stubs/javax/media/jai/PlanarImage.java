/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A tiled image with bounds, properties and (for computed images) sources.
 * The layout fields are transient: a saved {@link RenderedOp} keeps only its name, parameters and
 * sources, and gets its layout back from its rendering.
 */
public abstract class PlanarImage implements RenderedImage {

    protected transient int minX;
    protected transient int minY;
    protected transient int width;
    protected transient int height;
    protected transient int tileGridXOffset;
    protected transient int tileGridYOffset;
    protected transient int tileWidth;
    protected transient int tileHeight;
    protected transient SampleModel sampleModel;
    protected transient ColorModel colorModel;

    /** null for an image held in memory, the source images for a computed one. */
    private transient Vector<Object> sources;

    /** Property names are matched without regard to case. */
    private transient Map<String, Object> properties;

    protected PlanarImage() {
    }

    /** Sets the layout fields from the layout, taking what it does not set from the fallback. */
    void setLayout(ImageLayout layout, RenderedImage fallback) {
        minX = layout.getMinX(fallback);
        minY = layout.getMinY(fallback);
        width = layout.getWidth(fallback);
        height = layout.getHeight(fallback);
        tileGridXOffset = layout.getTileGridXOffset(fallback);
        tileGridYOffset = layout.getTileGridYOffset(fallback);
        tileWidth = layout.getTileWidth(fallback);
        tileHeight = layout.getTileHeight(fallback);
        if (tileWidth <= 0) {
            tileWidth = width;
        }
        if (tileHeight <= 0) {
            tileHeight = height;
        }
        sampleModel = layout.getSampleModel(fallback);
        if (sampleModel != null && (sampleModel.getWidth() != tileWidth || sampleModel.getHeight() != tileHeight)) {
            sampleModel = sampleModel.createCompatibleSampleModel(tileWidth, tileHeight);
        }
        colorModel = layout.getColorModel(fallback);
        if (colorModel != null && sampleModel != null && !colorModel.isCompatibleSampleModel(sampleModel)) {
            colorModel = null;
        }
        if (colorModel == null && sampleModel != null) {
            colorModel = createColorModel(sampleModel);
        }
    }

    void setSourceList(Vector<Object> sources) {
        this.sources = sources;
    }

    // ----- RenderedImage -----

    public int getMinX() {
        return minX;
    }

    public int getMinY() {
        return minY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public int getTileGridXOffset() {
        return tileGridXOffset;
    }

    public int getTileGridYOffset() {
        return tileGridYOffset;
    }

    public SampleModel getSampleModel() {
        return sampleModel;
    }

    public ColorModel getColorModel() {
        return colorModel;
    }

    public int getNumBands() {
        return getSampleModel().getNumBands();
    }

    public Rectangle getBounds() {
        return new Rectangle(getMinX(), getMinY(), getWidth(), getHeight());
    }

    public int XToTileX(int x) {
        return Math.floorDiv(x - getTileGridXOffset(), getTileWidth());
    }

    public int YToTileY(int y) {
        return Math.floorDiv(y - getTileGridYOffset(), getTileHeight());
    }

    public int tileXToX(int tx) {
        return tx * getTileWidth() + getTileGridXOffset();
    }

    public int tileYToY(int ty) {
        return ty * getTileHeight() + getTileGridYOffset();
    }

    public int getMinTileX() {
        return XToTileX(getMinX());
    }

    public int getMinTileY() {
        return YToTileY(getMinY());
    }

    public int getMaxTileX() {
        return XToTileX(getMinX() + getWidth() - 1);
    }

    public int getMaxTileY() {
        return YToTileY(getMinY() + getHeight() - 1);
    }

    public int getNumXTiles() {
        return getMaxTileX() - getMinTileX() + 1;
    }

    public int getNumYTiles() {
        return getMaxTileY() - getMinTileY() + 1;
    }

    /** The part of tile (tx, ty) that lies inside the image. */
    public Rectangle getTileRect(int tx, int ty) {
        return getBounds().intersection(new Rectangle(tileXToX(tx), tileYToY(ty), getTileWidth(), getTileHeight()));
    }

    public abstract Raster getTile(int tx, int ty);

    public Raster getData() {
        return getData(getBounds());
    }

    /** A copy of the pixels of the rectangle (the part outside the image stays 0). */
    public Raster getData(Rectangle rect) {
        if (rect == null) {
            rect = getBounds();
        }
        SampleModel sm = getSampleModel().createCompatibleSampleModel(rect.width, rect.height);
        WritableRaster dst = Raster.createWritableRaster(sm, new Point(rect.x, rect.y));
        copyTiles(dst);
        return dst;
    }

    public WritableRaster copyData(WritableRaster raster) {
        if (raster == null) {
            Rectangle b = getBounds();
            SampleModel sm = getSampleModel().createCompatibleSampleModel(b.width, b.height);
            raster = Raster.createWritableRaster(sm, new Point(b.x, b.y));
        }
        copyTiles(raster);
        return raster;
    }

    private void copyTiles(WritableRaster dst) {
        Rectangle r = dst.getBounds().intersection(getBounds());
        if (r.isEmpty()) {
            return;
        }
        for (int ty = YToTileY(r.y); ty <= YToTileY(r.y + r.height - 1); ty++) {
            for (int tx = XToTileX(r.x); tx <= XToTileX(r.x + r.width - 1); tx++) {
                Raster tile = getTile(tx, ty);
                Rectangle part = r.intersection(tile.getBounds());
                if (!part.isEmpty()) {
                    dst.setRect(tile.createChild(part.x, part.y, part.width, part.height, part.x, part.y, null));
                }
            }
        }
    }

    /** An image holding the pixels of this image as they are now. */
    public PlanarImage createSnapshot() {
        // A copy is made of every image; real JAI returns an image that is not writable unchanged.
        return new TiledImage(this, getTileWidth(), getTileHeight());
    }

    /** Lets go of cached data; the image may be computed again afterwards. */
    public void dispose() {
    }

    // ----- sources -----

    /** null for an image held in memory; a list (possibly empty) for a computed image. */
    public Vector getSources() {
        return sources == null ? null : new Vector<Object>(sources);
    }

    public int getNumSources() {
        return sources == null ? 0 : sources.size();
    }

    public PlanarImage getSourceImage(int index) {
        return wrapRenderedImage((RenderedImage) sources.get(index));
    }

    // ----- properties -----

    /**
     * The named property, or {@link Image#UndefinedProperty}. "tiff_directory", which the decoder
     * puts on the image it reads, is also looked for in the sources.
     */
    public Object getProperty(String name) {
        Object value = getOwnProperty(name);
        if (value == Image.UndefinedProperty && "tiff_directory".equalsIgnoreCase(name)) {
            value = getSourceProperty(name);
        }
        return value;
    }

    Object getOwnProperty(String name) {
        synchronized (this) {
            if (properties != null && properties.containsKey(name)) {
                return properties.get(name);
            }
        }
        return Image.UndefinedProperty;
    }

    Object getSourceProperty(String name) {
        Vector v = getSources();
        if (v != null) {
            for (Object s : v) {
                if (s instanceof RenderedImage) {
                    Object value = ((RenderedImage) s).getProperty(name);
                    if (value != null && value != Image.UndefinedProperty) {
                        return value;
                    }
                }
            }
        }
        return Image.UndefinedProperty;
    }

    public synchronized void setProperty(String name, Object value) {
        if (properties == null) {
            properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        }
        properties.put(name, value);
    }

    public synchronized String[] getPropertyNames() {
        if (properties == null || properties.isEmpty()) {
            return null;
        }
        return properties.keySet().toArray(new String[0]);
    }

    // ----- factories -----

    /** The image itself if it is a PlanarImage, otherwise a PlanarImage view of it. */
    public static PlanarImage wrapRenderedImage(RenderedImage image) {
        // null gives null here; real JAI throws IllegalArgumentException for a null image.
        if (image == null || image instanceof PlanarImage) {
            return (PlanarImage) image;
        }
        return new Wrapper(image);
    }

    /**
     * A colour model for the sample model: black and white for a 1-bit image, gray or RGB (with
     * alpha for 2 and 4 bands) for component images; null otherwise.
     */
    public static ColorModel createColorModel(SampleModel sm) {
        if (sm == null) {
            return null;
        }
        if (sm instanceof MultiPixelPackedSampleModel && sm.getNumBands() == 1) {
            int bits = sm.getSampleSize(0);
            int size = 1 << bits;
            byte[] map = new byte[size];
            for (int i = 0; i < size; i++) {
                map[i] = (byte) (i * 255 / (size - 1));
            }
            return new IndexColorModel(bits, size, map, map, map);
        }
        if (!(sm instanceof ComponentSampleModel)) {
            return null;
        }
        int bands = sm.getNumBands();
        if (bands < 1 || bands > 4) {
            return null;
        }
        int type = sm.getDataType();
        ColorSpace cs = ColorSpace.getInstance(bands < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
        boolean alpha = bands == 2 || bands == 4;
        int[] bits = new int[bands];
        for (int i = 0; i < bands; i++) {
            bits[i] = DataBuffer.getDataTypeSize(type);
        }
        return new ComponentColorModel(cs, bits, alpha, false,
                alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE, type);
    }

    /** An in-memory image seen as a PlanarImage. */
    private static final class Wrapper extends PlanarImage {
        private final RenderedImage image;

        Wrapper(RenderedImage image) {
            this.image = image;
            minX = image.getMinX();
            minY = image.getMinY();
            width = image.getWidth();
            height = image.getHeight();
            tileGridXOffset = image.getTileGridXOffset();
            tileGridYOffset = image.getTileGridYOffset();
            tileWidth = image.getTileWidth();
            tileHeight = image.getTileHeight();
            sampleModel = image.getSampleModel();
            colorModel = image.getColorModel();
        }

        @Override
        public Raster getTile(int tx, int ty) {
            return image.getTile(tx, ty);
        }

        @Override
        public Object getProperty(String name) {
            Object value = getOwnProperty(name);
            return value != Image.UndefinedProperty ? value : image.getProperty(name);
        }
    }

    /** Used by RenderedOp to take its sources from a list. */
    static Vector<Object> toVector(List<?> list) {
        return list == null ? new Vector<Object>() : new Vector<Object>(list);
    }
}
