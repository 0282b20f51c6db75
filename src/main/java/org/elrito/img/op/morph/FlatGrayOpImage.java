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
 * Flat grey erosion or dilation: each sample becomes the minimum (erosion) or the maximum
 * (dilation, over the kernel reflected about its key element) of the source samples under the
 * non-zero cells of the kernel, its key element on the sample. The kernel values are not added to
 * the samples (a 0/1 mask is a structuring element). Every band is computed on its own; pixels past
 * the image edges are given by the border extender.
 */
abstract class FlatGrayOpImage extends AreaOpImage {

    private final KernelJAI kernel;
    private final boolean dilate;

    /**
     * For example, a 3x2 kernel with key element (0, 0) gives erosion padding 0 left, 2 right, 0
     * top, 1 bottom, and dilation padding 2 left, 0 right, 1 top, 0 bottom.
     */
    FlatGrayOpImage(RenderedImage source, BorderExtender extender, Map config, ImageLayout layout,
            KernelJAI kernel, boolean dilate) {
        // Erosion reads the cells at (x - xOrigin + i, y - yOrigin + j): the padding is the part of
        // the kernel on each side of its key element; the reflected kernel of the dilation reads
        // (x + xOrigin - i, y + yOrigin - j), the same padding mirrored.
        super(source, layout, config, true, extender,
                dilate ? kernel.getWidth() - kernel.getXOrigin() - 1 : kernel.getXOrigin(),
                dilate ? kernel.getXOrigin() : kernel.getWidth() - kernel.getXOrigin() - 1,
                dilate ? kernel.getHeight() - kernel.getYOrigin() - 1 : kernel.getYOrigin(),
                dilate ? kernel.getYOrigin() : kernel.getHeight() - kernel.getYOrigin() - 1);
        this.kernel = kernel;
        this.dilate = dilate;
    }

    @Override
    protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
        // The source block is the destination rectangle grown by the padding, so sw is wider than
        // w and block indices must use sw.
        Rectangle srcRect = mapDestRect(destRect, 0);
        int sw = srcRect.width;
        // Offsets in the source block of the member cells, from the block's corner: destination
        // pixel (dx, dy) reads the cells at dx + dy * sw + offset; for the dilation cell (i, j) is
        // mirrored.
        int kw = kernel.getWidth(), kh = kernel.getHeight();
        int[] offsets = new int[kw * kh];
        // An all-zero kernel leaves n at 0, so no sample is read and every output is sign *
        // Double.MAX_VALUE.
        int n = 0;
        for (int j = 0; j < kh; j++) {
            for (int i = 0; i < kw; i++) {
                if (kernel.getElement(i, j) != 0F) {
                    // For a 3x3 kernel, dilation maps cell (0, 0) to offset 2 + 2 * sw, which is
                    // the mirrored cell.
                    offsets[n++] = dilate ? (kw - 1 - i) + (kh - 1 - j) * sw : i + j * sw;
                }
            }
        }
        // The maximum is the minimum of the negated samples.
        double sign = dilate ? -1 : 1;
        int w = destRect.width, h = destRect.height;
        // A single source array is reused for every band, because getSamples fills an array that
        // is already large enough.
        double[] src = null;
        double[] dst = new double[w * h];
        for (int b = 0; b < dest.getNumBands(); b++) {
            src = sources[0].getSamples(srcRect.x, srcRect.y, sw, srcRect.height, b, src);
            for (int dy = 0; dy < h; dy++) {
                for (int dx = 0; dx < w; dx++) {
                    // base is the block index of the kernel's top-left cell for this destination
                    // pixel, since the offsets already include the padding.
                    int base = dx + dy * sw;
                    double min = Double.MAX_VALUE;
                    for (int k = 0; k < n; k++) {
                        double v = sign * src[base + offsets[k]];
                        if (v < min) {
                            min = v;
                        }
                    }
                    // Negating the result again turns the minimum back into the maximum for
                    // dilation.
                    dst[dx + dy * w] = sign * min;
                }
            }
            dest.setSamples(destRect.x, destRect.y, w, h, b, dst);
        }
    }
}
