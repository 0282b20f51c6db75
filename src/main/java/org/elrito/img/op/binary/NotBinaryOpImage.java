/*
 * Inverts a binary image for JAI, keeping its format. computeRect accepts only byte data and
 * passes each destination rectangle to byteLoop, which writes 1 where the source byte is 0 and 0
 * elsewhere.
 */
package org.elrito.img.op.binary;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

/**
 * Point operation that inverts a binary image: 0 becomes 1 and 1 becomes 0.
 */
public class NotBinaryOpImage extends PointOpImage {

	public NotBinaryOpImage(RenderedImage source, Map map, ImageLayout layout) {
		// true makes JAI join the source tiles into one raster over each destination rectangle.
		super(source, layout, map, true);
	}

	protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
		// Any other data type throws a RuntimeException, leaving no output for the tile.
		switch (sources[0].getSampleModel().getDataType()) {
		case DataBuffer.TYPE_BYTE:
			byteLoop(sources, dest, destRect);
			return;
		default:
			String className = this.getClass().getName();
			throw new RuntimeException(className + " does not implement computeRect for int/short/float/double data");
		}
	}

	private void byteLoop(Raster[] sources, WritableRaster dest, Rectangle destRect) {
		RasterFormatTag[] formatTags = getFormatTags();
		// Both binary rasters are read as one byte a pixel, 0 or 1.
		RasterAccessor src = new RasterAccessor(sources[0], mapDestRect(destRect, 0), formatTags[0],
				getSourceImage(0).getColorModel());
		RasterAccessor dst = new RasterAccessor(dest, destRect, formatTags[1], getColorModel());

		int dwidth = dst.getWidth();
		int dheight = dst.getHeight();
		byte[] dstData = dst.getByteDataArray(0);
		int dstOffset = dst.getBandOffset(0);
		int dstPixelStride = dst.getPixelStride();
		int dstScanlineStride = dst.getScanlineStride();

		byte[] srcData = src.getByteDataArray(0);
		int srcOffset = src.getBandOffset(0);
		int srcPixelStride = src.getPixelStride();
		int srcScanlineStride = src.getScanlineStride();

		for (int j = 0; j < dheight; j++) {
			for (int i = 0; i < dwidth; i++) {
				// Any non-zero source byte counts as 1, so it becomes 0.
				byte val = srcData[srcOffset + j * srcScanlineStride + i * srcPixelStride];
				dstData[dstOffset + j * dstScanlineStride + i * dstPixelStride] = (byte) (val == 0 ? 1 : 0);
			}
		}
		// The destination has the binary layout of the source; when the accessor holds a copy,
		// copyDataToRaster writes the values back, and without it the tile would keep none of
		// them.
		if (dst.isDataCopy()) {
			dst.copyDataToRaster();
		}
	}
}
