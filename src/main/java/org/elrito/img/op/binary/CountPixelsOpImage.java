package org.elrito.img.op.binary;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.PlanarImage;
import javax.media.jai.PointOpImage;
import javax.media.jai.ROI;

import org.elrito.tools.JmvThread;

/**
 * Passes a binary image through unchanged and serves the property "countpixels": a long[2] holding
 * the number of pixels at 0 (index 0) and at 1 (index 1) inside the region of interest. The count
 * is made the first time the property is asked for, tile by tile; a stop asked for on the thread
 * ends it early, with the counts made so far.
 */
public class CountPixelsOpImage extends PointOpImage {

	private ROI roi;
	private JmvThread thread;
	private long[] counts;

	public CountPixelsOpImage(RenderedImage source, Map map, ImageLayout layout, ROI roi, JmvThread thread) {
		// true: computeRect receives the source as one raster covering the destination rectangle,
		// and copies it through unchanged.
		super(source, layout, map, true);
		this.roi = roi;
		this.thread = thread;
	}

	protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
		dest.setRect(sources[0]);
	}

	public Object getProperty(String name) {
		if (name.equalsIgnoreCase("countpixels")) {
			// Counted once and cached. A count cut short by a stop is cached as well, and every
			// later request returns it.
			if (counts == null) {
				counts = count();
			}
			return counts;
		}
		return super.getProperty(name);
	}

	private long[] count() {
		long[] nb = new long[2];
		PlanarImage src = getSourceImage(0);
		// The ROI must not be null. Only the part of its bounds inside the image is scanned, and
		// an empty overlap gives {0, 0}.
		Rectangle area = roi.getBounds().intersection(src.getBounds());
		if (area.isEmpty()) {
			return nb;
		}
		int[] line = new int[area.width];
		for (int ty = src.YToTileY(area.y); ty <= src.YToTileY(area.y + area.height - 1); ty++) {
			for (int tx = src.XToTileX(area.x); tx <= src.XToTileX(area.x + area.width - 1); tx++) {
				// The stop is checked once per tile, so a count always ends at a tile boundary.
				if (thread != null && thread.checkStoppedThread()) {
					return nb;
				}
				Rectangle rect = src.getTileRect(tx, ty).intersection(area);
				if (rect.isEmpty()) {
					continue;
				}
				Raster tile = src.getTile(tx, ty);
				for (int y = rect.y; y < rect.y + rect.height; y++) {
					// Reads band 0 of one row; binary samples are 0 or 1.
					tile.getSamples(rect.x, y, rect.width, 1, 0, line);
					for (int i = 0; i < rect.width; i++) {
						// The bounds only frame the scan, so a non-rectangular ROI is tested pixel
						// by pixel.
						if (roi.contains(rect.x + i, y)) {
							nb[line[i] == 0 ? 0 : 1]++;
						}
					}
				}
			}
		}
		return nb;
	}
}
