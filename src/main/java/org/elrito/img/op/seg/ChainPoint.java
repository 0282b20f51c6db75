package org.elrito.img.op.seg;

/**
 * A pixel of a contour or of a raster chain. The natural order is by y, then by x, the order of a
 * raster scan.
 */
public class ChainPoint implements Comparable<ChainPoint> {

    public final int x;
    public final int y;

    public ChainPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean equals(int x, int y) {
        return this.x == x && this.y == y;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ChainPoint) {
            ChainPoint pt = (ChainPoint) obj;
            return x == pt.x && y == pt.y;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // This is consistent with equals, but distinct points can share a hash: (31, 0) and (0, 1)
        // both give 31.
        return 31 * y + x;
    }

    @Override
    public int compareTo(ChainPoint pt) {
        if (y != pt.y) {
            // Comparisons are used rather than subtraction, so extreme coordinates cannot
            // overflow.
            return y < pt.y ? -1 : 1;
        }
        return x < pt.x ? -1 : (x == pt.x ? 0 : 1);
    }
}
