/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Fills the pixels of a raster that lie outside an image, for operations that read past the
 * image edges.
 */
public abstract class BorderExtender {

    public static final int BORDER_ZERO = 0;
    public static final int BORDER_CONST = 1;
    public static final int BORDER_COPY = 2;
    public static final int BORDER_REFLECT = 3;
    public static final int BORDER_WRAP = 4;

    /**
     * Zeros, copies of the nearest edge pixel, the mirror image, or the image repeated. A constant
     * border (1) needs its constants, which this call cannot take, so it is refused.
     */
    public static BorderExtender createInstance(int extenderType) {
        switch (extenderType) {
        case BORDER_ZERO:
            return new Extender(BORDER_ZERO);
        case BORDER_COPY:
            return new Extender(BORDER_COPY);
        case BORDER_REFLECT:
            return new Extender(BORDER_REFLECT);
        case BORDER_WRAP:
            return new Extender(BORDER_WRAP);
        default:
            throw new IllegalArgumentException("No border extender of type " + extenderType);
        }
    }

    /** Fills the pixels of the raster outside the image's bounds; those inside are copied from it. */
    public abstract void extend(WritableRaster raster, PlanarImage im);

    private static final class Extender extends BorderExtender {
        private final int type;

        Extender(int type) {
            this.type = type;
        }

        /** The image coordinate giving the value at coordinate v, for an image range [min, min+size). */
        private int map(int v, int min, int size) {
            int d = v - min;
            if (d >= 0 && d < size) {
                return v;
            }
            switch (type) {
            case BORDER_COPY:
                return min + Math.max(0, Math.min(size - 1, d));
            case BORDER_REFLECT: {
                int period = 2 * size;
                int m = Math.floorMod(d, period);
                return min + (m < size ? m : period - 1 - m);
            }
            default:
                return min + Math.floorMod(d, size);
            }
        }

        @Override
        public void extend(WritableRaster raster, PlanarImage im) {
            Rectangle b = im.getBounds();
            Rectangle r = raster.getBounds();
            Rectangle inside = r.intersection(b);
            int nb = raster.getNumBands();
            if (!inside.isEmpty()) {
                Raster data = im.getData(inside);
                raster.setRect(data);
            }
            if (b.contains(r)) {
                return;
            }
            Raster all = null;
            if (type != BORDER_ZERO) {
                // the part of the image the outside pixels are taken from
                int x0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y0 = Integer.MAX_VALUE, y1 = Integer.MIN_VALUE;
                for (int x = r.x; x < r.x + r.width; x++) {
                    x0 = Math.min(x0, map(x, b.x, b.width));
                    x1 = Math.max(x1, map(x, b.x, b.width));
                }
                for (int y = r.y; y < r.y + r.height; y++) {
                    y0 = Math.min(y0, map(y, b.y, b.height));
                    y1 = Math.max(y1, map(y, b.y, b.height));
                }
                all = im.getData(new Rectangle(x0, y0, x1 - x0 + 1, y1 - y0 + 1));
            }
            double[] pixel = new double[nb];
            double[] zero = new double[nb];
            for (int y = r.y; y < r.y + r.height; y++) {
                for (int x = r.x; x < r.x + r.width; x++) {
                    if (b.contains(x, y)) {
                        continue;
                    }
                    if (all == null) {
                        raster.setPixel(x, y, zero);
                    } else {
                        all.getPixel(map(x, b.x, b.width), map(y, b.y, b.height), pixel);
                        raster.setPixel(x, y, pixel);
                    }
                }
            }
        }
    }
}
