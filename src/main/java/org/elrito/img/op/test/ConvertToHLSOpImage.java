/*
 * Computes, for each destination rectangle, one byte per pixel from the three byte bands of a
 * source image: a hue angle, a saturation ratio or the mean of the bands, as picked by the channel
 * string. The constructor replaces the inherited sample model with a one-band version of the same
 * data type and tile size, so the result is a single-band image. computeRect sends byte data to
 * byteLoop, which builds accessors over the matching source and destination areas and runs the
 * converter for the requested channel. Each converter walks rows and pixels by their strides and
 * writes only band 0 of the destination.
 */
package org.elrito.img.op.test;

import com.sun.media.jai.util.ImageUtil;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFactory;
import javax.media.jai.RasterFormatTag;

public class ConvertToHLSOpImage  extends PointOpImage{

    private String channel;
    private int dwidth, dheight;

    public ConvertToHLSOpImage(RenderedImage source, Map config, ImageLayout layout,
                                   String channel){
        // The final true has PointOpImage hand the sources to computeRect as Rasters covering the
        // needed area.
        super(source, layout, config, true);

        this.channel=channel;

        // The converters write only band 0, so the destination is reduced to one band here,
        // keeping the data type and tile size.
        sampleModel = RasterFactory.createComponentSampleModel(sampleModel,
                                                               sampleModel.getDataType(),
                                                               tileWidth,
                                                               tileHeight,
                                                               1);

        colorModel = ImageUtil.getCompatibleColorModel(sampleModel,config);
    }

    protected void computeRect(Raster[] sources,
                               WritableRaster dest,
                               Rectangle destRect) {
        // Only byte data is handled; every other type ends in a RuntimeException.
        switch (sources[0].getSampleModel().getDataType()) {
            case DataBuffer.TYPE_BYTE:
                byteLoop(sources[0], dest, destRect);
                break;

            default:
                String className = this.getClass().getName();
                throw new RuntimeException(className +
                                           " does not implement computeRect for int/short/float/double data");
        }
    }

    private void byteLoop(Raster sources,
                          WritableRaster dest,
                          Rectangle destRect) {

        // Retrieve format tags.
        RasterFormatTag[] formatTags = getFormatTags();

        // For a point operation the source area is the destination area; formatTags index 0
        // belongs to the source and 1 to the destination.
        Rectangle srcRect = mapDestRect(destRect, 0);

        RasterAccessor src =
            new RasterAccessor(sources, srcRect,
                               formatTags[0], getSourceImage(0).getColorModel());
        RasterAccessor dst =
            new RasterAccessor(dest, destRect,
                               formatTags[1], getColorModel());

        dwidth = src.getWidth();
        dheight = src.getHeight();

        // Matching ignores case; a channel other than H, S or L leaves the destination rectangle
        // unwritten.
        if(channel.equalsIgnoreCase("H"))
            convertToHue(src,dst);

        if(channel.equalsIgnoreCase("S"))
            convertToSaturation(src,dst);

        if(channel.equalsIgnoreCase("L"))
            convertToLuminance(src,dst);
    }


    private void convertToHue(RasterAccessor src, RasterAccessor dst) {
        // Initialize the pixel iterators.
        int srcScanlineStride = src.getScanlineStride();
        int srcPixelStride = src.getPixelStride();
        int[] srcBandOffsets = src.getBandOffsets();
        byte[][] srcData = src.getByteDataArrays();

        int dstWidth = dst.getWidth();
        int dstHeight = dst.getHeight();
        int dstScanlineStride = dst.getScanlineStride();
        int dstPixelStride = dst.getPixelStride();
        int dstBandOffset = dst.getBandOffset(0);
        byte[][] dstData = dst.getByteDataArrays();
        int spix0,spix1,spix2;
        double mean;

        int srcLineOffset = 0;
        int dstLineOffset = 0;
        for (int y = 0; y < dstHeight; y++) {
            int srcPixelOffset = srcLineOffset;
            int dstPixelOffset = dstLineOffset;
            srcLineOffset += srcScanlineStride;
            dstLineOffset += dstScanlineStride;

            for (int x = 0; x < dstWidth; x++) {

                spix0=srcData[0][srcPixelOffset + srcBandOffsets[0]] & 0xff;
                spix1=srcData[1][srcPixelOffset + srcBandOffsets[1]] & 0xff;
                spix2 = srcData[2][srcPixelOffset + srcBandOffsets[2]] & 0xff;

                // The sum is divided as an int before widening to double, so the fraction is
                // dropped.
                mean = (spix0+spix1+spix2)/3;
                double hue;
                // Grey pixels, where all three bands match, have no defined angle and are given
                // 255.
                if (spix0==spix1 && spix0==spix2){
                    hue=255;
                    }
                else {

                    double c1 = spix0-spix1+(spix0-spix2);
                    double c2 = 2*Math.sqrt( (spix0-spix1)*(spix0-spix1) + (spix0-spix2)*(spix1-spix2));
                    // acos returns 0 to pi. For (0,0,255): c1 = 0 + (0-255) = -255, c2 = 2*sqrt(0
                    // + (-255)*(-255)) = 510, acos(-0.5) = 2pi/3; band 2 exceeds band 1, so it
                    // becomes 4pi/3, which scales to 170. The pixel (0,255,0) keeps 2pi/3 and
                    // gives 85.
                    hue=Math.acos(c1/c2);

                    // An angle of exactly 0 becomes 2pi, so (255,0,0) comes out as 255 after
                    // scaling.
                    if (hue<=0) hue=2*Math.PI+hue;

                    // With mean above zero, which the grey test guarantees, this holds just when
                    // band 2 exceeds band 1; the angle is then mirrored into the pi to 2pi half.
                    if ((spix2/mean)>spix1/mean){
                        hue=2*Math.PI-hue;
                    }

                    // Maps 0..2pi onto 0..255, the range the byte cast below keeps.
                    hue=hue/(2*Math.PI)*255;

                }

                // Values up to 255 are stored as signed bytes and read back unchanged with & 0xff.
                dstData[0][dstPixelOffset + dstBandOffset] = (byte)hue;

                srcPixelOffset += srcPixelStride;
                dstPixelOffset += dstPixelStride;
            }
        }
        return;
    }


