/*
 * Replacement of the commercial com.infragistics chart library, written for this project from
 * the calls its code makes. Not the library maker's code.
 */
package com.infragistics.ultrachart.resources;

/**
 * Default values of the chart.
 */
public final class DefaultConstants {

    /** Default alpha of the fill colours of a colour model: opaque. */
    public static final int D_COLOR_ALPHA = 255;

    private DefaultConstants() {
    }
}
