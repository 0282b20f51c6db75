/*
 * Checks LogicalOp.process_Not on a one-row grey image and a one-row 1-bit image: grey bytes
 * become 255 minus their value and bits flip.
 */
package org.elrito.img.op.factory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.image.BufferedImage;

import javax.media.jai.PlanarImage;

import org.elrito.img.seg.data.Zone;
import org.junit.jupiter.api.Test;

class LogicalOpTest {

    /** Not, as the watershed's ultimate eroded points call it: bits inverted, bytes and binary. */
    @Test
    void notInvertsGreyAndBinaryImages() {
        BufferedImage grey = new BufferedImage(3, 1, BufferedImage.TYPE_BYTE_GRAY);
        grey.getRaster().setPixels(0, 0, 3, 1, new int[] {0, 100, 255});
        BufferedImage binary = new BufferedImage(3, 1, BufferedImage.TYPE_BYTE_BINARY);
        binary.getRaster().setPixels(0, 0, 3, 1, new int[] {1, 0, 1});
        // The zone spans the raster's 3 x 1 bounds, so every pixel is inverted.
        Zone all = new Zone("image", grey.getRaster().getBounds(), Zone.RECTANGLE);

        // 0, 100 and 255 become 255 - v: 255, 155, 0.
        assertArrayEquals(new int[] {255, 155, 0}, pixels(LogicalOp.process_Not(PlanarImage.wrapRenderedImage(grey), all)));
        assertArrayEquals(new int[] {0, 1, 0}, pixels(LogicalOp.process_Not(PlanarImage.wrapRenderedImage(binary), all)));
    }

    /**
     * Reads the three samples of the single row, one per pixel.
     */
    private static int[] pixels(PlanarImage image) {
        return image.getData().getPixels(0, 0, 3, 1, (int[]) null);
    }
}
