/*
 * Drives the classification tab of object extraction as a user would and checks which class each
 * disc object ends up in. Each test builds a project with project(), adds disc objects with
 * disc(), then opens a dialog with open() by pressing its radio button. It calls the dialog's
 * methods through the fixture's onEdt and later helpers and checks the temporary class id first.
 * After killCurrentDialogWin closes the dialog, it checks the final class id. Modal windows
 * started with invokeLater are found by polling waitFor, and file choosers are answered by
 * answerFileChooser before the call that opens them.
 */
package org.elrito.classif;

import static org.elrito.ProgramFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.elrito.ImageDisplay;
import org.elrito.ImageFiler;
import org.elrito.ImageFrame;
import org.elrito.ObjectExtractView;
import org.elrito.ProgramFixture;
import org.elrito.ProjetPropsView;
import org.elrito.Tools;
import org.elrito.classif.data.ClassData;
import org.elrito.classif.data.ClassParam;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.ObjectLayer;
import org.elrito.graphic.data.PolygonGraphic;
import org.elrito.graphic.measure.BlobAnalyse2D;
import org.elrito.graphic.measure.BlobsStat;
import org.elrito.graphic.measure.ConvexHullManager;
import org.elrito.graphic.measure.MeasurementsAdapter;
import org.elrito.img.data.ProjetPropsData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

import com.infragistics.ui.jfcx.JPVButton;

/**
 * The classification tab of object extraction as the program opens it: the class editor, the
 * area (polygon) and single parameter dialogs, and the supervised classification with its
 * learning file. The objects are discs made the way 2D drawings are converted to objects. A
 * message box left open by a failure would block the event thread, hence the time limit.
 */
@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
class ObjectClassificationTest {

	/**
	 * Runs once before every test in the class, so the fixture's settings are loaded before any
	 * project or dialog is built.
	 */
	@BeforeAll
	static void loadSettings() throws Exception {
		ProgramFixture.loadSettings();
	}

