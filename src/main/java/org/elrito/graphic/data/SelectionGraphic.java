package org.elrito.graphic.data;

import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

/**
 * A drawing built point by point with the mouse (polygon, polyline, free hand): a path through
 * its points, closed or not.
 */
public abstract class SelectionGraphic extends AbstractDragGraphic implements Cloneable {

    private static final long serialVersionUID = -2755009853716385740L;

    /**
     * The points as x, y pairs.
     */
    protected float[] points = new float[0];

    /**
     * Whether the path goes back from the last point to the first.
     */
    protected boolean closed;

    /**
     * The live array of the points as x, y pairs.
     */
    public float[] getPoints() {
        return points;
    }

    /**
     * @param points the points as x, y pairs; the array is kept, not copied
     */
    public void setPoints(float[] points) {
        this.points = points;
        updateShapeOnDrawing();
    }

    /**
     * Adds a point at the end of the path.
     */
    protected void addPoint(float x, float y) {
        int n = points.length;
        // Each point reallocates the array one pair larger, so a long path costs a copy per point.
        points = Arrays.copyOf(points, n + 2);
        points[n] = x;
        points[n + 1] = y;
    }

    @Override
    public void move(int handle, int deltaX, int deltaY) {
        Point p = needToMoveCanvas(deltaX, deltaY);
        if (p != null) {
            deltaX = p.x;
            deltaY = p.y;
            super.move(handle, deltaX, deltaY);
        }
        // Every pair is shifted, so the array must have an even length.
        for (int i = 0; i < points.length; i += 2) {
            points[i] += deltaX;
            points[i + 1] += deltaY;
        }
        updateShapeOnDrawing();
    }

    /**
     * The path through the points; the fill shape is the same path.
     */
    @Override
    protected void updateShapeOnDrawing() {
        GeneralPath path = new GeneralPath();
        // No points gives an empty path. One point gives a path with only its start.
        if (points.length >= 2) {
            path.moveTo(points[0], points[1]);
            for (int i = 2; i < points.length; i += 2) {
                path.lineTo(points[i], points[i + 1]);
            }
            if (closed) {
                path.closePath();
            }
        }
        setShape(path);
        setFillShape(path);
    }

    /**
     * The copy has its own points.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        SelectionGraphic copy = (SelectionGraphic) super.clone();
        // Only the points array is copied deeply, so moving the copy leaves this graphic in place.
        // The other fields are shared as Object.clone leaves them.
        copy.points = points.clone();
        return copy;
    }

    /**
     * The stroke and the path are rebuilt from the restored line thickness and points.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        updateStroke();
        updateShapeOnDrawing();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
