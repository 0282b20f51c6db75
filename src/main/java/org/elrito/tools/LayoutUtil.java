package org.elrito.tools;

import java.awt.RenderingHints;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;

/**
 * Helpers for the image layouts of the JAI operations.
 */
public final class LayoutUtil {

	/** Tile size of the images of the program. */
	private static final int TILE_SIZE = 512;

	private LayoutUtil() {
	}

	/**
	 * @return the image layout held in the hints, or null when there is none
	 */
	public static ImageLayout getImageLayoutHint(RenderingHints hints) {
		if (hints == null) {
			return null;
		}
		// Null when the hints hold no layout key.
		return (ImageLayout) hints.get(JAI.KEY_IMAGE_LAYOUT);
	}

	/**
	 * @return rendering hints asking for 512x512 tiles, the other layout fields coming from the
	 *         source image
	 */
	public static RenderingHints createTiledRenderedImage() {
		ImageLayout layout = new ImageLayout();
		// Only the tile size is set; a 2000x1500 image is then cut into 4 x 3 tiles.
		layout.setTileWidth(TILE_SIZE);
		layout.setTileHeight(TILE_SIZE);
		return new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
	}
}
