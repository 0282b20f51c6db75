/*
 * Builds twelve shared 256-entry java.awt.Color palettes once, when the class loads, from the byte
 * lookup tables in ByteLutCollection. Each table is read as lut[channel][index], with rows 0, 1
 * and 2 as red, green and blue. ChoiceList holds the display names in the order that
 * getLutfromList uses to map a list position to its palette. Callers receive the static arrays
 * themselves, so a write into a returned array changes that palette for every user.
 */
package org.elrito.tools;

import java.awt.Color;

public class ObjectColorize {

	/**
	 * Position in this list is the index passed to getLutfromList, so reordering or inserting a
	 * name here needs the same change in that switch.
	 */
	final public static String[] ChoiceList = new String[] { "Red to yellow", "Fire", "Ice", "Hot", "IHS", "Spectrum", "Rainbow 1", "Rainbow 2", "Rainbow 3", "Rainbow 4", "Gray levels", "MultiColor" };
	/**
	 * Unlike the other palettes, this array is allocated here; the others are created inside the
	 * static block before being filled.
	 */
	final public static Color[] redToYellow = new Color[256];
	final public static Color[] fire;
	final public static Color[] ice;
	final public static Color[] hot;
	final public static Color[] ihs;
	final public static Color[] spectrum;
	final public static Color[] rainbow1;
	final public static Color[] rainbow2;
	final public static Color[] rainbow3;
	final public static Color[] rainbow4;
	final public static Color[] grays;
	final public static Color[] mulitcolor;

	static {
		// Each source table must have at least three rows of at least 256 entries, or the loop
		// throws ArrayIndexOutOfBoundsException during class loading.
		byte[][] lut = ByteLutCollection.redToYellow;
		for (int i = 0; i < 256; i++) {
			// Masking with 0xff turns a signed byte into 0..255; without it a byte of -1 would
			// widen to all ones and overwrite the other channels after the OR. Example: bytes
			// 0xFF, 0x80, 0x00 give 0xFF8000, and new Color(int) makes it fully opaque.
			int rgb = ((int) (lut[0][i] & 0xff) << 16) | ((int) (lut[1][i] & 0xff) << 8) | (int) (lut[2][i] & 0xff);
			redToYellow[i] = new Color(rgb);
		}

		fire = new Color[256];
		lut = ByteLutCollection.fire;
		for (int i = 0; i < 256; i++) {
			int rgb = ((int) (lut[0][i] & 0xff) << 16) | ((int) (lut[1][i] & 0xff) << 8) | (int) (lut[2][i] & 0xff);
			fire[i] = new Color(rgb);
		}

		ice = new Color[256];
		lut = ByteLutCollection.ice;
		for (int i = 0; i < 256; i++) {
			int rgb = ((int) (lut[0][i] & 0xff) << 16) | ((int) (lut[1][i] & 0xff) << 8) | (int) (lut[2][i] & 0xff);
			ice[i] = new Color(rgb);
		}

		hot = new Color[256];
		lut = ByteLutCollection.hot;
		for (int i = 0; i < 256; i++) {
			int rgb = ((int) (lut[0][i] & 0xff) << 16) | ((int) (lut[1][i] & 0xff) << 8) | (int) (lut[2][i] & 0xff);
			hot[i] = new Color(rgb);
		}

		ihs = new Color[256];
		lut = ByteLutCollection.ihs;
		for (int i = 0; i < 256; i++) {
			int rgb = ((int) (lut[0][i] & 0xff) << 16) | ((int) (lut[1][i] & 0xff) << 8) | (int) (lut[2][i] & 0xff);
			ihs[i] = new Color(rgb);
		}

		spectrum = new Color[256];
		lut = ByteLutCollection.spectrum;
		for (int i = 0; i < 256; i++) {
			int rgb = ((int) (lut[0][i] & 0xff) << 16) | ((int) (lut[1][i] & 0xff) << 8) | (int) (lut[2][i] & 0xff);
			spectrum[i] = new Color(rgb);
		}

		rainbow1 = new Color[256];
		lut = ByteLutCollection.rainbow1;
		for (int i = 0; i < 256; i++) {
			int rgb = ((int) (lut[0][i] & 0xff) << 16) | ((int) (lut[1][i] & 0xff) << 8) | (int) (lut[2][i] & 0xff);
			rainbow1[i] = new Color(rgb);
		}

		rainbow2 = new Color[256];
		lut = ByteLutCollection.rainbow2;
		for (int i = 0; i < 256; i++) {
			int rgb = ((int) (lut[0][i] & 0xff) << 16) | ((int) (lut[1][i] & 0xff) << 8) | (int) (lut[2][i] & 0xff);
			rainbow2[i] = new Color(rgb);
		}

		rainbow3 = new Color[256];
		lut = ByteLutCollection.rainbow3;
		for (int i = 0; i < 256; i++) {
			int rgb = ((int) (lut[0][i] & 0xff) << 16) | ((int) (lut[1][i] & 0xff) << 8) | (int) (lut[2][i] & 0xff);
			rainbow3[i] = new Color(rgb);
		}

		rainbow4 = new Color[256];
		lut = ByteLutCollection.rainbow4;
		for (int i = 0; i < 256; i++) {
			int rgb = ((int) (lut[0][i] & 0xff) << 16) | ((int) (lut[1][i] & 0xff) << 8) | (int) (lut[2][i] & 0xff);
			rainbow4[i] = new Color(rgb);
		}

		grays = new Color[256];
		lut = ByteLutCollection.grays;
		for (int i = 0; i < 256; i++) {
			int rgb = ((int) (lut[0][i] & 0xff) << 16) | ((int) (lut[1][i] & 0xff) << 8) | (int) (lut[2][i] & 0xff);
			grays[i] = new Color(rgb);
		}

		mulitcolor = new Color[256];
		lut = ByteLutCollection.multiColor;
		for (int i = 0; i < 256; i++) {
			int rgb = ((int) (lut[0][i] & 0xff) << 16) | ((int) (lut[1][i] & 0xff) << 8) | (int) (lut[2][i] & 0xff);
			mulitcolor[i] = new Color(rgb);
		}
	}

	/**
	 * Any index outside 0..11, for example -1 or 12, returns null rather than throwing, so callers
	 * must check the result.
	 */
	public static Color[] getLutfromList(int indexList) {
		switch (indexList) {
		case 0:
			return redToYellow;
		case 1:
			return fire;
		case 2:
			return ice;
		case 3:
			return hot;
		case 4:
			return ihs;
		case 5:
			return spectrum;
		case 6:
			return rainbow1;
		case 7:
			return rainbow2;
		case 8:
			return rainbow3;
		case 9:
			return rainbow4;
		case 10:
			return grays;
		case 11:
			return mulitcolor;

		default:
			return null;
		}
	}
}
