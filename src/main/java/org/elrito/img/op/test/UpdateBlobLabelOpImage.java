package org.elrito.img.op.test;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.PixelAccessor;
import javax.media.jai.PointOpImage;
import javax.media.jai.UnpackedImageData;

/**
 * Recolours pixels of one blob inside a rectangle with selClass + 1.
 */
public class UpdateBlobLabelOpImage extends PointOpImage {

	private Rectangle rec;
	private int selBlob;
	private int selClass;
	
	/**
	 * Performs labelling of the selected blob
	 * @param source1
	 * @param hints
	 * @param layout
	 * @param rec
	 * @param selBlob
	 * @param selClass
	 */
	public UpdateBlobLabelOpImage(RenderedImage source1, Map hints, ImageLayout layout,
			Rectangle rec, Integer selBlob, Integer selClass) {
		// Call super class constructor
		super(source1, layout, hints, true);
		
		// store the operation parameters
		this.rec = rec;
		this.selBlob = selBlob.intValue();
		this.selClass = selClass.intValue();
	}

	protected void computeRect(Raster[] sources,
							   WritableRaster dest,
							   Rectangle destRect) {

		switch (sources[0].getSampleModel().getDataType()) {
		case DataBuffer.TYPE_BYTE:
			// For byte sources this falls through into updateBlobClass as well, so both passes
			// run.
			updateBlobClass2(sources[0], dest, destRect);
			// falls through
		case DataBuffer.TYPE_INT:
			updateBlobClass(sources[0], dest, destRect);
			break;
		}
	}

	private void updateBlobClass(Raster src1, WritableRaster dst, Rectangle destRect) {
		int val = selClass + 1;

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
    	int srclineStride = uid1.lineStride;
    	int dstlineStride = uid2.lineStride;
    	int srcpixelStride = uid1.pixelStride;
    	int dstpixelStride = uid2.pixelStride;
    	
    	// process data
    	int dbase, sbase;
    	// rec is in image coordinates: only its part inside destRect is processed, at its offset
    	// in the unpacked arrays, which start at destRect's origin.
    	Rectangle part = rec.intersection(destRect);
    	for (int rl = part.y - destRect.y; rl < part.y - destRect.y + part.height; rl++) {
    		for (int cl = part.x - destRect.x; cl < part.x - destRect.x + part.width; cl++) {
    			// calculate updated indexes
    			sbase = srcBandOffset + rl * srclineStride + cl * srcpixelStride;
    			dbase = dstBandOffset + rl * dstlineStride + cl * dstpixelStride;
    			// The full int label is compared with selBlob.
    			if(srcDataBandArray[sbase] == selBlob)
    				dstDataBandArray[dbase] = (byte)val;
    		}
    	}
		dstacc1.setPixels(uid2, false);
	}
	
	private void updateBlobClass2(Raster src1, WritableRaster dst, Rectangle destRect) {
		int val = selClass + 1;
		
        // destination accessor
		PixelAccessor dstacc1 = new PixelAccessor(dst.getSampleModel(), null);
		UnpackedImageData uid2 = dstacc1.getPixels(dst, destRect, DataBuffer.TYPE_BYTE, true);
    	// adressing schema
    	int dstBandOffset = uid2.bandOffsets[0];
    	byte[] dstDataBandArray = ((byte[][])uid2.data)[0];
    	// source accessor
    	PixelAccessor srcacc1 = new PixelAccessor(src1.getSampleModel(), null);
    	UnpackedImageData uid1 = srcacc1.getPixels(src1, mapDestRect(destRect, 0), DataBuffer.TYPE_BYTE, false);
    	byte[] srcDataBandArray = ((byte[][])uid1.data)[0];

    	// Calculate coordinate offsets for each pixel within the row.
    	int dstlineStride = uid2.lineStride;
    	int dstpixelStride = uid2.pixelStride;
    	
    	// process data
    	int dbase;
    	Rectangle part = rec.intersection(destRect);
    	for (int rl = part.y - destRect.y; rl < part.y - destRect.y + part.height; rl++) {
    		for (int cl = part.x - destRect.x; cl < part.x - destRect.x + part.width; cl++) {
    			// calculate updated indexes
    			dbase = dstBandOffset + rl * dstlineStride + cl * dstpixelStride;
    			int sbase = uid1.bandOffsets[0] + rl * uid1.lineStride + cl * uid1.pixelStride;
    			// Only pixels of the selected blob are recoloured.
    			if((srcDataBandArray[sbase] & 0xff) == selBlob)
    				dstDataBandArray[dbase] = (byte)val;
    		}
    	}
		dstacc1.setPixels(uid2, false);
	}

}