	/**
	 * Measure index: the same number picks the parameter in a ClassParam, in
	 * BlobsStat.getOneMeasure and in the parameter combo box.
	 */
	private static final int AREA = 12;
	private static final int PERIMETER = 13;
	/**
	 * Small learning discs are 8 to 10 wide and large ones 24 to 26. The unknown ones, 7 and 11
	 * against 22 and 28, lie just outside both ranges, so only the nearest size can place them.
	 */
	@Test
	void supervisedMethodsPutSmallAndLargeDiscsInTheirClassesAndTheLearningFileDoesTheSame(@TempDir Path dir) {
		ClassData small = new ClassData("Small", Color.red);
		ClassData large = new ClassData("Large", Color.blue);
		ClassData unknown = new ClassData("Unknown", Color.gray);
		ObjectExtractView view = project(small, large, unknown);
		// three learning objects of each size
		for (int i = 0; i < 3; i++) {
			// Boxes start at x 10, 35 and 60 for the small discs and at 10, 50 and 90 for the
			// large ones. With widths up to 26 (90 + 26 = 116), no two discs of a row overlap.
			disc(view, small, 10 + 25 * i, 10, 8 + i);
			disc(view, large, 10 + 40 * i, 40, 24 + i);
		}
		// one more large one: k nearest neighbours must take the k asked, not all the learning objects
		disc(view, large, 130, 40, 25);
		List<ClassGraphic> smallOnes = Arrays.asList(disc(view, unknown, 10, 90, 7), disc(view, unknown, 30, 90, 11));
		List<ClassGraphic> largeOnes = Arrays.asList(disc(view, unknown, 60, 80, 22), disc(view, unknown, 100, 80, 28));

		SupervisedClassifDialog dialog = open(view, "Supervised classification", SupervisedClassifDialog.class);
		// Only the two learning classes go in the map, so the discs of Unknown are the ones to
		// classify.
		Map<Integer, ClassData> learned = new HashMap<>();
		learned.put(small.getIdClass(), small);
		learned.put(large.getIdClass(), large);
		// Each method list is a separate run; the parameters are set again inside the loop and the
		// dialog is reset after each run, so no run starts from the previous one's results.
		for (List<Integer> method : Arrays.asList(Arrays.asList(0), Arrays.asList(1, 3))) {
			onEdt(() -> {
				// Area and perimeter are the classifying parameters; the second list is empty
				// here.
				dialog.setParametersProps(new ArrayList<>(Arrays.asList(new ClassParam("Area", AREA),
						new ClassParam("Perimeter", PERIMETER))), new ArrayList<>());
				dialog.processNearestNeighbourg(learned, method);
			});
			// Only the temporary id is set while the dialog is open; the class id follows on
			// closing, as the third test shows.
			assertTempClass(smallOnes, small.getIdClass(), method);
			assertTempClass(largeOnes, large.getIdClass(), method);
			onEdt(dialog::reset);
		}
		// the learning session now holds the six objects; its statistics are shown per class
		assertTrue(find(dialog, JTextArea.class).getText().contains("Number of learning objects : 3"));

		File learningFile = dir.resolve("discs.lrn").toFile();
		// The answer is given before save, because save opens the chooser that takes it.
		answerFileChooser(learningFile);
		onEdt(dialog::save);
		assertTrue(learningFile.length() > 0);
		onEdt(view::killCurrentDialogWin);

		// another project: every disc is unknown, the classes come from the learning file
		ClassData other = new ClassData("Unknown", Color.gray);
		// A new Unknown class, so nothing but the learning file links this project to the first
		// one's classes.
		ObjectExtractView view2 = project(other);
		// Widths 8 and 10 fall inside the learned small range and 25 and 27 inside the large one.
		List<ClassGraphic> smallOnes2 = Arrays.asList(disc(view2, other, 10, 10, 8), disc(view2, other, 30, 10, 10));
		List<ClassGraphic> largeOnes2 = Arrays.asList(disc(view2, other, 10, 40, 25), disc(view2, other, 50, 40, 27));
		SupervisedClassifDialog dialog2 = open(view2, "Supervised classification", SupervisedClassifDialog.class);
		// The second tab is selected before addList reads the learning file into the dialog.
		onEdt(() -> find(dialog2, JTabbedPane.class).setSelectedIndex(1));
		answerFileChooser(learningFile);
		onEdt(dialog2::addList);
		Map<Integer, ClassData> toClassify = new HashMap<>();
		toClassify.put(other.getIdClass(), other);
		// The two methods run in the opposite order to the first project.
		for (List<Integer> method : Arrays.asList(Arrays.asList(1, 3), Arrays.asList(0))) {
			onEdt(() -> dialog2.processNearestNeighbourgFromLearningList(toClassify, method));
			for (ClassGraphic disc : smallOnes2) {
				// The result is read from the dialog's current class map under the disc's
				// temporary id, because the classes come from the learning file and not from the
				// project.
				assertEquals("Small", dialog2.getCurSelectedClasses().get(disc.getTempID()).getName(), method.toString());
			}
			for (ClassGraphic disc : largeOnes2) {
				assertEquals("Large", dialog2.getCurSelectedClasses().get(disc.getTempID()).getName(), method.toString());
			}
		}
		// closing gives the objects their classes, which join the project's list
		onEdt(view2::killCurrentDialogWin);
		ImageFrame frame2 = view2.getImageFrame();
		assertEquals("Small", className(frame2, smallOnes2.get(0)));
		assertEquals("Large", className(frame2, largeOnes2.get(1)));
		// The disc takes the colour of Large as read from the file.
		assertEquals(Color.blue, largeOnes2.get(1).getPaint());
	}

	/**
	 * Learning discs and unknown ones swap sides (x 0 and 140). With area and perimeter deciding,
	 * a disc of width 6 must go to Small and one of width 8 to Large wherever it lies.
	 */
	@Test
	void applyingAgainWithAnAdditionalParameterClassesAsTheFirstTime() {
		ClassData small = new ClassData("Small", Color.red);
		ClassData large = new ClassData("Large", Color.blue);
		ClassData unknown = new ClassData("Unknown", Color.gray);
		ObjectExtractView view = project(small, large, unknown);
		// small learning discs on the right, large ones on the left, the unknown ones the other way
		for (int i = 0; i < 3; i++) {
			disc(view, small, 140, 10 + 20 * i, 6);
			disc(view, large, 0, 10 + 20 * i, 8);
		}
		ClassGraphic smallOne = disc(view, unknown, 0, 90, 6);
		ClassGraphic largeOne = disc(view, unknown, 140, 90, 8);
		SupervisedClassifDialog dialog = open(view, "Supervised classification", SupervisedClassifDialog.class);
		Map<Integer, ClassData> learned = new HashMap<>();
		learned.put(small.getIdClass(), small);
		learned.put(large.getIdClass(), large);
		// Feret, given in the second list, is the additional parameter; the two runs must give the
		// same classes.
		onEdt(() -> dialog.setParametersProps(new ArrayList<>(Arrays.asList(new ClassParam("Area", AREA),
				new ClassParam("Perimeter", PERIMETER))), new ArrayList<>(Arrays.asList(new ClassParam("Feret", 0)))));
		// No reset between runs, so the second run starts from the first one's state.
		for (int run = 0; run < 2; run++) {
			onEdt(() -> dialog.processNearestNeighbourg(learned, Arrays.asList(0)));
			assertEquals(small.getIdClass(), smallOne.getTempID(), "run " + run);
			assertEquals(large.getIdClass(), largeOne.getTempID(), "run " + run);
		}
		onEdt(view::killCurrentDialogWin);
	}

