/*
 * Immutable pixel position paired with the marker it carries.
 */
package org.elrito.img.op.watershed;

public class SimplePoint {

    public final int x, y, marker;

    public SimplePoint(int x, int y, int marker) {
        this.x = x;
        this.y = y;
        this.marker = marker;
    }

}
