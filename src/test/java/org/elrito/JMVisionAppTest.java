/*
 * Drives the whole program through its singleton main window on the event thread. Tests open
 * images and projects through the image filer, draw a rectangle with synthetic mouse events, and
 * answer file choosers and dialogs from background threads with ProgramFixture's answer helpers,
 * which are always set up before the call that shows the window. Every test uses one static temp
 * folder, and each test closes the project windows it opens. The exit test runs the program in a
 * child JVM through this class's main, with its own user.home, and then reads the settings file
 * that child leaves behind.
 */
package org.elrito;

import static org.elrito.ProgramFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.elrito.config.GeneralSettingsView;
import org.elrito.config.IniProps;
import org.elrito.graphic.data.Layer;
import org.elrito.graphic.data.RectangleGraphic;
import org.elrito.img.seg.ColorSegmentation;
import org.elrito.ui.GuiExecutor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program as its start class joins it: the main window with its menus, image files and
 * projects opened on its desktop, saved, closed, exported and the exit.
 */
@Timeout(120)
class JMVisionAppTest {

	/**
	 * One folder for the whole class: image() writes here and answerFileChooserList lists it, so
	 * the tests use distinct file names.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void loadSettings() throws Exception {
		// Runs before any test so that the program finds a settings file when its window is first
		// built.
		ProgramFixture.loadSettings();
	}

	/**
	 * Run in a child JVM: starts the program on the image named, starts and closes the threshold
	 * dialog of its Extraction tab, then chooses File > Exit.
	 */
	public static void main(String[] args) throws Exception {
		JMVisionApp.main(args);
		// waitForProject polls the desktop until a project window titled with the image's file
		// name appears, for about 10 s at most.
		ImageFrame frame = (ImageFrame) waitForProject(new File(args[0]).getName());
		// The steps run as one queued event-thread task, not waited on, so this thread goes on to
		// the fallback sleep below.
		GuiExecutor.instance().execute(() -> {
			frame.updateJTabDescrMeasure(Tools.OBJECTEXTRACT);
			ObjectExtractView view = (ObjectExtractView) frame.getCurrentTabPane();
			// Choosing this list entry selects the threshold tool; Start then shows the
			// ColorSegmentation window, which its own Close button dismisses.
			find(view, JList.class).setSelectedValue("Color or gray intensity threshold", false);
			click(view, "Start");
			click(showing(ColorSegmentation.class), "Close");
			// Menu 0 is File; Exit is expected to end the JVM with status 0, which the parent test
			// checks.
			menuItem(0, "Exit").doClick();
		});
		// If Exit never ends the program, the child ends here with 2 after 60 s, and the parent's
		// exit-value check fails.
		Thread.sleep(60000);
		System.exit(2);
	}

	@Test
	void startShowsTheWindowWithTheFileNamedAndItsPreferences() throws Exception {
		File png = image("start.png", Color.blue);
		JMVisionApp.main(new String[] {png.getPath()});
		JInternalFrame frame = waitForProject("start.png");
		onEdt(() -> {
			assertTrue(JMVisionWin.getInstance().isShowing());
			// The bound matches the 40 x 30 image that image() writes.
			assertEquals(new Rectangle(0, 0, 40, 30), ((ImageFrame) frame).getMainImgBound());
			// Menu 1 is Options; the Preferences view it shows is dismissed with Cancel.
			menuItem(1, "Preferences...").doClick();
			GeneralSettingsView view = showing(GeneralSettingsView.class);
			assertNotNull(view);
			click(view, "Cancel");
			// closeAll returns true once the project window has closed.
			assertTrue(((ImageFrame) frame).closeAll());
		});
	}

	@Test
	void projectSavedClosedAndOpenedAgainHasItsImagesAndRectangle() throws Exception {
		File png = image("main.png", Color.blue);
		image("added1.png", Color.green);
		image("added2.png", Color.yellow);
		ImageFrame frame = openProject(png);
		// Two images chosen in the file chooser's list, as a click there gives them.
		answerFileChooserList("added1.png", "added2.png");
		// addImage shows the file chooser that the answer set up on the line above fills with both
		// images.
		onEdt(frame::addImage);
		Rectangle drawn = drawRectangle(frame);

		// saveProjectAs asks for the file through the chooser that answerFileChooser fills.
		File jmv = dir.resolve("project.jmv").toFile();
		answerFileChooser(jmv);
		onEdt(frame::saveProjectAs);
		assertTrue(jmv.length() > 0);
		onEdt(() -> assertTrue(frame.closeAll()));
		// The closed frame must no longer be among the desktop's frames.
		onEdt(() -> assertFalse(Arrays.asList(JMVisionWin.getInstance().getDesktop().getAllFrames()).contains(frame)));

		// The project opens from the .jmv file, and its window title is that file's name.
		ImageFrame reopened = openProject(jmv);
		onEdt(() -> {
			assertEquals(new Rectangle(0, 0, 40, 30), reopened.getMainImgBound());
			// Both added images and the one rectangle come back from the saved file.
			assertEquals(2, reopened.getProjetPropsData().getAddImage().size());
			List<?> graphics = reopened.getDrawObject().getCanvas().getMeasure2DLayer().getGraphics();
			assertEquals(1, graphics.size());
			assertEquals(drawn, ((RectangleGraphic) graphics.get(0)).getBounds());
			assertTrue(reopened.closeAll());
		});
	}

