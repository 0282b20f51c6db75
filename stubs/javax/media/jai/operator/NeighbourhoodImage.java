/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.sun.media.jai.util.ImageUtil;

import javax.media.jai.BorderExtender;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.OpImage;
import javax.media.jai.PlanarImage;

/**
 * The image of an operation whose every sample is computed from the samples of the same band
 * within pad pixels around it. It has the bounds and sample model of its source; the pixels past
 * the source's edges are given by the {@link JAI#KEY_BORDER_EXTENDER} hint, copies of the edge
 * pixels when there is none.
 */
final class NeighbourhoodImage extends OpImage {

    /**
     * One sample from the samples s of a band, stored row by row with the given stride; the pixel
     * computed is s[i] and pixel (x + dx, y + dy) is s[i + dy * stride + dx].
     */
    interface SampleFunction {
        double value(double[] s, int i, int stride);
    }

    private final int pad;
    private final BorderExtender extender;
    private final SampleFunction function;

    NeighbourhoodImage(RenderedImage source, Map hints, int pad, SampleFunction function) {
        super(new Vector<Object>(List.of(source)), OpSupport.layout(hints), hints, true);
        this.pad = pad;
        BorderExtender e = hints == null ? null : (BorderExtender) hints.get(JAI.KEY_BORDER_EXTENDER);
        // With no border hint the edges are copies and the source's bounds are kept; JAI instead
        // leaves the pad pixels along each edge out of the destination.
        this.extender = e != null ? e : BorderExtender.createInstance(BorderExtender.BORDER_COPY);
        this.function = function;
    }

    @Override
    public Rectangle mapDestRect(Rectangle destRect, int sourceIndex) {
        return new Rectangle(destRect.x - pad, destRect.y - pad, destRect.width + 2 * pad, destRect.height + 2 * pad);
    }

    @Override
    protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
        PlanarImage src = getSourceImage(0);
        Rectangle p = mapDestRect(destRect, 0);
        Raster padded = sources[0];
        if (!src.getBounds().contains(p)) {
            WritableRaster r = Raster.createWritableRaster(
                    src.getSampleModel().createCompatibleSampleModel(p.width, p.height), p.getLocation());
            extender.extend(r, src);
            padded = r;
        }
        double[] s = null;
        double[] out = new double[destRect.width * destRect.height];
        for (int b = 0; b < dest.getNumBands(); b++) {
            s = OpSupport.read(padded, p.x, p.y, p.width, p.height, b, s);
            int k = 0;
            for (int y = destRect.y; y < destRect.y + destRect.height; y++) {
                int i = (y - p.y) * p.width + destRect.x - p.x;
                for (int x = 0; x < destRect.width; x++) {
                    out[k++] = function.value(s, i + x, p.width);
                }
            }
            OpSupport.store(dest, destRect.x, destRect.y, destRect.width, destRect.height, b, out);
        }
    }

    /** The largest distance from a kernel's key element to its edges. */
    static int pad(KernelJAI... kernels) {
        int pad = 0;
        for (KernelJAI k : kernels) {
            pad = Math.max(pad, Math.max(Math.max(k.getXOrigin(), k.getWidth() - 1 - k.getXOrigin()),
                    Math.max(k.getYOrigin(), k.getHeight() - 1 - k.getYOrigin())));
        }
        return pad;
    }

    /** The sum of the neighbours weighted by the kernel, its key element on the pixel. */
    static SampleFunction weightedSum(KernelJAI k) {
        float[] data = k.getKernelData();
        int w = k.getWidth();
        return (s, i, stride) -> {
            double sum = 0;
            for (int j = 0; j < data.length; j++) {
                if (data[j] != 0) {
                    sum += data[j] * s[i + (j / w - k.getYOrigin()) * stride + j % w - k.getXOrigin()];
                }
            }
            return sum;
        };
    }

    /**
     * Dilation (the largest value) or erosion (the least) over the kernel laid on the pixel by its
     * key element, reflected for the dilation. Of a binary source: of the samples under the
     * elements that are not 0; otherwise: of the samples under every element, plus (dilation) or
     * minus (erosion) the element. Parameter: KernelJAI.
     */
    static NeighbourhoodImage morphology(ParameterBlock pb, Map hints, boolean dilate) {
        RenderedImage src = pb.getRenderedSource(0);
        KernelJAI k = (KernelJAI) pb.getObjectParameter(0);
        boolean binary = ImageUtil.isBinary(src.getSampleModel());
        float[] data = k.getKernelData();
        int w = k.getWidth();
        int sign = dilate ? -1 : 1;
        return new NeighbourhoodImage(src, hints, pad(k), (s, i, stride) -> {
            double v = dilate ? -Double.MAX_VALUE : Double.MAX_VALUE;
            for (int j = 0; j < data.length; j++) {
                if (binary && data[j] == 0) {
                    continue;
                }
                double x = s[i + sign * ((j / w - k.getYOrigin()) * stride + j % w - k.getXOrigin())];
                double e = binary ? 0 : data[j];
                v = dilate ? Math.max(v, x + e) : Math.min(v, x - e);
            }
            return v;
        });
    }

    /**
     * A rank filter: the least (rank -1), median (0) or largest (1) sample of a size x size mask
     * centred on the pixel. The mask shape is the ordinal of the shape parameter, the same in the
     * three shape types: the square, the plus (middle row and column), the X (two diagonals), or
     * the separable square, whose median is the median of the medians of its rows. Parameters:
     * the shape, Integer size.
     */
    static NeighbourhoodImage rank(ParameterBlock pb, Map hints, int rank) {
        int shape = ((Enum<?>) pb.getObjectParameter(0)).ordinal();
        int size = pb.getIntParameter(1);
        int h = size / 2;
        List<int[]> cells = new ArrayList<int[]>();
        for (int dy = -h; dy <= h; dy++) {
            for (int dx = -h; dx <= h; dx++) {
                if (shape == 0 || shape == 3 || (shape == 1 && (dx == 0 || dy == 0))
                        || (shape == 2 && Math.abs(dx) == Math.abs(dy))) {
                    cells.add(new int[] {dx, dy});
                }
            }
        }
        boolean separable = shape == 3 && rank == 0;
        // one image computes one tile at a time: the buffers serve every call
        double[] medians = new double[size];
        double[] row = new double[size];
        double[] v = new double[cells.size()];
        return new NeighbourhoodImage(pb.getRenderedSource(0), hints, h, (s, i, stride) -> {
            if (separable) {
                for (int dy = -h; dy <= h; dy++) {
                    for (int dx = -h; dx <= h; dx++) {
                        row[dx + h] = s[i + dy * stride + dx];
                    }
                    Arrays.sort(row);
                    medians[dy + h] = row[h];
                }
                Arrays.sort(medians);
                return medians[h];
            }
            for (int c = 0; c < v.length; c++) {
                v[c] = s[i + cells.get(c)[1] * stride + cells.get(c)[0]];
            }
            Arrays.sort(v);
            return rank < 0 ? v[0] : rank > 0 ? v[v.length - 1] : v[v.length / 2];
        });
    }
}
