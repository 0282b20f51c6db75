package org.elrito.graphic.measure;

/**
 * A vertex of the Graham scan of ConvexHull: its point and the mark of a collinear point to
 * delete.
 */
public class HullVertex {

    /**
     * The point of this vertex.
     */
    public Vertex v;

    /**
     * Set on the nearer of two points collinear with the lowest point; such points are removed
     * before the scan.
     */
    public boolean mark;

    public HullVertex(int x, int y) {
        v = new Vertex(x, y);
        // A new vertex is never marked for deletion.
        mark = false;
    }

    /**
     * A point with the orientation tests of the scan.
     */
    public static class Vertex {

        public int x;
        public int y;

        public Vertex(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Sign of the cross product (b - a) x (c - a): 1 when a, b, c turn counterclockwise in x
         * right, y up axes, -1 when they turn the other way, 0 when they are collinear.
         */
        public int AreaSign(Vertex a, Vertex b, Vertex c) {
            // The products are done in long, because they can exceed int. With coordinate
            // differences near 50000, one product is 2.5e9.
            long area2 = (long) (b.x - a.x) * (c.y - a.y) - (long) (c.x - a.x) * (b.y - a.y);
            if (area2 > 0) {
                return 1;
            } else if (area2 < 0) {
                return -1;
            }
            return 0;
        }

        /**
         * Whether c lies strictly to the left of the line from a to b.
         */
        public boolean Left(Vertex a, Vertex b, Vertex c) {
            // Collinear points give 0, so they never count as left.
            return AreaSign(a, b, c) > 0;
        }
    }
}
