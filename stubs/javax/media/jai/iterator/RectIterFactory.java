/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.iterator;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

/** Makes iterators over a rectangle of an image or a raster. */
public class RectIterFactory {

    private RectIterFactory() {
    }

    /** Over the part of bounds inside the image (the whole image when bounds is null). */
    public static RectIter create(RenderedImage im, Rectangle bounds) {
        Rectangle b = new Rectangle(im.getMinX(), im.getMinY(), im.getWidth(), im.getHeight());
        Rectangle r = bounds == null ? b : b.intersection(bounds);
        return new Iter(new ImageSource(im), r);
    }

    /** Over the part of bounds inside the raster (the whole raster when bounds is null). */
    public static WritableRectIter createWritable(WritableRaster ras, Rectangle bounds) {
        Rectangle r = bounds == null ? ras.getBounds() : ras.getBounds().intersection(bounds);
        return new Iter(new RasterSource(ras), r);
    }

    /** Where the lines of pixels come from; a raster's lines are views that can be written. */
    private interface Source {
        Raster line(int x, int y, int w);
    }

    private static final class ImageSource implements Source {
        private final RenderedImage im;

        ImageSource(RenderedImage im) {
            this.im = im;
        }

        public Raster line(int x, int y, int w) {
            return im.getData(new Rectangle(x, y, w, 1));
        }
    }

    private static final class RasterSource implements Source {
        private final WritableRaster ras;

        RasterSource(WritableRaster ras) {
            this.ras = ras;
        }

        public Raster line(int x, int y, int w) {
            return ras.createWritableChild(x, y, w, 1, x, y, null);
        }
    }

    /** Reads a line at a time; written pixels go straight into the raster. */
    private static final class Iter implements WritableRectIter {
        private final Source source;
        private final Rectangle r;
        private int y;
        private int x;
        private int band;
        private Raster line;

        Iter(Source source, Rectangle r) {
            this.source = source;
            this.r = r;
            startLines();
            startPixels();
            startBands();
        }

        private Raster line() {
            if (line == null) {
                line = source.line(r.x, y, r.width);
            }
            return line;
        }

        public void startLines() {
            y = r.y;
            line = null;
        }

        public void nextLine() {
            y++;
            line = null;
        }

        public boolean finishedLines() {
            return y >= r.y + r.height;
        }

        public void startPixels() {
            x = r.x;
        }

        public void nextPixel() {
            x++;
        }

        public boolean finishedPixels() {
            return x >= r.x + r.width;
        }

        public void startBands() {
            band = 0;
        }

        /**
         * There is no nextBand here, so band stays 0; real JAI iterators can step through bands.
         */
        public int getSample() {
            return line().getSample(x, y, band);
        }

        public int[] getPixel(int[] array) {
            return line().getPixel(x, y, array);
        }

        public void setPixel(int[] array) {
            ((WritableRaster) line()).setPixel(x, y, array);
        }
    }
}
