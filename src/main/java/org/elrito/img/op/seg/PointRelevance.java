/*
 * Pairs a point's index in a Chain with a float distance, so entries sort by ascending distance,
 * while two entries are equal when they name the same index in the same chain instance.
 */
package org.elrito.img.op.seg;

public class PointRelevance implements Comparable<PointRelevance> {

    final Chain chain;
    final int index;
    final float distance;

    public PointRelevance(Chain chain, int index, float distance) {
        this.chain = chain;
        this.index = index;
        this.distance = distance;
    }

    @Override
    public int compareTo(PointRelevance anotherPoint) {
        float thisVal = this.distance;
        float anotherVal = anotherPoint.distance;
        // Only the distance decides the order, so two different points with the same distance
        // compare as 0.
        return (thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1));
    }

    public PolygonalPoint getPolygonalPoint() {
        return chain.get(index);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PointRelevance) {
            PointRelevance pt = (PointRelevance) obj;
            return this.index == pt.index && this.chain == pt.chain;
        }
        return super.equals(obj);
    }
}
