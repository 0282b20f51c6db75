/*
 * Runs extraction methods end to end on made images of black discs and checks the objects they
 * leave on the object layer. Each test draws an image and saves it as PNG. project() opens that
 * PNG and stores the tab in the shared view field, and start() selects a method and returns its
 * dialog. The dialog is set and pressed on the event thread, and waitForJobs() blocks until the
 * background threads finish. The objects are then read back and measured with BlobsStat, or
 * compared with pixel counts. close() shuts the open dialog after each test that set view.
 */
package org.elrito.img.seg;

import static org.elrito.ProgramFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTree;

import org.elrito.ImageDisplay;
import org.elrito.ImageFiler;
import org.elrito.ImageFrame;
import org.elrito.ObjectExtractView;
import org.elrito.ProgramFixture;
import org.elrito.ProjetPropsView;
import org.elrito.Tools;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.data.CircleGraphic;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.Graphic;
import org.elrito.graphic.data.Layer;
import org.elrito.graphic.data.ObjectLayer;
import org.elrito.graphic.data.RectangleGraphic;
import org.elrito.graphic.measure.BlobsStat;
import org.elrito.graphic.measure.MeasurementsAdapter;
import org.elrito.graphic.measure.TextureView;
import org.elrito.graphic.measure.data.Contour;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.img.op.seg.MakeClassGraphic;
import org.elrito.tools.JmvThread;
import org.elrito.tools.MappingPlot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;
import com.infragistics.ultrachart.JFCChart;

/**
 * Object extraction as the program runs it from the Extraction tab: a made image of black discs
 * on white is opened in a project, a method is chosen in the list and started, its dialog set
 * through its pages and the picker (a click on the image), and Process pressed. A message box
 * left open by a failure would block the event thread, hence the time limit.
 */
@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
class ObjectExtractionTest {

	@BeforeAll
	static void loadSettings() throws Exception {
		ProgramFixture.loadSettings();
	}

	/**
	 * Index passed to BlobsStat.getOneMeasure; the tests compare the measure it selects with the
	 * number of black pixels of the object.
	 */
	private static final int AREA = 12;
	/**
	 * JUnit gives each test a new empty directory; project() writes its PNG there.
	 */
	@TempDir
	Path dir;
	/**
	 * Set by project() in each test that opens one; close() and the helpers read it.
	 */
	private ObjectExtractView view;

	@AfterEach
	void close() {
		// Stays null in tests that never call project(), such as the histogram and area-count
		// tests, so nothing is closed then.
		if (view != null) {
			onEdt(view::killCurrentDialogWin);
		}
	}

	@Test
	void thresholdPickedOnADiscKeepsTheDiscsThatPassTheAreaAndBorderFilters() throws Exception {
		// three discs, a small one (under the area filter) and one cut by the right border
		BufferedImage image = image(200, 120, new int[][] { { 40, 40, 12 }, { 100, 40, 12 }, { 160, 40, 12 },
				{ 40, 95, 2 }, { 196, 95, 12 } });
		view = project(image);
		ColorSegmentation dialog = start("Color or gray intensity threshold", ColorSegmentation.class);
		onEdt(() -> {
			ColorTreshConfigView config = dialog.getColorTreshConfigView();
			// The small disc of radius 2 covers about 12 pixels, below the minimum of 50, so the
			// area filter drops it.
			page(config, AreaFilterView.class).initialize(50, Integer.MAX_VALUE);
			// With all four borders set, the disc at x 196 with radius 12 runs past the right edge
			// at 200 and is dropped, leaving the three large discs.
			page(config, BorderFilterView.class).initialize(new boolean[] { true, true, true, true });
			ThresholdView threshold = page(config, ThresholdView.class);
			// the picker: its button, then a click inside a disc
			assertTrue(click(threshold, "Pick colors in the image"));
			// (100, 40) is the centre of the second disc, so the picker takes black.
			press(view.getImageFrame(), 100, 40);
			click(dialog, "Process");
		});
		waitForJobs();

		List<ClassGraphic> objects = objects();
		assertEquals(3, objects.size());
		MeasurementsAdapter adapter = adapter();
		for (ClassGraphic object : objects) {
			Rectangle box = object.getBounds();
			int cx = box.x + box.width / 2;
			int cy = box.y + box.height / 2;
			// A 29 x 29 window around the box centre holds a whole disc of radius 12, and the
			// neighbouring discs, 60 pixels apart, stay outside it.
			assertEquals(blackPixels(image, cx - 14, cy - 14, 29, 29), new BlobsStat(object, adapter).getOneMeasure(AREA),
					0.0, box.toString());
		}
	}

