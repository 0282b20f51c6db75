package org.elrito.img.op.seg;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A closed polygon of approximated vertices. Each vertex keeps the length of the segment to the
 * next one, so the perimeter is their sum. The next and previous lookups wrap around at both
 * ends.
 * <p>
 * A weak vertex (its outgoing segment is short) and the vertex after it form one corner: the main
 * point lookups treat the pair as a single vertex, the weak one.
 * <p>
 * The chain is mutated by its callers (sub lists, insertions, rotation), so the bounds and the
 * shape are computed on each call.
 */
public class Chain extends Vector<PolygonalPoint> implements Shape {

    /**
     * This count is stale until recalculateCutPoints runs, because mutations of the chain do not
     * update it.
     */
    private int cutPointNumber;

    public Chain() {
    }

    public Chain(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Rotates the chain so the element at index becomes first, for example index 2 turns
     * [a,b,c,d] into [c,d,a,b].
     */
    public void setToFirstElement(int index) {
        // Index 0 or an index out of range leaves the chain unchanged. The new array is sized to
        // elementCount, and modCount is increased so that open iterators fail fast.
        if (index > 0 && index < elementCount) {
            modCount++;
            Object[] tempData = elementData;
            elementData = new Object[elementCount];
            int length = elementCount - index;
            System.arraycopy(tempData, index, elementData, 0, length);
            System.arraycopy(tempData, 0, elementData, length, index);
        }
    }

    public int getPreviousIndex(int index) {
        // Only index 0 wraps, to the last index. On an empty chain this gives -1.
        if (index == 0)
            index = elementCount - 1;
        else
            --index;
        // An index outside 0..size-1 gives -1 unless one step brings it back into range. For
        // example, size gives size-1.
        if (index >= 0 && index < elementCount)
            return index;
        return -1;
    }

    public int getNextIndex(int index) {
        // Only the last index wraps, to 0.
        if (index == elementCount - 1)
            index = 0;
        else
            ++index;
        if (index >= 0 && index < elementCount)
            return index;
        return -1;
    }

    public PolygonalPoint getPrevious(int index) {
        return get(getPreviousIndex(index));
    }

    public PolygonalPoint getNext(int index) {
        return get(getNextIndex(index));
    }

    /**
     * Index of the vertex standing for the corner of index: the vertex before it when that one is
     * weak, otherwise index itself.
     */
    private int getMainIndex(int index) {
        int previous = getPreviousIndex(index);
        // From the second vertex of a pair, this returns the weak vertex before it. In a
        // one-vertex chain the previous vertex is the vertex itself.
        return get(previous).isWeakAngle() ? previous : index;
    }

    public PolygonalPoint getMainPoint(int index) {
        return get(getMainIndex(index));
    }

    /**
     * The main point of the corner before the corner of index.
     */
    public PolygonalPoint getPreviousMainPoint(int index) {
        // For example, in [a, b, c, d] with only b weak, index 2 gives a: the main point of c is
        // b, and the corner before b is a.
        return get(getMainIndex(getPreviousIndex(getMainIndex(index))));
    }

    /**
     * The main point of the corner after the corner of index: a weak main point is followed by
     * the other vertex of its pair, which is skipped.
     */
    public PolygonalPoint getNextMainPoint(int index) {
        int main = getMainIndex(index);
        int next = getNextIndex(main);
        if (get(main).isWeakAngle()) {
            // For example, in [a, b, c, d] with only b weak, index 1 or 2 gives d, because c
            // belongs to b's corner.
            next = getNextIndex(next);
        }
        return get(next);
    }

    /**
     * Sum of the segment lengths.
     */
    public float getPerimeter() {
        // An empty chain gives 0.
        float perimeter = 0;
        for (int i = 0; i < elementCount; i++) {
            perimeter += get(i).getSegLength();
        }
        return perimeter;
    }

    /**
     * Number of vertices holding a cut point, as counted by the last recalculateCutPoints.
     */
    public int getCutPointNumber() {
        return cutPointNumber;
    }

    /**
     * Counts again the vertices holding a cut point, after cut points were searched or removed.
     */
    public void recalculateCutPoints() {
        int nb = 0;
        for (int i = 0; i < elementCount; i++) {
            if (get(i).getCutPoint() != null) {
                nb++;
            }
        }
        cutPointNumber = nb;
    }

    /**
     * Releases the search areas of the cut points.
     */
    public void clearSearchArea() {
        for (int i = 0; i < elementCount; i++) {
            CutPoint cutPoint = get(i).getCutPoint();
            if (cutPoint != null) {
                // Only the search areas are released. The cut points and cutPointNumber stay as
                // they are.
                cutPoint.clearPolygon();
            }
        }
    }

    /**
     * Whether every vertex of chain lies inside this polygon, as a hole inside an outline.
     */
    public boolean contains(Chain chain) {
        // The polygon is built once for all the tested vertices. An empty argument chain gives
        // true.
        Polygon polygon = getPolygon();
        for (int i = 0; i < chain.size(); i++) {
            PolygonalPoint pt = chain.get(i);
            // A vertex lying on this polygon's edge may count as outside under the Shape
            // insideness rule.
            if (!polygon.contains(pt.x, pt.y)) {
                return false;
            }
        }
        return true;
    }

    private Polygon getPolygon() {
        // The polygon is rebuilt from the current vertices on each call, because the chain may
        // have changed since the last one.
        Polygon polygon = new Polygon();
        for (int i = 0; i < elementCount; i++) {
            PolygonalPoint pt = get(i);
            polygon.addPoint(pt.x, pt.y);
        }
        return polygon;
    }

    // --- Shape: the closed polygon of the vertices ---

    @Override
    public Rectangle getBounds() {
        return getPolygon().getBounds();
    }

    @Override
    public Rectangle2D getBounds2D() {
        return getPolygon().getBounds2D();
    }

    @Override
    public boolean contains(double x, double y) {
        return getPolygon().contains(x, y);
    }

    @Override
    public boolean contains(Point2D p) {
        return getPolygon().contains(p);
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return getPolygon().intersects(x, y, w, h);
    }

    @Override
    public boolean intersects(Rectangle2D r) {
        return getPolygon().intersects(r);
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        return getPolygon().contains(x, y, w, h);
    }

    @Override
    public boolean contains(Rectangle2D r) {
        return getPolygon().contains(r);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        return getPolygon().getPathIterator(at);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return getPolygon().getPathIterator(at, flatness);
    }
}
