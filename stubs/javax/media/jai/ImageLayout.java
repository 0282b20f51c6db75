/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;

/**
 * The layout wanted for an image: bounds, tile grid, sample and colour model. Each value is either
 * set or left to a fallback image.
 */
public class ImageLayout implements Cloneable {

    public static final int MIN_X_MASK = 0x1;
    public static final int MIN_Y_MASK = 0x2;
    public static final int WIDTH_MASK = 0x4;
    public static final int HEIGHT_MASK = 0x8;
    public static final int TILE_GRID_X_OFFSET_MASK = 0x10;
    public static final int TILE_GRID_Y_OFFSET_MASK = 0x20;
    public static final int TILE_WIDTH_MASK = 0x40;
    public static final int TILE_HEIGHT_MASK = 0x80;
    public static final int SAMPLE_MODEL_MASK = 0x100;
    public static final int COLOR_MODEL_MASK = 0x200;

    private int valid;
    private int minX;
    private int minY;
    private int width;
    private int height;
    private int tileGridXOffset;
    private int tileGridYOffset;
    private int tileWidth;
    private int tileHeight;
    private SampleModel sampleModel;
    private ColorModel colorModel;

    public ImageLayout() {
    }

    /** Every value taken from the image. */
    public ImageLayout(RenderedImage im) {
        this(im.getMinX(), im.getMinY(), im.getWidth(), im.getHeight(), im.getTileGridXOffset(),
                im.getTileGridYOffset(), im.getTileWidth(), im.getTileHeight(), im.getSampleModel(),
                im.getColorModel());
    }

    public ImageLayout(int minX, int minY, int width, int height, int tileGridXOffset, int tileGridYOffset,
            int tileWidth, int tileHeight, SampleModel sampleModel, ColorModel colorModel) {
        setMinX(minX);
        setMinY(minY);
        setWidth(width);
        setHeight(height);
        setTileGridXOffset(tileGridXOffset);
        setTileGridYOffset(tileGridYOffset);
        setTileWidth(tileWidth);
        setTileHeight(tileHeight);
        if (sampleModel != null) {
            setSampleModel(sampleModel);
        }
        if (colorModel != null) {
            setColorModel(colorModel);
        }
    }

    public boolean isValid(int mask) {
        return (valid & mask) == mask;
    }

    public ImageLayout setMinX(int v) {
        minX = v;
        valid |= MIN_X_MASK;
        return this;
    }

    public ImageLayout setMinY(int v) {
        minY = v;
        valid |= MIN_Y_MASK;
        return this;
    }

    /**
     * JAI refuses a width of zero or less with IllegalArgumentException; this stub stores any
     * value, as do setHeight, setTileWidth and setTileHeight.
     */
    public ImageLayout setWidth(int v) {
        width = v;
        valid |= WIDTH_MASK;
        return this;
    }

    public ImageLayout setHeight(int v) {
        height = v;
        valid |= HEIGHT_MASK;
        return this;
    }

    public ImageLayout setTileGridXOffset(int v) {
        tileGridXOffset = v;
        valid |= TILE_GRID_X_OFFSET_MASK;
        return this;
    }

    public ImageLayout setTileGridYOffset(int v) {
        tileGridYOffset = v;
        valid |= TILE_GRID_Y_OFFSET_MASK;
        return this;
    }

    public ImageLayout setTileWidth(int v) {
        tileWidth = v;
        valid |= TILE_WIDTH_MASK;
        return this;
    }

    public ImageLayout setTileHeight(int v) {
        tileHeight = v;
        valid |= TILE_HEIGHT_MASK;
        return this;
    }

    public ImageLayout setSampleModel(SampleModel v) {
        sampleModel = v;
        valid |= SAMPLE_MODEL_MASK;
        return this;
    }

    public ImageLayout setColorModel(ColorModel v) {
        colorModel = v;
        valid |= COLOR_MODEL_MASK;
        return this;
    }

    // Each getter gives the set value, else the fallback image's, else 0 / null.

    public int getMinX(RenderedImage fallback) {
        return isValid(MIN_X_MASK) ? minX : fallback != null ? fallback.getMinX() : 0;
    }

    public int getMinY(RenderedImage fallback) {
        return isValid(MIN_Y_MASK) ? minY : fallback != null ? fallback.getMinY() : 0;
    }

    public int getWidth(RenderedImage fallback) {
        return isValid(WIDTH_MASK) ? width : fallback != null ? fallback.getWidth() : 0;
    }

    public int getHeight(RenderedImage fallback) {
        return isValid(HEIGHT_MASK) ? height : fallback != null ? fallback.getHeight() : 0;
    }

    public int getTileGridXOffset(RenderedImage fallback) {
        return isValid(TILE_GRID_X_OFFSET_MASK) ? tileGridXOffset
                : fallback != null ? fallback.getTileGridXOffset() : 0;
    }

    public int getTileGridYOffset(RenderedImage fallback) {
        return isValid(TILE_GRID_Y_OFFSET_MASK) ? tileGridYOffset
                : fallback != null ? fallback.getTileGridYOffset() : 0;
    }

    public int getTileWidth(RenderedImage fallback) {
        return isValid(TILE_WIDTH_MASK) ? tileWidth : fallback != null ? fallback.getTileWidth() : 0;
    }

    public int getTileHeight(RenderedImage fallback) {
        return isValid(TILE_HEIGHT_MASK) ? tileHeight : fallback != null ? fallback.getTileHeight() : 0;
    }

    public SampleModel getSampleModel(RenderedImage fallback) {
        return isValid(SAMPLE_MODEL_MASK) ? sampleModel : fallback != null ? fallback.getSampleModel() : null;
    }

    public ColorModel getColorModel(RenderedImage fallback) {
        return isValid(COLOR_MODEL_MASK) ? colorModel : fallback != null ? fallback.getColorModel() : null;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
