/*
 * Checks that BlobContourOpImage, given a 1-bit source and a list of seed points, produces a 1-bit
 * image where only the border pixels of the seeded blob are set.
 */
package org.elrito.img.op.binary;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.PlanarImage;

import org.junit.jupiter.api.Test;

import com.sun.media.jai.util.ImageUtil;

class BlobContourOpImageTest {

    @Test
    void contourOfABinaryBlobIsWrittenBackAsBits() {
        // A 1-bit image with a filled 3 x 3 square at (2, 2).
        BufferedImage bi = new BufferedImage(7, 7, BufferedImage.TYPE_BYTE_BINARY);
        WritableRaster r = bi.getRaster();
        for (int y = 2; y <= 4; y++) {
            for (int x = 2; x <= 4; x++) {
                r.setSample(x, y, 0, 1);
            }
        }
        PlanarImage src = PlanarImage.wrapRenderedImage(bi);
        Vector<int[]> blobs = new Vector<int[]>();
        // The seed (2, 2) is the top-left pixel of the square, so it picks out that blob.
        blobs.add(new int[] {2, 2});

        BlobContourOpImage contour = new BlobContourOpImage(src, null, new ImageLayout(src), blobs);

        assertTrue(ImageUtil.isBinary(contour.getSampleModel()));
        Raster out = contour.getData();
        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 7; x++) {
                // The centre (3, 3) is the only square pixel with no background neighbour, so it
                // alone drops out and the other eight form the contour.
                boolean border = x >= 2 && x <= 4 && y >= 2 && y <= 4 && (x != 3 || y != 3);
                assertEquals(border ? 1 : 0, out.getSample(x, y, 0), "pixel " + x + "," + y);
            }
        }
    }
}
