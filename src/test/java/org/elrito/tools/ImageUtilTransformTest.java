/*
 * Checks that contraste(200) turns both extremes of a one-row grayscale image into the sample
 * value 200.
 */
package org.elrito.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;

import javax.media.jai.PlanarImage;

import org.junit.jupiter.api.Test;

class ImageUtilTransformTest {

    @Test
    void contrastSetsTheSamplesBetweenTheExtremaToTheIntensity() {
        // extrema are sampled every 50 pixels: here at x = 0 (40) and x = 50 (90)
        BufferedImage img = new BufferedImage(51, 1, BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 0; x < 51; x++) {
            // Only the last pixel gets 90, so the minimum and maximum fall on the two sampled
            // positions.
            img.getRaster().setSample(x, 0, 0, x < 50 ? 40 : 90);
        }
        Raster r = new ImageUtilTransform(PlanarImage.wrapRenderedImage(img)).contraste(200).getTheImage().getData();
        // Band 0 is the only band of a gray image.
        assertEquals(200, r.getSample(0, 0, 0));
        assertEquals(200, r.getSample(50, 0, 0));
    }
}
