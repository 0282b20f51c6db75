/*
 * Turns a three-band 8-bit image in IHS space back into RGB, one destination rectangle per call,
 * by handing the source raster and destination to JAI's IHSColorSpace.toRGB with 8 bits per band
 * on both sides; other data types raise a RuntimeException. The class also holds per-pixel
 * routines that go from RGB to hue, saturation and lightness or intensity. byteLoop walks the
 * source image and destination with rectangle iterators, and convertToHLS writes RGB2HSL's result
 * for each pixel. RGBtoHSI packs hue, saturation and intensity into one int.
 */
package org.elrito.img.op.seg;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;
import javax.media.jai.iterator.RectIter;
import javax.media.jai.iterator.RectIterFactory;
import javax.media.jai.iterator.WritableRectIter;

public class ConvertHLS2RGBOpImage extends PointOpImage {
	public ConvertHLS2RGBOpImage(RenderedImage source, Map map, ImageLayout layout) {
		super(source,layout,map,true);
	}



	protected void computeRect(Raster[] sources, WritableRaster dest,
			Rectangle destRect) {
		switch (sources[0].getSampleModel().getDataType()) {
		        case  DataBuffer.TYPE_BYTE:
		        	IHSColorSpace.getInstance().toRGB(sources[0], new int[]{8,8,8}, dest, new int[]{8,8,8});
                 return;
		        default:
			String className = this.getClass().getName();
			throw new RuntimeException(className +
				" does not implement computeRect for int/short/float/double data");
		    }


	}

	private void byteLoop(Raster sources, WritableRaster dest,
			Rectangle destRect) {
		 Rectangle srcRect = mapDestRect(destRect, 0);
	        
	        RectIter src = RectIterFactory.create(getSourceImage(0), srcRect);
	        WritableRectIter dst = RectIterFactory.createWritable(dest, destRect);
	        
	        // line by line computing
	        convertToHLS(src,dst);
		
	}



	/**
	 * Picks the max and min channel (ties fall to green, then blue) and turns intensity and
	 * saturation into 0..100 percentages. Hue comes in degrees from the acos formula, mirrored
	 * when blue exceeds green. The result is hue<<16 + saturation<<8 + intensity; for example,
	 * 0xFF0000 gives intensity 100, saturation 100 and hue 0, so 25700.
	 */
	private int RGBtoHSI(int rgb) {
		
		double h = 0;
		double s = 0;
		double i = 0;
		int max;
		int min;
		int r = (rgb & 0x00FF0000) >> 16;
		int g = (rgb & 0x0000FF00) >> 8;
		int b =  rgb & 0x000000FF;
		if (r > g && r > b) {
			max = r;
			min = Math.min(g, b);
		} else if (g > b) {
			max = g;
			min = Math.min(r, b);
		}else{
			max = b;
			min = Math.min(r, g);
		}
		i = Math.round(max/255.0f*100.0f);
		
		// Black (intensity 0) and, below, greys with max equal to min return with hue and
		// saturation still 0.
		if (i == 0.0){
			return (((int)h<<16)+((int)s<<8)+((int)i));
		}
		
		if (max == min){
			return (((int)h<<16)+((int)s<<8)+((int)i));
		}else{
			s = Math.round(((max/255.0f-min/255.0f)/(float)(max/255.0f))*100.0f);
			double dbl_hue =  (Math.acos((0.5d*((r-g)+(r-b)))/Math.sqrt( Math.pow((double)(r-g),2) + ((r-b)) * (g-b)) ));
			if (b>g)
			{
				 dbl_hue = Math.PI*2d - dbl_hue;
			}
			 dbl_hue = Math.toDegrees(dbl_hue);
			h = Math.round(Math.round(dbl_hue));
			return (((int)h<<16)+((int)s<<8)+((int)i));
		}
		
		
	}
	
	  /**
	   * Returns lightness, hue and saturation in that order: lightness is (max+min)/2, saturation
	   * is scaled to 0..255, and hue uses 40 units per sixth of the circle. For example, {255,0,0}
	   * gives {127,0,255}, and a grey gives saturation 0 and hue 255.
	   */
	  private int[] RGB2HSL(int[] rgb) {
		    int[] ihs = {0,0,0};
		    int min=rgb[0]<rgb[1]?rgb[0]:rgb[1];
		    min=rgb[2]<min?rgb[2]:min;
		    int max=rgb[0]>rgb[1]?rgb[0]:rgb[1];
		    max=rgb[2]>max?rgb[2]:max;
		    ihs[0]=(max+min)/2;
		    float msum=max+min;
		    if(max==min) {
		      ihs[2]=0;
		      ihs[1]=255;
		    }
		    else {
		      /**the saturation*/
		      float delta=max-min;
		      // The denominator switches at msum 255, so saturation divides by max+min for dark
		      // colours and by 510-(max+min) for light ones.
		      ihs[2]=(int)(0.5f+255*(delta/(msum<=255?msum:(510-msum))));
		      /***********hue***********/
		      float h = 0;
		      if(rgb[0]==max) {
		        h=40*((rgb[1]-rgb[2])/delta);
		      }
		      else {
		        if(rgb[1]==max) h=40*(2+(rgb[2]-rgb[0])/delta);
		        else h=40*(4+(rgb[0]-rgb[1])/delta);
		      }
		      if(h>240) h-=255;
		      ihs[1]=(int)(0.5f+h);
		    }
		    return ihs;
		  }



	/**
	 * Advances the source and destination iterators in lockstep, line then pixel, so both
	 * rectangles need the same size.
	 */
	private void convertToHLS(RectIter src, WritableRectIter dst) {

	    int[] read = {0, 0, 0};
	    src.startBands();
	    dst.startBands();
	    src.startLines();
	    dst.startLines();
	    while (!src.finishedLines()) {
	      src.startPixels();
	      dst.startPixels();
	      while (!src.finishedPixels()) {
	        src.getPixel(read);
	        dst.setPixel(RGB2HSL(read));
	        src.nextPixel();
	        dst.nextPixel();
	      }
	      src.nextLine();
	      dst.nextLine();
	    }
	  }



	private void convertToIHS(RectIter src, WritableRectIter dst) {
	}

}
