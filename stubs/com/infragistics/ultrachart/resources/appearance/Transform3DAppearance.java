/*
 * Replacement of the commercial com.infragistics chart library, written for this project from
 * the calls its code makes. Not the library maker's code.
 */
package com.infragistics.ultrachart.resources.appearance;

/**
 * View angle of the 3-D charts.
 */
public class Transform3DAppearance extends Appearance {

    /** Rotation about the horizontal axis, in degrees; null while never set. */
    private Integer xRotation;

    public void setXRotation(int degrees) {
        xRotation = degrees;
        fireChange();
    }

    public Integer getXRotation() {
        return xRotation;
    }
}