	@Test
	void wandFromASeedInsideADiscGivesThatDisc() throws Exception {
		BufferedImage image = image(120, 80, new int[][] { { 30, 40, 15 }, { 85, 40, 15 } });
		view = project(image);
		WandView wand = start("Magic Wand", WandView.class);
		onEdt(() -> {
			wand.pickNewObject(); // Alt+W
			// The seed (87, 38) lies inside the disc centred at (85, 40) with radius 15, not in
			// the one at (30, 40).
			press(view.getImageFrame(), 87, 38);
		});
		waitForJobs();
		onEdt(() -> click(wand, "Add Selection"));

		List<ClassGraphic> objects = objects();
		assertEquals(1, objects.size());
		Rectangle box = objects.get(0).getBounds();
		assertEquals(85, box.getCenterX(), 1.0);
		assertEquals(40, box.getCenterY(), 1.0);
		// The 40 x 40 window from (65, 20) holds the whole right disc (70..100 by 25..55), while
		// the left disc ends at x 45.
		assertEquals(blackPixels(image, 65, 20, 40, 40), new BlobsStat(objects.get(0), adapter()).getOneMeasure(AREA), 0.0);
	}

	@Test
	void twoTouchingDiscsAreSeparatedIntoTwoObjects() throws Exception {
		// Centres 45 apart with radius 25 make the discs overlap, so the threshold alone gives one
		// blob and only the separation can give two.
		BufferedImage image = image(200, 120, new int[][] { { 70, 60, 25 }, { 115, 60, 25 } });
		view = project(image);
		GrainSegmentation dialog = start("Object Separation", GrainSegmentation.class);
		onEdt(() -> {
			ThresholdView threshold = page(dialog.getColorTreshConfigView(), ThresholdView.class);
			assertTrue(click(threshold, "Pick colors in the image"));
			press(view.getImageFrame(), 70, 60);
			click(dialog, "Process");
		});
		waitForJobs();

		List<ClassGraphic> objects = objects();
		assertEquals(2, objects.size());
		for (ClassGraphic object : objects) {
			double x = object.getBounds().getCenterX();
			// Each object's centre must lie within 5 pixels of one of the disc centres, 70 or 115.
			assertTrue(Math.abs(x - 70) < 5 || Math.abs(x - 115) < 5, object.getBounds().toString());
		}
	}

	@Test
	void cutAngleSavedInASeparationTemplateIsShownAgainWhenItIsChosen() throws Exception {
		view = project(image(60, 40, new int[][] { { 30, 20, 10 } }));
		GrainSegmentation dialog = start("Object Separation", GrainSegmentation.class);
		GrainThreshConfigView config = dialog.getColorTreshConfigView();
		GrainParamsView params = page(config, GrainParamsView.class);
		// The first spinner of the separation parameters page is set to 120 before the template is
		// saved.
		onEdt(() -> find(params, JSpinner.class).setValue(120));
		// The answer is set up before the click, and awaiting with no wait passes only if the
		// naming dialog was already answered when the click returned.
		CountDownLatch named = answerDialog("Saving Template", "OK");
		onEdt(() -> assertTrue(click(config, "Save as Template")));
		assertTrue(named.await(0, TimeUnit.SECONDS));
		onEdt(() -> {
			// none, then the template saved, as chosen in the template list
			JComboBox<?> templates = find(config, JComboBox.class);
			Object saved = templates.getSelectedItem();
			// Choosing the first entry, then the saved template again, makes the dialog reload the
			// template's values; the spinner must then show 120 again.
			templates.setSelectedIndex(0);
			templates.setSelectedItem(saved);
			assertEquals(120, find(params, JSpinner.class).getValue());
		});
	}

