package org.elrito.img.op.binary;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;
import javax.media.jai.UntiledOpImage;

/**
 * This class is the implementation class for the BlobContour
 * descriptor.
 ******************************************************************************/
public class BlobContourOpImage extends UntiledOpImage {
	/** The blob coordinates. */
	private Vector blobCoord;

	/** The data for the image origin. */
	private byte[] dstData;

	/** The data for the source image origin. */
	private byte[] srcData;
	/** the width of the dest rect */
	private int dwidth;

	/** the height of the dest rect */
	private int dheight;

	/** The array offset. */
	private int offset;

	/** The pixel stride. */
	private int pixStride;

	/** The scanline stride. */
	private int lineStride;

	/**
	 * As an untiled image, the whole image is computed in one pass, so a contour is never cut at a
	 * tile edge.
	 */
	public BlobContourOpImage(RenderedImage source, Map map,
			ImageLayout layout, Vector blobCoord) {
		super(source, map, layout);
		this.blobCoord = blobCoord;
	}

	/** Write data in the destination rastet */
	protected void computeImage(Raster[] sources, WritableRaster dest,
			Rectangle destRect) {

		// get the format tags
		RasterFormatTag[] formatTags = getFormatTags();

		// Set up the RasterAccessors
		RasterAccessor src = new RasterAccessor(sources[0], destRect,
				formatTags[0], getSourceImage(0).getColorModel());

		RasterAccessor dst = new RasterAccessor(dest, destRect, formatTags[1],
				getColorModel());

		// Dispatch to appropriate computation function.
		int dataType = dst.getDataType();

		// set the global variables
		dwidth = src.getWidth();
		// Geometry is read from src but used for both srcData and dstData indices. Both rasters
		// must therefore share offset and strides.
		dheight = src.getHeight();
		offset = src.getBandOffset(0);
		pixStride = src.getPixelStride();

		lineStride = src.getScanlineStride();
		switch (dataType) {
		case DataBuffer.TYPE_BYTE:
			byteLoop(src, dst);

			// If the RasterAccessor object set up a temporary buffer for the
			// op to write to, tell the RasterAccessor to write that data
			// to the raster no that we're done with it.
			if (dst.isDataCopy()) {
				dst.copyDataToRaster();
			}
			break;

		default:
			String className = this.getClass().getName();
			throw new RuntimeException(className
					+ " does not implement computeRect for int/"
					+ "short/float/double data");
		}
	}

	private void byteLoop(RasterAccessor src, RasterAccessor dst) {
		srcData = src.getByteDataArray(0);
		dstData = dst.getByteDataArray(0);
		for (int count = 0; count < blobCoord.size(); count++) {
			// Each element is int[]{x, y} in destination coordinates. A point outside the image
			// throws ArrayIndexOutOfBoundsException.
			int i = ((int[]) blobCoord.elementAt(count))[0];
			int j = ((int[]) blobCoord.elementAt(count))[1];
			countour(i, j);
		}
	}

	/** Get the countour pixels */
	private void countour(int x, int y) {
		// Eight directions in order from east (0) through up (2), west (4) and down (6); y grows
		// downward.
		int[] dx = { 1, 1, 0, -1, -1, -1, 0, 1 };
		int[] dy = { 0, -1, -1, -1, 0, 1, 1, 1 };

		Integer direction = null;
		// lastdir 4 makes the first scan start at direction 5.
		int row = y, col = x, lastdir = 4;

		// get the source index to start the serch with pixel x and y
		int index = offset + y * lineStride + x * pixStride;

		int val = srcData[index] & 0xff;
		int srcVal;

		dstData[index] = (byte) val;

		while (true) {
			boolean foundPix = false;
			// Scans the seven directions after lastdir, skipping lastdir itself.
			for (int i = lastdir + 1; i < lastdir + 8; i++) {
				int dirTemp = i % 8;

				int xp4 = dx[dirTemp] + col;
				int yp4 = dy[dirTemp] + row;

				if (xp4 >= 0 && xp4 < dwidth && yp4 >= 0 && yp4 < dheight) {
					int index2 = offset + yp4 * lineStride + xp4 * pixStride;

					srcVal = srcData[index2] & 0xff;

					// The trace follows pixels equal to the start pixel's value, not any nonzero
					// pixel.
					if (srcVal == val) {
						dstData[index2] = (byte) val;
						direction = dirTemp;
						foundPix = true;
						break;
					}

				}
			}
			if (foundPix) {
				row += dy[direction.intValue()];
				col += dx[direction.intValue()];

				// After a step in direction d, scanning restarts at d+6. For example, a step east
				// (0) gives lastdir 5, so the scan order is 6, 7, 0, 1, 2, 3, 4.
				lastdir = (direction.intValue() + 5) % 8;
				// The trace ends only on returning to the start pixel or when an isolated pixel
				// has no equal neighbour.
				if (row == y && col == x)
					break; // back to the same pixel
			} else
				break;// no neighbor pixel

		}

	}

}
