package org.elrito.img.op.seg;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;

/**
 * Background subtraction of byte images: every sample of source 0 minus the sample of the
 * background (source 1) at the same place and band, plus the offset, clamped to 0..255. The offset
 * keeps the parts darker than the background from all becoming 0.
 */
public class BackgroundSubstractOpImage extends PointOpImage {

    private final int offset;

    /**
     * @param sources 0: the image, 1: its background
     */
    public BackgroundSubstractOpImage(Vector sources, ImageLayout layout, RenderingHints hints, int offset) {
        // Sources are cobbled, so both rasters cover destRect and are read at the same
        // coordinates.
        super(sources, layout, hints, true);
        this.offset = offset;
    }

    @Override
    protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
        // Only byte samples are accepted, because the result is clamped to 0..255.
        if (dest.getSampleModel().getDataType() != DataBuffer.TYPE_BYTE) {
            throw new IllegalArgumentException("Unsupported DataBuffer type.");
        }
        int w = destRect.width, h = destRect.height;
        int[] image = null, background = null;
        for (int b = 0; b < dest.getNumBands(); b++) {
            // Both arrays are reused across bands. The image array is overwritten in place with
            // the result.
            image = sources[0].getSamples(destRect.x, destRect.y, w, h, b, image);
            background = sources[1].getSamples(destRect.x, destRect.y, w, h, b, background);
            for (int i = 0; i < image.length; i++) {
                // For example, image 40, background 100 and offset 128 give 68. Without the offset
                // the result would be 0.
                image[i] = Math.max(0, Math.min(255, image[i] - background[i] + offset));
            }
            dest.setSamples(destRect.x, destRect.y, w, h, b, image);
        }
    }
}
