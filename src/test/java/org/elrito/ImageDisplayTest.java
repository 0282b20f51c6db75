package org.elrito;

import static org.elrito.ProgramFixture.*;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.Rectangle;

import org.elrito.config.data.ProjectSettingsData;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.ui.GuiExecutor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The canvas of a project window maps its pixels to image pixels and back.
 */
class ImageDisplayTest {

	@BeforeAll
	static void loadSettings() throws Exception {
		ProgramFixture.loadSettings();
	}

	/**
	 * Zoomed by 4 on image point (60, 40), a 201 x 101 canvas shows that point at its middle
	 * pixel (100, 50); zooming out to 2 keeps it there. The handles keep their size on the
	 * screen: in image pixels, the handle size divided by the scale.
	 */
	@Test
	void viewAndImageCoordinatesAtAZoom() {
		// One-element array lets the lambda hand the canvas out of the event thread.
		ImageDisplay[] canvas = new ImageDisplay[1];
		GuiExecutor.instance().invokeAndWait(() -> {
			ProjetPropsData data = new ProjetPropsData();
			data.setMainImage(ProjetPropsView.createWhiteImage(new Rectangle(0, 0, 300, 200)));
			canvas[0] = ImageFiler.createImageFrame(data).getImageCanvas();
			canvas[0].setSize(201, 101);
			canvas[0].zoom(60, 40, 4);
		});
		ImageDisplay display = canvas[0];
		ProjectSettingsData settings = display.getImageFrame().getSettingsData();
		assertEquals(4f, display.getViewModel().getViewScale());
		// The middle of a 201 x 101 canvas is (100, 50), the zoom centre.
		assertEquals(new Point(100, 50), display.updateMouseToRelativeCoord(new Point(60, 40)));
		assertEquals(60.0, display.viewToModelX(100));
		assertEquals(40.0, display.viewToModelY(50));
		// the image column and row at the top left corner: 60 - 100 / 4 and 40 - 50 / 4
		assertEquals(35, display.getXOrigin());
		// 40 - 12.5 = 27.5, which gives row 27.
		assertEquals(27, display.getYOrigin());
		// e.g. a handle size of 8 gives 2 image pixels at scale 4.
		assertEquals(Math.round(settings.getDis2handleSize() / 4f), settings.getDis2handleDisplaySize());

		// Zooming out keeps the image point at the canvas middle, as the next assert checks.
		GuiExecutor.instance().invokeAndWait(() -> display.zoom(2.0));
		assertEquals(2f, display.getViewModel().getViewScale());
		assertEquals(new Point(100, 50), display.updateMouseToRelativeCoord(new Point(60, 40)));
		// Three view pixels right of the middle are 1.5 image pixels at scale 2: 60 + 3 / 2 =
		// 61.5.
		assertEquals(61.5, display.viewToModelX(103));
		assertEquals(Math.round(settings.getDis2handleSize() / 2f), settings.getDis2handleDisplaySize());
	}
}
