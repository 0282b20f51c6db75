package org.elrito.img.op.binary;

import java.awt.image.RenderedImage;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;
import javax.media.jai.RasterAccessor;

import org.elrito.img.op.seg.AreaChainList;
import org.elrito.img.seg.data.Zone;

/**
 * Base for tiled binary point operations that flood-fill from tile borders. The fill crosses into
 * neighbouring tiles through their right and bottom lines, which are passed in tileGrid.
 */
public abstract class BinaryFrameworkOpImage extends PointOpImage {

	/** The data for the image origin. */
	protected byte[] dstData;

	/** <code>boolean</code>[][] to prevent pixels visited */
	protected boolean[][] visited;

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

	/** the right line <code>bolean</code> list */
	protected boolean[][][] rightTile;

	/** the bottomn line <code>bolean</code> list */
	protected boolean[][][] bottomTile;

	/** Defines if it will use a 4 or 8 pixel connectivy */
	private boolean heightConnectivity = true;
	/** Value to be written in the destination raster */
	private byte writeData;

	/** the area that will define where the operation will work */
	protected Zone area = null;
	/** the shape prerasterized shape area */
	protected AreaChainList areaChainList = null;

	/**
	 * tileGrid must hold at least two entries: index 0 holds the right lines and index 1 the
	 * bottom lines, each indexed [tileY][tileX]. A null or shorter list throws here. A non-null
	 * area is rasterized once into areaChainList.
	 */
	public BinaryFrameworkOpImage(RenderedImage source, ImageLayout layout,
			Map map, List tileGrid, byte writeVal, Zone area) {
		// The last argument lets the source be cobbled into one raster for each destination
		// rectangle.
		super(source, layout, map, true);
		writeData = writeVal;
		rightTile = (boolean[][][]) tileGrid.get(0);
		bottomTile = (boolean[][][]) tileGrid.get(1);
		this.area = area;
		if (area != null) {
			this.areaChainList = new AreaChainList(area.rasterizeShape());
		}
	}

	/**
	 * Constructor for operations with more than one source image to perform
	 * binary operations
	 */
	public BinaryFrameworkOpImage(Vector sources, ImageLayout layout, Map map,
			List tileGrid, byte writeVal, Zone area) {
		// This constructor does not build areaChainList, so it stays null even when an area is
		// given.
		super(sources, layout, map, true);
		writeData = writeVal;
		rightTile = (boolean[][][]) tileGrid.get(0);
		bottomTile = (boolean[][][]) tileGrid.get(1);
		this.area = area;
	}

	/**
	 * Initialize the global variables for the growing process
	 * 
	 * @param dst
	 */
	protected void initializeGrowingProcess(RasterAccessor dst) {
		// Must run before growingSize on every rectangle. These fields are overwritten per call,
		// so they belong to the rectangle currently being computed: the subclasses' computeRect
		// is synchronized, so two rectangles are never computed at once.
		dwidth = dst.getWidth();
		dheight = dst.getHeight();
		offset = dst.getBandOffsets()[0];
		pixStride = dst.getPixelStride();
		lineStride = dst.getScanlineStride();
		dstData = dst.getByteDataArray(0);
	}

	/**
	 * Getting the correspond bottom line of the tile searching in the list.
	 * 
	 * @param int tileIndexX x tile index
	 * @param tileIndexY
	 *            y tile index
	 * @return boolean[] bottom line of the tile.
	 */
	protected boolean[] getBottomLine(int tileIndexX, int tileIndexY) {
		// Only row 0 is used to bound x, so all rows must have the same width. Negative or
		// too-large indices, such as the tile left of the first column, give null, which callers
		// treat as an image border.
		if (bottomTile != null && tileIndexX >= 0 && tileIndexY >= 0
				&& tileIndexY < bottomTile.length
				&& tileIndexX < bottomTile[0].length) {
			return (boolean[]) bottomTile[tileIndexY][tileIndexX];
		} else
			return null;
	}

	/**
	 * Getting the correspond right line of the tile searching in the list.
	 * 
	 * @param int tileIndexX x tile index
	 * @param int tileIndexY y tile index
	 * @return boolean[] right line of the tile.
	 */
	protected boolean[] getRightLine(int tileIndexX, int tileIndexY) {
		if (rightTile != null && tileIndexX >= 0 && tileIndexY >= 0
				&& tileIndexY < rightTile.length
				&& tileIndexX < rightTile[0].length) {
			return (boolean[]) rightTile[tileIndexY][tileIndexX];
		} else
			return null;
	}

	/**
	 * Search a connection position using the 8 connectivity the position in one
	 * line
	 * 
	 * @param boolean[] conectlinedw
	 * @param int position
	 * @return boolean if find a connection position
	 */
	protected boolean findConnection(boolean[] conectLine, int pos) {
		// pos must be in 1..length-2. This is the 8-connected test against the three cells above
		// or beside pos.
		return conectLine[pos - 1] || conectLine[pos] || conectLine[pos + 1];
	}

	/**
	 * Search a connection position using the 8 connectivity for the first point
	 * of one line
	 * 
	 * @param boolean[] conectlinedw
	 * @param int position
	 * @return boolean if find a connection position
	 */
	protected boolean findFirstPointConnection(boolean[] conectLine, int pos) {
		// Used for pos 0, where there is no cell at pos-1; a line of one cell has no pos+1 either.
		return conectLine[pos] || (pos + 1 < conectLine.length && conectLine[pos + 1]);
	}

