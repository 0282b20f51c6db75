package org.elrito.img.op.test;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.PixelAccessor;
import javax.media.jai.PointOpImage;
import javax.media.jai.UnpackedImageData;

/**
 * Writes class values into a byte destination from an int label image. A label value of n refers
 * to table entry n-1, and label 0 is background.
 */
public class SortLabelBlobOpImage extends PointOpImage {

	private Vector tableVal;
	private int mode;
	private int selBlob;
	private int selClass;
	
	/**
	 * Performs labelling of blobs by measure
	 * @param source1
	 * @param hints
	 * @param layout
	 * @param tableVal
	 * @param mode mode defined by: clearAll->0, updateAll->1, updateSel->2
	 * @param selBlob selected blob
	 * @param selClass selected label
	 */
	public SortLabelBlobOpImage(RenderedImage source1, Map hints, ImageLayout layout,
			Vector tableVal, Integer mode, Integer selBlob, Integer selClass) {
		// Call super class constructor
		super(source1, layout, hints, true);
		
		// store the operation parameters
		this.tableVal = tableVal;
		// Unboxing throws NullPointerException if any Integer parameter is null.
		this.mode = mode.intValue();
		this.selBlob = selBlob.intValue();
		this.selClass = selClass.intValue();
	}

	protected void computeRect(Raster[] sources,
							   WritableRaster dest,
							   Rectangle destRect) {

		// Only TYPE_INT label sources are processed. For any other type, or for a mode other than
		// 0, 1 or 2, the tile is left as allocated.
		switch (sources[0].getSampleModel().getDataType()) {
		case DataBuffer.TYPE_INT:
			if(mode == 0)
				clearAllClass(sources[0], dest, destRect);
			else if(mode == 1)
				updateAllBlobClass(sources[0], dest, destRect);
			else if(mode == 2)
				updateBlobClass(sources[0], dest, destRect);
			break;
		}
	}

	private void updateBlobClass(Raster src1, WritableRaster dst, Rectangle destRect) {
		// Table rows are double[]. Indices 5..8 are read as the blob's x, y and two far
		// coordinates.
		int tempx = (int)(((double[])tableVal.elementAt(selBlob-1))[5]); 
		int tempy = (int)(((double[])tableVal.elementAt(selBlob-1))[6]);
		int temph = (int)(((double[])tableVal.elementAt(selBlob-1))[7]);
		int tempw = (int)(((double[])tableVal.elementAt(selBlob-1))[8]);
		// This is the extent plus 2. For example, x=10 with far coordinate 20 gives 20-10+2=12.
		// Note that the height is derived from x and the width from y.
		temph = temph - tempx + 2;
		tempw = tempw - tempy + 2;

		// The rectangle is taken from the table rather than from destRect, so it is clipped to
		// the tile being computed.
		Rectangle rec = new Rectangle(tempx, tempy, temph, tempw).intersection(destRect);
		if (rec.isEmpty())
			return;
		
		// loading pixel data for visible area
		int val = selClass + 1;
        // destination accessor
		PixelAccessor dstacc1 = new PixelAccessor(dst.getSampleModel(), null);
		// Passing true copies the existing destination pixels in, so pixels outside the selected
		// blob keep their prior value.
		UnpackedImageData uid2 = dstacc1.getPixels(dst, rec, DataBuffer.TYPE_BYTE, true);
    	// adressing schema
    	int dstBandOffset = uid2.bandOffsets[0];
    	byte[] dstDataBandArray = ((byte[][])uid2.data)[0];
    	
        // source accessor
    	PixelAccessor srcacc1 = new PixelAccessor(src1.getSampleModel(), null);
    	UnpackedImageData uid1 = srcacc1.getPixels(src1, rec, DataBuffer.TYPE_INT, false);
    	// adressing schema
    	int srcBandOffset = uid1.bandOffsets[0];
    	int[] srcDataBandArray = ((int[][])uid1.data)[0];

    	// Calculate coordinate offsets for each pixel within the row.
    	int srclineStride = uid1.lineStride;
    	int dstlineStride = uid2.lineStride;
    	int srcpixelStride = uid1.pixelStride;
    	int dstpixelStride = uid2.pixelStride;
    	
    	// process data
    	int dbase, sbase;
    	for (int rl = 0; rl < rec.height; rl++) {
    		for (int cl = 0; cl < rec.width; cl++) {
    			// calculate updated indexes
    			sbase = srcBandOffset + rl * srclineStride + cl * srcpixelStride;
    			dbase = dstBandOffset + rl * dstlineStride + cl * dstpixelStride;
    			if(srcDataBandArray[sbase] == selBlob)
    				dstDataBandArray[dbase] = (byte)val;
    		}
    	}
		// The unpacked data must be written back, or the changes may stay in a temporary copy.
		dstacc1.setPixels(uid2, false);
	}
	