	@Test
	void convertedDrawingsHaveThePixelsTheirMeasureCounts() throws Exception {
		view = project(image(120, 80, new int[0][]));
		RectangleGraphic rectangle = new RectangleGraphic(1, Color.red, false);
		// A 61 x 41 rectangle converts to 61 * 41 = 2501 pixels.
		rectangle.setPoints(new Rectangle(5, 5, 61, 41));
		CircleGraphic circle = new CircleGraphic(1, Color.red, false);
		circle.setPoints(new Rectangle(70, 10, 41, 41));
		onEdt(() -> {
			Layer drawings = view.getImageFrame().getDrawObject().getCanvas().getMeasure2DLayer();
			drawings.addGraphic(rectangle);
			drawings.addGraphic(circle);
		});
		Convert2DDrawings dialog = start("Convert 2 dimensions drawings", Convert2DDrawings.class);
		onEdt(() -> click(dialog, "Process"));
		waitForJobs();

		// 61 x 41 pixels, and the 1313 pixels whose centre is inside the circle
		Set<Integer> areas = new HashSet<>();
		for (ClassGraphic object : objects()) {
			areas.add(object.getContour().getArea());
		}
		// A set ignores order, so the check passes whichever drawing was converted first.
		assertEquals(Set.of(2501, 1313), areas);
	}

	@Test
	void textureOfAUniformDiscIsItsOwnColour() throws Exception {
		// The disc has one colour, (40, 60, 80), so its minimum, maximum and mean match in each
		// band.
		view = project(image(120, 80, new int[][] { { 60, 40, 20 } }, new Color(40, 60, 80)));
		extractColourPickedAt(60, 40);
		AddParametersDialog dialog = later(() -> {
			assertTrue(click(view, "Additional parameters of the objects: Feret diameters, context, texture..."));
			return showing(AddParametersDialog.class);
		});
		onEdt(() -> {
			// Row 2 of the page tree; its results are read below from the parameter list with the
			// same index.
			find(dialog, JTree.class).setSelectionRow(2); // the Texture page
			// Each click turns on one of the statistics to compute.
			click(dialog, "Min");
			click(dialog, "Max");
			click(dialog, "Mean");
			click(dialog, "Compute");
		});
		waitForJobs();

		// min, max and mean of red, green and blue
		assertEquals(List.of(40.0, 60.0, 80.0, 40.0, 60.0, 80.0, 40.0, 60.0, 80.0),
				objects().get(0).getContour().getAddParameters(2));
	}

	@Test
	void textureOfABandOfZerosHasMaxZero() {
		// bins[band][level] holds pixel counts, red, green and blue in that order.
		int[][] bins = new int[3][256]; // the histogram of a uniform (200, 0, 0) object
		// 50 pixels at level 200 in red and at level 0 in green and blue.
		bins[0][200] = bins[1][0] = bins[2][0] = 50;
		// Each row stats[band] starts with min, max and mean; green, whose only filled bin is 0,
		// must give a max of 0.
		double[][] stats = TextureView.getImageStatistics(bins);

		// min, max and mean of red, then of green
		assertEquals(List.of(200.0, 200.0, 200.0, 0.0, 0.0, 0.0),
				List.of(stats[0][0], stats[0][1], stats[0][2], stats[1][0], stats[1][1], stats[1][2]));
	}

	@Test
	void objectCrossingTheAreaEdgeCountsOnlyItsPixelsInside() {
		ClassData objects = new ClassData("Objects", Color.gray);
		Map<Integer, int[]> table = later(() -> {
			ProjetPropsData data = new ProjetPropsData();
			data.setMainImage(ProjetPropsView.createWhiteImage(new Rectangle(0, 0, 100, 100)));
			ImageFrame frame = ImageFiler.createImageFrame(data);
			frame.getObjectsExtractClassList().add(objects);
			// a triangle in its 20 x 20 box at (10, 10): pixel (x, y) when x + y <= 19
			Rectangle box = new Rectangle(10, 10, 20, 20);
			// The triangle has 20 + 19 + ... + 1 = 210 pixels, the count passed to the contour.
			boolean[] mask = new boolean[400];
			for (int y = 0; y < 20; y++)
				for (int x = 0; x + y <= 19; x++)
					mask[y * 20 + x] = true;
			Contour contour = new Contour(10, 10, MakeClassGraphic.chainMergeBlob8(0, 0, mask, 20, 20), 210,
					MakeClassGraphic.getStatValue(mask, 210, box));
			ClassGraphic graphic = new ClassGraphic(objects, contour, new ArrayList<>());
			graphic.updateShapeOnDrawing(false);
			ObjectLayer layer = frame.getDrawObject().getCanvas().getObjectExtractLayer();
			layer.formatClassGraphic(graphic);
			layer.addClassGraphics(graphic);
			// The map is keyed by class id; as the checks below read it, slot 0 holds the objects
			// counted and slot 1 their pixels inside the area.
			return ObjectExtractView.countClassObjectsNumber(frame, new Rectangle(15, 15, 50, 50));
		});
		assertEquals(1, table.get(objects.getIdClass())[0]);
		// The area starts 5 pixels into the box; the pixels with x, y >= 5 and x + y <= 19 satisfy
		// x' + y' <= 9 after the shift, 10 + 9 + ... + 1 = 55.
		assertEquals(55, table.get(objects.getIdClass())[1]);
	}

