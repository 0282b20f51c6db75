package org.elrito.tools;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JSlider;

/**
 * The Class FontTools.
 * 
 */
public class FontTools {

	/** The default family. */
	private static String defaultFamily = "Dialog";

	/** The normal. */
	private static Font normal = new Font(defaultFamily, 0, 12);
	
	/** The normal bold. */
	private static Font normalBold = new Font(defaultFamily, 0, 12);
	
	/** The small. */
	private static Font small = new Font(defaultFamily, 0, 11);
	
	/** The very small. */
	private static Font verySmall = new Font(defaultFamily, 0, 10);
	
	/** The very very small. */
	private static Font veryVerySmall = new Font(defaultFamily, 0, 8);

	/**
	 * Gets the normal font.
	 * 
	 * @return the normal font
	 */
	public static Font getNormalFont() {
		// The fonts are shared static instances; style 0 is Font.PLAIN.
		return normal;
	}

	/**
	 * Gets the small font.
	 * 
	 * @return the small font
	 */
	public static Font getSmallFont() {
		return small;
	}

	/**
	 * Gets the very small font.
	 * 
	 * @return the very small font
	 */
	public static Font getVerySmallFont() {
		return verySmall;
	}

	/**
	 * Gets the very very small font.
	 * 
	 * @return the very very small font
	 */
	public static Font getVeryVerySmallFont() {
		return veryVerySmall;
	}

	/**
	 * Gets the normal bold.
	 * 
	 * @return the normal bold
	 */
	public static Font getNormalBold() {
		// This font is built with style 0 and size 12, the same as the normal font.
		return normalBold;
	}
	
	/**
	 * fr: Fixer le police à petite
	 * 
	 * <br>
	 * en: Sets the font to a small font
	 * 
	 * @param slider
	 *            in: le barreau de défilement
	 */
	public static void setVerySmallFont(JSlider slider) {
		// The slider must already have a label table whose values are all JLabel, or the cast
		// fails.
		for (Enumeration e = slider.getLabelTable().elements() ; e.hasMoreElements() ;) {
           ((JLabel)e.nextElement()).setFont(verySmall);
        }
	}

}
