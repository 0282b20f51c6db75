package org.elrito;

import static org.elrito.ProgramFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.media.jai.PlanarImage;
import javax.swing.JInternalFrame;

import org.elrito.config.IniProps;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A large image opened as the main window opens it, through the "Image needs to be optimized"
 * dialog: a temporary tiled copy or a tiled file saved by the user.
 */
@Timeout(120)
class ImageFilerTest {

	/**
	 * Static, so both tests share one directory and each test's files stay there for the other.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void loadSettings() throws Exception {
		ProgramFixture.loadSettings();
	}

	@Test
	void temporaryCopyGivesAProjectNamedAfterTheChosenFile() throws Exception {
		File big = largeImage("temporary.png");
		// Answers are set up before the call that opens the chooser and the dialog.
		answerFileChooser(big);
		CountDownLatch asked = answerOptimize("Create a tempory file");
		onEdt(() -> JMVisionWin.getInstance().getImageFiler().openDocument());
		// Zero wait: the dialog must already have been answered while openDocument ran on the
		// event thread.
		assertTrue(asked.await(0, TimeUnit.SECONDS));
		// The project window is titled after the chosen file, not after the temporary copy.
		ImageFrame frame = project("temporary.png");
		// The recent-file list records the original path, not the temporary copy.
		assertEquals(big.getPath(), IniProps.getLastRecentFile());
		onEdt(() -> assertTrue(frame.closeAll()));
	}

	@Test
	void savedTiledFileIsReadWithItsTiles() throws Exception {
		File big = largeImage("saved.png");
		File tiled = dir.resolve("saved_tiled.tif").toFile();
		// The optimize dialog is answered first, then the chooser asks where to save the tiled
		// file.
		CountDownLatch asked = answerOptimize("Save a tiled image file");
		answerFileChooser(tiled);
		onEdt(() -> JMVisionWin.getInstance().getImageFiler().openJMVisionArguments(big.getPath()));
		assertTrue(asked.await(0, TimeUnit.SECONDS));
		// The project's image is the saved file read back, as reopening that file reads it.
		ImageFrame frame = project("saved_tiled.tif");
		PlanarImage image = frame.getProjetPropsData().getMainImage().getImage();
		// The saved file is read with its own tiles, so it no longer needs tiling.
		assertEquals(512, image.getTileWidth());
		assertFalse(ImageFiler.checkIfImageNeedsToBeTiled(image));
		onEdt(() -> assertTrue(frame.closeAll()));
	}

	/** a one-colour grey image too large to be read in one tile */
	private static File largeImage(String name) throws Exception {
		// One flat colour at this size keeps the PNG small on disk while the image still needs
		// tiling.
		BufferedImage image = new BufferedImage(2100, 2100, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.gray);
		g.fillRect(0, 0, 2100, 2100);
		g.dispose();
		File file = dir.resolve(name).toFile();
		ImageIO.write(image, "png", file);
		return file;
	}

	/** The next "Image needs to be optimized" dialog gets this choice and OK. */
	private static CountDownLatch answerOptimize(String choice) {
		// Matched by title so that other dialogs are left alone; the choice is clicked before OK
		// so that OK applies it.
		return answer(w -> w instanceof Dialog && "Save Optimized Image".equals(((Dialog) w).getTitle()),
				w -> {
					click(w, choice);
					click(w, "OK");
				});
	}

	private static ImageFrame project(String title) {
		return later(() -> {
			for (JInternalFrame f : JMVisionWin.getInstance().getDesktop().getAllFrames()) {
				if (f instanceof ImageFrame && title.equals(f.getTitle())) {
					return (ImageFrame) f;
				}
			}
			// Fails the lookup when no project window has this title.
			throw new AssertionError("no project window " + title);
		});
	}
}
