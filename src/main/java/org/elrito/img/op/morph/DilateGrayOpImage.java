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
 * Flat grey dilation: each sample becomes the maximum of the source samples under the non-zero
 * cells of the reflected kernel, its key element on the sample. Reflecting the kernel makes an
 * erosion followed by this dilation an opening (and the reverse a closing) for kernels that are not
 * symmetric too. The kernel values are not added to the samples. Every band is dilated on its own;
 * pixels past the image edges are given by the border extender.
 */
public class DilateGrayOpImage extends AreaOpImage {

    private final KernelJAI kernel;

    public DilateGrayOpImage(RenderedImage source, BorderExtender extender, Map config, ImageLayout layout,
            KernelJAI kernel) {
        // The reflected kernel reads the cells at (x + xOrigin - i, y + yOrigin - j), so the padding
        // is that of the kernel mirrored about its key element.
        super(source, layout, config, true, extender, kernel.getWidth() - kernel.getXOrigin() - 1,
                kernel.getXOrigin(), kernel.getHeight() - kernel.getYOrigin() - 1, kernel.getYOrigin());
        this.kernel = kernel;
    }

    @Override
    protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
        Rectangle srcRect = mapDestRect(destRect, 0);
        int sw = srcRect.width;
        // Offsets in the source block of the member cells, from the block's corner: destination
        // pixel (dx, dy) reads the cells at dx + dy * sw + offset; cell (i, j) is mirrored.
        int kw = kernel.getWidth(), kh = kernel.getHeight();
        int[] offsets = new int[kw * kh];
        int n = 0;
        for (int j = 0; j < kh; j++) {
            for (int i = 0; i < kw; i++) {
                if (kernel.getElement(i, j) != 0F) {
                    offsets[n++] = (kw - 1 - i) + (kh - 1 - j) * sw;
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
                    double max = -Double.MAX_VALUE;
                    for (int k = 0; k < n; k++) {
                        double v = src[base + offsets[k]];
                        if (v > max) {
                            max = v;
                        }
                    }
                    dst[dx + dy * w] = max;
                }
            }
            dest.setSamples(destRect.x, destRect.y, w, h, b, dst);
        }
    }
}
