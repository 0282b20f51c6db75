/*
 * Checks the measure code against values worked out by hand. One helper builds a
 * MeasurementsAdapter from a CalibrationData of a 200 x 100 grey image with 10 µm pixels. It takes
 * the output unit, whether positions stay in pixels, whether the Y axis points up, and the origin
 * offsets. Another helper reads a value in a result row by its header. The tests cover rectangle,
 * circle and line measures, and the statistics of an object traced from a mask. They also cover
 * Y-up positions, the match between measure lists and settings arrays, and finite statistics of
 * sparse histograms. The last ones cover Hu moment scale invariance and a TIFF with XResolution
 * but no YResolution.
 */
package org.elrito.graphic.measure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

import org.elrito.CalibrationView;
import org.elrito.NoteView;
import org.elrito.Tools;
import org.elrito.config.IniProps;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.ClassLayer;
import org.elrito.graphic.data.InfoGraphic;
import org.elrito.graphic.data.LineGraphic;
import org.elrito.graphic.measure.data.Contour;
import org.elrito.img.data.CalibrationData;
import org.elrito.img.op.seg.MakeClassGraphic;
import org.elrito.tools.Unit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.media.jai.codec.FileSeekableStream;

class MeasuresTest {

    /**
     * The adapter the measure views get from the calibration of a 200 x 100 image whose pixels are
     * 10 micrometres, shown in the given unit.
     */
    private static MeasurementsAdapter adapter(Unit unit, boolean keepPos, boolean upAxis, int offsetX, int offsetY) {
        CalibrationData calib = new CalibrationData(
                PlanarImage.wrapRenderedImage(new BufferedImage(200, 100, BufferedImage.TYPE_BYTE_GRAY)));
        calib.setCalibMode(CalibrationView.CUSTOM);
        // One pixel is 10e-6, that is 10 micrometres: the 5-pixel line below measures 50 µm.
        calib.setCalibRatio(10e-6);
        calib.setOutputUnit(unit.getId());
        calib.setOffsetX(offsetX);
        calib.setOffsetY(offsetY);
        return calib.getMeasurementsAdapter(keepPos, upAxis, 100);
    }

    /** The value under a header in a table row, as the data viewer pairs them. */
    private static double valueOf(String header, List<String> headers, List<?> values) {
        // One value per header is required; otherwise a shifted index could pass by chance.
        assertEquals(headers.size(), values.size());
        return ((Number) values.get(headers.indexOf(header))).doubleValue();
    }

    @Test
    void rectangleMeasuresHalfASquareMillimetreAndThreeMillimetres() {
        boolean[] selected = IniProps.MEAS2D_SELECTMEASURES;
        List<String> headers = Arrays.asList(Measure2DAnalyse.createHeaders(selected));
        List<?> values = new Measure2DAnalyse(new Rectangle(10, 10, 100, 50),
                adapter(Unit.MILLIMETER, false, false, 0, 0), Color.green).getAnalyse(selected, 13);

        // 100 x 50 pixels at 0.01 mm is 1 x 0.5 mm, so the area is 0.5 mm², the perimeter 2 × (1 +
        // 0.5) = 3 mm, and the box width 1 mm.
        assertEquals(0.5, valueOf("Area", headers, values), 1e-12);
        assertEquals(3.0, valueOf("Perimeter", headers, values), 1e-12);
        assertEquals(1.0, valueOf("Box X width", headers, values), 1e-12);
        // the data viewer reads index 4 alone as the area of a zone in pixels
        boolean[] areaOnly = new boolean[selected.length];
        areaOnly[4] = true;
        // With ratio 1.0 and unit pix, the area is 100 × 50 = 5000 pixels.
        assertEquals(5000.0, (Double) new Measure2DAnalyse(new Rectangle(10, 10, 100, 50),
                new MeasurementsAdapter(1.0, false, 0, 0, false, 0, "pix"), null).getAnalyse(areaOnly, 1).get(0));
    }

