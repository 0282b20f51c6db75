package org.elrito.img.op.binary;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import org.elrito.img.seg.data.Zone;
import org.junit.jupiter.api.Test;

import com.sun.media.jai.util.ImageUtil;

/**
 * The project's own operations that the program creates by name: ThresholdToBin, NotBinary,
 * formatbinary, countpixels, ColorThreshold, ApplyArea, DistanceMarkers and UpdateBlobLabel, on a
 * 6 x 4 image.
 */
class ProjectOperationsTest {

    private static final int W = 6, H = 4;

    /** Gray value of pixel (x, y): 10 * x + 100 * (y % 2), so 0..50 on even rows, 100..150 on odd ones. */
    private static int gray(int x, int y) {
        return 10 * x + 100 * (y % 2);
    }

    private static ParameterBlock source(PlanarImage src, Object... params) {
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(src);
        for (Object p : params) {
            pb.add(p);
        }
        return pb;
    }

    private static void assertPixels(PlanarImage img, int band, java.util.function.BiFunction<Integer, Integer, Integer> expected,
            String what) {
        Raster r = img.getData();
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                assertEquals((int) expected.apply(x, y), r.getSample(x, y, band), what + " at " + x + "," + y);
            }
        }
    }

    @Test
    void thresholdInvertFormatCountColorThresholdAndArea() {
        BufferedImage grayImage = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_GRAY);
        BufferedImage rgbImage = new BufferedImage(W, H, BufferedImage.TYPE_3BYTE_BGR);
        WritableRaster g = grayImage.getRaster();
        WritableRaster c = rgbImage.getRaster();
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                g.setSample(x, y, 0, gray(x, y));
                c.setPixel(x, y, new int[] {gray(x, y), 200 - gray(x, y), 7});
            }
        }
        PlanarImage grayImg = PlanarImage.wrapRenderedImage(grayImage);

        // ThresholdToBin: 1 between low and high, both included; low > high keeps the outside.
        PlanarImage bin = JAI.create("ThresholdToBin", source(grayImg, 20, 110));
        assertTrue(ImageUtil.isBinary(bin.getSampleModel()));
        assertEquals(2, ((IndexColorModel) bin.getColorModel()).getMapSize());
        assertPixels(bin, 0, (x, y) -> gray(x, y) >= 20 && gray(x, y) <= 110 ? 1 : 0, "ThresholdToBin");
        PlanarImage outside = JAI.create("ThresholdToBin", source(grayImg, 110, 20));
        assertPixels(outside, 0, (x, y) -> gray(x, y) >= 110 || gray(x, y) <= 20 ? 1 : 0, "ThresholdToBin low > high");

        // NotBinary: the inverse, still binary.
        PlanarImage not = JAI.create("NotBinary", source(bin));
        assertTrue(ImageUtil.isBinary(not.getSampleModel()));
        assertPixels(not, 0, (x, y) -> gray(x, y) >= 20 && gray(x, y) <= 110 ? 0 : 1, "NotBinary");

        // formatbinary: 0 and 255 bytes in one band.
        PlanarImage formatted = JAI.create("formatbinary", source(bin), null);
        assertFalse(ImageUtil.isBinary(formatted.getSampleModel()));
        assertEquals(1, formatted.getSampleModel().getNumBands());
        assertPixels(formatted, 0, (x, y) -> gray(x, y) >= 20 && gray(x, y) <= 110 ? 255 : 0, "formatbinary");

        // countpixels: {pixels at 0, pixels at 1} inside the ROI, here the ellipse in the top 6 x 3
        // pixels (rows 0 and 2: x = 1..4, row 1: all): 1 + 4 + 1 pixels at 0, 3 + 2 + 3 at 1.
        Zone ellipse = new Zone("ellipse", new Rectangle(0, 0, W, 3), Zone.CIRCLE);
        RenderedOp counted = JAI.create("countpixels", source(bin, ellipse.createROIShape(), null));
        assertArrayEquals(new long[] {6, 8}, (long[]) counted.getProperty("countpixels"));

        // ColorThreshold: 1 where every band is inside its range (band 2 is 7 everywhere).
        PlanarImage colorBin = JAI.create("ColorThreshold",
                source(PlanarImage.wrapRenderedImage(rgbImage), new double[] {20, 60, 0}, new double[] {110, 170, 10}));
        assertTrue(ImageUtil.isBinary(colorBin.getSampleModel()));
        assertPixels(colorBin, 0, (x, y) -> gray(x, y) >= 20 && gray(x, y) <= 110 && 200 - gray(x, y) >= 60
                && 200 - gray(x, y) <= 170 ? 1 : 0, "ColorThreshold");

        // ApplyArea: the pixels inside the zone kept, the others 0; same bounds and format. The
        // ellipse leaves out the corners of the top 6 x 3 pixels and the last row.
        PlanarImage inEllipse = Zone.applyZoneToImage(ellipse, grayImg);
        assertEquals("ApplyArea", ((RenderedOp) inEllipse).getOperationName());
        assertEquals(grayImg.getBounds(), inEllipse.getBounds());
        assertPixels(inEllipse, 0, (x, y) -> y == 3 || (x == 0 || x == 5) && y != 1 ? 0 : gray(x, y),
                "ApplyArea");
        Zone zone = new Zone("zone", new Rectangle(1, 1, 3, 2), Zone.RECTANGLE);
        PlanarImage binInZone = Zone.applyZoneToImage(zone, not);
        assertTrue(ImageUtil.isBinary(binInZone.getSampleModel()));
        assertPixels(binInZone, 0, (x, y) -> zone.contains(x, y) && (gray(x, y) < 20 || gray(x, y) > 110) ? 1 : 0,
                "ApplyArea on a binary image");
    }

    @Test
    void distanceMarkersWithoutMaxEDMGivesTheDistanceMap() {
        // a white band three pixels wide on black
        BufferedImage binary = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < H; y++) {
            binary.getRaster().setSamples(1, y, 3, 1, 0, new int[] {255, 255, 255});
        }
        PlanarImage markers = JAI.create("DistanceMarkers", source(PlanarImage.wrapRenderedImage(binary), null, null));
        assertPixels(markers, 0, (x, y) -> x == 2 ? 2 : x == 1 || x == 3 ? 1 : 0, "DistanceMarkers");
    }

    @Test
    void updateBlobLabelOfATiledImageRecoloursTheBlobInsideTheRectangleOnly() {
        BufferedImage labels = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                labels.getRaster().setSample(x, y, 0, x == 4 && y == 3 ? 7 : 5);
            }
        }
        ImageLayout tiles = new ImageLayout().setTileWidth(3).setTileHeight(2);
        Rectangle rec = new Rectangle(2, 1, 3, 3);
        PlanarImage updated = JAI.create("UpdateBlobLabel", source(PlanarImage.wrapRenderedImage(labels), rec, 5, 1),
                new RenderingHints(JAI.KEY_IMAGE_LAYOUT, tiles));
        assertPixels(updated, 0, (x, y) -> rec.contains(x, y) && !(x == 4 && y == 3) ? 2 : 0, "UpdateBlobLabel");
    }
}
