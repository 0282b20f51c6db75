/*
 * Gives eleven points of a 4 x 4 square to VertexList, runs ConvexHull, and collects the x,y of
 * each HullVertex that getTop returns. Exactly the four corners must remain, each once.
 */
package org.elrito.graphic.measure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ConvexHullTest {

    /**
     * Inside points and points on the sides (collinear with two corners) are not vertices.
     */
    @Test
    void theHullOfASquareWithInsideAndSidePointsIsItsCorners() {
        // The corners are mixed with side points (2,0), (4,2), (0,2), (2,4) and inside points
        // (2,3), (1,1), (3,2).
        int[][] points = { { 2, 3 }, { 0, 0 }, { 4, 2 }, { 0, 4 }, { 2, 0 }, { 4, 4 }, { 1, 1 }, { 4, 0 },
                { 0, 2 }, { 3, 2 }, { 2, 4 } };
        VertexList list = new VertexList();
        for (int[] p : points) {
            list.SetVertex(p[0], p[1]);
        }
        ConvexHull hull = new ConvexHull(list);
        hull.RunHull();

        Set<String> vertices = new HashSet<>();
        for (Object o : hull.getTop()) {
            HullVertex v = (HullVertex) o;
            vertices.add(v.v.x + "," + v.v.y);
        }
        assertEquals(Set.of("0,0", "4,0", "4,4", "0,4"), vertices);
        // The set alone would hide a repeated corner, so the list size is checked too.
        assertEquals(4, hull.getTop().size());
    }
}
