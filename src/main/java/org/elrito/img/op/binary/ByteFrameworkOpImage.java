package org.elrito.img.op.binary;

import java.awt.image.RenderedImage;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;
import javax.media.jai.RasterAccessor;

import org.elrito.img.seg.data.Zone;

/**
 * Base class for tiled point operations on byte images that use the right
 * and bottom lines of the neighbouring tiles.
 *******************************************************************************/
public abstract class ByteFrameworkOpImage extends PointOpImage {

	/** The data for the image origin. */
	protected byte[] dstData;

	/** the width of the dest rect */
	protected int dwidth;

	/** the height of the dest rect */
	protected int dheight;

	/** The array offset. */
	protected int offset;

	/** The pixel stride. */
	protected int pixStride;

	/** The scanline stride. */
	protected int lineStride;

	/** the right line <code>byte</code> list */
	protected byte[][][] rightTile;

	/** the bottomn line <code>byte</code> list */
	protected byte[][][] bottomTile;

	/** the area that will define where the operation will work */
	protected Zone area = null;

	/**
	 * Grid lines are read only when tileGrid has at least two entries (0 right, 1 bottom).
	 * Otherwise both stay null and the line getters always return null.
	 */
	public ByteFrameworkOpImage(RenderedImage source, ImageLayout layout,
			Map map, List tileGrid, Zone area) {
		super(source, layout, map, true);
		if (tileGrid != null && tileGrid.size() > 1) {
			rightTile = (byte[][][]) tileGrid.get(0);
			bottomTile = (byte[][][]) tileGrid.get(1);
		}
		this.area = area;
	}

	/**
	 * Constructor for operations with more than one source image to perform
	 * binary operations
	 */
	public ByteFrameworkOpImage(Vector sources, ImageLayout layout, Map map,
			List tileGrid, Zone area) {
		// Same grid rule as the single-source constructor.
		super(sources, layout, map, true);
		if (tileGrid != null && tileGrid.size() > 1) {
			rightTile = (byte[][][]) tileGrid.get(0);
			bottomTile = (byte[][][]) tileGrid.get(1);
		}
		this.area = area;
	}

	/**
	 * Initialize the global variables for the growing process
	 * 
	 * @param dst
	 */
	protected void initializeGrowingProcess(RasterAccessor dst) {
		// Must run before any per-pixel work on a rectangle, since these fields are overwritten on
		// every call; the subclasses' computeRect is synchronized for that reason.
		dwidth = dst.getWidth();
		dheight = dst.getHeight();
		offset = dst.getBandOffsets()[0]; // The
											// array
											// offset.
		pixStride = dst.getPixelStride(); // The
											// pixel
											// stride.
		lineStride = dst.getScanlineStride(); // The
												// scanline
												// stride.
		dstData = dst.getByteDataArray(0);
	}

	/**
	 * Getting the correspond bottom line of the tile searching in the list.
	 * 
	 * @param int tileIndexX x tile index
	 * @param tileIndexY
	 *            y tile index
	 * @return byte[] bottom line of the tile.
	 */
	protected byte[] getBottomLine(int tileIndexX, int tileIndexY) {
		// Only row 0 bounds x, so all rows must have the same width. Out-of-range indices, such as
		// those of edge tiles, give null.
		if (bottomTile != null && tileIndexX >= 0 && tileIndexY >= 0
				&& tileIndexY < bottomTile.length
				&& tileIndexX < bottomTile[0].length) {
			return bottomTile[tileIndexY][tileIndexX];
		} else
			return null;
	}

	/**
	 * Getting the correspond right line of the tile searching in the list.
	 * 
	 * @param int tileIndexX x tile index
	 * @param int tileIndexY y tile index
	 * @return byte[] right line of the tile.
	 */
	protected byte[] getRightLine(int tileIndexX, int tileIndexY) {
		// Same bounds rule as getBottomLine: null outside the grid.
		if (rightTile != null && tileIndexX >= 0 && tileIndexY >= 0
				&& tileIndexY < rightTile.length
				&& tileIndexX < rightTile[0].length) {
			return rightTile[tileIndexY][tileIndexX];
		} else
			return null;
	}

}