	@Test
	void exponentialMappingOfAMeasureOfBothSignsPaints() throws Exception {
		// ellipses tilted +30 and -30 degrees and a disc: moment n11 about +0.09, -0.07 and 0
		BufferedImage image = image(200, 120, new int[][] { { 100, 60, 10 } });
		Graphics2D g = image.createGraphics();
		g.setColor(Color.black);
		// Turns the next ellipse 30 degrees about its centre (40, 60).
		g.rotate(Math.toRadians(30), 40, 60);
		g.fill(new Ellipse2D.Double(10, 50, 60, 20));
		// Graphics2D transforms compose, so this -60 turn on top of the earlier +30 leaves the
		// second ellipse tilted -30 degrees.
		g.rotate(Math.toRadians(-60), 160, 60);
		g.fill(new Ellipse2D.Double(130, 50, 60, 20));
		g.dispose();
		view = project(image);
		// (100, 60) is the centre of the disc, so the picker takes black, and every black shape
		// becomes an object.
		extractColourPickedAt(100, 60);
		assertEquals(3, objects().size());
		onEdt(() -> {
			assertTrue(click(view, "Map"));
			Window plot = showing(MappingPlot.class);
			assertTrue(choose(plot, "Moment n11"));
			assertTrue(choose(plot, "Exponential"));
			JFCChart chart = find(plot, JFCChart.class);
			// painting asks the colour model for each point's colour
			chart.paint(new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics());
		});
	}

	// --- The project --------------------------------------------------------------------------//

	/**
	 * A white RGB image with black discs {x, y, radius}, drawn without antialiasing.
	 */
	private static BufferedImage image(int width, int height, int[][] discs) {
		// Discs default to black, as blackPixels() counts.
		return image(width, height, discs, Color.black);
	}

