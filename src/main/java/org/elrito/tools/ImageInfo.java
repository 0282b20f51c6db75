package org.elrito.tools;

import java.awt.color.ColorSpace;
import java.awt.image.BandedSampleModel;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;

/*******************************************************************************
 * Extract colour and sample information from image and convert 
 * numbers representations to String representations
 ******************************************************************************/

public class ImageInfo {
	/**
	 * Band indices for callers. The values 0 to 3 follow the usual red, green, blue, alpha order.
	 */
	public static final int RED = 0;
	public static final int GREEN = 1;
	public static final int BLUE = 2;
	public static final int ALPHA = 3;

	/**
	 * Colour model codes returned by getColorModelType and read by getColorModelAsText. Each name
	 * is defined from the previous one, so inserting a name shifts the codes after it.
	 */
	public static final int DIRECT = 0;
	public static final int INDEX = DIRECT + 1;
	public static final int COMPONENT = INDEX + 1;

	/**
	 * Sample model codes shared by getSampleModelType and getSampleModelAsText. They run 0 to 4 in
	 * declaration order.
	 */
	public static final int COMPONENT_SAMPLE = 0;
	public static final int BANDED = COMPONENT_SAMPLE + 1;
	public static final int PIXEL_INTERLEAVED = BANDED + 1;
	public static final int SINGLE_PIXEL_PACKED = PIXEL_INTERLEAVED + 1;
	public static final int MULTI_PIXEL_PACKED = SINGLE_PIXEL_PACKED + 1;

	/**
	 * Returns name/value pairs, one pair per row, ready for a two-column table. Seven rows are
	 * always filled. The last two rows hold strides and stay null when the sample model is none of
	 * the three stride-bearing kinds.
	 */
	public static String[][] getImageInfo(RenderedImage img) {

		String[][] rowData;
		int i;

		SampleModel sm = img.getSampleModel();
		ColorModel cm = img.getColorModel();
		String colorModelText = getColorModelAsText(getColorModelType(cm));

		ColorSpace cs = cm.getColorSpace();
		
		// Nine rows: seven fixed properties plus a scanline stride row and a pixel stride row.
		rowData = new String[9][2];

		i = 0;

		rowData[i][0] = "Color Model";
		rowData[i++][1] = colorModelText;

		rowData[i][0] = "Color space";
		rowData[i++][1] = getColorSpaceAsText(cs.getType());

		rowData[i][0] = "Sample Model";
		rowData[i++][1] = getSampleModelAsText(getSampleModelType(sm));

		rowData[i][0] = "Data type";
		rowData[i++][1] = getDataTypeAsText(sm.getDataType());

		int numbands = sm.getNumBands();
		rowData[i][0] = "Number of Bands";
		rowData[i++][1] = Integer.toString(numbands);

		rowData[i][0] = "Width";
		rowData[i++][1] = Integer.toString(img.getWidth());

		rowData[i][0] = "Height";
		rowData[i++][1] = Integer.toString(img.getHeight());

		int scanlineStride = 0;

		// BandedSampleModel and PixelInterleavedSampleModel are subclasses of
		// ComponentSampleModel, so this branch covers them too. Pixel stride here counts samples,
		// not bytes.
		if (sm instanceof ComponentSampleModel) {
			ComponentSampleModel csm = (ComponentSampleModel) sm;
			scanlineStride = csm.getScanlineStride();

			rowData[i][0] = "Scanline stride";
			rowData[i++][1] = Integer.toString(scanlineStride);

			int pixelStride = csm.getPixelStride();
			rowData[i][0] = "Pixel stride";
			rowData[i++][1] = Integer.toString(pixelStride);

		} else if (sm instanceof SinglePixelPackedSampleModel) {

			SinglePixelPackedSampleModel ssm = (SinglePixelPackedSampleModel) sm;
			scanlineStride = ssm.getScanlineStride();

			rowData[i][0] = "Scanline stride";
			rowData[i++][1] = Integer.toString(scanlineStride);

			// Packed models hold a whole pixel in one data element, so they report no per-pixel
			// stride.
			rowData[i][0] = "Pixel stride";
			rowData[i++][1] = "N/A";

		} else if (sm instanceof MultiPixelPackedSampleModel) {

			MultiPixelPackedSampleModel msm = (MultiPixelPackedSampleModel) sm;
			scanlineStride = msm.getScanlineStride();

			rowData[i][0] = "Scanline stride";
			rowData[i++][1] = Integer.toString(scanlineStride);

			// Several pixels share one data element here, so the stride is in bits. For example, a
			// 1-bit image gives 1.
			int pixelBitStride = msm.getPixelBitStride();

			rowData[i][0] = "Pixel bit stride";
			rowData[i++][1] = Integer.toString(pixelBitStride);
		}

		
		return rowData;
	}

