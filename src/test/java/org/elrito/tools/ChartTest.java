package org.elrito.tools;

import static org.elrito.ProgramFixture.*;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.table.DefaultTableModel;

import org.elrito.ProgramFixture;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

import com.infragistics.ultrachart.JFCChart;

/**
 * The histogram of a Data Viewer column: its chart plots the counts of the values, and "Save
 * Histogram" writes the chart to a PNG file of the chart's size. A message box left open by a
 * failure would block the event thread, hence the time limit.
 */
@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
class ChartTest {

	@BeforeAll
	static void loadSettings() throws Exception {
		ProgramFixture.loadSettings();
	}

	@Test
	void aColumnHistogramPlotsTheCountsAndIsSavedAsPng(@TempDir Path dir) throws Exception {
		// one value 1, two 2, three 3: over [1, 3] in 64 bins they fall in bins 0, 32 and 63
		DefaultTableModel column = new DefaultTableModel(new Object[][] { { 1.0 }, { 2.0 }, { 2.0 }, { 3.0 },
				{ 3.0 }, { 3.0 } }, new Object[] { "Area" });
		ParameterHistogram histogram = later(() -> new ParameterHistogram("Histogram", column));
		JFCChart chart = find(histogram.getContentPane(), JFCChart.class);
		assertNotNull(chart);
		// The counts of the first series.
		Object[] plotted = ((Object[][]) chart.getData().getDataSource())[0];
		// Over [1, 3] in 64 bins, 2 falls at (2 - 1) / 2 × 64 = 32, and 3 falls at 64, one past
		// the end, so it is counted in the last bin.
		Integer[] expected = new Integer[64];
		Arrays.fill(expected, 0);
		expected[0] = 1;
		expected[32] = 2;
		expected[63] = 3;
		assertArrayEquals(expected, plotted);
		assertEquals("Histogram of Area", chart.getTitleTop().getText());

		File png = dir.resolve("chart.png").toFile();
		// Set up before the click, so the chooser is answered with this file.
		answerFileChooser(png);
		onEdt(() -> assertTrue(click(histogram, "Save Histogram")));
		// the file is written by a background job
		for (int i = 0; i < 200 && (!png.exists() || png.length() == 0); i++) {
			Thread.sleep(50);
		}
		// A non-empty file may still be being written, hence the extra wait before reading it.
		Thread.sleep(200);
		BufferedImage image = ImageIO.read(png);
		assertNotNull(image);
		// The PNG must have the chart's size.
		assertEquals(chart.getWidth(), image.getWidth());
		assertEquals(chart.getHeight(), image.getHeight());
		onEdt(histogram::dispose);
	}
}
