/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.Shape;

/** A region of interest of an image. */
public abstract class ROI {

    /** The bounds of the region. */
    public abstract Rectangle getBounds();

    /** The region as a shape. */
    public abstract Shape getAsShape();

    /** The region as a 1-bit image over its bounds: 1 inside, 0 outside. */
    public abstract PlanarImage getAsImage();

    /** Whether pixel (x, y) is in the region. */
    public abstract boolean contains(int x, int y);
}
