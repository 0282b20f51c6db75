package org.elrito.img.op.seg;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class AreaChainListTest {

    /**
     * contains searches the pixels in the natural order of ChainPoint, by row then column.
     */
    @Test
    void containsFindsThePixelsOfAnArea() {
        // a 6 x 5 rectangle without its pixel (2, 3), in no particular order
        List<ChainPoint> pixels = new ArrayList<>();
        for (int y = 10; y < 15; y++) {
            for (int x = 20; x < 26; x++) {
                if (x != 22 || y != 13) {
                    pixels.add(new ChainPoint(x, y));
                }
            }
        }
        // A fixed seed makes the shuffled order the same on every run, so a failure can be
        // repeated.
        Collections.shuffle(pixels, new Random(3));
        AreaChainList area = new AreaChainList(pixels);

        // Two corners and an inner pixel are inside; (22, 13) is the removed pixel and (19, 12)
        // lies just left of the rectangle.
        assertTrue(area.contains(23, 11));
        assertTrue(area.contains(20, 14));
        assertTrue(area.contains(25, 10));
        assertFalse(area.contains(22, 13));
        assertFalse(area.contains(19, 12));
    }
}
