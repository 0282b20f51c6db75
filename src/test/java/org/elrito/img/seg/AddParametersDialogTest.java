package org.elrito.img.seg;

import static org.elrito.ProgramFixture.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.media.jai.PlanarImage;
import javax.swing.JSpinner;
import javax.swing.JTree;

import org.elrito.ImageFiler;
import org.elrito.ImageFrame;
import org.elrito.ObjectExtractView;
import org.elrito.ProgramFixture;
import org.elrito.ProjetPropsView;
import org.elrito.Tools;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.AddParametersManager;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.ObjectLayer;
import org.elrito.graphic.measure.ConvexHullManager;
import org.elrito.graphic.measure.data.Contour;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.img.op.seg.MakeClassGraphic;
import org.elrito.img.seg.data.BackgroundData;
import org.elrito.ui.DataViewer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

/**
 * The additional parameters of the objects, opened from the Objects tab of object extraction,
 * and the object table of the Data Viewer that shows them, exported to a file; the homogeneity
 * table of a background, exported from its page. A message box left
 * open by a failure would block the event thread, hence the time limit.
 */
@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
class AddParametersDialogTest {

	@BeforeAll
	static void loadSettings() throws Exception {
		ProgramFixture.loadSettings();
	}

	@Test
	void feretDiametersOfRectanglesAt0And90DegreesAndTheirExportedTable(@TempDir Path dir) throws Exception {
		ClassData objects = new ClassData("Objects", Color.gray);
		ObjectExtractView view = later(() -> {
			ProjetPropsData data = new ProjetPropsData();
			// A white 160x120 image; the objects are laid on it by hand below.
			data.setMainImage(ProjetPropsView.createWhiteImage(new Rectangle(0, 0, 160, 120)));
			ImageFrame frame = ImageFiler.createImageFrame(data);
			frame.getObjectsExtractClassList().add(objects);
			frame.updateJTabDescrMeasure(Tools.OBJECTEXTRACT);
			return (ObjectExtractView) frame.getCurrentTabPane();
		});
		ImageFrame frame = view.getImageFrame();
		// wide is 40 by 10 at (10, 10) and tall is 10 by 30 at (80, 40), both well inside the
		// image.
		ClassGraphic wide = rectangle(view, objects, new Rectangle(10, 10, 40, 10));
		ClassGraphic tall = rectangle(view, objects, new Rectangle(80, 40, 10, 30));

		// Objects tab, Parameters: the Feret page comes first; a step of 90 degrees
		AddParametersDialog dialog = later(() -> {
			view.setSelectedIndex(2);
			assertTrue(click(view, "Parameters"));
			AddParametersDialog shown = showing(AddParametersDialog.class);
			find(find(shown, FeretView.class), JSpinner.class).setValue(90);
			assertTrue(click(shown, "Compute"));
			return shown;
		});
		// Polls for up to 200 * 50 ms = 10 s, until tall has its four values.
		for (int i = 0; i < 200 && tall.getContour().getAddParameters(0).size() < 4; i++) {
			Thread.sleep(50);
		}
		// Feret 0, Feret 90, min, max
		assertArrayEquals(new double[] { 40, 10, 10, 40 }, values(wide), 1e-9);
		// For an axis-aligned box, Feret 0 is its width and Feret 90 its height: 40 and 10 for
		// wide, 10 and 30 for tall, followed by the smaller and the larger.
		assertArrayEquals(new double[] { 10, 30, 10, 30 }, values(tall), 1e-9);
		onEdt(view::killCurrentDialogWin);
		// Closing the current dialog must also dispose it.
		assertFalse(dialog.isDisplayable());

		// the Data Viewer's object table, exported: one row per object, the diameters beside
		// the measures
		File csv = dir.resolve("objects.csv").toFile();
		onEdt(() -> frame.openDataViewer(Tools.OBJECTEXTRACT.ordinal(), 0));
		// The answer is set before Export Data is clicked, since the chooser opens during that
		// click.
		answerFileChooser(csv);
		onEdt(() -> click(showing(DataViewer.class), "Export Data"));
		onEdt(frame::disposeDataViewer);
		List<String> lines = Files.readAllLines(csv.toPath());
		// A header line, then one line per object: wide first, then tall.
		assertEquals(3, lines.size());
		// The column is looked up by its quoted header, since fields are separated by ';' and its
		// position is not fixed.
		int feret90 = Arrays.asList(lines.get(0).split(";")).indexOf("\"Feret 90\"");
		assertTrue(feret90 >= 0, lines.get(0));
		assertEquals(10.0, Double.parseDouble(lines.get(1).split(";")[feret90]), 1e-9);
		assertEquals(30.0, Double.parseDouble(lines.get(2).split(";")[feret90]), 1e-9);
	}

	@Test
	void homogeneityTableOfAHalfBlackImageIsExported(@TempDir Path dir) throws Exception {
		ObjectExtractView view = halfBlackView();
		BackgroundData black = view.getImageFrame().getMatrixList().get(0);
		// Objects tab, Parameters, the Homogeneity page (the fourth): two tiles of 80 pixels
		AddParametersDialog dialog = later(() -> {
			view.setSelectedIndex(2);
			assertTrue(click(view, "Parameters"));
			AddParametersDialog shown = showing(AddParametersDialog.class);
			find(shown, JTree.class).setSelectionRow(3);
			assertTrue(click(shown, "Compute"));
			return shown;
		});
		// Polls for up to 10 s, until the background has a result.
		for (int i = 0; i < 200 && black.getAddParameters() == null; i++) {
			Thread.sleep(50);
		}

		File csv = dir.resolve("homogeneity.csv").toFile();
		answerFileChooser(csv);
		onEdt(() -> assertTrue(click(find(dialog, HomogeneityView.class), "Export")));
		List<String> lines = Files.readAllLines(csv.toPath());
		// The lines are compared as text, so the numbers must print as Double.toString does, as in
		// Math.sqrt(0.5) + ";".
		assertEquals(List.of("\"Std dev.\";\"Surface pix2\";\"Tile width\";\"Tile height\"",
				Math.sqrt(0.5) + ";6400.0;80.0;80.0", "0.0;12800.0;160.0;80.0"), lines);
		onEdt(view::killCurrentDialogWin);
	}

