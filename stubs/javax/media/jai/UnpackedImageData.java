/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.WritableRaster;

/**
 * The pixels of a rectangle of a raster, one array per band ({@code byte[][]} or {@code int[][]}):
 * sample (x, y) of band b at {@code bandOffsets[b] + y * lineStride + x * pixelStride}.
 */
public final class UnpackedImageData {

    /**
     * Public in JAI, like the constructor; package-private in this stub.
     */
    final WritableRaster raster;
    final Rectangle rect;
    final int type;
    public final Object data;
    public final int pixelStride;
    public final int lineStride;
    public final int[] bandOffsets;
    /** Whether the data is a copy that {@link PixelAccessor#setPixels} must write back. */
    final boolean convertToDest;

    UnpackedImageData(WritableRaster raster, Rectangle rect, int type, Object data, int pixelStride,
            int lineStride, int[] bandOffsets, boolean convertToDest) {
        this.raster = raster;
        this.rect = rect;
        this.type = type;
        this.data = data;
        this.pixelStride = pixelStride;
        this.lineStride = lineStride;
        this.bandOffsets = bandOffsets;
        this.convertToDest = convertToDest;
    }
}
