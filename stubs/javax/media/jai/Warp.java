/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.geom.Point2D;

/** A geometric mapping from the pixels of a warped image back to those of its source. */
public abstract class Warp {

    /** The source position that destination position destPt comes from. */
    public abstract Point2D mapDestPoint(Point2D destPt);
}
