/*
 * Replacement of the commercial com.infragistics chart library, written for this project from
 * the calls its code makes. Not the library maker's code.
 */
package com.infragistics.ultrachart.resources.appearance;

import java.awt.Color;
import java.awt.Font;

/**
 * A title drawn above or below the chart.
 */
public class TitleAppearance {

    private final String text;
    private final Font font;
    private final int marginLeft, marginTop, marginRight, marginBottom;
    private final Color color;

    /**
     * @param flags options of the original library that this replacement does not draw
     */
    public TitleAppearance(String text, String fontName, int fontSize, int marginLeft, int marginTop,
            int marginRight, int marginBottom, Color color, int flags) {
        this.text = text;
        this.font = new Font(fontName, Font.PLAIN, fontSize);
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public Font getFont() {
        return font;
    }

    public Color getColor() {
        return color;
    }

    /** Margins around the title: {top, left, bottom, right}. */
    public int[] getMargins() {
        return new int[]{marginTop, marginLeft, marginBottom, marginRight};
    }
}
