/*
 * Replacement of the commercial com.infragistics chart library, written for this project from
 * the calls its code makes. Not the library maker's code.
 */
package com.infragistics.ultrachart.resources.appearance;

/**
 * Spacing of the bars of a column chart.
 */
public class ColumnChartAppearance {

    private final int seriesSpacing;
    private final int columnSpacing;

    /**
     * @param seriesSpacing gap between the bars of the different rows within one column, in
     *                      percent of the column width
     * @param columnSpacing gap between the columns, in percent of the axis length (0: the bars
     *                      touch)
     * @param columnWidth   width of the bars; -1: as wide as the spacing leaves them
     */
    public ColumnChartAppearance(int seriesSpacing, int columnSpacing, int columnWidth) {
        this.seriesSpacing = seriesSpacing;
        this.columnSpacing = columnSpacing;
    }

    public int getSeriesSpacing() {
        return seriesSpacing;
    }

    public int getColumnSpacing() {
        return columnSpacing;
    }
}
