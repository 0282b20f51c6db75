/*
 * Builds a mask from a three-band byte image, one destination rectangle at a time. A pixel whose
 * every band lies within its own threshold range is left as it is in the destination. Any other
 * pixel gets -1 (0xFF) in all three destination bands. The constructor fixes, per band, whether
 * the range is kept or inverted, and computeRect sends byte data to byteLoop and rejects every
 * other data type with a RuntimeException.
 */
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

public class ColorTresholdMaskOpImage extends PointOpImage {
	private double[] low;
	private double[] high;
	/**
	 * One flag per band, set when that band's low threshold is above its high one; both threshold
	 * arrays need at least three entries.
	 */
	private boolean[] inverse;
	public ColorTresholdMaskOpImage(RenderedImage source, Map map,
			ImageLayout layout, double[] lowThresholds,
			double[] highThresholds) {
		super(source,layout,map,true);
		low = lowThresholds;
		high = highThresholds;
		 // a band whose low threshold exceeds its high one keeps the values outside the range
		 inverse = new boolean[3];
		 for (int k = 0; k < 3; k++) {
			 if (low[k] > high[k]) inverse[k] = true;
		 }
	}

	protected void computeRect(Raster[] sources, WritableRaster dest,
			Rectangle destRect) {
		switch (sources[0].getSampleModel().getDataType()) {
		        case  DataBuffer.TYPE_BYTE:
                 byteLoop(sources,dest,destRect);
                 return;
		        default:
			String className = this.getClass().getName();
			throw new RuntimeException(className +
				" does not implement computeRect for int/short/float/double data");
		    }


	}

	/**
	 * Reads bands 0 to 2 of each source pixel through the RasterAccessor offsets and strides, and
	 * writes only rejected pixels; destination bands past the third are never touched.
	 */
	private void byteLoop(Raster[] sources, WritableRaster dest,
			Rectangle destRect) {
		 RasterFormatTag[] formatTags = getFormatTags();

		    RasterAccessor src  = new RasterAccessor(sources[0], 
                    mapDestRect(destRect,0),
		                   formatTags[0],
		                  getSourceImage(0).getColorModel());
		        
		    RasterAccessor dst  = new RasterAccessor(dest, destRect,
		                   formatTags[1],
		                  getColorModel());
		        

		        int dwidth  = dst.getWidth();
		        int dheight = dst.getHeight();

		        
		        byte[][] dstDataArrays  = dst.getByteDataArrays();
		        int[] dstBandOffsets = dst.getBandOffsets();
		        int dstPixelStride = dst.getPixelStride();
		        int dstScanlineStride = dst.getScanlineStride();

		        // Cache the source data
		        
		        byte[][] srcDataArrays = src.getByteDataArrays();
		        int[] srcBandOffsets = src.getBandOffsets();
		        int srcPixelStride = src.getPixelStride();
		        int srcScanlineStride = src.getScanlineStride();

		   int srcPixel;
		   int dstPixel;
		 double[] klut = new double[3];
		   for (int j = 0; j < dheight; j++) {
	            for ( int i = 0; i < dwidth; i++) {
	                // expected block size 1 byte per band
	            	srcPixel = srcScanlineStride*j + srcPixelStride*i;
	                dstPixel  = dstScanlineStride*j + dstPixelStride*i;
	                for (int k = 0; k < klut.length; k++) {
	                	// Masking with 0xff turns the signed byte into 0..255 so it compares
	                	// correctly with the thresholds, e.g. byte -56 becomes 200.
	                	klut[k] = srcDataArrays[k][srcPixel + srcBandOffsets[k]] & 0xff ;
	                }
	                //0 inside the treshold, -1 outside
                    boolean isThresh = true;
	                for (int k = 0; k < 3; k++) {
	                	if (inverse[k]) {
	                		// An inverted band passes when its value lies outside the gap between
	                		// high and low: with low 200 and high 50, values 220 and 30 pass and
	                		// 100 fails.
	                		if (klut[k] > low[k] || klut[k] < high[k]) {
	                			continue;
	                		}else {
		        			isThresh = false;
		        			break;
	                		}
	                		
	                	} else {
	                		// A normal band passes on an inclusive range: with low 50 and high
	                		// 200, values 50, 120 and 200 pass and 201 fails; the first failing
	                		// band ends the test.
	                		if (klut[k] >= low[k] && klut[k] <= high[k]) {
	                			continue;
	                		}else {
		        			isThresh = false;
		        			break;
	                		}
	                	}
	                	
	         		  
	        	  }
	        	  if (!isThresh) {
	        		  for (int k = 0; k < 3; k++) {
	        			  // Writing -1 stores the byte 0xFF, which reads back as 255 unsigned.
	        			  dstDataArrays[k][dstPixel + dstBandOffsets[k]] = -1;
		                }
	        	  }
	        	  
	            }
		   }
		
	}

}
