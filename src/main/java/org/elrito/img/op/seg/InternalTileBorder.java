/*
 * Keeps four zero-filled int lines around a tile: top and bottom with one entry per column, left
 * and right with one per row; the getters return the arrays themselves.
 */
package org.elrito.img.op.seg;

public class InternalTileBorder {
    private int[] top;
    private int[] bottom;
    private int[] left;
    private int[] right;

    public InternalTileBorder(int width, int height) {

        top = new int[width];
        bottom = new int[width];
        left =  new int[height];
        right = new int[height];

    }
    public int[] getBottom() {
        return bottom;
    }
    public int[] getLeft() {
        return left;
    }
    public int[] getRight() {
        return right;
    }
    public int[] getTop() {
        return top;
    }
}
