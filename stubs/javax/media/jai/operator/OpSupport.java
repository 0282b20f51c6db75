/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.operator;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.util.Map;
import java.util.function.Consumer;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;

/** What the standard operations share: layouts, per-band parameters, storing computed samples. */
final class OpSupport {

    private OpSupport() {
    }

    /** A copy of the layout in the {@link JAI#KEY_IMAGE_LAYOUT} hint, or an empty layout. */
    static ImageLayout layout(Map hints) {
        Object il = hints == null ? null : hints.get(JAI.KEY_IMAGE_LAYOUT);
        return il instanceof ImageLayout ? (ImageLayout) ((ImageLayout) il).clone() : new ImageLayout();
    }

    /**
     * The hinted layout for a result of the given data type and number of bands: the source's
     * sample and colour models when they fit, otherwise component ones.
     */
    static ImageLayout layout(Map hints, RenderedImage source, int dataType, int bands) {
        ImageLayout il = layout(hints);
        SampleModel sm = source.getSampleModel();
        if (sm.getDataType() != dataType || sm.getNumBands() != bands) {
            setSampleModel(il, RasterFactory.createComponentSampleModel(sm, dataType, sm.getWidth(), sm.getHeight(),
                    bands));
        }
        return il;
    }

    /** Sets the sample model and the default colour model for it. */
    static ImageLayout setSampleModel(ImageLayout il, SampleModel sm) {
        return il.setSampleModel(sm).setColorModel(PlanarImage.createColorModel(sm));
    }

    /** One value per band: those of the array, its last one serving the bands past its end. */
    static double[] perBand(double[] values, int bands) {
        double[] v = new double[bands];
        for (int b = 0; b < bands; b++) {
            v[b] = values[Math.min(b, values.length - 1)];
        }
        return v;
    }

    static int[] perBand(int[] values, int bands) {
        int[] v = new int[bands];
        for (int b = 0; b < bands; b++) {
            v[b] = values[Math.min(b, values.length - 1)];
        }
        return v;
    }

    /** Parameter i as a float, whatever Number the caller passed. */
    static float floatParam(ParameterBlock pb, int i) {
        return ((Number) pb.getObjectParameter(i)).floatValue();
    }

    /** Hands the part of each tile of the image inside area to the action. */
    static void forEachTile(PlanarImage im, Rectangle area, Consumer<Raster> action) {
        area = area.intersection(im.getBounds());
        if (area.isEmpty()) {
            return;
        }
        for (int ty = im.YToTileY(area.y); ty <= im.YToTileY(area.y + area.height - 1); ty++) {
            for (int tx = im.XToTileX(area.x); tx <= im.XToTileX(area.x + area.width - 1); tx++) {
                Raster tile = im.getTile(tx, ty);
                Rectangle part = area.intersection(tile.getBounds());
                if (!part.isEmpty()) {
                    action.accept(tile.createChild(part.x, part.y, part.width, part.height, part.x, part.y, null));
                }
            }
        }
    }

    /**
     * The pixels (band-interleaved, one value per band) or, when band is not negative, the samples
     * of that band, of the w x h rectangle at (x, y); read as ints for integer data.
     */
    static double[] read(Raster src, int x, int y, int w, int h, int band, double[] values) {
        if (isFloat(src.getSampleModel())) {
            return band < 0 ? src.getPixels(x, y, w, h, values) : src.getSamples(x, y, w, h, band, values);
        }
        int[] ints = band < 0 ? src.getPixels(x, y, w, h, (int[]) null)
                : src.getSamples(x, y, w, h, band, (int[]) null);
        if (values == null || values.length < ints.length) {
            values = new double[ints.length];
        }
        for (int i = 0; i < ints.length; i++) {
            values[i] = ints[i];
        }
        return values;
    }

    /**
     * Writes pixels or the samples of one band as {@link #read} reads them: integer samples are
     * rounded and clamped to what the band holds (0..1 for a binary image), NaN giving 0.
     */
    static void store(WritableRaster dest, int x, int y, int w, int h, int band, double[] values) {
        SampleModel sm = dest.getSampleModel();
        if (isFloat(sm)) {
            if (band < 0) {
                dest.setPixels(x, y, w, h, values);
            } else {
                dest.setSamples(x, y, w, h, band, values);
            }
            return;
        }
        int bands = band < 0 ? sm.getNumBands() : 1;
        double[] min = new double[bands];
        double[] max = new double[bands];
        for (int b = 0; b < bands; b++) {
            int size = sm.getSampleSize(band < 0 ? b : band);
            boolean signed = sm.getDataType() == DataBuffer.TYPE_SHORT || sm.getDataType() == DataBuffer.TYPE_INT;
            min[b] = signed ? -Math.pow(2, size - 1) : 0;
            max[b] = signed ? Math.pow(2, size - 1) - 1 : Math.pow(2, size) - 1;
        }
        int[] ints = new int[w * h * bands];
        for (int i = 0; i < ints.length; i++) {
            double v = values[i];
            int b = i % bands;
            ints[i] = Double.isNaN(v) ? 0 : (int) Math.max(min[b], Math.min(max[b], Math.floor(v + 0.5)));
        }
        if (band < 0) {
            dest.setPixels(x, y, w, h, ints);
        } else {
            dest.setSamples(x, y, w, h, band, ints);
        }
    }

    private static boolean isFloat(SampleModel sm) {
        return sm.getDataType() == DataBuffer.TYPE_FLOAT || sm.getDataType() == DataBuffer.TYPE_DOUBLE;
    }
}
