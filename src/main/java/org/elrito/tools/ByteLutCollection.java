package org.elrito.tools;

import java.awt.Color;

/**
 * Colour lookup tables for one-band images. Each table is byte[3][256]: the red, green and blue
 * rows, indexed by the grey level. The tables are shared: callers that change entries must work on
 * a copy (see grays()).
 */
public final class ByteLutCollection {

	/** Black to white. */
	public static final byte[][] grays = ramp(new int[][] { { 0, 0, 0, 0 }, { 255, 255, 255, 255 } });

	/** Black to red. */
	public static final byte[][] red = ramp(new int[][] { { 0, 0, 0, 0 }, { 255, 255, 0, 0 } });

	/** Black to green. */
	public static final byte[][] green = ramp(new int[][] { { 0, 0, 0, 0 }, { 255, 0, 255, 0 } });

	/** Black to blue. */
	public static final byte[][] blue = ramp(new int[][] { { 0, 0, 0, 0 }, { 255, 0, 0, 255 } });

	/** The hue circle (hue channel of IHS): red, yellow, green, cyan, blue, magenta, back to red. */
	public static final byte[][] ihs = ramp(new int[][] { { 0, 255, 0, 0 }, { 43, 255, 255, 0 }, { 85, 0, 255, 0 },
			{ 128, 0, 255, 255 }, { 170, 0, 0, 255 }, { 213, 255, 0, 255 }, { 255, 255, 0, 0 } });

	/** Red to yellow. */
	public static final byte[][] redToYellow = ramp(new int[][] { { 0, 255, 0, 0 }, { 255, 255, 255, 0 } });

	/** Black through purple, red, orange and yellow to white. */
	public static final byte[][] fire = ramp(new int[][] { { 0, 0, 0, 0 }, { 64, 110, 0, 140 }, { 128, 230, 30, 0 },
			{ 192, 255, 160, 0 }, { 255, 255, 255, 255 } });

	/** Dark blue through blue and cyan to white. */
	public static final byte[][] ice = ramp(new int[][] { { 0, 0, 0, 60 }, { 85, 0, 90, 200 }, { 170, 80, 200, 255 },
			{ 255, 230, 255, 255 } });

	/** Black through red and yellow to white. */
	public static final byte[][] hot = ramp(new int[][] { { 0, 0, 0, 0 }, { 96, 255, 0, 0 }, { 192, 255, 255, 0 },
			{ 255, 255, 255, 255 } });

	/** All the hues at full saturation and brightness. */
	public static final byte[][] spectrum = spectrum();

	/** Blue, cyan, green, yellow, red. */
	public static final byte[][] rainbow1 = ramp(new int[][] { { 0, 0, 0, 255 }, { 64, 0, 255, 255 }, { 128, 0, 255, 0 },
			{ 192, 255, 255, 0 }, { 255, 255, 0, 0 } });

	/** Violet, blue, green, yellow, orange, red. */
	public static final byte[][] rainbow2 = ramp(new int[][] { { 0, 128, 0, 255 }, { 51, 0, 0, 255 }, { 102, 0, 255, 0 },
			{ 153, 255, 255, 0 }, { 204, 255, 128, 0 }, { 255, 255, 0, 0 } });

	/** Black, then blue, cyan, green, yellow, red. */
	public static final byte[][] rainbow3 = ramp(new int[][] { { 0, 0, 0, 0 }, { 40, 0, 0, 255 }, { 100, 0, 255, 255 },
			{ 150, 0, 255, 0 }, { 200, 255, 255, 0 }, { 255, 255, 0, 0 } });

	/** Blue, green, yellow, red, then white. */
	public static final byte[][] rainbow4 = ramp(new int[][] { { 0, 0, 0, 255 }, { 64, 0, 255, 0 }, { 128, 255, 255, 0 },
			{ 192, 255, 0, 0 }, { 255, 255, 255, 255 } });

	/** 36 distinct colours repeated over the 256 levels, so that neighbouring labels differ. */
	public static final byte[][] multiColor = multiColor();