	@Test
	void polygonAndParameterRangePickExactlyTheExpectedObjects() {
		ClassData objects = new ClassData("Objects", Color.gray);
		ClassData inArea = new ClassData("In area", Color.green);
		ClassData big = new ClassData("Big", Color.orange);
		ObjectExtractView view = project(objects, inArea, big);
		ImageFrame frame = view.getImageFrame();
		ClassGraphic inside = disc(view, objects, 15, 15, 10);
		ClassGraphic crossed = disc(view, objects, 55, 15, 10); // the right side x = 60 cuts it
		ClassGraphic outside = disc(view, objects, 100, 15, 10);
		ClassGraphic bigOutside = disc(view, objects, 100, 60, 30);

		open(view, "Delimit an area", PolylineDialog.class);
		onEdt(() -> {
			// Opening the dialog must arm the canvas with a polygon to draw.
			assertTrue(frame.getDrawObject().getCanvas().getCreateGraphic() instanceof PolygonGraphic);
			// The class chosen here before drawing is the one the area gives.
			frame.getJComboBoxClassForVolatileTool().setSelectedItem(inArea);
			// drawn on the image: one press a vertex, a double press ends the polygon
			int[][] vertices = { { 5, 5 }, { 60, 5 }, { 60, 40 }, { 5, 40 } };
			for (int[] v : vertices) {
				press(frame, v[0], v[1], 1);
			}
			// The double press on the last vertex ends the polygon.
			press(frame, 5, 40, 2);
			click(showing(PolylineDialog.class), "Apply");
		});
		assertEquals(inArea.getIdClass(), inside.getTempID());
		// A disc only partly inside the polygon is still picked.
		assertEquals(inArea.getIdClass(), crossed.getTempID());
		// A temporary id of 0 marks an object the area did not pick.
		assertEquals(0, outside.getTempID());
		assertEquals(0, bigOutside.getTempID());
		// Apply must clear the drawn polygon from the drag layer.
		assertTrue(frame.getDrawObject().getCanvas().getTemporyDragLayer().getGraphics().isEmpty());
		onEdt(view::killCurrentDialogWin);
		assertEquals(inArea.getIdClass(), inside.getClassId());
		assertEquals(inArea.getIdClass(), crossed.getClassId());
		// The object outside the area keeps its class on closing.
		assertEquals(objects.getIdClass(), outside.getClassId());
		// Closing disarms the canvas.
		assertNull(frame.getDrawObject().getCanvas().getCreateGraphic());

		// a range of area holding the big disc only, in the unit of the project
		MeasurementsAdapter adapter = frame.getCalibData().getMeasurementsAdapter(
				frame.getSettingsData().isCal2keepPos(), frame.getSettingsData().isCal2upAxis(),
				frame.getMainImgBound().height);
		// Areas are measured with the project's own calibration adapter, so the range below is in
		// the same unit the dialog filters in.
		double smallArea = new BlobsStat(outside, adapter).getOneMeasure(AREA);
		double bigArea = new BlobsStat(bigOutside, adapter).getOneMeasure(AREA);
		SingleParameterRangeDialog range = open(view, "Single parameter", SingleParameterRangeDialog.class);
		onEdt(() -> {
			// The area parameter is selected before updateFilter so the range applies to area.
			frame.getDrawObject().getCanvas().getObjectExtractLayer().getAddParametersManager()
					.getJComboParametersForVolatileTool().setSelectedIndex(AREA);
			frame.getJComboBoxClassForVolatileTool().setSelectedItem(big);
			// The lower bound lies half way between the area of a 10 pixel disc and that of the 30
			// pixel one, and the upper bound at twice the big area. Only the big disc falls in
			// between; the other three discs are all 10 wide.
			range.updateFilter((smallArea + bigArea) / 2, bigArea * 2);
			view.killCurrentDialogWin();
		});
		assertEquals(big.getIdClass(), bigOutside.getClassId());
		assertEquals(objects.getIdClass(), outside.getClassId());
		// The range step leaves the disc classed by the polygon unchanged.
		assertEquals(inArea.getIdClass(), inside.getClassId());
	}

