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
 * Point operation that writes 1 into a binary image where the sample of the one-band byte source
 * lies between low and high, both included, and 0 elsewhere. When low is greater than high the
 * range wraps: 1 where the sample is at least low or at most high.
 */
public class ThresholdToBinOpImage extends PointOpImage {

	private int low;
	private int high;
	private boolean inverse;

	public ThresholdToBinOpImage(RenderedImage source, Map map, ImageLayout layout, int low, int high) {
		super(source, layout, map, true);
		this.low = low;
		this.high = high;
		// A low equal to high is not inverse, so only that one value gives 1.
		inverse = low > high;
	}

	protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
		// Only byte sources are handled; every other data type throws.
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
		RasterAccessor src = new RasterAccessor(sources[0], mapDestRect(destRect, 0), formatTags[0],
				getSourceImage(0).getColorModel());
		// The binary destination is read as one byte a pixel (0 or 1) and packed again by
		// copyDataToRaster.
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
				// Bytes are signed in Java, so the mask is needed to read 200 as 200 rather than
				// -56.
				int val = srcData[srcOffset + j * srcScanlineStride + i * srcPixelStride] & 0xff;
				boolean isThresh;
				if (inverse) {
					// Example with low 200 and high 50: samples 230 and 10 give 1, and 100 gives
					// 0.
					isThresh = val >= low || val <= high;
				} else {
					// Example with low 50 and high 200: 100 gives 1, and 10 and 230 give 0.
					isThresh = val >= low && val <= high;
				}
				dstData[dstOffset + j * dstScanlineStride + i * dstPixelStride] = (byte) (isThresh ? 1 : 0);
			}
		}
		if (dst.isDataCopy()) {
			dst.copyDataToRaster();
		}
	}
}