    @Test
    void circleAreaCountsThePixelsWhoseCentreIsInsideAsItsHistogramDoes() {
        // The diameter is 161 pixels and the centre is at (90.5, 90.5); πr² is about 20358, and
        // counting pixel centres gives 20353.
        Ellipse2D circle = new Ellipse2D.Double(10, 10, 161, 161);
        boolean[] areaOnly = new boolean[13];
        areaOnly[4] = true;
        assertEquals(20353.0, (Double) new Measure2DAnalyse(circle,
                new MeasurementsAdapter(1.0, false, 0, 0, false, 0, "pix"), null).getAnalyse(areaOnly, 1).get(0));

        // the histogram window of the drawing, over a black image: every pixel in bin 0
        ParameterBlock pb = new ParameterBlock();
        // The JAI histogram parameters are the ROI, x and y periods of 1 so that every pixel is
        // sampled, 256 bins, and the range from 0 to 256.
        pb.add(Measure2DAnalyse.createROI(circle)).add(1).add(1).add(new int[] { 256 });
        pb.add(new double[] { 0 }).add(new double[] { 256 });
        // A new byte image is all zero, so every pixel counted falls in bin 0.
        pb.addSource(new BufferedImage(200, 200, BufferedImage.TYPE_BYTE_GRAY));
        Histogram histogram = (Histogram) JAI.create("histogram", pb).getProperty("histogram");
        // The count in bin 0 is the number of pixels in the ROI, which equals the area above.
        assertEquals(20353, histogram.getBins(0)[0]);
    }

    @Test
    void lineMeasuresFivePixelsAndFiftyMicrometres() {
        // From (10, 10) to (13, 14) is 3 by 4 pixels, so 5 pixels, and 50 µm at 10 µm per pixel.
        Measure1DAnalyse line = new Measure1DAnalyse(new LineGraphic(1f, Color.red, 10, 10, 13, 14),
                adapter(Unit.MICROMETER, false, false, 0, 0));
        boolean[] selected = IniProps.MEAS1D_SELECTMEASURES;
        List<String> headers = Arrays.asList(Measure1DAnalyse.createHeaders(selected));
        List<?> values = line.getMeasure1DAnalyse(selected, 12);

        assertEquals(5.0, line.getSegmentLength(), 1e-12);
        assertEquals(5.0, valueOf("Length (pixels)", headers, values), 1e-12);
        assertEquals(50.0, valueOf("Length", headers, values), 1e-9);
    }

    @Test
    void squareObjectAreaPerimeterAndCentroid() {
        // the 20 x 20 pixels from (10, 20) to (29, 39), traced as object extraction does
        boolean[] mask = new boolean[400];
        Arrays.fill(mask, true);
        Rectangle bound = new Rectangle(10, 20, 20, 20);
        // The chain is traced from mask cell (0, 0) over the 20 x 20 mask; the area is 400 and the
        // stats use the bound at (10, 20).
        Contour contour = new Contour(10, 20, MakeClassGraphic.chainMergeBlob8(0, 0, mask, 20, 20), 400,
                MakeClassGraphic.getStatValue(mask, 400, bound));
        ClassGraphic square = new ClassGraphic(1, Color.red, contour, new ArrayList<>());
        // Builds the outline that the convex hull and getFillShape read below.
        square.updateShapeOnDrawing(false);
        // every producer of objects appends the convex hull area and perimeter
        ConvexHullManager hull = new ConvexHullManager(square);
        contour.getParameters().add(hull.getArea());
        contour.getParameters().add(hull.getPerimeter());

        boolean[] selected = IniProps.OBJ_SELECTMEASURES;
        BlobsStat stat = new BlobsStat(square, adapter(Unit.MICROMETER, false, false, 0, 0));
        List<String> headers = MeasureInfos.getObjectMeasureList(selected);
        List<Double> values = stat.getMeasures(selected, headers.size());
        // 400 pixels × (10 µm)² gives 40000 µm².
        assertEquals(40000.0, valueOf("Area", headers, values), 1e-6);
        // 4 x 19 steps between the centres of the border pixels
        assertEquals(760.0, valueOf("Perimeter", headers, values), 1e-9);
        // Columns 10 to 29 average 19.5, so 195 µm; rows 20 to 39 average 29.5, so 295 µm.
        assertEquals(195.0, valueOf("Centroid X", headers, values), 1e-9);
        assertEquals(295.0, valueOf("Centroid Y", headers, values), 1e-9);
        // a square is its own convex hull
        assertEquals(1.0, valueOf("Solidity", headers, values), 1e-12);

        // the outline of the object gives back its pixels, as the shape tools rebuild objects
        Contour rebuilt = new BlobAnalyse2D(square.getFillShape()).getContour();
        assertEquals(400, rebuilt.getArea());
        assertArrayEquals(contour.getCodeFreeman(), rebuilt.getCodeFreeman());
    }