	@Test
	void classesMadeInTheEditorAreSavedLoadedAndMerged(@TempDir Path dir) {
		ClassData objects = new ClassData("Objects", Color.gray);
		ObjectExtractView view = project(objects);
		ClassGraphic disc = disc(view, objects, 20, 20, 12);
		ObjectsClassEditor editor = later(() -> new ObjectsClassEditor(view));
		addClass(editor, "Pores", Color.red);
		addClass(editor, "Grains", Color.blue);
		List<ClassData> list = view.getImageFrame().getObjectsExtractClassList();
		// Classes added with the editor are appended after the project's own.
		assertEquals(Arrays.asList("Objects", "Pores", "Grains"), names(list));

		File pcl = dir.resolve("classes.pcl").toFile();
		answerFileChooser(pcl);
		// Saved before the merge, so the file holds all three classes.
		onEdt(editor::exportList);

		// merge "Objects" into "Pores": the disc follows, with the colour of its new class
		ClassData pores = list.get(1);
		onEdt(() -> {
			// Index 0 is Objects, the class merged away.
			find(editor, JList.class).setSelectedIndex(0);
			editor.mergeSelectedComponents(pores);
			// The merge is not undone by cancel, as the next check shows.
			editor.cancel();
		});
		assertEquals(Arrays.asList("Pores", "Grains"), names(list));
		assertEquals(pores.getIdClass(), disc.getClassId());
		assertEquals(Color.red, disc.getPaint());
		// The view's class colour map follows the merged class too.
		assertEquals(Color.red, view.getObjectsClass().get(pores.getIdClass()));

		// the saved list, added to another project, keeps names and colours
		ObjectExtractView view2 = project(new ClassData("Background", Color.white));
		ObjectsClassEditor editor2 = later(() -> new ObjectsClassEditor(view2));
		answerFileChooser(pcl);
		onEdt(editor2::loadList);
		List<ClassData> list2 = view2.getImageFrame().getObjectsExtractClassList();
		// Loaded classes are appended after the project's existing Background class.
		assertEquals(Arrays.asList("Background", "Objects", "Pores", "Grains"), names(list2));
		assertEquals(Arrays.asList(Color.white, Color.gray, Color.red, Color.blue),
				Arrays.asList(list2.get(0).getColor(), list2.get(1).getColor(), list2.get(2).getColor(),
						list2.get(3).getColor()));
		onEdt(editor2::cancel);
	}

	// --- The project --------------------------------------------------------------------------//

	/**
	 * A project of a white 160 x 120 image with these object classes, on the object extraction
	 * panel.
	 */
	private static ObjectExtractView project(ClassData... classes) {
		// The classes go into the frame's list before the tab is switched to object extraction,
		// and the current tab is then that view.
		return later(() -> {
			ProjetPropsData data = new ProjetPropsData();
			data.setMainImage(ProjetPropsView.createWhiteImage(new Rectangle(0, 0, 160, 120)));
			ImageFrame frame = ImageFiler.createImageFrame(data);
			frame.getObjectsExtractClassList().addAll(Arrays.asList(classes));
			frame.updateJTabDescrMeasure(Tools.OBJECTEXTRACT);
			return (ObjectExtractView) frame.getCurrentTabPane();
		});
	}

