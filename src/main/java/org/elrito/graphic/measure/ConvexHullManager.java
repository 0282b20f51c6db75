package org.elrito.graphic.measure;

import java.awt.Point;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.measure.data.Contour;

/**
 * The convex hull of an object: the Graham scan of ConvexHull over the pixels of the outer
 * contour, then the pixels of the hull as an object contour.
 * <p>
 * The hull area and perimeter are those of that contour, a pixel count and a Freeman chain
 * length, so they can be compared with the object's own area and perimeter (a convex object is
 * its own hull).
 */
public class ConvexHullManager {

    /**
     * Number of statistic parameters of a contour (centroid and central moments), before the hull
     * area and perimeter.
     */
    private static final int NB_STAT_PARAMS = 9;

    private final ClassGraphic graphic;

    /**
     * Vertices of the hull in scan order; null until computed.
     */
    private List<Point> hull;

    /**
     * Contour of the hull pixels, with the statistic parameters; null until computed.
     */
    private Contour hullContour;

    public ConvexHullManager(ClassGraphic graphic) {
        this.graphic = graphic;
    }

    /**
     * Number of pixels of the hull.
     */
    public double getArea() {
        return getHullContour().getArea();
    }

    /**
     * Length of the Freeman chain of the hull.
     */
    public double getPerimeter() {
        // The perimeter is taken from the chain of the hull pixels, not from the polygon edges, so
        // it compares with the object's own chain perimeter.
        return BlobsStat.computePerimeter(getHullContour().getCodeFreeman());
    }

    /**
     * The hull as an object contour.
     *
     * @param allParams true for a contour holding the statistic parameters followed by the hull
     *            area and perimeter (those of the contour itself), false for the chain only
     */
    public Contour getContour(boolean allParams) {
        Contour contour = getHullContour();
        List<Double> params = null;
        if (allParams) {
            // the contour of an object that is its own hull may already end with hull values
            params = new ArrayList<>(contour.getParameters().subList(0, NB_STAT_PARAMS));
            // Only the first NB_STAT_PARAMS values are kept, so the hull area and perimeter always
            // sit at indices 9 and 10, whatever followed them before.
            params.add(getArea());
            params.add(getPerimeter());
        }
        // A new Contour on each call, so the cached hull contour keeps its own parameter list.
        return new Contour(contour.getCoordx(), contour.getCoordy(), contour.getCodeFreeman(),
                contour.getArea(), params);
    }

    /**
     * Shows the hull as the preview shape of the object.
     */
    public void runConvexHullTograph() {
        graphic.setShapePreview(getHull());
    }

    /**
     * Vertices of the hull. Only the leftmost and rightmost contour pixels of each row can be
     * vertices, so only they enter the scan.
     */
    private List<Point> getHull() {
        // Computed once and kept, so a later change of the graphic's contour is not seen by this
        // manager.
        if (hull == null) {
            Contour contour = graphic.getContour();
            byte[] code = contour.getCodeFreeman();
            int x = contour.getCoordx();
            int y = contour.getCoordy();
            // First pass over the chain finds the row range only. For example, a start at y = 10
            // whose chain reaches rows 7 to 12 gives arrays of 6 rows.
            int minY = y, maxY = y;
            // the chain is closed: its last step lands back on the start pixel
            if (code != null) {
                for (byte c : code) {
                    y += ClassGraphic.DIRY[c];
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
            // Rows are indexed from minY, so index j is image row minY + j.
            int[] rowMin = new int[maxY - minY + 1];
            int[] rowMax = new int[rowMin.length];
            Arrays.fill(rowMin, Integer.MAX_VALUE);
            Arrays.fill(rowMax, Integer.MIN_VALUE);
            // Back to the start pixel: the second pass walks the same chain again.
            x = contour.getCoordx();
            y = contour.getCoordy();
            // The start pixel counts even when the chain is null or empty, so a one-pixel object
            // gives one row with min equal to max.
            rowMin[y - minY] = rowMax[y - minY] = x;
            if (code != null) {
                for (byte c : code) {
                    x += ClassGraphic.DIRX[c];
                    y += ClassGraphic.DIRY[c];
                    rowMin[y - minY] = Math.min(rowMin[y - minY], x);
                    rowMax[y - minY] = Math.max(rowMax[y - minY], x);
                }
            }
            VertexList list = new VertexList();
            for (int j = 0; j < rowMin.length; j++) {
                list.SetVertex(rowMin[j], minY + j);
                // A row holding a single pixel enters once, so a one-pixel object yields a list of
                // exactly one vertex and no duplicate point.
                if (rowMax[j] != rowMin[j]) {
                    list.SetVertex(rowMax[j], minY + j);
                }
            }
            hull = new ArrayList<>();
            if (list.size() < 2) {
                // a single pixel is its own hull; the scan needs two vertices
                HullVertex v = list.getHead();
                hull.add(new Point(v.v.x, v.v.y));
            } else {
                // The hull is read from the scan's top list, in that list's order.
                ConvexHull convexHull = new ConvexHull(list);
                convexHull.RunHull();
                VertexList top = convexHull.getTop();
                for (int i = 0; i < top.size(); i++) {
                    HullVertex v = (HullVertex) top.get(i);
                    hull.add(new Point(v.v.x, v.v.y));
                }
            }
        }
        return hull;
    }

    /**
     * Contour of the pixels inside or on the hull polygon. A hull of less than three vertices
     * (the pixels of the object lie on one line) is the object itself.
     */
    private Contour getHullContour() {
        if (hullContour == null) {
            List<Point> vertices = getHull();
            // With fewer than three vertices the cached hull contour is the graphic's contour
            // object itself, not a separate one.
            if (vertices.size() < 3) {
                hullContour = graphic.getContour();
            } else {
                Polygon polygon = new Polygon();
                for (Point p : vertices) {
                    polygon.addPoint(p.x, p.y);
                }
                hullContour = new BlobAnalyse2D(polygon).getContour();
            }
        }
        return hullContour;
    }
}
