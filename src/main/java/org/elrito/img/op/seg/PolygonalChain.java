package org.elrito.img.op.seg;

import java.util.ArrayList;

/**
 * This class will describe every polygonalChain forming and contained in an
 * image. It contains polychain informations from the scanning of the first
 * pass to the input of the second pass.
 */
public class PolygonalChain {

    /**
     * pass starts at 1 for every new chain.
     */
    private int pass;
    private Chain polychain;
    private ArrayList<Chain> holes;

    /**
     * Default constructor
     * @param polychain A polygonal chain
     * @param holes A collection of polygonal chains representing holes
     * in this polygonal chain
     */
    public PolygonalChain(Chain polychain, ArrayList<Chain> holes) {
        this.polychain = polychain;
        this.holes = holes;
        pass = 1;
    }

    /**
     * Return the holes list contained in this polygonal chain.
     *
     * @return an ArrayList of Chain.
     */
    public ArrayList<Chain> getHoles() {
        return holes;
    }

    /**
     * Return the polygonal chain.
     * @return polychain
     */
    public Chain getPolychain() {
        return polychain;
    }

    /**
     * Return the number of pass already done on the polygonal chain.
     * @return pass
     */
    public int getPass() {
        return pass;
    }

    /**
     * Return the total number of curvature points present in the holes
     *
     * @return total number of curvature points.
     */
    public int getPointCutNumberInHoles() {
        // Holes must be non-null; each hole's cut point count is summed.
        int nb = 0;

        for (Chain hole : holes) {
            nb += hole.getCutPointNumber();
        }
        return nb;
    }

    /**
     * Compute the curvature points in each hole.
     */
    public void recalculateCutPointsInHoles() {
        for (Chain hole : holes) {
            hole.recalculateCutPoints();
        }
    }

    /**
     * Call clearSearchArea on the polychain and all of its holes
     */
    public void clearSearchArea() {
        polychain.clearSearchArea();
        for (Chain hole : holes) {
            hole.clearSearchArea();
        }
    }

    /**
     * Set the pass.
     *
     * @param pass The current pass.
     */
    public void setPass(int pass) {
        this.pass = pass;
    }

    /**
     * Set the list of holes.
     *
     * @param holes ArrayList of holes.
     */
    public void setHoles(ArrayList<Chain> holes) {
        this.holes = holes;
    }

    /**
     * Set polygonal chain.
     *
     * @param polychain The new polygonal chain.
     */
    public void setPolychain(Chain polychain) {
        this.polychain = polychain;
    }
}
