package org.elrito.img.op.test;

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
 * Three-band point operation that replaces a pixel with the constants wherever the mask pixel
 * passes the per-band low/high test. Only bands 0..2 are read or written.
 */
public class MaskOpImage extends PointOpImage {

	private double[] low;
	private double[] high;
	private double[] constants;
	private boolean[] inverse;

	/**
	 * This is a simple operator to 'mask' a rendered image
	 * with a second rendered image.
	 * Pixels whose mask values lie within the low/high thresholds
	 * are replaced by the constants supplied   
	 * @param source
	 * @param source2
	 * @param hints
	 * @param layout
	 * @param inlow
	 * @param inhigh
	 * @param inconstants
	 */
	public MaskOpImage(RenderedImage source, RenderedImage source2,
			Map hints, ImageLayout layout, double[] inlow, double[] inhigh, double[] inconstants) {
		super(source, source2, layout, hints, true);
		low = inlow;
		high = inhigh;
		constants = inconstants;
		// A band whose low is greater than high gets an inverted (outside-the-gap) test. For
		// example, low=200 and high=50 accept 220 and 30 but reject 100.
		inverse = new boolean[3];
	    for(int k=0; k < 3; k++)
		      if(low[k] > high[k])
		    	  inverse[k] = true;
	}

    protected void computeRect(Raster[] sources,
                               WritableRaster dest,
                               Rectangle destRect){
        // Only 8-bit data is handled. Every other type throws at tile computation time rather than
        // at creation.
        switch(sources[0].getSampleModel().getDataType()) {
        case DataBuffer.TYPE_BYTE:
            byteLoop(sources, dest, destRect);
            break;
        default:
            String className = this.getClass().getName();
            throw new RuntimeException(className + " does not implement "+
                                       "computeRect for int/short/float/double data");
        }
    }

    /*
     * Private method for byte data.
     */
    private void byteLoop(Raster[] sources, WritableRaster dest,
                          Rectangle destRect) {
        RasterFormatTag[] formatTags = getFormatTags();

        RasterAccessor src1 =
            new RasterAccessor(sources[0], mapDestRect(destRect, 0),
                               formatTags[0], getSourceImage(0).getColorModel());

        RasterAccessor src2;
        // If there is no mask raster, the source raster doubles as the mask.
        if(sources.length > 1 && sources[1] != null)
        	src2 =
                new RasterAccessor(sources[1], mapDestRect(destRect, 1),
                                   formatTags[1], getSourceImage(1).getColorModel());
        else 
        	src2 = src1;
        
        // This uses the last entry of formatTags. JAI's getFormatTags returns the source tags
        // followed by the destination tag, so the last entry is the destination tag.
        RasterAccessor dst =
            new RasterAccessor(dest, destRect,
                               formatTags[formatTags.length - 1], getColorModel());

        // Destination specifics.
        int dwidth = dst.getWidth();
        int dheight = dst.getHeight();
        byte[][] dstDataArrays = dst.getByteDataArrays();
        int[] dstBandOffsets = dst.getBandOffsets();
        int dstPixelStride = dst.getPixelStride();
        int dstScanlineStride = dst.getScanlineStride();

        // Source1 specifics.
        byte[][] srcDataArrays = src1.getByteDataArrays();
        int[] srcBandOffsets = src1.getBandOffsets();
        int srcPixelStride = src1.getPixelStride();
        int srcScanlineStride = src1.getScanlineStride();

        // Source2 specifics.
        byte[][] src2DataArrays = src2.getByteDataArrays();
        int[] src2BandOffsets = src2.getBandOffsets();
        int src2PixelStride = src2.getPixelStride();
        int src2ScanlineStride = src2.getScanlineStride();

        // Loop variables.
        int srcPixel, dstPixel, src2Pixel;
        int i, j, k;
        double[] klut = new double[3];
        boolean isThresh;

        for (j = 0; j < dheight; j++) {
            for (i = 0; i < dwidth; i++) {
                // initialization of indexes.
                srcPixel = j * srcScanlineStride + i * srcPixelStride;
                src2Pixel = j * src2ScanlineStride + i * src2PixelStride;
                dstPixel = j * dstScanlineStride + i * dstPixelStride;

                // preparing lut array of mask data
				for (k = 0; k < klut.length; k++)
					klut[k] = (double) (src2DataArrays[k][src2Pixel + src2BandOffsets[k]] & 0xff);
				
				// check if inside
				isThresh = true;
				// All three bands must pass. The first failing band ends the test early.
				for (k = 0; k < 3; k++)
				    if(inverse[k])
				    {
				    	// The inverted band passes when the value is at least low or at most high.
				    	// Bounds are inclusive.
				    	if((klut[k] >= low[k]) || (klut[k] <= high[k]))
				    		continue;
				    	isThresh = false;
				    	break;
				    } else {
				    	if((klut[k] >= low[k]) && (klut[k] <= high[k]))
				    		continue;
				    	isThresh = false;
				    	break;
				    }

				// writing data with update value or original value
				if (isThresh)
				{
					// update data
					for (k = 0; k < 3; k++)
						dstDataArrays[k][dstPixel + dstBandOffsets[k]] = (byte) constants[k];
				} else {
					// original data
					for (k = 0; k < 3; k++)
						dstDataArrays[k][dstPixel + dstBandOffsets[k]] = srcDataArrays[k][srcPixel + srcBandOffsets[k]];
				}
            }
        }
    }

}
