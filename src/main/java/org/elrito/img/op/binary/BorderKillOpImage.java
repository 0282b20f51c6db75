package org.elrito.img.op.binary;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.List;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

import org.elrito.img.op.seg.ChainPoint;
import org.elrito.img.seg.data.Zone;

/**
 * This class removes all the objects that toucher in the border of the image.
 * 
 * 
 *******************************************************************************/
public class BorderKillOpImage extends BinaryFrameworkOpImage {

	/** Sure if the top position is blocked */
	private boolean top = false;

	/** Sure if the bottom position is blocked */
	private boolean bottom = false;

	/** Sure if the left position is blocked */
	private boolean left = false;

	/** Sure if the right position is blocked */
	private boolean right = false;

	/**
	 * Constructor
	 * 
	 * 
	 * @param source
	 *            The image source.
	 * @param layout
	 *            The <code>ImageLayout</code> optionally containing the tile
	 *            grid layout, <code>SampleModel</code>, and
	 *            <code>ColorModel</code>.
	 * @param map
	 *            The configuration.
	 * @param left
	 *            kill objects touching the left border
	 * @param top
	 *            kill objects touching the top border
	 * @param right
	 *            kill objects touching the right border
	 * @param bottom
	 *            kill objects touching the bottom border
	 * @param tileGrid
	 *            the right and bottom lines of the tiles
	 * @param area
	 *            the area where the operation works, or <code>null</code>
	 */
	public BorderKillOpImage(RenderedImage source, ImageLayout layout,
			Map map, Boolean left, Boolean top, Boolean right, Boolean bottom,
			List tileGrid, Zone area) {
		// Write value 0 makes every region reached by the fill become background, removing
		// border-connected objects.
		super(source, layout, map, tileGrid, (byte) 0, area);
		// Marks the result as produced by the tiled framework.
		setProperty("tiled framework", Boolean.valueOf(true));
		// With an area, the image-border flags stay false and the area outline seeds the fill
		// instead.
		if (area == null) {
			this.top = top.booleanValue();
			this.bottom = bottom.booleanValue();
			this.left = left.booleanValue();
			this.right = right.booleanValue();
		}
	}

