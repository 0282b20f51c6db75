/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;
import java.util.function.DoubleBinaryOperator;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;

/**
 * The image of a pixel-wise operation: each pixel is computed from the pixels at the same place
 * in the sources, over their common bounds (or the bounds of the layout).
 */
final class PointFunctionImage extends PointOpImage {

    /** Computes destRect of dest from the source rasters, which cover destRect. */
    interface RectFunction {
        void compute(Raster[] sources, WritableRaster dest, Rectangle destRect);
    }

    /** One pixel: out gets a value per destination band from in[source][band]. */
    interface PixelFunction {
        void apply(double[][] in, double[] out);
    }

    private final RectFunction function;

    private PointFunctionImage(Vector<Object> sources, ImageLayout layout, Map hints, RectFunction function) {
        super(sources, layout, hints, true);
        this.function = function;
    }

    static PointFunctionImage rects(ImageLayout layout, Map hints, RectFunction f, RenderedImage... sources) {
        return new PointFunctionImage(new Vector<Object>(Arrays.asList((Object[]) sources)), layout, hints, f);
    }

    /** Each pixel computed by f; values are rounded and clamped to the destination type. */
    static PointFunctionImage pixels(ImageLayout layout, Map hints, PixelFunction f, RenderedImage... sources) {
        return rects(layout, hints, (src, dest, r) -> {
            int n = src.length;
            int bands = dest.getNumBands();
            double[][] rows = new double[n][];
            double[][] in = new double[n][];
            for (int s = 0; s < n; s++) {
                in[s] = new double[src[s].getNumBands()];
            }
            double[] out = new double[bands];
            double[] row = new double[r.width * bands];
            for (int y = r.y; y < r.y + r.height; y++) {
                for (int s = 0; s < n; s++) {
                    rows[s] = OpSupport.read(src[s], r.x, y, r.width, 1, -1, rows[s]);
                }
                for (int x = 0; x < r.width; x++) {
                    for (int s = 0; s < n; s++) {
                        System.arraycopy(rows[s], x * in[s].length, in[s], 0, in[s].length);
                    }
                    f.apply(in, out);
                    System.arraycopy(out, 0, row, x * bands, bands);
                }
                OpSupport.store(dest, r.x, y, r.width, 1, -1, row);
            }
        }, sources);
    }

    /**
     * The two sources of the ParameterBlock combined sample by sample, with the first one's type;
     * a source with fewer bands gives its last band to the others.
     */
    static PointFunctionImage combine(ParameterBlock pb, Map hints, DoubleBinaryOperator op) {
        RenderedImage s0 = pb.getRenderedSource(0);
        RenderedImage s1 = pb.getRenderedSource(1);
        // Takes the larger band count, the source with fewer bands repeating its last; JAI gives
        // the smaller count unless a source has one band.
        int bands = Math.max(s0.getSampleModel().getNumBands(), s1.getSampleModel().getNumBands());
        return pixels(OpSupport.layout(hints, s0, s0.getSampleModel().getDataType(), bands), hints, (in, out) -> {
            for (int b = 0; b < bands; b++) {
                out[b] = op.applyAsDouble(in[0][Math.min(b, in[0].length - 1)], in[1][Math.min(b, in[1].length - 1)]);
            }
        }, s0, s1);
    }

    /** The source's pixels, inside bounds (null: the source's bounds). */
    static PointFunctionImage copy(RenderedImage source, Map hints, Rectangle bounds) {
        ImageLayout il = OpSupport.layout(hints);
        if (bounds != null) {
            il.setMinX(bounds.x).setMinY(bounds.y).setWidth(bounds.width).setHeight(bounds.height);
        }
        return rects(il, hints, (src, dest, r) -> dest.setRect(src[0]), source);
    }

    @Override
    protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
        function.compute(sources, dest, destRect);
    }
}