	/**
	 * A disc object of the class, its box at (x, y), as 2D drawings become objects.
	 */
	private static ClassGraphic disc(ObjectExtractView view, ClassData data, int x, int y, int diameter) {
		// The disc is made from an ellipse with its box at (x, y) and both sides equal to the
		// diameter. The convex hull area and perimeter are appended to the contour parameters
		// before the layer formats and adds the graphic.
		return later(() -> {
			ObjectLayer layer = view.getImageFrame().getDrawObject().getCanvas().getObjectExtractLayer();
			ClassGraphic graphic = new BlobAnalyse2D(new Ellipse2D.Double(x, y, diameter, diameter))
					.transformToClassGraphic(data);
			graphic.updateShapeOnDrawing(false);
			ConvexHullManager hull = new ConvexHullManager(graphic);
			graphic.getContour().getParameters().add(hull.getArea());
			graphic.getContour().getParameters().add(hull.getPerimeter());
			layer.formatClassGraphic(graphic);
			layer.addClassGraphics(graphic);
			return graphic;
		});
	}

	/**
	 * Chooses the classification method by its radio button and returns the dialog it opens.
	 */
	private static <T extends Window> T open(ObjectExtractView view, String method, Class<T> kind) {
		// click returns false when no such button is found, which fails the test here rather than
		// at showing.
		return later(() -> {
			assertTrue(click(view, method));
			T dialog = showing(kind);
			assertNotNull(dialog);
			return dialog;
		});
	}

	/**
	 * The method list is the failure message, so a failing run names its method.
	 */
	private static void assertTempClass(List<ClassGraphic> discs, int classId, List<Integer> method) {
		for (ClassGraphic disc : discs) {
			assertEquals(classId, disc.getTempID(), method.toString());
		}
	}

	/**
	 * Linear search of the project's list by class id; null when the object's class is not in that
	 * list.
	 */
	private static String className(ImageFrame frame, ClassGraphic graphic) {
		for (ClassData data : frame.getObjectsExtractClassList()) {
			if (data.getIdClass() == graphic.getClassId()) {
				return data.getName();
			}
		}
		return null;
	}

	private static List<String> names(List<ClassData> list) {
		List<String> names = new ArrayList<>();
		for (ClassData data : list) {
			names.add(data.getName());
		}
		return names;
	}

	/**
	 * A mouse press of the left button on the image canvas, at an image position.
	 */
	private static void press(ImageFrame frame, int x, int y, int clicks) {
		// Adding 0.5 aims at the centre of the image pixel before it is mapped to the view, and
		// floor turns the view position into the event's integer coordinates.
		ImageDisplay canvas = frame.getImageCanvas();
		int vx = (int) Math.floor(canvas.modelToViewX(x + 0.5));
		int vy = (int) Math.floor(canvas.modelToViewY(y + 0.5));
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, vx, vy, clicks, false, MouseEvent.BUTTON1));
		// The release carries no button mask since the button is no longer held, but keeps the
		// click count so a double press still ends a polygon.
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, vx, vy,
				clicks, false, MouseEvent.BUTTON1));
	}

	// --- Modal dialogs ------------------------------------------------------------------------//

	/**
	 * Adds a class with the editor's Add button dialog.
	 */
	private static void addClass(ObjectsClassEditor editor, String name, Color color) {
		// add opens a modal dialog, so it is queued with invokeLater; calling it directly would
		// block until the dialog closed.
		SwingUtilities.invokeLater(editor::add);
		ClassPropDialog dialog = waitFor(ClassPropDialog.class);
		onEdt(() -> {
			find(dialog, JTextField.class).setText(name);
			find(dialog, JPVButton.class).setBackColor(color);
			click(dialog, "OK");
		});
		// An empty task after OK acts as a barrier: the caller goes on only after it has run.
		onEdt(() -> { });
	}

	private static <T extends Window> T waitFor(Class<T> kind) {
		return waitFor(kind, null);
	}

	/**
	 * Waits up to 10 s for a showing window of this kind (holding such a component, if given).
	 */
	private static <T extends Window> T waitFor(Class<T> kind, Class<?> holding) {
		// 200 tries with a 50 ms pause give the 10 s limit.
		for (int i = 0; i < 200; i++) {
			T found = later(() -> {
				for (Window w : Window.getWindows()) {
					// A match must be of the kind and showing, and must hold the component when
					// one is given.
					if (kind.isInstance(w) && w.isShowing() && (holding == null || find(w, holding) != null)) {
						return kind.cast(w);
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and polling goes on.
				Thread.currentThread().interrupt();
			}
		}
		// Reached only when no matching window showed within the 200 tries.
		throw new AssertionError("no " + kind.getSimpleName() + " shown");
	}
}
