/*
 * Replacement of the commercial com.infragistics chart library, written for this project from
 * the calls its code makes. Not the library maker's code.
 */
package com.infragistics.ultrachart.data;

/**
 * The data of a chart: a table whose rows are the series and whose columns are the points of each
 * series (for a scatter chart, each row is a point and the columns hold its coordinates).
 */
public interface IChartData {

    /**
     * An Object[][] (first index = row) or a javax.swing.table.TableModel, read when the chart is
     * drawn. Cells that are not Numbers have no value.
     */
    void setDataSource(Object source);

    Object getDataSource();

    /** Labels of the columns (pie slices, column chart categories). */
    void setColumnLabels(String[] labels);

    /** Labels of the rows (series). */
    void setRowLabels(String[] labels);

    int getColumnCount();
}