	/**
	 * Search a connection position using the 8 connectivity for the last point
	 * of one line
	 * 
	 * @param boolean[] conectlinedw
	 * @param int position
	 * @return boolean if find a connection position
	 */
	protected boolean findLastPointConnection(boolean[] conectLine, int last) {
		// last is length-1, where there is no cell at last+1; a line of one cell has no last-1 either.
		return (last > 0 && conectLine[last - 1]) || conectLine[last];
	}

	/**
	 * Make a growing size to the position i and j in a tile raster data
	 * 
	 * @param i
	 *            position
	 * @param j
	 *            position
	 */
	protected void growingSize(int i, int j) {
		// if has been visited
		if (visited[j][i])
			return;

		// An explicit stack replaces recursion, so large regions cannot overflow the call stack.
		Stack<int[]> stack = new Stack<int[]>();

		// get the source index to start the serch with pixel i and j
		int index = offset + j * lineStride + i * pixStride;

		// Index example: offset 0, lineStride 100, pixStride 1 and pixel (3,2) give 203.
		dstData[index] = writeData;
		// Each pixel is written and marked when pushed, not when popped, so it enters the stack at
		// most once.
		visited[j][i] = true;
		stack.push(new int[] { i, j });

		while (!stack.empty()) {
			// Get the last el of the stack
			int[] current = stack.pop();
			int x = current[0];
			int y = current[1];

			// search up
			int xp1 = x;
			int yp1 = y - 1;
			// Neighbours are tested only against visited, not pixel value. The caller must
			// pre-mark background and out-of-area pixels as visited, or the fill spreads over
			// them.
			if (xp1 >= 0 && xp1 < dwidth && yp1 >= 0 && yp1 < dheight
					&& !visited[yp1][xp1]) {
				visited[yp1][xp1] = true;
				index = offset + yp1 * lineStride + xp1 * pixStride;
				dstData[index] = writeData;
				stack.push(new int[] { xp1, yp1 });
			}

			// search down
			int xp2 = x;
			int yp2 = y + 1;
			if (xp2 >= 0 && xp2 < dwidth && yp2 >= 0 && yp2 < dheight
					&& !visited[yp2][xp2]) {
				visited[yp2][xp2] = true;
				index = offset + yp2 * lineStride + xp2 * pixStride;
				dstData[index] = writeData;
				stack.push(new int[] { xp2, yp2 });
			}

			// search right
			int xp3 = x + 1;
			int yp3 = y;
			if (xp3 >= 0 && xp3 < dwidth && yp3 >= 0 && yp3 < dheight
					&& !visited[yp3][xp3]) {
				visited[yp3][xp3] = true;
				index = offset + yp3 * lineStride + xp3 * pixStride;
				dstData[index] = writeData;
				stack.push(new int[] { xp3, yp3 });
			}

			// search left
			int xp4 = x - 1;
			int yp4 = y;
			if (xp4 >= 0 && xp4 < dwidth && yp4 >= 0 && yp4 < dheight
					&& !visited[yp4][xp4]) {
				visited[yp4][xp4] = true;
				index = offset + yp4 * lineStride + xp4 * pixStride;
				dstData[index] = writeData;
				stack.push(new int[] { xp4, yp4 });
			}

			// true adds the four diagonal neighbours (8-connectivity); false keeps 4-connectivity.
			if (heightConnectivity) {
				// search rightUp
				int xp5 = x + 1;
				int yp5 = y - 1;
				if (xp5 >= 0 && xp5 < dwidth && yp5 >= 0 && yp5 < dheight
						&& !visited[yp5][xp5]) {
					visited[yp5][xp5] = true;
					index = offset + yp5 * lineStride + xp5 * pixStride;
					dstData[index] = writeData;
					stack.push(new int[] { xp5, yp5 });
				}

				// search leftDown
				int xp6 = x - 1;
				int yp6 = y + 1;
				if (xp6 >= 0 && xp6 < dwidth && yp6 >= 0 && yp6 < dheight
						&& !visited[yp6][xp6]) {
					visited[yp6][xp6] = true;
					index = offset + yp6 * lineStride + xp6 * pixStride;
					dstData[index] = writeData;
					stack.push(new int[] { xp6, yp6 });
				}

				// search rightDown
				int xp7 = x + 1;
				int yp7 = y + 1;
				if (xp7 >= 0 && xp7 < dwidth && yp7 >= 0 && yp7 < dheight
						&& !visited[yp7][xp7]) {
					visited[yp7][xp7] = true;
					index = offset + yp7 * lineStride + xp7 * pixStride;
					dstData[index] = writeData;
					stack.push(new int[] { xp7, yp7 });
				}

				// search leftUp
				int xp8 = x - 1;
				int yp8 = y - 1;
				// searching
				if (xp8 >= 0 && xp8 < dwidth && yp8 >= 0 && yp8 < dheight
						&& !visited[yp8][xp8]) {
					visited[yp8][xp8] = true;
					index = offset + yp8 * lineStride + xp8 * pixStride;
					dstData[index] = writeData;
					stack.push(new int[] { xp8, yp8 });
				}
			}
		}
	}

	public boolean isHeightConnectivity() {
		return heightConnectivity;
	}

	/**
	 * Takes effect on the next growingSize call, so set it before tiles are computed.
	 */
	public void setHeightConnectivity(boolean heightConnectivity) {
		this.heightConnectivity = heightConnectivity;
	}
}
