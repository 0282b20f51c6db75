/*
 * Converts a single-band integer image, in which each positive value n selects row n-1 of a table
 * of double arrays, into a byte image computed in one pass over the whole image. computeImage
 * picks one of three loops from the measure value: -1 marks each positive pixel with 1, 0 copies
 * the label itself folded into a byte, and any other value scales column measure of the selected
 * row between that column's minimum and maximum. Every loop reads the source as ints through one
 * PixelAccessor and writes destination bytes through another. Pixels of zero or below are left
 * untouched, and written pixels are never 0.
 */
package org.elrito.img.op.test;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.PixelAccessor;
import javax.media.jai.UnpackedImageData;
import javax.media.jai.UntiledOpImage;

public class FormatBlobOpImage extends UntiledOpImage {

    /**
     * Rows are double arrays; row n-1 holds the values for source label n, and intLoop reads
     * column measure of each row.
     */
    private Vector tableVal;
    /**
     * Either -1, 0, or a column index into each table row; it selects the loop in computeImage.
     */
    private int measure;

    public FormatBlobOpImage(RenderedImage img,
			     Map config,
			     ImageLayout layout,
			     Vector table,
			     Integer measure) {

	super(img, config, layout);
	tableVal = table;
	this.measure = measure;
    }

    protected void computeImage(Raster srcs[], WritableRaster dst, Rectangle destRect) {

	// Only a TYPE_INT source is handled; for any other data type no loop runs and the destination
	// is not written.
	switch (srcs[0].getSampleModel().getDataType()) {
	case DataBuffer.TYPE_INT:
	    if (measure == -1)
		intLoopTreahOne(srcs[0], dst, destRect);
	    else if (measure == 0)
		intLoopNoMeasure(srcs[0], dst, destRect);
	    else
		intLoop(srcs[0], dst, destRect);
	    break;
	}
    }

    private void intLoop(Raster src, WritableRaster dst, Rectangle destRect) {
	// compute blob measure range
	double min = ((double[])tableVal.elementAt(0))[measure];
	double max = ((double[])tableVal.elementAt(0))[measure];
	// Scans every table row, not only those whose labels occur in this rectangle, so the scale is
	// the same for the whole image. An empty table makes elementAt(0) throw
	// ArrayIndexOutOfBoundsException.
	for (int i = 1; i < tableVal.size(); i++) {
	    double val = ((double[])tableVal.elementAt(i))[measure];
	    if (val < min)
		min = val;
	    if (val > max)
		max = val;
	}

        // Retrieve the source bounds.
	Rectangle srcRect = mapDestRect(destRect, 0);

        // Accessors
        PixelAccessor dstAccessor = new
	    PixelAccessor(dst.getSampleModel(),
			  (ColorModel)null);
        // Requested as bytes with isDest true, so the accessor yields a writable byte view of the
        // destination that setPixels commits at the end.
        UnpackedImageData dstData = dstAccessor.getPixels(dst,
							  destRect,
							  DataBuffer.TYPE_BYTE,
							  true);
	int dstOffset   = dstData.bandOffsets[0];
	byte[][] dstBytes = (byte[][])dstData.data;
	byte[] dstBand = dstBytes[0];
        PixelAccessor srcAccessor = new
	    PixelAccessor(src.getSampleModel(),
			  (ColorModel)null);
        // The source is read as ints over the mapped source rectangle; only band 0 is used.
        UnpackedImageData srcData = srcAccessor.getPixels(src,
							  srcRect,
							  DataBuffer.TYPE_INT,
							  false);
	int srcOffset   = srcData.bandOffsets[0];
	int[][] srcInts = (int[][])srcData.data;
	int[] srcBand = srcInts[0];

	for (int y = 0; y < destRect.height; y++) {
            // Each line restarts from its row offset; pixelStride steps across a row and
            // lineStride moves down to the next row.
            int srcPixelOffset = srcOffset;
            int dstPixelOffset = dstOffset;
	    for (int x = 0; x < destRect.width; x++) {
                int pixel = srcBand[srcPixelOffset];
                if (pixel > 0) {
		    // Label n reads row n-1, so labels must not exceed the table size.
		    double valmes = ((double[])tableVal.elementAt(pixel-1))[measure];
		    // Linear scaling to 0..254: with min 10, max 60 and a value of 35, 254*25/50 gives
		    // 127; the minimum itself gives 0, which clambpix lifts to 1.
		    int valpix = (int)(254 * (valmes-min)/(max-min)); 
		    dstBand[dstPixelOffset] = clambpix(valpix);
                }
                srcPixelOffset += srcData.pixelStride;
                dstPixelOffset += dstData.pixelStride;
	    }
            dstOffset += dstData.lineStride;
            srcOffset  += srcData.lineStride;
	}
	// Writes the byte data back into dst, which matters when the accessor worked on a copy.
	dstAccessor.setPixels(dstData, false);
    }

