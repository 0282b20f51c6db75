package org.elrito.img.op.seg;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

import javax.media.jai.AreaOpImage;
import javax.media.jai.BorderExtender;
import javax.media.jai.ImageLayout;

/**
 * Kuwahara filter: the filterSize x filterSize window around a pixel is split into four overlapping
 * square quadrants of (filterSize/2 + 1) pixels a side, each holding the pixel in one of its
 * corners; the pixel takes the mean of the quadrant whose variance is the smallest (the first of
 * upper-left, upper-right, lower-left, lower-right on a tie). Edges stay sharp while flat areas are
 * smoothed. Every band is filtered on its own; pixels past the image edges are given by the border
 * extender.
 */
public class KuwaharaOpImage extends AreaOpImage {

    /** Half the window: the quadrant side minus one. */
    private final int radius;

    public KuwaharaOpImage(RenderedImage source, BorderExtender extender, Map config, ImageLayout layout,
            int filterSize) {
        // The source block is padded by filterSize / 2 on every side, so it is destRect plus
        // radius pixels all round. An even filterSize acts like the next odd one: 4 gives radius
        // 2, a 5-wide window and 3-pixel quadrants.
        super(source, layout, config, true, extender, filterSize / 2, filterSize / 2, filterSize / 2,
                filterSize / 2);
        this.radius = filterSize / 2;
    }

    @Override
    protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
        Rectangle srcRect = mapDestRect(destRect, 0);
        int sw = srcRect.width, sh = srcRect.height;
        int w = destRect.width, h = destRect.height;
        int type = dest.getSampleModel().getDataType();
        boolean integral = type != DataBuffer.TYPE_FLOAT && type != DataBuffer.TYPE_DOUBLE;
        // Pixels in one quadrant. For example, filterSize 5 gives radius 2 and n = 9; filterSize 1
        // gives n = 1, every quadrant is the pixel itself, and the output equals the input.
        double n = (radius + 1) * (radius + 1);
        // Summed-area tables of the samples and of their squares: sum[(y + 1) * (sw + 1) + x + 1]
        // is the sum over the source block's rows 0..y and columns 0..x.
        int tw = sw + 1;
        // Row 0 and column 0 are never written and stay zero, so the four-corner lookup below
        // needs no edge tests. All other cells are rewritten for each band, so the tables are
        // reused.
        double[] sum = new double[tw * (sh + 1)];
        double[] sum2 = new double[tw * (sh + 1)];
        double[] src = null;
        double[] dst = new double[w * h];
        for (int b = 0; b < dest.getNumBands(); b++) {
            src = sources[0].getSamples(srcRect.x, srcRect.y, sw, sh, b, src);
            for (int y = 0; y < sh; y++) {
                double row = 0, row2 = 0;
                for (int x = 0; x < sw; x++) {
                    double v = src[x + y * sw];
                    row += v;
                    row2 += v * v;
                    // The sum down to the previous row in this column, plus the running sum of the
                    // current row.
                    sum[(y + 1) * tw + x + 1] = sum[y * tw + x + 1] + row;
                    sum2[(y + 1) * tw + x + 1] = sum2[y * tw + x + 1] + row2;
                }
            }
            for (int dy = 0; dy < h; dy++) {
                for (int dx = 0; dx < w; dx++) {
                    // The pixel is at (dx + radius, dy + radius) in the source block, so the
                    // quadrants start at column dx or dx + radius and row dy or dy + radius.
                    double bestMean = 0, bestVar = Double.MAX_VALUE;
                    for (int q = 0; q < 4; q++) {
                        int x0 = dx + (q % 2) * radius;
                        int y0 = dy + (q / 2) * radius;
                        int x1 = x0 + radius + 1, y1 = y0 + radius + 1;
                        // Inclusion-exclusion over the corners gives the sum of rows y0..y1-1 and
                        // columns x0..x1-1. That is (radius + 1) squared samples.
                        double s = sum[y1 * tw + x1] - sum[y0 * tw + x1] - sum[y1 * tw + x0] + sum[y0 * tw + x0];
                        double s2 = sum2[y1 * tw + x1] - sum2[y0 * tw + x1] - sum2[y1 * tw + x0]
                                + sum2[y0 * tw + x0];
                        double mean = s / n;
                        // E[v²] - mean². Rounding can make this slightly negative for a flat
                        // quadrant; the comparison still works.
                        double var = s2 / n - mean * mean;
                        // A strict comparison keeps the earlier quadrant on a tie.
                        if (var < bestVar) {
                            bestVar = var;
                            bestMean = mean;
                        }
                    }
                    // Integer data is rounded to the nearest value here instead of being left to
                    // the raster's conversion.
                    dst[dx + dy * w] = integral ? Math.round(bestMean) : bestMean;
                }
            }
            dest.setSamples(destRect.x, destRect.y, w, h, b, dst);
        }
    }
}
