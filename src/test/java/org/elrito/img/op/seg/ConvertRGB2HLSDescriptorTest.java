/*
 * Runs ConvertRGB2HLS on a 36 x 6 image of 216 colours and then ConvertHLS2RGB on its result. It
 * checks one known IHS pixel and that each band of every pixel comes back within 3 of its input.
 */
package org.elrito.img.op.seg;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import org.junit.jupiter.api.Test;

class ConvertRGB2HLSDescriptorTest {

    @Test
    void rgbToIhsAndBackGivesTheRgbPixelsWithinRounding() {
        // Every 51st level of each of R, G and B: 216 colours in a 36x6 image.
        BufferedImage bi = new BufferedImage(36, 6, BufferedImage.TYPE_3BYTE_BGR);
        WritableRaster r = bi.getRaster();
        for (int i = 0; i < 216; i++)
            r.setPixel(i % 36, i / 36, new int[] {i / 36 * 51, i / 6 % 6 * 51, i % 6 * 51});
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(PlanarImage.wrapRenderedImage(bi));
        // Pixel (0, 5) is i = 180: R = 5 * 51 = 255, G = 30 % 6 = 0, B = 0, which is the pure red
        // checked below.
        RenderedOp ihs = JAI.create("ConvertRGB2HLS", pb);

        // Bands I, H, S: pure red (255, 0, 0) is intensity 255/3, hue 0, full saturation.
        assertArrayEquals(new int[] {85, 0, 255}, ihs.getData().getPixel(0, 5, (int[]) null));

        pb = new ParameterBlock();
        pb.addSource(ihs);
        Raster back = JAI.create("ConvertHLS2RGB", pb).getData();
        for (int y = 0; y < 6; y++)
            for (int x = 0; x < 36; x++) {
                int[] in = r.getPixel(x, y, (int[]) null);
                int[] out = back.getPixel(x, y, (int[]) null);
                for (int b = 0; b < 3; b++)
                    assertEquals(in[b], out[b], 3, "band " + b + " of " + java.util.Arrays.toString(in));
            }
    }
}
