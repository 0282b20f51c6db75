/*
 * Checks the ConvertHLS2RGB operation: a one-row image of intensity, hue and saturation bytes
 * comes out as the expected RGB pixels, and a one-band source makes JAI.create return null.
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

class ConvertHLS2RGBTest {

    /** An image of one row of byte pixels, three bands each. */
    private static PlanarImage image(int[][] pixels) {
        // TYPE_3BYTE_BGR keeps its bytes in B, G, R order, but its raster bands are R, G, B, so
        // setPixel writes the three values in the order given.
        BufferedImage bi = new BufferedImage(pixels.length, 1, BufferedImage.TYPE_3BYTE_BGR);
        WritableRaster r = bi.getRaster();
        for (int x = 0; x < pixels.length; x++) {
            r.setPixel(x, 0, pixels[x]);
        }
        return PlanarImage.wrapRenderedImage(bi);
    }

    @Test
    void ihsPixelsComeOutAsRgbAndAOneBandSourceGivesNull() {
        // Intensity, hue (0..255 for 0..2 pi), saturation, as ImageManager.convertIHStoRGB gets
        // them.
        PlanarImage ihs = image(new int[][] {{85, 0, 255}, {85, 85, 255}, {85, 170, 255}, {128, 40, 0}});
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(ihs);
        RenderedOp rgb = JAI.create("ConvertHLS2RGB", pb);

        assertEquals("ConvertHLS2RGB", rgb.getOperationName());
        Raster data = rgb.getData();
        // Intensity 85 at full saturation puts all 3 x 85 = 255 into a single band.
        assertArrayEquals(new int[] {255, 0, 0}, data.getPixel(0, 0, (int[]) null));
        assertArrayEquals(new int[] {0, 255, 0}, data.getPixel(1, 0, (int[]) null));
        assertArrayEquals(new int[] {0, 0, 255}, data.getPixel(2, 0, (int[]) null));
        assertArrayEquals(new int[] {128, 128, 128}, data.getPixel(3, 0, (int[]) null));

        // The descriptor refuses a source without three bands; the caller gets null.
        ParameterBlock gray = new ParameterBlock();
        gray.addSource(PlanarImage.wrapRenderedImage(new BufferedImage(2, 2, BufferedImage.TYPE_BYTE_GRAY)));
        assertNull(JAI.create("ConvertHLS2RGB", gray));
    }
}