	/**
	 * Names of the tables for the pseudo-colour operation, in the order of getLUT. Index 0 ("None")
	 * leaves the image as it is.
	 */
	public static final String[] LUT_COLLECTION = { "None", "Red", "Green", "Blue", "Red to yellow", "Fire", "Ice",
			"Hot", "Spectrum", "IHS", "Rainbow 1", "Rainbow 2", "Rainbow 3", "Rainbow 4", "MultiColor" };

	private ByteLutCollection() {
	}

	/**
	 * @return a new black to white table, free for the caller to change
	 */
	public static byte[][] grays() {
		// A new table on each call, unlike the shared grays field.
		return ramp(new int[][] { { 0, 0, 0, 0 }, { 255, 255, 255, 255 } });
	}

	/**
	 * @param i index in LUT_COLLECTION (0, "None", gives the grey table)
	 * @return the shared table of that index, the grey table for an unknown index
	 */
	public static byte[][] getLUT(int i) {
		switch (i) {
		case 1:
			return red;
		case 2:
			return green;
		case 3:
			return blue;
		case 4:
			return redToYellow;
		case 5:
			return fire;
		case 6:
			return ice;
		case 7:
			return hot;
		case 8:
			return spectrum;
		case 9:
			return ihs;
		case 10:
			return rainbow1;
		case 11:
			return rainbow2;
		case 12:
			return rainbow3;
		case 13:
			return rainbow4;
		case 14:
			return multiColor;
		default:
			// Covers 0 ("None") and any index outside 1..14, negative ones included.
			return grays;
		}
	}

	/**
	 * Builds a table by linear interpolation between control points {level, red, green, blue}
	 * given in increasing level from 0 to 255.
	 */
	private static byte[][] ramp(int[][] points) {
		byte[][] lut = new byte[3][256];
		for (int p = 0; p < points.length - 1; p++) {
			int[] a = points[p];
			int[] b = points[p + 1];
			// Points must begin at 0 and end at 255. Uncovered levels stay black, and a level
			// above 255 throws. A shared end level is written twice with the same colour.
			for (int level = a[0]; level <= b[0]; level++) {
				// t runs from 0 at point a to 1 at point b. Equal levels use 0 to avoid dividing
				// by zero. For example, black to white at level 128 gives t = 128/255 and value
				// 128.
				double t = (b[0] == a[0]) ? 0 : (double) (level - a[0]) / (b[0] - a[0]);
				for (int band = 0; band < 3; band++) {
					// The cast keeps the low 8 bits, so 255 is stored as -1. Readers mask with
					// 0xff.
					lut[band][level] = (byte) Math.round(a[band + 1] + t * (b[band + 1] - a[band + 1]));
				}
			}
		}
		return lut;
	}

	private static byte[][] spectrum() {
		byte[][] lut = new byte[3][256];
		for (int i = 0; i < 256; i++) {
			// Dividing by 256 keeps the hue below 1, so level 255 stops just short of red again.
			setColor(lut, i, Color.HSBtoRGB(i / 256f, 1f, 1f));
		}
		return lut;
	}

	private static byte[][] multiColor() {
		byte[][] lut = new byte[3][256];
		for (int i = 0; i < 256; i++) {
			int k = i % 36;
			// The hue steps by 7/36 of the circle, so consecutive entries are far apart, and the
			// brightness alternates between two levels.
			float hue = ((k * 7) % 36) / 36f;
			float brightness = (k % 2 == 0) ? 1f : 0.7f;
			setColor(lut, i, Color.HSBtoRGB(hue, 1f, brightness));
		}
		return lut;
	}

	private static void setColor(byte[][] lut, int i, int rgb) {
		// HSBtoRGB packs the colour as 0xAARRGGBB. Alpha is dropped.
		lut[0][i] = (byte) ((rgb >> 16) & 0xff);
		lut[1][i] = (byte) ((rgb >> 8) & 0xff);
		lut[2][i] = (byte) (rgb & 0xff);
	}
}
