/*
 * Counts the byte samples of a source image whose values fall within an inclusive min to max
 * range, and reports the result as the properties NumberPixels and PixelsPercentage. computeRect
 * runs the count on each rectangle but writes nothing to the destination. Reading either property
 * recounts over the whole source, storing the total and the counted width and height in fields
 * that getPercentage then uses. Each band is counted on its own, so one pixel can add up to its
 * band count.
 */
package org.elrito.img.op.test;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.PointOpImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

public class CountPixelOpImage  extends PointOpImage{

    private int dwidth, dheight;
    private int nbpixel;
    private int min, max;

    public CountPixelOpImage(RenderedImage source, Integer min, Integer max){
        // No layout or configuration is given; min and max are unboxed here, so both must be
        // non-null.
        super(source, null, null, true);

        this.min=min;
        this.max=max;

    }

    protected void computeRect(Raster[] sources,
                               WritableRaster dest,
                               Rectangle destRect) {
        // Non-byte data ends in a RuntimeException.
        switch (sources[0].getSampleModel().getDataType()) {
            case DataBuffer.TYPE_BYTE:
                count(sources[0], destRect);
                break;

            default:
                String className = this.getClass().getName();
                throw new RuntimeException(className +
                                           " does not implement computeRect for int/short/float/double data");
        }
    }

    private void count(Raster sources,
                          Rectangle destRect) {

        // Retrieve format tags.
        RasterFormatTag[] formatTags = getFormatTags();

        Rectangle srcRect = mapDestRect(destRect, 0);

        RasterAccessor src =
            new RasterAccessor(sources, srcRect,
                               formatTags[0], getSourceImage(0).getColorModel());

        dwidth = src.getWidth();
        dheight = src.getHeight();

        // Initialize variables for looping over source data.
        int numBands = src.getNumBands();
        byte[][] srcDataArrays = src.getByteDataArrays();
        int[] srcBandOffsets = src.getBandOffsets();
        int srcPixelStride = src.getPixelStride();
        int srcScanlineStride = src.getScanlineStride();
        int srcPixelOffset,pixel,x,y;
        byte[] srcData;
        // Reset on each call, so the count covers only the rectangle passed in.
        nbpixel=0;

        // Loop over source data.
        for (int band=0; band<numBands; band++) {
            srcData = srcDataArrays[band];
            int srcScanlineOffset = srcBandOffsets[band];
            for (y=0; y<dheight; y++) {
                srcPixelOffset = srcScanlineOffset;
                for(x=0; x<dwidth; x++) {

                    // Masking reads the signed byte as 0..255, so min and max compare against
                    // unsigned values.
                    pixel=srcData[srcPixelOffset] & 0xff;

                    // Both bounds are inclusive: with min 10 and max 20, samples 10 and 20 are
                    // counted, 9 and 21 are not.
                    if (pixel>=this.min && pixel<=this.max){
                        nbpixel++;
                    }

                    srcPixelOffset += srcPixelStride;
                }
                srcScanlineOffset += srcScanlineStride;
            }
        }
    }

     public Object getProperty(String name) {
        if (name.equalsIgnoreCase("NumberPixels")) {
            // The count is taken over the whole image.
            count(getSourceImage(0).getData(), getBounds());
            return nbpixel;
        }
        else if (name.equalsIgnoreCase("PixelsPercentage")) {
            // The count is taken over the whole image.
            count(getSourceImage(0).getData(), getBounds());
            // For a 100x100 one-band image with 2500 samples in range this gives 25.0.
            return getPercentage();
        }
        else return Image.UndefinedProperty;
    }

    public String[] getPropertyNames() {
        String[] propNames = { "NumberPixels","PixelsPercentage" };
        return propNames;
    }

    public Double getPercentage (){
        // The denominator is the number of samples in the last counted rectangle; it is zero before
        // any counting, giving NaN.
        double percentage = 100.0 * nbpixel / ((double) dwidth * dheight * getNumBands());
        return percentage;
    }
}