	@Test
	void exportGivesTheImageWithItsDrawingsAndTheDrawingsAsSvg() throws Exception {
		ImageFrame frame = openProject(image("export.png", Color.blue));
		Rectangle drawn = drawRectangle(frame);
		File png = dir.resolve("view.png").toFile();
		answerFileChooser(png);
		// Kind 1 writes the canvas view as the PNG file chosen; kind 4 below writes SVG.
		onEdt(() -> JMVisionWin.getInstance().saveImage(frame.getImageCanvas(), 1));
		BufferedImage view = ImageIO.read(png);
		assertEquals(40, view.getWidth());
		assertEquals(30, view.getHeight());
		// The rectangle is drawn from (10,8) to (30,22) in red with no fill, so the middle of its
		// top edge is red while (2,2), outside it, keeps the image's blue.
		assertEquals(Color.red.getRGB(), view.getRGB(drawn.x + drawn.width / 2, drawn.y));
		assertEquals(Color.blue.getRGB(), view.getRGB(2, 2));

		File svg = dir.resolve("view.svg").toFile();
		answerFileChooser(svg);
		onEdt(() -> JMVisionWin.getInstance().saveImage(frame.getImageCanvas(), 4));
		String text = Files.readString(svg.toPath());
		// The SVG declares the image's 40 x 30 size and holds at least one path for the drawing.
		assertTrue(text.contains("width=\"40\" height=\"30\""));
		assertTrue(text.contains("<path"));
		// The drawing is not saved: closing asks. Yes then Cancel in the file chooser keeps the
		// project open; No closes without saving.
		answerDialog("Save Project", "Yes");
		// A second answer cancels the file chooser that the Yes answer leads to.
		CountDownLatch cancelled = answer(w -> find(w, JFileChooser.class) != null,
				w -> find(w, JFileChooser.class).cancelSelection());
		onEdt(() -> assertFalse(frame.closeAll()));
		// A zero wait is enough: the latch goes down on the event thread before the modal chooser
		// returns, and onEdt has already waited for closeAll.
		assertTrue(cancelled.await(0, TimeUnit.SECONDS));
		// The frame is still on the desktop after the cancelled save.
		assertTrue(later(() -> Arrays.asList(JMVisionWin.getInstance().getDesktop().getAllFrames()).contains(frame)));
		CountDownLatch asked = answerDialog("Save Project", "No");
		onEdt(() -> assertTrue(frame.closeAll()));
		assertTrue(asked.await(0, TimeUnit.SECONDS));
	}

	@Test
	void windowMenuNamesTheOpenProjectsAsTheirWindows() throws Exception {
		ImageFrame first = openProject(image("first.png", Color.blue));
		openProject(image("second.png", Color.green));
		drawRectangle(first);
		// Close All closes the newest project, then the first one asks and is cancelled.
		CountDownLatch asked = answerDialog("Save Project", "Cancel");
		// closeAllWindows returns false because the first project's save prompt is cancelled.
		onEdt(() -> assertFalse(JMVisionWin.getInstance().getFrameManager().closeAllWindows()));
		assertTrue(asked.await(0, TimeUnit.SECONDS));
		// By then the Window menu lists only the project left open.
		List<String> items = windowMenuItems();
		assertTrue(items.contains("first.png"), items.toString());
		assertFalse(items.contains("second.png"), items.toString());

		answerFileChooser(dir.resolve("first.jmv").toFile());
		onEdt(first::saveProjectAs);
		// After Save As, the menu item takes the project file's name.
		assertTrue(windowMenuItems().contains("first.jmv"));
		onEdt(() -> assertTrue(first.closeAll()));
	}

	@Test
	void exitWritesTheSettingsWithTheRecentFile() throws Exception {
		// The child JVM opens the real window, so this test needs a display.
		assumeFalse(GraphicsEnvironment.isHeadless());
		File home = dir.resolve("home").toFile();
		// This is the settings file under the child's user.home, created empty here as
		// loadSettings does for this JVM.
		File settings = new File(home, ".jmvision/" + IniProps.JMVISION_PROPERTY_FILE);
		settings.getParentFile().mkdirs();
		settings.createNewFile();
		File png = image("exit.png", Color.blue);

		List<String> command = new ArrayList<>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		// Only the --add-opens options of this JVM are passed on, so the child gets the same
		// module access.
		for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (arg.startsWith("--add-opens")) {
				command.add(arg);
			}
		}
		// The child runs this class's main with the image path as its only argument.
		command.addAll(List.of("-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
				JMVisionAppTest.class.getName(), png.getPath()));
		Process p = new ProcessBuilder(command).inheritIO().start();
		// The 90 s limit is longer than the child's 60 s fallback exit.
		assertTrue(p.waitFor(90, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());

		Properties props = new Properties();
		try (InputStream in = new FileInputStream(settings)) {
			props.load(in);
		}
		// Opening the image at start is expected to make it the first recent file in the saved
		// settings.
		assertEquals(png.getPath(), props.getProperty("recent1"));
	}

