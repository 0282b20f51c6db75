package org.elrito.img.op.seg;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;
import javax.media.jai.ROIShape;

import org.elrito.img.seg.data.Zone;

/**
 * Point operation that copies the pixels of the source that are inside the zone (its rectangle,
 * ellipse or polygon: a pixel is inside when its centre is) and leaves the others at 0, in every
 * band. Any data type, binary images included.
 */
public class ApplyAreaOpImage extends PointOpImage {

	private Rectangle bounds;
	private ROIShape roi;

	public ApplyAreaOpImage(RenderedImage source, Map map, ImageLayout layout, Zone area) {
		// Sources are cobbled, so sources[0] covers all of destRect.
		super(source, layout, map, true);
		// The zone's rectangle is kept to skip quickly the tiles that lie outside it.
		bounds = new Rectangle(area);
		roi = area.createROIShape();
	}

	protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
		// The new tile is 0 everywhere: only the part of the zone's bounds it holds is written.
		Rectangle rect = destRect.intersection(bounds);
		if (rect.isEmpty()) {
			return;
		}
		Raster src = sources[0];
		int numBands = dest.getNumBands();
		// One row is stored pixel-interleaved: band b of pixel i is at i * numBands + b.
		double[] line = new double[rect.width * numBands];
		for (int y = rect.y; y < rect.y + rect.height; y++) {
			src.getPixels(rect.x, y, rect.width, 1, line);
			for (int i = 0; i < rect.width; i++) {
				// Only pixels outside the shape are cleared. The rest keep the source values read
				// into the row.
				if (!roi.contains(rect.x + i, y)) {
					for (int b = 0; b < numBands; b++) {
						line[i * numBands + b] = 0;
					}
				}
			}
			dest.setPixels(rect.x, y, rect.width, 1, line);
		}
	}
}
