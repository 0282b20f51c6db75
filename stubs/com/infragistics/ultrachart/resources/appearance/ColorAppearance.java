/*
 * Replacement of the commercial com.infragistics chart library, written for this project from
 * the calls its code makes. Not the library maker's code.
 */
package com.infragistics.ultrachart.resources.appearance;

import java.awt.Color;

/**
 * Colours of a chart: the start and end colours of a gradient across the columns, and the outline
 * colour.
 */
public class ColorAppearance {

    private final Color startColor;
    private final Color endColor;
    private final Color outlineColor;
    private int modelStyle;

    /**
     * @param flags options of the original library that this replacement does not draw
     */
    public ColorAppearance(Color startColor, Color endColor, Color outlineColor, int flags) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.outlineColor = outlineColor;
    }

    public Color getStartColor() {
        return startColor;
    }

    public Color getEndColor() {
        return endColor;
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    /**
     * Style of the built-in colour model. The charts of this replacement take their colours from
     * the colour model set on them, so the style is only kept.
     */
    public void setModelStyle(int style) {
        modelStyle = style;
    }
}
