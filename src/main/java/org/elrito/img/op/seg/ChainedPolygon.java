package org.elrito.img.op.seg;

/**
 * A closed polygon of contour pixels. Unlike AreaChainList, the previous and next lookups wrap
 * around any number of times, so getPrevious(i - j) and getNext(i + j) stay in the polygon for any
 * j.
 */
public class ChainedPolygon extends AreaChainList {

    private static final long serialVersionUID = -3466255389934581226L;

    public ChainedPolygon() {
    }

    public ChainedPolygon(int initialCapacity) {
        super(initialCapacity);
    }

    public void addChainPoint(int x, int y) {
        add(new ChainPoint(x, y));
    }

    /**
     * The point before index, for example index 0 gives the last point and index -1 the one
     * before it.
     */
    @Override
    public ChainPoint getPrevious(int index) {
        // floorMod keeps the result in 0..size-1 for negative indexes: index -1 in a 5-point
        // polygon gives floorMod(-2, 5) = 3. An empty polygon throws ArithmeticException.
        return get(Math.floorMod(index - 1, elementCount));
    }

    /**
     * The point after index, for example index size-1 gives the first point.
     */
    @Override
    public ChainPoint getNext(int index) {
        // Large indexes wrap the same way: index 7 in a 5-point polygon gives 3.
        return get(Math.floorMod(index + 1, elementCount));
    }
}
