package org.elrito.img.op.seg;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

import javax.media.jai.ImageLayout;
import javax.media.jai.SourcelessOpImage;

/**
 * Artificial background: band b is the quadratic surface
 * f[b][0] + f[b][1] x + f[b][2] y + f[b][3] xy + f[b][4] x² + f[b][5] y² of the factors fitted by
 * ArtificialBackgroundProcessDialog, x and y in image coordinates, rounded and clamped to bytes.
 */
public class BackgroundConstructOpImage extends SourcelessOpImage {

    /** One row of six factors per band, in the order 1, x, y, xy, x², y². */
    private final float[][] factors;

    public BackgroundConstructOpImage(int minX, int minY, int width, int height, SampleModel sampleModel,
            RenderingHints hints, ImageLayout layout, float[][] factors) {
        // There is no source. Every tile is computed from the factors and the pixel coordinates
        // alone.
        super(layout, hints, sampleModel, minX, minY, width, height);
        this.factors = factors;
    }

    @Override
    protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
        int w = destRect.width, h = destRect.height;
        int[] dst = new int[w * h];
        for (int b = 0; b < dest.getNumBands(); b++) {
            // factors must hold one row per destination band, each with at least six values.
            float[] f = factors[b];
            for (int j = 0; j < h; j++) {
                // Computed in double: x² and y² reach 1e8 on large images.
                double y = destRect.y + j;
                for (int i = 0; i < w; i++) {
                    double x = destRect.x + i;
                    // For example, f = {10, 0.5, 0, 0, 0, 0} at x = 100 gives 60, whatever y is.
                    double v = f[0] + f[1] * x + f[2] * y + f[3] * x * y + f[4] * x * x + f[5] * y * y;
                    // Values are rounded and then clamped: 300.4 becomes 255 and -3 becomes 0.
                    dst[i + j * w] = (int) Math.max(0, Math.min(255, Math.round(v)));
                }
            }
            dest.setSamples(destRect.x, destRect.y, w, h, b, dst);
        }
    }
}
