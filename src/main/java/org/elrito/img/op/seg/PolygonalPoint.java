package org.elrito.img.op.seg;

/**
 * Class representing a point, or a vector in the polygonal chain algorithm
 * depending on the current state of the chain
 *
 */
public class PolygonalPoint {

    /**
     * x and y are fixed; equals compares only them and ignores the derived segment data.
     */
    public final int x;
    public final int y;
    // the length of the segment (i-1,i)
    private float segLength;
    private double angle;
    private CutPoint cutPoint;
    private boolean weakAngle;

    /**
     * The constructor takes the x and y int coordinates
     * @param x int
     * @param y int
     */
    public PolygonalPoint(int x, int y) {
        this.x = x;
        this.y = y;
        this.weakAngle = false;
    }

    /**
     * Copy constructor
     *
     * @param p the {@link PolygonalPoint} to copy
     */
    public PolygonalPoint(PolygonalPoint p) {
        this.x = p.x;
        this.y = p.y;
        this.cutPoint = p.cutPoint;
        this.segLength = p.segLength;
        this.angle = p.angle;
        this.weakAngle = p.weakAngle;
    }

    /**
     * Return the length of the segment (i - 1, i)
     * @return float
     */
    public float getSegLength() {
        return segLength;
    }

    /**
     * Return the cut point object associated to this polygon point
     *
     * @return {@link CutPoint}
     */
    public CutPoint getCutPoint() {
        return cutPoint;
    }

    /**
     * Get the angle property
     * @return double
     */
    public double getAngle() {
        return angle;
    }

    public boolean isWeakAngle() {
        return weakAngle;
    }

    /**
     * Test the equals between two polygonal point
     *
     * @param obj an object to compare with
     * @return boolean return true if the {@link PolygonalPoint} are the same
     * (the point is in the same location)
     */
    @Override
    public boolean equals(Object obj) {

        if (obj instanceof PolygonalPoint) {
            PolygonalPoint pt = (PolygonalPoint) obj;
            return this.x == pt.x && this.y == pt.y;
        }

        // Non-PolygonalPoint objects fall back to identity comparison.
        return super.equals(obj);
    }

    /**
     * Set the cut point associated to this polygon point
     *
     * @param cutPoint {@link CutPoint}
     */
    public void setCutPoint(CutPoint cutPoint) {
        this.cutPoint = cutPoint;
    }

    /**
     * Set the segLength property
     * @param segLength float
     */
    public void setSegLength(float segLength) {
        this.segLength = segLength;
    }

    /**
     * Set the angle property
     * @param angle double
     */
    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void setWeakAngle(boolean weakAngle) {
        this.weakAngle = weakAngle;
    }
}