    @Test
    void positionsTurnWithTheYAxisUpButSizesDoNot() {
        boolean[] selected = new boolean[13];
        selected[3] = true; // Box Y min
        selected[7] = true; // Box Y height
        Rectangle rectangle = new Rectangle(10, 20, 30, 40);

        // origin shifted by (5, -3) pixels; rows 20 to 59 of a 100-row image are rows 40 to 79
        // counted from the bottom, so the lowest is 40 - 3
        List<?> values = new Measure2DAnalyse(rectangle, adapter(Unit.MICROMETER, false, true, 5, -3), null)
                .getAnalyse(selected, 2);
        assertEquals(370.0, (Double) values.get(0), 1e-9);
        // The height is 40 pixels × 10 = 400 µm; neither the axis direction nor the offset changes
        // a size.
        assertEquals(400.0, (Double) values.get(1), 1e-9);

        // positions kept in pixels, sizes still calibrated
        values = new Measure2DAnalyse(rectangle, adapter(Unit.MICROMETER, true, true, 5, -3), null)
                .getAnalyse(selected, 2);
        // The same lowest row, 37, is kept in pixels while the height stays 400 µm.
        assertEquals(37.0, (Double) values.get(0), 1e-9);
        assertEquals(400.0, (Double) values.get(1), 1e-9);

        MeasurementsAdapter adapter = adapter(Unit.MICROMETER, false, true, 5, -3);
        // X is (20 + 5) × 10 = 250 µm. For row 0 with Y up, the value is (99 − 0 − 3) × 10 = 960
        // µm, so the top row gets the highest Y.
        assertEquals(250.0, adapter.getXCalibratedValue(20), 1e-9);
        assertEquals((99 - 3) * 10.0, adapter.getYCalibratedValue(0), 1e-9);

        // a note's box keeps its width and height
        InfoGraphic note = new InfoGraphic(2f, Color.yellow);
        note.setShape(rectangle);
        boolean[] noteSize = { false, false, true, true, false, false, false, false };
        // Indexes 2 and 3 are selected. The width of 30 pixels gives 300 µm and the height of 40
        // pixels gives 400 µm.
        List<?> size = NoteView.getMeasureNote(note, noteSize, 2, adapter);
        assertEquals(300.0, (Double) size.get(0), 1e-9);
        assertEquals(400.0, (Double) size.get(1), 1e-9);
    }

    @Test
    void measureListsMatchTheSettingsAndTheTree() {
        // Each settings array needs one flag per measure name, or the selections would shift.
        assertEquals(IniProps.MEAS1D_SELECTMEASURES.length, Measure1DAnalyse.measurList.length);
        assertEquals(IniProps.MEAS2D_SELECTMEASURES.length, Measure2DAnalyse.measurList.length);
        assertEquals(IniProps.OBJ_SELECTMEASURES.length, MeasureInfos.measure.length);

        // every object measure has one place in the parameter tree, and its name one index
        int[] count = new int[MeasureInfos.measure.length];
        for (int[] category : new int[][] { MeasureInfos.positionParameters, MeasureInfos.basicParameters,
                MeasureInfos.momentsParameters, MeasureInfos.moreParameters }) {
            for (int index : category) {
                // Counts how often each measure index appears across the four categories of the
                // tree.
                count[index]++;
            }
        }
        for (int i = 0; i < count.length; i++) {
            assertEquals(1, count[i], MeasureInfos.measure[i]);
            // If indexOf equals i, no earlier entry has the same name.
            assertEquals(i, Arrays.asList(MeasureInfos.measure).indexOf(MeasureInfos.measure[i]));
        }
    }

