/*
 * Tests point counting on the Point Counting tab and reading back a saved grid. The first two
 * tests open a white image with counting classes, start a session on a random grid through the
 * Start dialog, and place points by clicking each class's button. They then check the points on
 * the counting layer and, in the first test, each class's share label. The rest of the first test
 * and all of the second run on the event thread, after OK has started the session. The last test
 * only writes a manual grid with XmlSerializer and reads it back.
 */
package org.elrito.ptcount;

import static org.elrito.ProgramFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.elrito.ImageFiler;
import org.elrito.ImageFrame;
import org.elrito.PointCountingView;
import org.elrito.ProgramFixture;
import org.elrito.ProjetPropsView;
import org.elrito.Tools;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.data.Graphic;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.img.seg.data.Zone;
import org.elrito.ptcount.data.Grid;
import org.elrito.tools.DecFormater;
import org.elrito.util.XmlSerializer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

/**
 * A point counting session on a random grid: the class buttons place the points and each class
 * shows its share. A message box left open by a failure would block the event thread, hence the
 * time limit.
 */
@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
class PointCountingTest {

	@BeforeAll
	static void loadSettings() throws Exception {
		ProgramFixture.loadSettings();
	}

	@Test
	void tenPointsCountedIntoTwoClassesGiveTheirShares() {
		ClassData pores = new ClassData("Pores", Color.red);
		ClassData grains = new ClassData("Grains", Color.blue);
		PointCountingView view = later(() -> {
			ProjetPropsData data = new ProjetPropsData();
			data.setMainImage(ProjetPropsView.createWhiteImage(new Rectangle(0, 0, 160, 120)));
			ImageFrame frame = ImageFiler.createImageFrame(data);
			frame.getPointCountClassList().add(pores);
			frame.getPointCountClassList().add(grains);
			frame.updateJTabDescrMeasure(Tools.POINTCOUNT);
			return (PointCountingView) frame.getCurrentTabPane();
		});
		// Start: a random grid, no limit
		onEdt(() -> {
			assertTrue(click(view, "Start"));
			Startcounting start = showing(Startcounting.class);
			assertNotNull(start);
			find(find(start, GridView.class), JComboBox.class).setSelectedItem(Grid.Type.RANDOM);
			assertTrue(click(start, "OK"));
		});
		onEdt(() -> {
			ClassView[] classes = { (ClassView) view.getDataList().get(0), (ClassView) view.getDataList().get(1) };
			for (int i = 0; i < 10; i++) {
				// i below 7 picks the first class, so 7 clicks go to Pores and 3 to Grains; each
				// button is labelled "[no] " and the class name.
				assertTrue(click(classes[i < 7 ? 0 : 1], "[no] " + classes[i < 7 ? 0 : 1].getData().getName()));
			}
			// Each click places exactly one point on the counting layer.
			assertEquals(10, view.getImageFrame().getDrawObject().getCanvas().getPointCountLayer().getGraphicsNumber());
			assertEquals("Pores", classes[0].getData().getName());
			// Shares are formatted by DecFormater.twoDecimal with a percent sign: 7 of 10 gives
			// 70, 3 of 10 gives 30.
			assertEquals(DecFormater.twoDecimal(70) + "%", find(classes[0], JLabel.class).getText());
			assertEquals(DecFormater.twoDecimal(30) + "%", find(classes[1], JLabel.class).getText());
		});
	}

	@Test
	void randomGridInARectangleAreaPutsEveryPointInsideIt() {
		// The zone covers x 120..180 and y 20..80, inside the 200 x 120 image.
		Rectangle area = new Rectangle(120, 20, 61, 61);
		PointCountingView view = later(() -> {
			ProjetPropsData data = new ProjetPropsData();
			data.setMainImage(ProjetPropsView.createWhiteImage(new Rectangle(0, 0, 200, 120)));
			ImageFrame frame = ImageFiler.createImageFrame(data);
			frame.setAreaSelection(List.of(new Zone("Rectangle 1", area, 0)));
			frame.getPointCountClassList().add(new ClassData("Pores", Color.red));
			frame.updateJTabDescrMeasure(Tools.POINTCOUNT);
			return (PointCountingView) frame.getCurrentTabPane();
		});
		onEdt(() -> {
			assertTrue(click(view, "Start"));
			Startcounting start = showing(Startcounting.class);
			find(find(start, GridView.class), JComboBox.class).setSelectedItem(Grid.Type.RANDOM);
			// the Area page's list: the rectangle after the whole image
			view.getImageFrame().getJComboBoxAreaForVolatileTool().setSelectedIndex(1);
			assertTrue(click(start, "OK"));
		});
		onEdt(() -> {
			ClassView pores = (ClassView) view.getDataList().get(0);
			for (int i = 0; i < 10; i++) {
				assertTrue(click(pores, "[no] Pores"));
			}
			List<Graphic> points = view.getImageFrame().getDrawObject().getCanvas().getPointCountLayer().getGraphics();
			assertEquals(10, points.size());
			for (Graphic point : points) {
				Rectangle box = point.getBounds();
				// The centre is truncated to whole pixels; contains then needs 120 <= x < 181 and
				// 20 <= y < 81.
				assertTrue(area.contains(new Point((int) box.getCenterX(), (int) box.getCenterY())), box.toString());
			}
		});
	}

	@Test
	void aManualGridSavedWithoutAZoneIsReadBack() {
		// Start counting with "No grid (manual)" stores a grid without a zone in the project
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// saveObject returns whether writing succeeded.
		assertTrue(XmlSerializer.saveObject(new Grid(Grid.Type.NO, 0), out));
		Grid read = XmlSerializer.openObject(new ByteArrayInputStream(out.toByteArray()), Grid.class);
		assertNotNull(read);
		// The type must survive the round trip.
		assertEquals(Grid.Type.NO, read.getType());
	}
}
