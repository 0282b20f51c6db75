package org.elrito.img.op.seg;

import java.util.List;
import java.util.Vector;

/**
 * Used for the polygonal approximation algo
 */

public class PolygonalApproximation {

    /**
     * tempPoints always stays sorted by chain index and starts with the first and last chain
     * points.
     */
    private int discTolerance, curentIndex;
    private boolean working;
    private Vector<ChainIndex> tempPoints;
    private List<ChainPoint> chain;

    /**
     * Default constructor
     * @param chain
     * @param discTolerance
     */
    public PolygonalApproximation(List<ChainPoint> chain,
            int discTolerance) {
        this.chain = chain;
        this.discTolerance = discTolerance;
        working = true;

        startAlg(chain.size());
    }

    /**
     * Run polygon approximation
     * @return Vector<ChainIndex> return the approximated chain
     */
    public Vector<ChainIndex> runApproximation() {

        // Each pass splits every open segment whose farthest point exceeds discTolerance; it ends
        // when a pass adds nothing or every chain point is kept.
        while (working) {
            // no point has been cut ?
            boolean noApprox = true;

            // for all tempPoints' segments
            for (int j = 0; j < tempPoints.size() - 1; j++) {

                ChainIndex start = tempPoints.elementAt(j);
                int end = tempPoints.elementAt(j + 1).index;

                //If current segment hasn't been approximate and needs to be
                if (start.closed == false
                        && selectPoint(start.index, end) > discTolerance) {
                    // selectPoint set curentIndex just above to the farthest point of this
                    // segment.
                    createApprox(curentIndex);
                    // at least one point has been generated
                    noApprox = false;
                } // else mark segment as computed
                else {
                    start.closed = true;
                }
            }

            // if no point has been cut, stop the process
            if (noApprox) {
                break;
            }
        }

        // Check if the last point is okay with the disctance

        if (tempPoints.size() >= 4) {

            int lastIndex = tempPoints.size() - 1;

            // Drops the last kept point when it lies within tolerance of the line closing back to
            // the first point, but only with at least four points so the polygon keeps three.
            if (distance(chain.get(tempPoints.elementAt(lastIndex - 1).index),
                    chain.get(0),
                    chain.get(tempPoints.elementAt(lastIndex).index)) < discTolerance) {
                tempPoints.remove(lastIndex);
            }
        }

        return tempPoints;
    }

    /**
     * Tries to find the point to cut on a segment.
     *
     * @param start The start index of the segment.
     * @param end The end index of the segment.
     * @return The maximum distance found on this segment.
     */
    public double selectPoint(int start, int end) {

        double dist = 0;
        curentIndex = 0;

        // Only interior points are tested; with end equal to start + 1 the result is 0 and
        // curentIndex stays 0.
        for (int i = start + 1; i < end; i++) {
            double d = distance(chain.get(start), chain.get(end),
                    chain.get(i));

            // Using <= makes the last of several equally far points the one chosen.
            if (dist <= d) {
                curentIndex = i;
                dist = d;
            }
        }
        return dist;
    }

    /**
     * Create a new point approximated.
     *
     * @param indexMax Index of the new point approximated.
     */
    public void createApprox(int indexMax) {
        int i;

        // tempPoints is always ordered
        for (i = 0; tempPoints.elementAt(i).index < indexMax; i++);

        // add point at the good place
        tempPoints.insertElementAt(new ChainIndex(indexMax), i);

        if (tempPoints.size() == chain.size()) {
            working = false;
        }
    }

    /**
     * Initializes the approximated points
     * @param chainSize
     */
    public void startAlg(int chainSize) {
        tempPoints = new Vector<>();

        ChainIndex first = new ChainIndex(0),
                last = new ChainIndex(chainSize - 1);

        tempPoints.addElement(first);
        tempPoints.addElement(last);

        // first segment
        selectPoint(0, last.index);
        createApprox(curentIndex);

        // second segment (if first one needs to be processed)
        if (working) {
            selectPoint(0,
                    tempPoints.get(1).index);
            // A curentIndex of 0 means the segment had no interior point, so nothing is inserted.
            if (curentIndex != 0) {
                createApprox(curentIndex);
            }
        }

        if (working) {
            int lastIndex = tempPoints.size() - 1;
            selectPoint(tempPoints.get(lastIndex - 1).index,
                    tempPoints.get(lastIndex).index);
            if (curentIndex != 0) {
                createApprox(curentIndex);
            }
        }

    }

    /**
     * Calculates the distance between a line and a point.
     *
     * @param p Start point of the line.
     * @param q End point of the line.
     * @param w Point used for the distance calculation.
     * @return The distance calculated between the the line and the point w.
     */
    public double distance(ChainPoint p, ChainPoint q, ChainPoint w) {

        // Perpendicular distance from w to the line through p and q, from the cross product
        // divided by the length of pq; p equal to q gives a division by zero.
        return Math.abs(((w.y - p.y) * (q.x - p.x) - (q.y - p.y) * (w.x - p.x))
                / Math.sqrt((q.x - p.x) * (q.x - p.x) + (q.y - p.y) * (q.y - p.y)));

    }

    /**
     * Class used for the polygonal approximation
     */
    public class ChainIndex implements Comparable<ChainIndex> {

        // index of the point in the chain
        public final int index;
        // if true, the segment starting on this point has been computed.
        // If not, this point needs to be known, in case there is a need to
        // compute the segment.
        boolean closed;

        /**
         * Default constructor
         * @param index int
         */
        ChainIndex(int index) {
            this.index = index;
            this.closed = false;
        }

        /**
         * compareTo method implementation
         * @param anotherInteger ChainIndex
         * @return int
         */
        public int compareTo(ChainIndex anotherInteger) {
            int thisVal = this.index;
            int anotherVal = anotherInteger.index;
            return (thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1));
        }
    }
}