	/**
	 * Returns the string equivalent of one of the constant integer color space
	 * values
	 * 
	 * @param cs
	 *            the color space code to be interpretted
	 * @return String the color space as text
	 */
	public static String getColorSpaceAsText(int cs) {
		// Returned labels keep their surrounding spaces so they display as shown. Codes not listed
		// give " Unknown".
		switch (cs) {
		case ColorSpace.TYPE_RGB:
			return " RGB ";
		case ColorSpace.TYPE_GRAY:
			return " Gray";
		case ColorSpace.TYPE_CMYK:
			return " CMYK";
		case ColorSpace.TYPE_HSV:
			return " HSV";
		case ColorSpace.TYPE_XYZ:
			return "XYZ ";
		case ColorSpace.CS_LINEAR_RGB:
			return " Linea RGB";
		case ColorSpace.CS_CIEXYZ:
			return " CIEXYZ ";
		case ColorSpace.CS_GRAY:
			return " Gray";
		case ColorSpace.CS_PYCC:
			return " Photo YCC";
		case ColorSpace.CS_sRGB:
			return " sRGB ";
		}
		return " Unknown";
	}

	/**
	 * Returns the string equivalent of one of the constant integer image data
	 * types
	 * 
	 * @param dttype
	 *            the data type as an int
	 * @return String the data type as a String
	 */
	public static String getDataTypeAsText(int dttype) {
		// Any value outside the DataBuffer types listed here gives " Unknown".
		switch (dttype) {
		case DataBuffer.TYPE_BYTE:
			return " Byte";
		case DataBuffer.TYPE_DOUBLE:
			return " Double";
		case DataBuffer.TYPE_FLOAT:
			return " Float";
		case DataBuffer.TYPE_INT:
			return " int";
		case DataBuffer.TYPE_SHORT:
			return " Short";
		case DataBuffer.TYPE_UNDEFINED:
			return " Undefined";
		case DataBuffer.TYPE_USHORT:
			return " Unsigned short";
		}
		return " Unknown";
	}

	/**
	 * Returns the string equivalent of one of the constant integer color model
	 * types
	 * 
	 * @param cmtype
	 *            the color model type as an int
	 * @return String the color model type as a String
	 */
	public static String getColorModelAsText(int cmtype) {
		switch (cmtype) {
		case DIRECT:
			return " Direct";
		case INDEX:
			return " Indexed";
		case COMPONENT:
			return " Component";
		}
		return " Unknown";
	}

	/**
	 * Returns the string equivalent of one of the constant integer sample model
	 * types
	 * 
	 * @param smtype
	 *            the sample model type as an int
	 * @return String the sample model type as a String
	 */
	public static String getSampleModelAsText(int smtype) {
		switch (smtype) {
		case COMPONENT_SAMPLE:
			return " Component ";
		case BANDED:
			return " Banded";
		case PIXEL_INTERLEAVED:
			return " Pixel interleaved";
		case SINGLE_PIXEL_PACKED:
			return "Single pixel packed";
		case MULTI_PIXEL_PACKED:
			return "Muti pixel packed";
		}
		return " Unknown";
	}

	/**
	 * Returns an integer value indicating the type of colour model
	 * 
	 * @param cm
	 *            the colour model being examined
	 * @return int the colour model type as an integer
	 */
	public static int getColorModelType(ColorModel cm) {
		// The checks run in sequence and the last match wins. A model matching none of them is
		// reported as DIRECT.
		int type = DIRECT;
		if (cm instanceof ComponentColorModel)
			type = COMPONENT;
		if (cm instanceof DirectColorModel)
			type = DIRECT;
		if (cm instanceof IndexColorModel)
			type = INDEX;
		return type;
	}

	/**
	 * Returns an integer value indicating the type of sample model
	 * 
	 * @param cm
	 *            the sample model being examined
	 * @return int the sample model type as an integer
	 */
	public static int getSampleModelType(SampleModel cm) {
		// The subclass checks for Banded and PixelInterleaved come after ComponentSampleModel so
		// that they override it. A model matching none of the checks is reported as
		// COMPONENT_SAMPLE.
		int type = COMPONENT_SAMPLE;
		if (cm instanceof ComponentSampleModel)
			type = COMPONENT_SAMPLE;
		if (cm instanceof SinglePixelPackedSampleModel)
			type = SINGLE_PIXEL_PACKED;
		if (cm instanceof MultiPixelPackedSampleModel)
			type = MULTI_PIXEL_PACKED;
		if (cm instanceof BandedSampleModel)
			type = BANDED;
		if (cm instanceof PixelInterleavedSampleModel)
			type = PIXEL_INTERLEAVED;
		return type;
	}
}
