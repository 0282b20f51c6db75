/*
 * Replacement of the commercial com.infragistics chart library, written for this project from
 * the calls its code makes. Not the library maker's code.
 */
package com.infragistics.ultrachart.core.colormodel;

import java.awt.Color;

import com.infragistics.ultrachart.data.IChartData;

/**
 * Gives the colours of the data points. The chart hands its data over with setData before it asks
 * for the colours of the points it draws.
 */
public interface IColorModel {

    /** Alpha (0..255) applied to the fill colours. */
    int getAlpha();

    /** Fill colour of the point at (row, column) whose value is value; null: the chart's own. */
    Color getFillColor(int row, int column, double value);

    /** Outline colour of the point; null: no outline. */
    Color getOutlineColor(int row, int column, double value);

    void setData(IChartData data);

    IChartData getData();
}
