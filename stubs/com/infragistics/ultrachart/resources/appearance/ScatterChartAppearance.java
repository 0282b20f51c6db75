/*
 * Replacement of the commercial com.infragistics chart library, written for this project from
 * the calls its code makes. Not the library maker's code.
 */
package com.infragistics.ultrachart.resources.appearance;

/**
 * Look of a scatter chart: which data columns hold x and y, and the marker drawn at each point.
 */
public class ScatterChartAppearance {

    /** Marker types of toFlag. Other values draw a square. */
    public static final int ICON_SQUARE = 2, ICON_CIRCLE = 3, ICON_TRIANGLE = 4, ICON_DIAMOND = 5,
            ICON_PLUS = 6, ICON_CROSS = 7, ICON_TRIANGLE_DOWN = 8;

    private final int xColumn;
    private final int yColumn;
    private final int iconType;
    private final int iconSize;

    /**
     * @param xColumn   data column of the x coordinates
     * @param yColumn   data column of the y coordinates
     * @param lineStyle option of the original library that this replacement does not draw (nor
     *                  the last object)
     * @param flag      marker type and size, made by toFlag
     */
    public ScatterChartAppearance(int xColumn, int yColumn, int lineStyle, int flag, Object icon) {
        this.xColumn = xColumn;
        this.yColumn = yColumn;
        this.iconType = flag & 0xFF;
        this.iconSize = (flag >> 8) & 0xFF;
    }

    /**
     * Packs the marker type (ICON_*) and size (1..255) into a flag. The other options of the
     * original library are not drawn by this replacement and are not kept.
     */
    public static int toFlag(int iconType, int iconSize, boolean b1, boolean b2, int i1, int i2,
            boolean b3, boolean b4) {
        return (iconType & 0xFF) | (iconSize & 0xFF) << 8;
    }

    public int getXColumn() {
        return xColumn;
    }

    public int getYColumn() {
        return yColumn;
    }

    public int getIconType() {
        return iconType;
    }

    public int getIconSize() {
        return iconSize;
    }
}
