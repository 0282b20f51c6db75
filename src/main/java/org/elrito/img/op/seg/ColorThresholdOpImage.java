package org.elrito.img.op.seg;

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
 * Point operation that writes 1 into a binary image where the first three bands of the byte
 * source all pass their threshold, and 0 elsewhere. The test of a band is the one of
 * ColorTresholdMaskOpImage, so the pixels kept are those its mask shows as inside: low &lt;= value
 * &lt;= high, or, for a band whose low is greater than its high, value &gt; low or value &lt; high.
 */
public class ColorThresholdOpImage extends PointOpImage {

	private double[] low;
	private double[] high;
	private boolean[] inverse;

	public ColorThresholdOpImage(RenderedImage source, Map map, ImageLayout layout, double[] lowThresholds,
			double[] highThresholds) {
		// Sources are cobbled, so the source raster covers the area that mapDestRect gives.
		super(source, layout, map, true);
		low = lowThresholds;
		high = highThresholds;
		// Only the first three bands get a test. Equal low and high keep the plain test, which
		// passes that single value only.
		inverse = new boolean[3];
		for (int k = 0; k < 3; k++) {
			if (low[k] > high[k]) inverse[k] = true;
		}
	}

	protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
		// Only byte sources are handled. Any other type throws when the first tile is computed.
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
		// For a point operation, mapDestRect gives the same rectangle as destRect.
		RasterAccessor src = new RasterAccessor(sources[0], mapDestRect(destRect, 0), formatTags[0],
				getSourceImage(0).getColorModel());
		// The binary destination is written as one byte a pixel (0 or 1) and packed again by
		// copyDataToRaster.
		RasterAccessor dst = new RasterAccessor(dest, destRect, formatTags[1], getColorModel());

		int dwidth = dst.getWidth();
		int dheight = dst.getHeight();
		byte[] dstData = dst.getByteDataArray(0);
		int dstOffset = dst.getBandOffset(0);
		int dstPixelStride = dst.getPixelStride();
		int dstScanlineStride = dst.getScanlineStride();

		byte[][] srcDataArrays = src.getByteDataArrays();
		int[] srcBandOffsets = src.getBandOffsets();
		int srcPixelStride = src.getPixelStride();
		int srcScanlineStride = src.getScanlineStride();

		for (int j = 0; j < dheight; j++) {
			for (int i = 0; i < dwidth; i++) {
				// This pixel offset is shared by all bands. Each band adds its own offset from
				// srcBandOffsets.
				int srcPixel = srcScanlineStride * j + srcPixelStride * i;
				boolean isThresh = true;
				// The loop stops at the first band that fails, so the pixel is 0.
				for (int k = 0; k < 3 && isThresh; k++) {
					// Masking with 0xff reads the byte as 0..255 instead of -128..127.
					double val = srcDataArrays[k][srcPixel + srcBandOffsets[k]] & 0xff;
					if (inverse[k]) {
						// For example, with low 200 and high 50, the values 220 and 30 pass, while
						// 100, 200 and 50 fail.
						isThresh = val > low[k] || val < high[k];
					} else {
						isThresh = val >= low[k] && val <= high[k];
					}
				}
				dstData[dstOffset + j * dstScanlineStride + i * dstPixelStride] = (byte) (isThresh ? 1 : 0);
			}
		}
		// Without this copy, a packed destination would never receive the computed bits.
		if (dst.isDataCopy()) {
			dst.copyDataToRaster();
		}
	}
}
