/*
 * Replacement of the commercial com.infragistics chart library, written for this project from
 * the calls its code makes. Not the library maker's code.
 */
package com.infragistics.ultrachart.core.colormodel;

import java.awt.Color;

import com.infragistics.ultrachart.data.IChartData;
import com.infragistics.ultrachart.resources.DefaultConstants;
import com.infragistics.ultrachart.resources.appearance.ColorAppearance;

/**
 * Colours going linearly from the start colour of the appearance (first column) to its end colour
 * (last column); outlines in its outline colour.
 */
public class LinearColorModel implements IColorModel {

    private final ColorAppearance appearance;
    private IChartData data;

    public LinearColorModel(ColorAppearance appearance) {
        this.appearance = appearance;
    }

    public int getAlpha() {
        return DefaultConstants.D_COLOR_ALPHA;
    }

    public Color getFillColor(int row, int column, double value) {
        Color a = appearance.getStartColor(), b = appearance.getEndColor();
        int last = data == null ? 0 : data.getColumnCount() - 1;
        float t = last > 0 ? Math.max(0f, Math.min(1f, (float) column / last)) : 0f;
        return new Color(Math.round(a.getRed() + t * (b.getRed() - a.getRed())),
                Math.round(a.getGreen() + t * (b.getGreen() - a.getGreen())),
                Math.round(a.getBlue() + t * (b.getBlue() - a.getBlue())));
    }

    public Color getOutlineColor(int row, int column, double value) {
        return appearance.getOutlineColor();
    }

    public void setData(IChartData data) {
        this.data = data;
    }

    public IChartData getData() {
        return data;
    }
}