	/** a 40 x 30 image of one colour in the tests' folder */
	private static File image(String name, Color color) throws Exception {
		// A 40 x 30 image filled pixel by pixel with the one colour.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_3BYTE_BGR);
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 40; x++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		File file = dir.resolve(name).toFile();
		ImageIO.write(image, "png", file);
		return file;
	}

	/** opens the file as the main window does and returns its project window */
	private static ImageFrame openProject(File file) {
		// The file goes through the same filer method that handles a file argument given at start,
		// run on the event thread.
		onEdt(() -> JMVisionWin.getInstance().getImageFiler().openJMVisionArguments(file.getPath()));
		return (ImageFrame) waitForProject(file.getName());
	}

	private static JInternalFrame waitForProject(String title) {
		// 200 tries, 50 ms apart, give about 10 s.
		for (int i = 0; i < 200; i++) {
			// The desktop is read on the event thread through later.
			JInternalFrame found = later(() -> {
				for (JInternalFrame f : JMVisionWin.getInstance().getDesktop().getAllFrames()) {
					if (f instanceof ImageFrame && title.equals(f.getTitle())) {
						return f;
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
				// An interrupt stops the polling and leads to the AssertionError below.
				break;
			}
		}
		throw new AssertionError("no project window " + title);
	}

	/** a rectangle drawn with the mouse with the 2D measurement tool, at scale 1 */
	private static Rectangle drawRectangle(ImageFrame frame) {
		onEdt(() -> {
			// The 2D measurement tab must open, since the drawing goes to its layer.
			assertTrue(frame.updateJTabDescrMeasure(Tools.MEASURE2D));
			// Scale 1 with no offset makes mouse coordinates equal image pixels.
			frame.getImageCanvas().getViewModel().setModelOffset(1.0, 0, 0);
			// The next graphic the mouse creates is a red rectangle.
			frame.getDrawObject().setCreateGraphic(new RectangleGraphic(1, Color.red, false));
		});
		// Press, drag and release are sent in that order, as a real drag would send them.
		mouse(frame, MouseEvent.MOUSE_PRESSED, 10, 8);
		mouse(frame, MouseEvent.MOUSE_DRAGGED, 20, 15);
		mouse(frame, MouseEvent.MOUSE_RELEASED, 30, 22);
		Layer layer = later(() -> frame.getDrawObject().getCanvas().getMeasure2DLayer());
		// Exactly one graphic must be on the 2D measurement layer.
		assertEquals(1, layer.getGraphics().size());
		return later(() -> layer.getGraphics().get(0).getBounds());
	}

	private static void mouse(ImageFrame frame, int id, int x, int y) {
		// Button 1 counts as held for press and drag, and as no longer held on release.
		int modifiers = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		// As in AWT's own drag events, a drag carries NOBUTTON.
		int button = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
		ImageDisplay canvas = frame.getImageCanvas();
		// Each event is dispatched straight to the canvas on the event thread.
		onEdt(() -> canvas.dispatchEvent(
				new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button)));
	}

	/** the texts of the Window menu's project items */
	private static List<String> windowMenuItems() {
		return later(() -> {
			List<String> texts = new ArrayList<>();
			// Menu 2 is Window; only its check-box items, one per project, are collected.
			for (Component item : JMVisionWin.getInstance().getJMenuBar().getMenu(2).getMenuComponents()) {
				if (item instanceof JCheckBoxMenuItem) {
					texts.add(((JCheckBoxMenuItem) item).getText());
				}
			}
			return texts;
		});
	}

	/** the item of the main window's menu (0 File, 1 Options) with this text */
	private static JMenuItem menuItem(int menu, String text) {
		JMenu jMenu = JMVisionWin.getInstance().getJMenuBar().getMenu(menu);
		for (int i = 0; i < jMenu.getItemCount(); i++) {
			JMenuItem item = jMenu.getItem(i);
			// getItem returns null for entries that are not menu items, such as separators.
			if (item != null && text.equals(item.getText())) {
				return item;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/**
	 * The next file chooser shown gets these files of the tests' folder selected as its list
	 * gives them (the file system view's own File objects), and is approved.
	 */
	private static void answerFileChooserList(String... names) {
		answer(w -> find(w, JFileChooser.class) != null, w -> {
			JFileChooser chooser = find(w, JFileChooser.class);
			List<File> chosen = new ArrayList<>();
			// The files come from the chooser's own file system view, so the selection holds the
			// same File objects that a click in its list gives.
			for (File f : chooser.getFileSystemView().getFiles(dir.toFile(), false)) {
				if (Arrays.asList(names).contains(f.getName())) {
					chosen.add(f);
				}
			}
			chooser.setSelectedFiles(chosen.toArray(new File[0]));
			// Approving closes the modal chooser and returns the selection to the caller.
			chooser.approveSelection();
		});
	}
}