	private void clearAllClass(Raster src1, WritableRaster dst, Rectangle destRect) {
		// loading pixel data for visible area
		Rectangle srcRect = mapDestRect(destRect, 0);
		
        // destination accessor
		PixelAccessor dstacc1 = new PixelAccessor(dst.getSampleModel(), null);
		// Loads the current destination values so that background pixels are left untouched.
		UnpackedImageData uid2 = dstacc1.getPixels(dst, destRect, DataBuffer.TYPE_BYTE, true);
    	// adressing schema
    	int dstBandOffset = uid2.bandOffsets[0];
    	byte[] dstDataBandArray = ((byte[][])uid2.data)[0];
    	
        // source accessor
    	PixelAccessor srcacc1 = new PixelAccessor(src1.getSampleModel(), null);
    	UnpackedImageData uid1 = srcacc1.getPixels(src1, srcRect, DataBuffer.TYPE_INT, false);
    	// adressing schema
    	int srcBandOffset = uid1.bandOffsets[0];
    	int[] srcDataBandArray = ((int[][])uid1.data)[0];

    	// Calculate coordinate offsets for each pixel within the row.
    	int dbase, sbase;
    	for (int rl = 0; rl < destRect.height; rl++) {
    		sbase = srcBandOffset;
    		dbase = dstBandOffset;
    		for (int cl = 0; cl < destRect.width; cl++) {
    			// Every labelled pixel becomes class value 1, which is the stored form of class 0
    			// (class + 1).
    			if(srcDataBandArray[sbase] > 0)
    				dstDataBandArray[dbase] = 1;
    			// calculate updated indexes
    			sbase += uid1.pixelStride;
    			dbase += uid2.pixelStride;
    		}
			// calculate updated base line offset
			dstBandOffset += uid2.lineStride;
			srcBandOffset += uid1.lineStride;
    	}
		dstacc1.setPixels(uid2, false);
	}
	
	private void updateAllBlobClass(Raster src1, WritableRaster dst, Rectangle destRect) {
		// loading pixel data for visible area
		Rectangle srcRect = mapDestRect(destRect, 0);
		
        // destination accessor
		PixelAccessor dstacc1 = new PixelAccessor(dst.getSampleModel(), null);
		UnpackedImageData uid2 = dstacc1.getPixels(dst, destRect, DataBuffer.TYPE_BYTE, true);
    	// adressing schema
    	int dstBandOffset = uid2.bandOffsets[0];
    	byte[] dstDataBandArray = ((byte[][])uid2.data)[0];
    	
        // source accessor
    	PixelAccessor srcacc1 = new PixelAccessor(src1.getSampleModel(), null);
    	UnpackedImageData uid1 = srcacc1.getPixels(src1, srcRect, DataBuffer.TYPE_INT, false);
    	// adressing schema
    	int srcBandOffset = uid1.bandOffsets[0];
    	int[] srcDataBandArray = ((int[][])uid1.data)[0];

    	// Calculate coordinate offsets for each pixel within the row.
    	int rl, cl, dbase, sbase, val, pix;
    	for (rl = 0; rl < destRect.height; rl++) {
    		sbase = srcBandOffset;
    		dbase = dstBandOffset;
    		for (cl = 0; cl < destRect.width; cl++) {
    			pix = srcDataBandArray[sbase];
    			if(pix > 0) {
        			// read value from table
    				val = (int)(((double[])tableVal.elementAt(pix-1))[33]);
        			dstDataBandArray[dbase] = (byte)(val + 1);
    			}
    			// calculate updated indexes
    			sbase += uid1.pixelStride;
    			dbase += uid2.pixelStride;
    		}
			// calculate updated base line offset
			dstBandOffset += uid2.lineStride;
			srcBandOffset += uid1.lineStride;
    	}
		dstacc1.setPixels(uid2, false);
	}

    /**
     * Maps an int into a nonzero byte: values of 0 or below become 1, values in 1..255 are kept,
     * and larger values become pix%256+1. For example, 300 becomes 45 and 511 becomes 0, because
     * 256 wraps to 0. It is not called in this class.
     */
    private static byte clambpix(int pix) {
    	byte b;
    	
        if(pix <= 0)
            return (byte)1;
    	else if(pix < 256) 
            b = (byte)pix;
        else 
        	b = (byte)(pix % 256 + 1);
   
    	return b;
    }
}
