package org.elrito;

import static org.elrito.ProgramFixture.*;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.media.jai.PlanarImage;
import javax.swing.JList;

import org.elrito.graphic.data.ProfileGraphic;
import org.elrito.graphic.data.ProfileLayer;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.tools.ProfileGraphicEditor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

/**
 * A profile of the whole image added from the Profile tool and exported from its editor as a
 * text file. A message box left open by a failure would block the event thread, hence the time
 * limit.
 */
@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
class ProfileExportTest {

	@BeforeAll
	static void loadSettings() throws Exception {
		ProgramFixture.loadSettings();
	}

	@Test
	void anExportedProfileHasOneLinePerImageLine(@TempDir Path dir) throws Exception {
		// 120 lines: the top half black, the bottom half white
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		// Rows 60..119 turn white. Rows 0..59 stay at the image's initial black.
		g.fillRect(0, 60, 160, 60);
		g.dispose();
		// the dialogs open beside the tool panel, so the main window shows as at a start
		ProfileView view = later(() -> {
			JMVisionWin.getInstance().setVisible(true);
			ProjetPropsData data = new ProjetPropsData();
			// The wrapped image is tiled as the program tiles images it loads.
			data.setMainImage(ImageFiler.tileImage(PlanarImage.wrapRenderedImage(image)));
			ImageFrame frame = ImageFiler.createImageFrame(data);
			frame.updateJTabDescrMeasure(Tools.VPROFILE);
			return (ProfileView) frame.getCurrentTabPane();
		});
		onEdt(() -> {
			assertTrue(click(view, "Add"));
			AddProfileDialog dialog = showing(AddProfileDialog.class);
			assertNotNull(dialog);
			assertEquals("Whole Image (Vertical)", dialog.getSelectArea().toString());
			assertTrue(click(dialog, "Add Profile"));
		});
		ProfileLayer layer = view.getImageFrame().getDrawObject().getCanvas().getProfileLayer();
		// Adding may finish after the click returns. The test waits up to 200 × 50 ms = 10 s.
		for (int i = 0; i < 200 && layer.getGraphicsNumber() == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, layer.getGraphicsNumber());

		File txt = dir.resolve("profile.txt").toFile();
		onEdt(() -> {
			find(view, JList.class).setSelectedIndex(0);
			assertTrue(click(view, "Edit"));
		});
		// typed without its extension, as the proposed name is: the text file type adds it
		answerFileChooser(dir.resolve("profile").toFile());
		onEdt(() -> assertTrue(click(showing(ProfileGraphicEditor.class), "Export")));
		List<String> lines = Files.readAllLines(txt.toPath());
		assertEquals(2 + 120, lines.size());
		assertTrue(lines.get(0).startsWith("Step="));
		assertEquals(0.0, Double.parseDouble(lines.get(2)));
		assertEquals(1.0, Double.parseDouble(lines.get(2 + 119)));
		assertEquals(120, ((ProfileGraphic) layer.getGraphics().get(0)).getXVal().length);
		onEdt(() -> {
			// Closes the editor and hides the main window, leaving the state the next test
			// expects.
			view.killCurrentDialog();
			JMVisionWin.getInstance().setVisible(false);
		});
	}
}
