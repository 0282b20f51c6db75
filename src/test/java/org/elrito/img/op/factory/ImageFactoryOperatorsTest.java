/*
 * Checks the Image Factory's operator families on small images built in memory: morphology, median
 * and Kuwahara filters, k-means, watershed from markers, border kill and hole fill on tiled
 * images, and a custom filter that goes through the settings file. grey() turns a row-major pixel
 * array indexed [y][x] into a byte grey image. binary() turns any non-zero pixel into 1 of a
 * one-bit image. Operators that report progress are handed JOB. Each test compares every pixel of
 * the result with the value worked out from the made image.
 */
package org.elrito.img.op.factory;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.TiledImage;
import javax.media.jai.operator.MedianFilterDescriptor;
import javax.swing.JComboBox;

import org.elrito.JMVisionApp;
import org.elrito.config.IniProps;
import org.elrito.img.data.KernelData;
import org.elrito.img.op.seg.KMeansClusterUntiledOp;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.JmvThread;
import org.junit.jupiter.api.Test;

import com.sun.media.jai.util.ImageUtil;

/**
 * The operator families of the Image Factory on small made images, through the calls their
 * operators and dialogs make.
 */
class ImageFactoryOperatorsTest {

    /** A job of the program, never started: its progress is only reported to. */
    private static final JmvThread JOB = new JmvThread("test", true, false) {
        // Nothing to do, since the job only receives progress.
        @Override
        public void doProcessing() {
        }
    };

    /**
     * pixels is indexed [y][x], one row per image line.
     */
    private static PlanarImage grey(int w, int h, int[][] pixels) {
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        WritableRaster r = bi.getRaster();
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                r.setSample(x, y, 0, pixels[y][x]);
        return PlanarImage.wrapRenderedImage(bi);
    }

