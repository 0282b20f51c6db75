package org.elrito.img.op.morph;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

import javax.media.jai.AreaOpImage;
import javax.media.jai.BorderExtender;
import javax.media.jai.ImageLayout;
import javax.media.jai.KernelJAI;

/**
 * Flat grey erosion: each sample becomes the minimum of the source samples under the non-zero
 * cells of the kernel, its key element on the sample. The kernel values are not added to the
 * samples (a 0/1 mask is a structuring element). Every band is eroded on its own; pixels past the
 * image edges are given by the border extender.
 */
public class ErodeGrayOpImage extends AreaOpImage {

    private final KernelJAI kernel;

    public ErodeGrayOpImage(RenderedImage source, BorderExtender extender, Map config, ImageLayout layout,
            KernelJAI kernel) {
        // Erosion reads the cells at (x - xOrigin + i, y - yOrigin + j): the padding is the part of
        // the kernel on each side of its key element.
        super(source, layout, config, true, extender, kernel.getXOrigin(),
                kernel.getWidth() - kernel.getXOrigin() - 1, kernel.getYOrigin(),
                kernel.getHeight() - kernel.getYOrigin() - 1);
        this.kernel = kernel;
    }

    @Override
    protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
        Rectangle srcRect = mapDestRect(destRect, 0);
        int sw = srcRect.width;
        // Offsets in the source block of the member cells, from the block's corner: destination
        // pixel (dx, dy) reads the cells at dx + dy * sw + offset.
        int kw = kernel.getWidth(), kh = kernel.getHeight();
        int[] offsets = new int[kw * kh];
        int n = 0;
        for (int j = 0; j < kh; j++) {
            for (int i = 0; i < kw; i++) {
                if (kernel.getElement(i, j) != 0F) {
                    offsets[n++] = i + j * sw;
                }
            }
        }
        int w = destRect.width, h = destRect.height;
        double[] src = null;
        double[] dst = new double[w * h];
        for (int b = 0; b < dest.getNumBands(); b++) {
            src = sources[0].getSamples(srcRect.x, srcRect.y, sw, srcRect.height, b, src);
            for (int dy = 0; dy < h; dy++) {
                for (int dx = 0; dx < w; dx++) {
                    int base = dx + dy * sw;
                    double min = Double.MAX_VALUE;
                    for (int k = 0; k < n; k++) {
                        double v = src[base + offsets[k]];
                        if (v < min) {
                            min = v;
                        }
                    }
                    dst[dx + dy * w] = min;
                }
            }
            dest.setSamples(destRect.x, destRect.y, w, h, b, dst);
        }
    }
}
