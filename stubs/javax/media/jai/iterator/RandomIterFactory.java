/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai.iterator;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;

/** Makes iterators that read an image at any position, tile by tile. */
public class RandomIterFactory {

    private RandomIterFactory() {
    }

    /** Over the image (bounds is not used: every pixel of the image can be read). */
    public static RandomIter create(RenderedImage im, Rectangle bounds) {
        return new Iter(im);
    }

    private static final class Iter implements RandomIter {
        private final RenderedImage im;
        private Raster tile;

        Iter(RenderedImage im) {
            this.im = im;
        }

        public int[] getPixel(int x, int y, int[] array) {
            Raster t = tile;
            if (t == null || !t.getBounds().contains(x, y)) {
                int tx = Math.floorDiv(x - im.getTileGridXOffset(), im.getTileWidth());
                int ty = Math.floorDiv(y - im.getTileGridYOffset(), im.getTileHeight());
                t = im.getTile(tx, ty);
                tile = t;
            }
            return t.getPixel(x, y, array);
        }
    }
}