    @Test
    void histogramOfTwoOrThreeValuesHasFiniteSkewnessAndKurtosis() {
        // Each histogram has only two or three occupied bins, at 0 and 4, or at 0, 2 and 4, with
        // one count each.
        for (int[] bins : new int[][] { { 1, 0, 0, 0, 1 }, { 1, 0, 1, 0, 1 } }) {
            double[] stat = BasicHist.getStatistics(bins, 1.0, 0);
            // stat[7] is skewness and stat[8] is kurtosis; each must be neither NaN nor infinite.
            assertTrue(Double.isFinite(stat[7]), "skewness " + stat[7]);
            assertTrue(Double.isFinite(stat[8]), "kurtosis " + stat[8]);
        }
    }

    @Test
    void huMomentsOfAnObjectAndOfItTwiceAsLargeAreEqual() {
        // mx, my, u11, u20, u02, u21, u12, u30, u03; twice as large: area x4, 2nd order x16, 3rd order x32
        double[] m = { 0, 0, 1.5, 4, 2, 1, -0.5, 3, 0.75 };
        // Scale 2 multiplies the area by 4: 6 pixels become 24.
        double[] small = huMoments(6, m, 1), large = huMoments(24, m, 2);
        // The tolerance is relative, and 1e-15 is added so that a moment of zero still compares.
        for (int i = 0; i < 7; i++)
            assertEquals(small[i], large[i], 1e-9 * Math.abs(small[i]) + 1e-15, "Hu moment " + (i + 1));
    }

    private static double[] huMoments(int area, double[] m, int scale) {
        List<Double> params = new ArrayList<>();
        for (int i = 0; i < m.length; i++)
            params.add(i < 2 ? m[i] : m[i] * Math.pow(scale, i < 5 ? 4 : 5));
        // The same start and chain are used for both sizes, so only the area and the parameters
        // differ.
        Contour contour = new Contour(5, 7, new byte[] { 0, 0, 6, 4, 4, 2 }, area, params);
        ClassLayer layer = new ClassLayer(null, Tools.OBJECTEXTRACT.getId());
        ClassGraphic graphic = new ClassGraphic(4, Color.green, contour, new ArrayList<>());
        layer.addGraphic(graphic);
        graphic.updateShapeOnDrawing(false);
        ClassGraphicStat stat = new ClassGraphicStat(graphic, ClassGraphicStat.ADVANCED_STAT);
        // The moments are read from params, so initialize must run before the invariants are
        // computed.
        stat.initialize(params);
        return stat.geometric7MomentsInvariant();
    }

    @Test
    void tiffWithXResolutionButNoYResolutionIsUncalibrated(@TempDir Path dir) throws Exception {
        // 155 bytes are laid out as an 8-byte header, a 2-byte entry count, 11 entries of 12
        // bytes, and a 4-byte next offset, ending at 146. The 8-byte rational at 146 ends at 154,
        // and the one pixel byte sits at 154.
        ByteBuffer b = ByteBuffer.allocate(155).order(ByteOrder.LITTLE_ENDIAN);
        // "II" marks little-endian order, 42 is the TIFF marker, and the first directory is at
        // offset 8.
        b.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8);
        // tag, type, value: a 1 x 1 grey image with XResolution and ResolutionUnit only
        int[][] entries = { { 256, 3, 1 }, { 257, 3, 1 }, { 258, 3, 8 }, { 259, 3, 1 }, { 262, 3, 1 },
                { 273, 4, 154 }, { 277, 3, 1 }, { 278, 3, 1 }, { 279, 4, 1 }, { 282, 5, 146 }, { 296, 3, 2 } };
        b.putShort((short) entries.length);
        for (int[] e : entries) {
            b.putShort((short) e[0]).putShort((short) e[1]).putInt(1);
            // Short values fill the first two of the four value bytes; long values and offsets use
            // all four.
            if (e[1] == 3)
                b.putShort((short) e[2]).putShort((short) 0);
            else
                b.putInt(e[2]);
        }
        // A next-directory offset of 0 ends the list. It is followed by the XResolution rational
        // 300/1 at offset 146 and the pixel byte at offset 154.
        b.putInt(0).putInt(300).putInt(1).put((byte) 0x80);
        File file = dir.resolve("xres.tif").toFile();
        Files.write(file.toPath(), b.array());
        PlanarImage image = JAI.create("stream", new FileSeekableStream(file));
        // XResolution with ResolutionUnit but no YResolution must not calibrate the image.
        assertTrue(new CalibrationData(image).isUnCalibrated());
    }
}
