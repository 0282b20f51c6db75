package org.elrito.img.op.seg;

import java.util.ArrayList;

/**
 * This class represent a Polygonal segment generated from polygonal mask image.
 * Mask element are segmented and build a PolygonalSegment which contains its outline
 * (chain) and it's holes if any.
 * 
 */
public class PolygonalSegment {

    public final int x;
    public final int y;
    private ArrayList<ChainPoint> chain;
    // a set of segments which are the borders of the ROI
    // null => this segment is a hole
    private ArrayList<PolygonalSegment> holes;

    /**
     * Default constructor with metadata
     * @param x int
     * @param y int
     * @param hole boolean true if the segment is a hole
     */
    public PolygonalSegment(int x, int y, boolean hole) {
        this.x = x;
        this.y = y;
        this.chain = new ArrayList<ChainPoint>();
        // only segments that are not holes can contain holes
        if (!hole) {
            // Holes stay null for a hole segment, so addHole on a hole throws
            // NullPointerException.
            this.holes = new ArrayList<PolygonalSegment>();
        }
    }

    /**
     * Add a point to the chain
     * @param x int
     * @param y int
     */
    public void addChainPoint(int x, int y) {
        this.chain.add(new ChainPoint(x, y));
    }

    /**
     * Clear all the points present in the chain
     */
    public void clearChainPoint() {
        this.chain.clear();
    }

    /**
     * Add a hole to the segment
     * @param hole PolygonalSegment
     */
    public void addHole(PolygonalSegment hole) {
        this.holes.add(hole);
    }

    /**
     * Return the segment chain
     * @return ArrayList<ChainPoint>
     */
    public ArrayList<ChainPoint> getChain() {
        return this.chain;
    }

    /**
     * Return segment holes
     * @return ArrayList<PolygonalSegment>
     */
    public ArrayList<PolygonalSegment> getHoles() {
        return this.holes;
    }
}