	@Test
	void homogeneityWithMoreTilesThanPixelsStillGivesAResult() throws Exception {
		ObjectExtractView view = halfBlackView();
		BackgroundData black = view.getImageFrame().getMatrixList().get(0);
		try {
			onEdt(() -> {
				view.setSelectedIndex(2);
				assertTrue(click(view, "Parameters"));
				AddParametersDialog shown = showing(AddParametersDialog.class);
				find(shown, JTree.class).setSelectionRow(3);
				find(find(shown, HomogeneityView.class), JSpinner.class).setValue(256); // more than 160 pixels
				assertTrue(click(shown, "Compute"));
			});
			for (int i = 0; i < 200 && black.getAddParameters() == null; i++) {
				Thread.sleep(50);
			}
			assertNotNull(black.getAddParameters(), "no homogeneity result");
		} finally {
			// Closes the dialog even after a failure, so it cannot stay open and block the event
			// thread for later tests.
			onEdt(view::killCurrentDialogWin);
		}
	}

	@Test
	void contextOfANewObjectTakesTheContextsPlaceNotItsProgression() throws Exception {
		// a context of the black half with the "Arithmetic ascending" progression (1), the first
		// and only context (place 0)
		ClassData objects = new ClassData("Objects", Color.gray);
		ObjectExtractView view = halfBlackView();
		ImageFrame frame = view.getImageFrame();
		onEdt(() -> frame.getObjectsExtractClassList().add(objects));
		AddParametersManager manager = frame.getDrawObject().getCanvas().getObjectExtractLayer().getAddParametersManager();
		manager.getParameters(AddParametersManager.CONTEXT)
				.addConfigParam(new ContextConfig("Black", frame.getMatrixList().get(0), 2, 1));
		// an object added afterwards, as the wand or a shape change adds one, gets the context;
		// its dilated border reaches past the image edge, so it is summed across tiles
		ClassGraphic object = rectangle(view, objects, new Rectangle(1, 40, 20, 20));
		manager.computeAllAddParameters(List.of(object), frame);
		List<Double> context = object.getContour().getAddParameters(AddParametersManager.CONTEXT);
		// Exactly one value is expected, for the single context; the loop waits up to 100 * 50 ms
		// = 5 s.
		for (int i = 0; i < 100 && context.size() != 1; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, context.size(), context.toString());
	}

	/**
	 * The Objects view of a project whose image is black on its left half and white on its right
	 * half, with the black half as its background "Black".
	 */
	private static ObjectExtractView halfBlackView() {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = image.createGraphics();
		// Only the right 80 columns are painted, so columns 0 to 79 keep the image's initial 0,
		// black.
		g.setColor(Color.white);
		g.fillRect(80, 0, 80, 120);
		g.dispose();
		return later(() -> {
			ProjetPropsData data = new ProjetPropsData();
			data.setMainImage(ImageFiler.tileImage(PlanarImage.wrapRenderedImage(image)));
			ImageFrame frame = ImageFiler.createImageFrame(data);
			frame.setMatrixList(new ArrayList<>(List.of(new BackgroundData("Black", Color.red, new double[] { 0 },
					new double[] { 100 }, data.getMainImage(), false, 50))));
			frame.updateJTabDescrMeasure(Tools.OBJECTEXTRACT);
			return (ObjectExtractView) frame.getCurrentTabPane();
		});
	}

	/**
	 * An object of the pixels of the box, traced as object extraction does.
	 */
	private static ClassGraphic rectangle(ObjectExtractView view, ClassData data, Rectangle box) {
		return later(() -> {
			// Every pixel of the box belongs to the object, so its area is width * height.
			boolean[] mask = new boolean[box.width * box.height];
			Arrays.fill(mask, true);
			// The chain is traced in mask coordinates from (0, 0); box.x and box.y place it in the
			// image.
			Contour contour = new Contour(box.x, box.y, MakeClassGraphic.chainMergeBlob8(0, 0, mask, box.width, box.height),
					mask.length, MakeClassGraphic.getStatValue(mask, mask.length, box));
			ClassGraphic graphic = new ClassGraphic(data, contour, new ArrayList<>());
			graphic.updateShapeOnDrawing(false);
			ConvexHullManager hull = new ConvexHullManager(graphic);
			// The convex hull's area and perimeter are added to the contour's parameters.
			contour.getParameters().add(hull.getArea());
			contour.getParameters().add(hull.getPerimeter());
			ObjectLayer layer = view.getImageFrame().getDrawObject().getCanvas().getObjectExtractLayer();
			layer.formatClassGraphic(graphic);
			layer.addClassGraphics(graphic);
			return graphic;
		});
	}

	/**
	 * Page 0 holds the Feret values, in the order Feret 0, Feret 90, min, max.
	 */
	private static double[] values(ClassGraphic graphic) {
		return graphic.getContour().getAddParameters(0).stream().mapToDouble(Double::doubleValue).toArray();
	}

}
