/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.color.ColorSpace;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * The intensity, hue, saturation colour space. Components in order: intensity I = (R + G + B) / 3
 * in [0, 1], hue H in [0, 2 pi) (0 red, 2 pi / 3 green, 4 pi / 3 blue), saturation
 * S = 1 - min(R, G, B) / I in [0, 1]. In an integer raster each component spans the range of its
 * bits (hue 0..2 pi as 0..2^bits - 1).
 */
public final class IHSColorSpace extends ColorSpace {

    private static final long serialVersionUID = 1L;
    private static final double TWO_PI = 2 * Math.PI;
    private static final IHSColorSpace INSTANCE = new IHSColorSpace();

    private IHSColorSpace() {
        super(ColorSpace.TYPE_HSV, 3);
    }

    public static IHSColorSpace getInstance() {
        return INSTANCE;
    }

    /** RGB (each 0..1) to {I, H, S}. */
    public float[] fromRGB(float[] rgb) {
        double r = rgb[0];
        double g = rgb[1];
        double b = rgb[2];
        double i = (r + g + b) / 3;
        double min = Math.min(r, Math.min(g, b));
        double s = i <= 0 ? 0 : 1 - min / i;
        double h = 0;
        double den = Math.sqrt((r - g) * (r - g) + (r - b) * (g - b));
        if (den > 0) {
            double c = ((r - g) + (r - b)) / 2 / den;
            h = Math.acos(Math.max(-1, Math.min(1, c)));
            if (b > g) {
                h = TWO_PI - h;
            }
            if (h >= TWO_PI) {
                h -= TWO_PI;
            }
        }
        return new float[] {(float) i, (float) h, (float) s};
    }

    /** {I, H, S} to RGB (each clamped to 0..1). */
    public float[] toRGB(float[] ihs) {
        double i = ihs[0];
        double h = ihs[1] % TWO_PI;
        if (h < 0) {
            h += TWO_PI;
        }
        double s = ihs[2];
        double third = TWO_PI / 3;
        double x = i * (1 - s);
        double r, g, b;
        if (h < third) {
            b = x;
            r = i * (1 + s * Math.cos(h) / Math.cos(Math.PI / 3 - h));
            g = 3 * i - (r + b);
        } else if (h < 2 * third) {
            h -= third;
            r = x;
            g = i * (1 + s * Math.cos(h) / Math.cos(Math.PI / 3 - h));
            b = 3 * i - (r + g);
        } else {
            h -= 2 * third;
            g = x;
            b = i * (1 + s * Math.cos(h) / Math.cos(Math.PI / 3 - h));
            r = 3 * i - (g + b);
        }
        return new float[] {clamp(r), clamp(g), clamp(b)};
    }

    private static float clamp(double v) {
        return (float) Math.max(0, Math.min(1, v));
    }

    public float[] toCIEXYZ(float[] colorvalue) {
        return ColorSpace.getInstance(CS_sRGB).toCIEXYZ(toRGB(colorvalue));
    }

    public float[] fromCIEXYZ(float[] colorvalue) {
        return fromRGB(ColorSpace.getInstance(CS_sRGB).fromCIEXYZ(colorvalue));
    }

    @Override
    public float getMaxValue(int component) {
        return component == 1 ? (float) TWO_PI : 1f;
    }

    /** Converts an integer IHS raster to an integer RGB raster, pixel by pixel over src's bounds. */
    public WritableRaster toRGB(Raster src, int[] srcComponentSize, WritableRaster dest, int[] destComponentSize) {
        convert(src, srcComponentSize, dest, destComponentSize, false);
        return dest;
    }

    /** Converts an integer RGB raster to an integer IHS raster, pixel by pixel over src's bounds. */
    public WritableRaster fromRGB(Raster src, int[] srcComponentSize, WritableRaster dest, int[] destComponentSize) {
        convert(src, srcComponentSize, dest, destComponentSize, true);
        return dest;
    }

    /**
     * This stub reads and writes every raster as integer samples scaled by bit size; JAI also
     * converts float and double rasters.
     */
    private void convert(Raster src, int[] srcSize, WritableRaster dest, int[] destSize, boolean fromRGB) {
        double[] srcMax = new double[3];
        double[] dstMax = new double[3];
        double[] srcScale = new double[3];
        double[] dstScale = new double[3];
        for (int c = 0; c < 3; c++) {
            srcMax[c] = (1 << srcSize[c]) - 1;
            dstMax[c] = (1 << destSize[c]) - 1;
            // hue spans 0..2 pi
            srcScale[c] = (!fromRGB && c == 1) ? TWO_PI : 1;
            dstScale[c] = (fromRGB && c == 1) ? TWO_PI : 1;
        }
        int x0 = src.getMinX();
        int y0 = src.getMinY();
        int w = src.getWidth();
        int[] in = new int[3 * w];
        int[] out = new int[3 * w];
        float[] v = new float[3];
        for (int y = y0; y < y0 + src.getHeight(); y++) {
            for (int c = 0; c < 3; c++) {
                int[] band = src.getSamples(x0, y, w, 1, c, (int[]) null);
                for (int x = 0; x < w; x++) {
                    in[3 * x + c] = band[x];
                }
            }
            for (int x = 0; x < w; x++) {
                for (int c = 0; c < 3; c++) {
                    v[c] = (float) (in[3 * x + c] / srcMax[c] * srcScale[c]);
                }
                float[] r = fromRGB ? fromRGB(v) : toRGB(v);
                for (int c = 0; c < 3; c++) {
                    double n = r[c] / dstScale[c];
                    out[3 * x + c] = (int) Math.max(0, Math.min(dstMax[c], Math.round(n * dstMax[c])));
                }
            }
            for (int c = 0; c < 3; c++) {
                int[] band = new int[w];
                for (int x = 0; x < w; x++) {
                    band[x] = out[3 * x + c];
                }
                dest.setSamples(x0, y, w, 1, c, band);
            }
        }
    }
}