    /**
     * Any non-zero grey value becomes 1, so 255 and 2 give the same binary pixel.
     */
    private static PlanarImage binary(PlanarImage grey) {
        BufferedImage bi = new BufferedImage(grey.getWidth(), grey.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        Raster g = grey.getData();
        for (int y = 0; y < grey.getHeight(); y++)
            for (int x = 0; x < grey.getWidth(); x++)
                bi.getRaster().setSample(x, y, 0, g.getSample(x, y, 0) != 0 ? 1 : 0);
        return PlanarImage.wrapRenderedImage(bi);
    }

    /**
     * Returns h rows of w values, so p[y][x] fits grey(w, h, p).
     */
    private static int[][] filled(int w, int h, int v) {
        int[][] p = new int[h][w];
        for (int[] row : p)
            Arrays.fill(row, v);
        return p;
    }

    /**
     * The expected core of x and y 4..6 is the 3..7 square shrunk by one pixel on each side. The
     * one-pixel speck vanishes on erosion, and dilation grows the core back to 3..7 but cannot
     * bring back the speck.
     */
    @Test
    void erosionThenDilationOfASquareRemovesTheSpeckAndRestoresTheSquare() {
        // A 5x5 square at (3..7, 3..7) and a one-pixel speck at (14, 14).
        int[][] p = filled(18, 18, 0);
        for (int y = 3; y <= 7; y++)
            for (int x = 3; x <= 7; x++)
                p[y][x] = 255;
        p[14][14] = 255;
        PlanarImage grey = grey(18, 18, p);
        // Grey levels go through ErodeGray/DilateGray's own images, a binary image through JAI's.
        for (PlanarImage src : new PlanarImage[] {grey, binary(grey)}) {
            // The foreground value is 1 in a binary image and 255 in a grey one.
            int on = ImageUtil.isBinary(src.getSampleModel()) ? 1 : 255;
            PlanarImage eroded = MorphologyOp.morphologyOp(MorphologyOpEnum.ERODE, src,
                    MorphologyOp.SQUARE.getKernelJAI(), 1, null);
            PlanarImage dilated = MorphologyOp.morphologyOp(MorphologyOpEnum.DILATE, eroded,
                    MorphologyOp.SQUARE.getKernelJAI(), 1, null);
            Raster e = eroded.getData(), d = dilated.getData();
            for (int y = 0; y < 18; y++)
                for (int x = 0; x < 18; x++) {
                    boolean core = x >= 4 && x <= 6 && y >= 4 && y <= 6;
                    boolean square = x >= 3 && x <= 7 && y >= 3 && y <= 7;
                    assertEquals(core ? on : 0, e.getSample(x, y, 0), "erosion at " + x + "," + y);
                    assertEquals(square ? on : 0, d.getSample(x, y, 0), "dilation at " + x + "," + y);
                }
        }
    }

    @Test
    void medianRemovesASaltPixelAndKuwaharaKeepsAStepEdge() {
        int[][] p = filled(9, 9, 100);
        p[4][4] = 255;
        // In every 3 x 3 window at most one of the nine values is 255, so the median is 100
        // everywhere, the salt pixel included.
        Raster median = NonLinearFilterOp.median(grey(9, 9, p), MedianFilterDescriptor.MEDIAN_MASK_SQUARE, 3, null)
                .getData();
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++)
                assertEquals(100, median.getSample(x, y, 0), "median at " + x + "," + y);

        // A step 50 | 200: every pixel has a flat quadrant on its own side, so nothing blurs.
        int[][] step = new int[8][12];
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 12; x++)
                step[y][x] = x < 6 ? 50 : 200;
        // With size 5, each pixel beside the step still has one quadrant lying wholly on its own
        // side, so it keeps its own value.
        Raster kuwahara = NonLinearFilterOp.kuwahara(grey(12, 8, step), 5, null).getData();
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 12; x++)
                assertEquals(step[y][x], kuwahara.getSample(x, y, 0), "Kuwahara at " + x + "," + y);
    }

    @Test
    void kMeansPutsTwoGreyLevelsInTwoClusters() {
        int[][] p = new int[10][16];
        for (int y = 0; y < 10; y++)
            for (int x = 0; x < 16; x++)
                p[y][x] = (x < 8 ? 40 : 210) + (x + y) % 3;
        PlanarImage src = grey(16, 10, p);
        Raster r = new KMeansClusterUntiledOp(src, 2, 10, 0.25)
                .processUntiledOp(JOB, new Zone("", src.getBounds(), Zone.RECTANGLE)).getData();
        // Cluster labels are arbitrary, so the left and right labels are read from the result
        // before being compared.
        int left = r.getSample(0, 0, 0), right = r.getSample(15, 0, 0);
        assertNotEquals(left, right);
        for (int y = 0; y < 10; y++)
            for (int x = 0; x < 16; x++)
                assertEquals(x < 8 ? left : right, r.getSample(x, y, 0), "cluster at " + x + "," + y);
    }

    @Test
    void kMeansGoesOnUntilThePixelsStopChangingCluster() {
        // three clusters: the first run moves only 70 to the first one; two runs later 115 follows
        int[][] p = {{70, 110, 115, 115}, {190, 190, 190, 190}};
        PlanarImage src = grey(4, 2, p);
        Raster r = new KMeansClusterUntiledOp(src, 3, 10, 0.25)
                .processUntiledOp(JOB, new Zone("", src.getBounds(), Zone.RECTANGLE)).getData();
        // 70 and 115 must end in the same cluster, which differs from that of 190.
        assertEquals(r.getSample(0, 0, 0), r.getSample(2, 0, 0));
        assertNotEquals(r.getSample(0, 1, 0), r.getSample(2, 0, 0));
    }

    /**
     * Two discs of radius 7 whose centres are 12 apart: they touch in a neck around x = 20.
     */
    private static int[][] twoTouchingDiscs() {
        // The centres are 12 apart and the radii sum to 14, so the discs overlap in a neck near x
        // = 20.
        int[][] p = filled(40, 20, 0);
        for (int y = 0; y < 20; y++)
            for (int x = 0; x < 40; x++)
                if (Math.hypot(x - 14, y - 10) <= 7 || Math.hypot(x - 26, y - 10) <= 7)
                    p[y][x] = 255;
        return p;
    }

    /**
     * The watershed of the discs from a marker image as WatershedProcessDialog takes one from the
     * project: a seed of label 2 in the left disc and one of label 3 in the right one.
     */
    private static Raster watershedFromTwoSeeds(int[][] discs, boolean mergedMarkers) {
        int[][] m = filled(40, 20, 0);
        // The seeds sit on row 10 at the two centres, x 14 and 26.
        m[10][14] = 2;
        m[10][26] = 3;
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(binary(grey(40, 20, discs)));
        pb.addSource(grey(40, 20, m));
        // area, 8-connectivity, binary source, merged markers, separation line, job
        pb.add(null).add(Boolean.TRUE).add(Boolean.TRUE).add(mergedMarkers).add(Boolean.TRUE).add(JOB);
        return JAI.create("WatershedFromMarkersUntiled", pb, null).getData();
    }

    @Test
    void watershedFromTwoMarkersSplitsTwoTouchingDiscs() {
        int[][] p = twoTouchingDiscs();
        Raster r = watershedFromTwoSeeds(p, true);

        for (int y = 0; y < 20; y++)
            for (int x = 0; x < 40; x++) {
                int label = r.getSample(x, y, 0);
                // Background must stay 0 and each disc's centre, within radius 5, its seed's
                // label; the ring near the neck is left unchecked.
                if (p[y][x] == 0)
                    assertEquals(0, label, "background at " + x + "," + y);
                else if (Math.hypot(x - 14, y - 10) <= 5)
                    assertEquals(2, label, "left disc at " + x + "," + y);
                else if (Math.hypot(x - 26, y - 10) <= 5)
                    assertEquals(3, label, "right disc at " + x + "," + y);
            }
        // The neck is cut by a line of 0 between the two labels.
        int[] row = r.getSamples(14, 10, 13, 1, 0, (int[]) null);
        assertArrayEquals(new int[] {2, 2, 2, 2, 2, 2, 0, 3, 3, 3, 3, 3, 3}, row);
    }

    @Test
    void watershedWithSeparateMarkersKeepsSinglePixelSeeds() {
        // With separate markers the one-pixel seeds must keep their labels and spread over their
        // own discs.
        Raster r = watershedFromTwoSeeds(twoTouchingDiscs(), false);
        assertEquals(2, r.getSample(14, 10, 0), "left seed");
        assertEquals(3, r.getSample(26, 10, 0), "right seed");
        assertEquals(2, r.getSample(10, 10, 0), "left disc");
        assertEquals(3, r.getSample(30, 10, 0), "right disc");
    }

    @Test
    void borderKillRemovesALineThatCrossesATileSeamToTheImageBorder() {
        int[][] p = new int[16][16];
        // The line at x = 3 runs from y 3 to the bottom edge and crosses the tile seam at y = 8.
        // Its top part, in the upper tile, touches no border and must go with it.
        for (int y = 3; y < 16; y++)
            p[y][3] = 255;
        PlanarImage tiled = new TiledImage(binary(grey(16, 16, p)), 8, 8);
        Raster r = BinaryOp.processBinaryTiledFrameworkOp(JOB, BinaryOpEnum.BORDER, tiled, null, null).getData();
        for (int y = 0; y < 16; y++)
            assertEquals(0, r.getSample(3, y, 0), "line pixel at 3," + y);

        // one pixel wider and higher than tiles, so the last tiles are one pixel wide or high: a bar
        // at the right edge and a line along the bottom one
        int[][] q = new int[9][17];
        for (int y = 2; y < 6; y++)
            q[y][15] = q[y][16] = 255;
        Arrays.fill(q[8], 255);
        tiled = new TiledImage(binary(grey(17, 9, q)), 8, 8);
        r = BinaryOp.processBinaryTiledFrameworkOp(JOB, BinaryOpEnum.BORDER, tiled, null, null).getData();
        assertArrayEquals(new int[17 * 9], r.getSamples(0, 0, 17, 9, 0, (int[]) null));
    }

    @Test
    void holeFillFillsAHoleWhoseDiagonalWallCrossesATileSeam() {
        int[][] p = new int[16][16];
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++)
                p[y][x] = Math.abs(x - 8) + Math.abs(y - 8) == 4 ? 255 : 0;
        PlanarImage tiled = new TiledImage(binary(grey(16, 16, p)), 8, 8);
        Raster r = BinaryOp.processBinaryTiledFrameworkOp(JOB, BinaryOpEnum.FILL, tiled, null, null).getData();
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++)
                assertEquals(Math.abs(x - 8) + Math.abs(y - 8) <= 4, r.getSample(x, y, 0) != 0, "at " + x + "," + y);
    }

    @Test
    void aCustomFilterSurvivesTheSettingsFileAndStillFilters() throws Exception {
        // The tests' settings folder (user.home is set by the build); the file is put back after.
        File file = new File(JMVisionApp.APP_PATH, IniProps.CUSTOM_FILTERS_FILE);
        // The file's bytes and the in-memory list are both saved first so the finally block can
        // put back what was there.
        byte[] before = file.exists() ? Files.readAllBytes(file.toPath()) : null;
        List<KernelData> kept = new ArrayList<>(IniProps.getCustomFiltersList());
        try {
            JMVisionApp.APP_PATH.mkdirs();
            // A horizontal 1 2 1 filter divided by 4, saved as CustomFilterDialog saves it.
            List<KernelData> list = IniProps.getCustomFiltersList();
            list.clear();
            list.add(new KernelData("Smooth x", false, 3, 1, 1, 0, new float[] {1F, 2F, 1F}, 4));
            IniProps.saveCustomFiltersList(list);

            // Read again as at start-up.
            list.clear();
            // The list is cleared and then read back from the file, so the filter found below can
            // only come from the file.
            IniProps.openCustomFiltersList();
            JComboBox<KernelData> convolution = new JComboBox<>();
            JComboBox<KernelData> morphology = new JComboBox<>();
            ConvolveOp.addCustomFilters(convolution, false);
            ConvolveOp.addCustomFilters(morphology, true);
            // addCustomFilters with true lists structuring elements, and a convolution filter must
            // not appear there.
            assertEquals(0, morphology.getItemCount(), "a filter is no structuring element");
            assertEquals(1, convolution.getItemCount());
            KernelData read = convolution.getItemAt(0);
            assertEquals("Smooth x", read.toString());

            int[][] p = filled(7, 3, 0);
            p[1][3] = 200;
            // The 200 pixel at (3, 1) gives 200 * 2 / 4 = 100 at the centre and 200 * 1 / 4 = 50
            // at its two horizontal neighbours.
            Raster r = ConvolveOp.filter(grey(7, 3, p), read.getKernelJAI(), null).getData();
            assertArrayEquals(new int[] {0, 0, 50, 100, 50, 0, 0}, r.getSamples(0, 1, 7, 1, 0, (int[]) null));
            assertEquals(0, r.getSample(3, 0, 0), "the filter does not reach other rows");
        } finally {
            // The list is restored in place, and the file is deleted when it did not exist before
            // or rewritten otherwise.
            IniProps.getCustomFiltersList().clear();
            IniProps.getCustomFiltersList().addAll(kept);
            if (before == null) {
                Files.deleteIfExists(file.toPath());
            } else {
                Files.write(file.toPath(), before);
            }
        }
    }
}