    private void intLoopNoMeasure(Raster src, WritableRaster dst, Rectangle destRect) {
        // Retrieve the source bounds.
	Rectangle srcRect = mapDestRect(destRect, 0);

        // Accessors
        PixelAccessor dstAccessor = new
	    PixelAccessor(dst.getSampleModel(),
			  (ColorModel)null);
        UnpackedImageData dstData = dstAccessor.getPixels(dst,
							  destRect,
							  DataBuffer.TYPE_BYTE,
							  true);
	int dstOffset   = dstData.bandOffsets[0];
	byte[][] dstBytes = (byte[][])dstData.data;
	byte[] dstBand = dstBytes[0];
        PixelAccessor srcAccessor = new
	    PixelAccessor(src.getSampleModel(),
			  (ColorModel)null);
        UnpackedImageData srcData = srcAccessor.getPixels(src,
							  srcRect,
							  DataBuffer.TYPE_INT,
							  false);
	int srcOffset   = srcData.bandOffsets[0];
	int[][] srcInts = (int[][])srcData.data;
	int[] srcBand = srcInts[0];

	for (int y = 0; y < destRect.height; y++) {
            int srcPixelOffset = srcOffset;
            int dstPixelOffset = dstOffset;
	    for (int x = 0; x < destRect.width; x++) {
                int pixel = srcBand[srcPixelOffset];
                if (pixel > 0) {
		    // The label is folded into a byte by clambpix: 200 stays 200, while 256 wraps to 2.
		    dstBand[dstPixelOffset] = clambpix(pixel);
                }
                srcPixelOffset += srcData.pixelStride;
                dstPixelOffset += dstData.pixelStride;
	    }
            dstOffset += dstData.lineStride;
            srcOffset  += srcData.lineStride;
	}
	dstAccessor.setPixels(dstData, false);
    }

    private void intLoopTreahOne(Raster src, WritableRaster dst, Rectangle destRect) {
        // Retrieve the source bounds.
	Rectangle srcRect = mapDestRect(destRect, 0);

        // Accessors
        PixelAccessor dstAccessor = new
	    PixelAccessor(dst.getSampleModel(),
			  (ColorModel)null);
        UnpackedImageData dstData = dstAccessor.getPixels(dst,
							  destRect,
							  DataBuffer.TYPE_BYTE,
							  true);
	int dstOffset   = dstData.bandOffsets[0];
	byte[][] dstBytes = (byte[][])dstData.data;
	byte[] dstBand = dstBytes[0];
        PixelAccessor srcAccessor = new
	    PixelAccessor(src.getSampleModel(),
			  (ColorModel)null);
        UnpackedImageData srcData = srcAccessor.getPixels(src,
							  srcRect,
							  DataBuffer.TYPE_INT,
							  false);
	int srcOffset   = srcData.bandOffsets[0];
	int[][] srcInts = (int[][])srcData.data;
	int[] srcBand = srcInts[0];

	for (int y = 0; y < destRect.height; y++) {
            int srcPixelOffset = srcOffset;
            int dstPixelOffset = dstOffset;
	    for (int x = 0; x < destRect.width; x++) {
                int pixel = srcBand[srcPixelOffset];
                if (pixel > 0) {
		    // Every foreground pixel becomes 1, giving a binary mask.
		    dstBand[dstPixelOffset] = 0x1;
                }
                srcPixelOffset += srcData.pixelStride;
                dstPixelOffset += dstData.pixelStride;
	    }
            dstOffset += dstData.lineStride;
            srcOffset  += srcData.lineStride;
	}
	dstAccessor.setPixels(dstData, false);
    }

    /**
     * Maps an int to a non-zero byte: values of 0 or below give 1, 1 to 255 pass through, and
     * larger values wrap into 1..255. Values 128 to 255 become negative Java bytes but read back
     * as 128 to 255 when treated as unsigned.
     */
    private static byte clambpix(int pix) {

        if (pix <= 0)
            return (byte)0x1;
        else if (pix < 256)
            return (byte)pix;
        else {
	    // For 300, 300%255 is 45 and the result is 46; for 510 the remainder is 0 and the result
	    // is 1.
	    byte bytevale = (byte)(pix%255+1);
            return bytevale;
        }
    }
}