	private static BufferedImage image(int width, int height, int[][] discs, Color color) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// White fill first, as a new INT_RGB image starts black.
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.setColor(color);
		for (int[] d : discs) {
			// The disc's bounding box runs from centre minus radius, 2 * radius wide and high.
			g.fill(new Ellipse2D.Double(d[0] - d[2], d[1] - d[2], 2 * d[2], 2 * d[2]));
		}
		g.dispose();
		return image;
	}

	private static int blackPixels(BufferedImage image, int x, int y, int w, int h) {
		int n = 0;
		// The window is clipped to the image, so parts outside it count nothing.
		for (int j = Math.max(0, y); j < Math.min(image.getHeight(), y + h); j++) {
			for (int i = Math.max(0, x); i < Math.min(image.getWidth(), x + w); i++) {
				// Alpha is masked off; only pixels whose RGB is exactly (0, 0, 0) count.
				if ((image.getRGB(i, j) & 0xffffff) == 0) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * The image saved as a PNG file and opened in a project as the program opens a file, with one
	 * object class, on the object extraction panel.
	 */
	private ObjectExtractView project(BufferedImage image) throws Exception {
		// Each call writes the same file name, so one project per test.
		File png = dir.resolve("discs.png").toFile();
		ImageIO.write(image, "png", png);
		return later(() -> {
			ProjetPropsData data = new ProjetPropsData();
			// The image is read back from the PNG, as a file opened in the program is.
			data.setMainImage(ImageFiler.tileImage(ImageFiler.getImage(png)));
			ImageFrame frame = ImageFiler.createImageFrame(data);
			// One class, so extraction has a class to give its objects.
			frame.getObjectsExtractClassList().add(new ClassData("Discs", Color.green));
			frame.updateJTabDescrMeasure(Tools.OBJECTEXTRACT);
			return (ObjectExtractView) frame.getCurrentTabPane();
		});
	}

	/**
	 * Chooses the method in the Extraction list, presses Start and returns the dialog it opens.
	 */
	private <T extends Window> T start(String method, Class<T> kind) {
		return later(() -> {
			// Selecting by value requires the method name to match a list entry exactly; false
			// means the list is not scrolled.
			find(view, JList.class).setSelectedValue(method, false);
			assertTrue(click(view, "Start"));
			// Only a dialog of the expected type counts; null fails the next check.
			T dialog = showing(kind);
			assertNotNull(dialog);
			return dialog;
		});
	}

	private List<ClassGraphic> objects() {
		return later(() -> {
			List<ClassGraphic> list = new ArrayList<>();
			// Every graphic of the object layer is cast, so a graphic of another type there
			// throws.
			for (Graphic g : view.getImageFrame().getDrawObject().getCanvas().getObjectExtractLayer().getGraphics()) {
				list.add((ClassGraphic) g);
			}
			return list;
		});
	}

	private MeasurementsAdapter adapter() {
		ImageFrame frame = view.getImageFrame();
		// The adapter uses the frame's calibration settings and the image height, as the program's
		// measures do.
		return frame.getCalibData().getMeasurementsAdapter(frame.getSettingsData().isCal2keepPos(),
				frame.getSettingsData().isCal2upAxis(), frame.getMainImgBound().height);
	}

	private static <T> T page(AbstractItemDialogPage parent, Class<T> kind) {
		// Only the direct sub-pages are searched; a missing page fails the test with its class
		// name.
		for (PageProps p : parent.getSubPages()) {
			if (kind.isInstance(p)) {
				return kind.cast(p);
			}
		}
		throw new AssertionError("no page " + kind.getSimpleName());
	}

	/**
	 * Color or gray intensity threshold of the colour picked at an image position, then Process.
	 */
	private void extractColourPickedAt(int x, int y) throws InterruptedException {
		ColorSegmentation dialog = start("Color or gray intensity threshold", ColorSegmentation.class);
		onEdt(() -> {
			assertTrue(click(page(dialog.getColorTreshConfigView(), ThresholdView.class), "Pick colors in the image"));
			press(view.getImageFrame(), x, y);
			click(dialog, "Process");
		});
		waitForJobs();
	}

	private static boolean choose(Container c, String item) {
		for (Component k : c.getComponents()) {
			// Components are searched depth first; the first combo whose DefaultComboBoxModel
			// holds the item gets it selected.
			if (k instanceof JComboBox && ((DefaultComboBoxModel<?>) ((JComboBox<?>) k).getModel()).getIndexOf(item) >= 0) {
				((JComboBox<?>) k).setSelectedItem(item);
				return true;
			}
			if (k instanceof Container && choose((Container) k, item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A left button press and release on the image canvas, at an image position.
	 */
	private static void press(ImageFrame frame, int x, int y) {
		ImageDisplay canvas = frame.getImageCanvas();
		// Adding 0.5 aims at the pixel's centre, and floor gives the view pixel that shows it.
		int vx = (int) Math.floor(canvas.modelToViewX(x + 0.5));
		int vy = (int) Math.floor(canvas.modelToViewY(y + 0.5));
		// The press carries the left-button down mask; the release has none, as the button is up
		// by then. dispatchEvent delivers both at once, on the calling thread.
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, vx, vy, 1, false, MouseEvent.BUTTON1));
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, vx, vy,
				1, false, MouseEvent.BUTTON1));
	}

	/**
	 * Waits for the background jobs (wand growth, extraction) the dialogs started.
	 */
	private static void waitForJobs() throws InterruptedException {
		// The empty task lets events queued earlier run first, so the jobs they start exist when
		// the threads are listed.
		onEdt(() -> { });
		// Only the threads alive at this point are joined, each for up to 30 seconds.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof JmvThread) {
				t.join(30000);
			}
		}
		// Lets the updates the jobs queued on the event thread run before the test reads their
		// results.
		onEdt(() -> { });
	}
}
