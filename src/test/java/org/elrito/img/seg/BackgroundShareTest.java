/*
 * Checks that a colour-range background added from the Background tab covers half of a half red,
 * half blue image. The test builds the image and opens it in a project on that tab. On the event
 * thread it fills the background dialog with a name and a threshold range. It then polls the
 * frame's background list from the test thread until the processing adds an entry. Last, it checks
 * the entry's name, its surface and that the tab's list shows the same entry.
 */
package org.elrito.img.seg;

import static org.elrito.ProgramFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.media.jai.PlanarImage;
import javax.swing.JList;
import javax.swing.JTextField;

import org.elrito.BackgroundView;
import org.elrito.ImageFiler;
import org.elrito.ImageFrame;
import org.elrito.ProgramFixture;
import org.elrito.Tools;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.img.seg.data.BackgroundData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

/**
 * A colour-range background added from the Background tool on a half red, half blue image. A
 * message box left open by a failure would block the event thread, hence the time limit.
 */
@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
class BackgroundShareTest {

	@BeforeAll
	static void loadSettings() throws Exception {
		ProgramFixture.loadSettings();
	}

	@Test
	void theRedRangeOfAHalfRedImageIsHalfTheArea() throws Exception {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(200, 30, 30));
		g.fillRect(0, 0, 80, 120);
		g.setColor(new Color(30, 30, 200));
		g.fillRect(80, 0, 80, 120);
		g.dispose();
		BackgroundView view = later(() -> {
			ProjetPropsData data = new ProjetPropsData();
			data.setMainImage(ImageFiler.tileImage(PlanarImage.wrapRenderedImage(image)));
			ImageFrame frame = ImageFiler.createImageFrame(data);
			frame.updateJTabDescrMeasure(Tools.BACKGROUND);
			return (BackgroundView) frame.getCurrentTabPane();
		});
		onEdt(() -> {
			assertTrue(click(view, "Add"));
			MatrixSegmentation dialog = showing(MatrixSegmentation.class);
			assertNotNull(dialog);
			find(find(dialog, MatrixNameView.class), JTextField.class).setText("Red");
			// The red half (200, 30, 30) lies inside 150..255, 0..100, 0..100 in every band, while
			// the blue half (30, 30, 200) fails the first band, so only the left half matches.
			find(dialog, ThresholdView.class).iniThresholdValues(Color.yellow, false, new double[] { 150, 0, 0 },
					new double[] { 255, 100, 100 });
			assertTrue(click(dialog, "Process and Add"));
		});
		List<BackgroundData> list = view.getImageFrame().getMatrixList();
		// The background is added after the click returns, so the test thread polls up to 200
		// times at 50 ms, about 10 seconds, and stops at the first entry; if none comes, the size
		// check fails.
		for (int i = 0; i < 200 && list.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, list.size());
		assertEquals("Red", list.get(0).getName());
		// 80 of the 160 columns match over the full height, so the surface is 50, half the image.
		assertEquals(50, list.get(0).getSurface(), 1e-9);
		onEdt(() -> {
			// The tab's list must hold the very entry in the frame's background list, read on the
			// event thread.
			assertEquals(list.get(0), find(view, JList.class).getModel().getElementAt(0));
			view.killCurrentDialogWin();
		});
	}
}