    private void convertToSaturation(RasterAccessor src, RasterAccessor dst) {
        // Initialize the pixel iterators.
        int srcScanlineStride = src.getScanlineStride();
        int srcPixelStride = src.getPixelStride();
        int[] srcBandOffsets = src.getBandOffsets();
        byte[][] srcData = src.getByteDataArrays();

        int dstWidth = dst.getWidth();
        int dstHeight = dst.getHeight();
        int dstScanlineStride = dst.getScanlineStride();
        int dstPixelStride = dst.getPixelStride();
        int dstBandOffset = dst.getBandOffset(0);
        byte[][] dstData = dst.getByteDataArrays();
        int spix0,spix1,spix2;

        int srcLineOffset = 0;
        int dstLineOffset = 0;
        for (int y = 0; y < dstHeight; y++) {
            int srcPixelOffset = srcLineOffset;
            int dstPixelOffset = dstLineOffset;
            srcLineOffset += srcScanlineStride;
            dstLineOffset += dstScanlineStride;

            for (int x = 0; x < dstWidth; x++) {

                spix0 = srcData[0][srcPixelOffset + srcBandOffsets[0]] & 0xff;
                spix1 = srcData[1][srcPixelOffset + srcBandOffsets[1]] & 0xff;
                spix2 = srcData[2][srcPixelOffset + srcBandOffsets[2]] & 0xff;
                double saturation;

                // Equal bands, black included, give 0; this also keeps the sum from being zero in
                // the division below.
                if (spix0==spix1 && spix0==spix2)
                    saturation=0;

                else
                    saturation=(1-3*(Math.min(Math.min(spix0,spix1),spix2)*0.1) / ((spix0+spix1+spix2)*0.1))*255;
                

                dstData[0][dstPixelOffset + dstBandOffset] = (byte)saturation;

                srcPixelOffset += srcPixelStride;
                dstPixelOffset += dstPixelStride;
            }
        }
        return;
    }

    private void convertToLuminance(RasterAccessor src, RasterAccessor dst) {
        // Initialize the pixel iterators.
        int srcScanlineStride = src.getScanlineStride();
        int srcPixelStride = src.getPixelStride();
        int[] srcBandOffsets = src.getBandOffsets();
        byte[][] srcData = src.getByteDataArrays();

        int dstWidth = dst.getWidth();
        int dstHeight = dst.getHeight();
        int dstScanlineStride = dst.getScanlineStride();
        int dstPixelStride = dst.getPixelStride();
        int dstBandOffset = dst.getBandOffset(0);
        byte[][] dstData = dst.getByteDataArrays();
        int spix0,spix1,spix2;
        double mean;

        int srcLineOffset = 0;
        int dstLineOffset = 0;
        for (int y = 0; y < dstHeight; y++) {
            int srcPixelOffset = srcLineOffset;
            int dstPixelOffset = dstLineOffset;
            srcLineOffset += srcScanlineStride;
            dstLineOffset += dstScanlineStride;

            for (int x = 0; x < dstWidth; x++) {

                spix0=srcData[0][srcPixelOffset + srcBandOffsets[0]] & 0xff;
                spix1=srcData[1][srcPixelOffset + srcBandOffsets[1]] & 0xff;
                spix2=srcData[2][srcPixelOffset + srcBandOffsets[2]] & 0xff;

                // Integer division truncates: (10,20,31) sums to 61 and stores 20.
                mean = (spix0+spix1+spix2)/3;

                dstData[0][dstPixelOffset + dstBandOffset] = (byte)mean;

                srcPixelOffset += srcPixelStride;
                dstPixelOffset += dstPixelStride;
            }
        }
        return;
    }

}
