/*
 * Color model for an UltraChart chart that gives each column a fully saturated, full-brightness
 * hue spread evenly across the column count, caching one color per column index. setData records
 * the new column count and clears the cache, so colors are recomputed for new data.
 */
package org.elrito;

import com.infragistics.ultrachart.core.colormodel.IColorModel;
import com.infragistics.ultrachart.data.IChartData;
import com.infragistics.ultrachart.resources.DefaultConstants;
import com.infragistics.ultrachart.resources.appearance.ColorAppearance;

import java.awt.Color;

public class ColorHLSModel implements IColorModel {
    transient IChartData data;
    private transient Color[] clrs;
    transient int alphaValue = DefaultConstants.D_COLOR_ALPHA;
    transient int colCount = 0;

    public ColorHLSModel(ColorAppearance app) {
        clrs = new Color[256];
        alphaValue = 255;
    }

    public int getAlpha() {
        return this.alphaValue;
    }

    public Color getOutlineColor(int row, int col, double value) {
        return null;
    }

    public Color getFillColor(int row, int col, double value) {
        // Column indexes are clamped to 0..255 to fit the cache. The hue is col / (columns - 1),
        // capped to [0, 1]. Example: with 5 columns, column 2 gives 2 / 4 = 0.5, which is cyan;
        // with one column or none the hue stays 0, which is red.
        if (col < 0) col = 0;
        if (col > 255) col = 255;
        if (clrs[col] != null) return clrs[col];

        float h = 0f;
        int c = col;
        int count = colCount;
        if (--count > 0) {
            h = (float) c / count;
            if (h < 0.0f) h = 0.0f;
            if (h > 1.0f) h = 1.0f;
        }
        return setColor(Color.getHSBColor(h, 1.0F, 1.0F), col);
    }

    Color setColor(Color color, int col) {
        clrs[col] = color;
        return color;
    }

    public void setData(IChartData newData) {
        this.data = newData;
        this.colCount = newData == null ? 0 : newData.getColumnCount();
        initializeColors();
    }

    void initializeColors() {
        clrs = new Color[256];
    }

    public IChartData getData() {
        return this.data;
    }
}