	/**
	 * Compute the kill border using a grow algorith based in the borders
	 */
	protected synchronized void computeRect(Raster[] sources, WritableRaster dest,
			Rectangle destRect) {
		boolean instersect = false;

		if (area != null) {
			// Work is narrowed to the part of this tile inside the area.
			Rectangle rect = destRect.intersection(area);
			if (rect.width >= 1 && rect.height >= 1) {
				instersect = true;
				destRect = rect;
			}
		}
		// get the format tags
		RasterFormatTag[] formatTags = getFormatTags();

		// Set up the RasterAccessors
		RasterAccessor src = new RasterAccessor(sources[0],
				mapDestRect(destRect, 0), formatTags[0],
				getSourceImage(0).getColorModel());

		RasterAccessor dst = new RasterAccessor(dest, destRect, formatTags[1],
				getColorModel());

		// Dispatch to appropriate computation function.
		switch (dst.getDataType()) {
		case DataBuffer.TYPE_BYTE:
			// Initialize global variables
			initializeGrowingProcess(dst);

			// Retrun if there is no area intersection
			if (area != null && !instersect) {
				if (dst.isDataCopy())
					dst.copyDataToRaster();
				// A tile outside the area is left without any fill.
				return;
			}

			// visited also acts as the mask. Background and pixels outside the area are
			// pre-marked, so growingSize only spreads over kept object pixels.
			visited = new boolean[this.dheight][this.dwidth];

			byte[] src_Data = src.getByteDataArray(0);

			int src_offset = src.getBandOffsets()[0]; // The
														// array
														// offset.
			int src_pixStride = src.getPixelStride(); // The
														// pixel
														// stride.
			int src_lineStride = src.getScanlineStride(); // The
															// scanline
															// stride.

			// copy the object pixels inside the area
			int x, y, pixel;
			Shape shape = (area != null) ? area.createShape() : null;

			for (int j = 0; j < dheight; j++) {
				for (int i = 0; i < dwidth; i++) {

					// get pixel value
					pixel = src_Data[src_offset + j * src_lineStride + i
							* src_pixStride] & 0xff;

					// Keep all the object pixels
					if (pixel > 0
							&& (shape == null || shape.contains(i + destRect.x,
									j + destRect.y))) { // if area contains
						// Every kept object pixel is first set to 0xff; the fill then overwrites
						// the reachable ones with 0.
						dstData[offset + j * lineStride + i * pixStride] = (byte) 0xff;
						this.visited[j][i] = false;
					} else {
						this.visited[j][i] = true;
					}
				}
			}

			// Get the correspondin Tile
			int tilex = XToTileX((int) destRect.x) - getMinTileX();
			int tiley = YToTileY((int) destRect.y) - getMinTileY();

			// Taking the bottom Line of the top left tile
			if (!visited[0][0]) {
				// The last cell of the up-left tile's bottom line is its corner pixel, which is
				// diagonal to (0,0).
				boolean[] topTile = getBottomLine(tilex - 1, tiley - 1);
				if (topTile != null && topTile[topTile.length - 1]) {
					growingSize(0, 0);
				}
			}

			// Taking the bottom Line of the top tile
			boolean[] line = getBottomLine(tilex, tiley - 1);
			// The tile above's bottom line is indexed by column and must be dwidth long.
			if (line != null) {

				// search beginng point if not visited
				if (!visited[0][0] && findFirstPointConnection(line, 0)) {
					growingSize(0, 0);
				}

				// search in the middle of the array

				y = 0;
				for (int i = 1; i < this.dwidth - 1; i++) {

					if (!(visited[y][i]) && findConnection(line, i)) {
						growingSize(i, y);
					}
				}

				// search ending point
				if (!visited[0][this.dwidth - 1]
						&& findLastPointConnection(line, this.dwidth - 1)) {
					growingSize(this.dwidth - 1, 0);
				}
			}

			else if (top) {
				// Make a region grow in the topest line of the image
				y = 0;
				// No tile line above means this is the top image edge. Seeding every pixel there
				// is enough, since background pixels are already visited and return at once.
				for (int i = 0; i < this.dwidth; i++)
					growingSize(i, y);
			}

			// Taking the right Line of the left tile
			line = getRightLine(tilex - 1, tiley);
			// The left tile's right line is indexed by row and must be dheight long.
			if (line != null) {
				// search beginng point if not visited
				if (!visited[0][0] && findFirstPointConnection(line, 0)) {
					growingSize(0, 0);
				}

				// search in the middle of the array
				x = 0;

				for (int j = 1; j < this.dheight - 1; j++) {

					if (!visited[j][x] && findConnection(line, j)) {
						growingSize(x, j);
					}
				}
				// search ending point
				if (!visited[this.dheight - 1][0]
						&& findLastPointConnection(line, this.dheight - 1)) {
					growingSize(0, this.dheight - 1);
				}
			} else if (left) {
				x = 0;

				for (int j = 0; j < dheight; j++) {
					growingSize(x, j);
				}

			}

			// Taking the bottom Line of the current tile
			line = getBottomLine(tilex, tiley);
			// Pixels flagged in this tile's own bottom line seed the fill on its last row.
			if (line != null) {
				// Fill the image with the bottom line of the current tile
				y = dheight - 1;
				for (int i = 0; i < dwidth; i++) {
					if (!visited[y][i] && line[i]) {
						growingSize(i, y);
					}
				}

			} else if (bottom) {
				y = dheight - 1;
				for (int i = 0; i < this.dwidth; i++)
					growingSize(i, y);

			}

			// Taking the right Line of the current tile
			line = getRightLine(tilex, tiley);
			// Pixels flagged in this tile's own right line seed the fill on its last column.
			if (line != null) {
				// Fill the image with the right line of the current tile
				x = dwidth - 1;
				for (int j = 0; j < dheight; j++) {
					if (!visited[j][x] && line[j]) {
						growingSize(x, j);
					}
				}
			} else if (right) {
				x = dwidth - 1;
				for (int j = 0; j < dheight; j++)
					growingSize(x, j);

			}

			// Outline points of the area inside this rectangle seed the fill, converted to
			// tile-local coordinates.
			if (areaChainList != null) {

				// grow from the border points of the area
				for (int i = 0; i < areaChainList.size(); i++) {
					ChainPoint pt = (ChainPoint) areaChainList.get(i);
					if (destRect.contains(pt.x, pt.y)) {
						growingSize(pt.x - (int) destRect.x, pt.y
								- (int) destRect.y);
					}

				}
			}

			if (dst.isDataCopy()) {
				// If the RasterAccessor object set up a temporary buffer for
				// the op to write to, tell the RasterAccessor to write that
				// data to the raster no that we're done with it.
				dst.clampDataArrays();
				dst.copyDataToRaster();
			}
			break;

		default:
			throw new IllegalArgumentException("Unsupported DataBuffer type.");
		}

	}
}
