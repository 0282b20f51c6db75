/*
 * Runs the Open, Close and WhiteTopHat operations through JAI.create with a 3 x 3 all-ones element
 * and checks every pixel of the 20 x 20 results. square3 builds the parameter block all three
 * share, and squareAndSpeck builds the binary input. A 5 x 5 square survives both opening and
 * closing, a single pixel is erased by opening, and a one-pixel hole is filled by closing.
 */
package org.elrito.img.op.morph;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

import org.junit.jupiter.api.Test;

import com.sun.media.jai.util.ImageUtil;

class MorphologyDescriptorsTest {

    private static final int SIZE = 20;

    /** The 3x3 square element, given as the five parameters the descriptors turn into a kernel. */
    private static ParameterBlock square3(PlanarImage src) {
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(src);
        // The nine 1s cover the whole 3 x 3 window, so each pixel is compared with all eight
        // neighbours.
        pb.add(3).add(3).add(1).add(1).add(new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1});
        return pb;
    }

    /** A binary image: a 5x5 square at (3..7, 3..7), a one-pixel speck at (15, 15), and the holes given. */
    private static PlanarImage squareAndSpeck(int... hole) {
        BufferedImage bi = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_BYTE_BINARY);
        WritableRaster r = bi.getRaster();
        for (int y = 3; y <= 7; y++)
            for (int x = 3; x <= 7; x++)
                r.setSample(x, y, 0, 1);
        r.setSample(15, 15, 0, 1);
        // hole must hold x, y pairs; each pair clears its pixel after the square is drawn, so a
        // hole can be cut inside the square.
        for (int i = 0; i < hole.length; i += 2)
            r.setSample(hole[i], hole[i + 1], 0, 0);
        return PlanarImage.wrapRenderedImage(bi);
    }

    private static boolean inSquare(int x, int y) {
        return x >= 3 && x <= 7 && y >= 3 && y <= 7;
    }

    @Test
    void openingRemovesTheSpeckAndClosingFillsTheHoleBothKeepingTheSquare() {
        // No 3 x 3 window fits inside the speck, so erosion removes it; the square contains such
        // windows, and the dilation that follows rebuilds it whole.
        PlanarImage open = JAI.create("Open", square3(squareAndSpeck()));
        assertTrue(ImageUtil.isBinary(open.getSampleModel()), "the opening of a binary image stays binary");
        Raster o = open.getData();
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                assertEquals(inSquare(x, y) ? 1 : 0, o.getSample(x, y, 0), "opening at " + x + "," + y);

        // A one-pixel hole in the middle of the square is filled; the speck stays.
        PlanarImage close = JAI.create("Close", square3(squareAndSpeck(5, 5)));
        assertTrue(ImageUtil.isBinary(close.getSampleModel()));
        Raster c = close.getData();
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                assertEquals(inSquare(x, y) || (x == 15 && y == 15) ? 1 : 0, c.getSample(x, y, 0),
                        "closing at " + x + "," + y);
    }

    @Test
    void whiteTopHatOfAGreyImageKeepsOnlyThePeakAboveTheBackground() {
        BufferedImage bi = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_BYTE_GRAY);
        WritableRaster r = bi.getRaster();
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                r.setSample(x, y, 0, inSquare(x, y) || (x == 15 && y == 15) ? 200 : 50);

        // The top-hat is the image minus its opening. The square survives opening (200 - 200 = 0),
        // the speck is opened down to the background (200 - 50 = 150), and the background gives 0.
        Raster hat = JAI.create("WhiteTopHat", square3(PlanarImage.wrapRenderedImage(bi))).getData();
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                assertEquals(x == 15 && y == 15 ? 150 : 0, hat.getSample(x, y, 0), "top-hat at " + x + "," + y);
    }
}
