package org.elrito.graphic.data;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A free hand drawing: a path following the mouse while it is dragged, closed at the end unless
 * it is a line path. It has no handles; it is only moved.
 */
public class FreeHandGraphic extends SelectionGraphic implements Cloneable {

    private static final long serialVersionUID = -1197373409046312917L;

    private boolean linePath;

    /**
     * Ends the drawing: the path of a shape (not a line path) is closed.
     */
    protected class FreeHandDragSequence extends DefaultDragSequence {

        public FreeHandDragSequence(boolean creation, int handle) {
            super(creation, handle);
        }

        @Override
        public boolean completeDrag(MouseEvent e) {
            // Only a shape being drawn is closed. A line path, or a drawing that is only being
            // moved, is left as it is.
            if (createPoints && !linePath) {
                closed = true;
                // The path is rebuilt with the closing segment before super.completeDrag ends the
                // drag.
                updateShapeOnDrawing();
            }
            return super.completeDrag(e);
        }
    }

    /**
     * @param lineThickness width of the line
     * @param paint colour of the line
     * @param fill whether the inside is filled
     * @param linePath true for a line, left open, false for a shape, closed when drawn
     */
    public FreeHandGraphic(float lineThickness, Color paint, boolean fill, boolean linePath) {
        super();
        this.lineThickness = lineThickness;
        this.linePath = linePath;
        setPaint(paint);
        setFill(fill);
        updateStroke();
    }

    public boolean isLinePath() {
        return linePath;
    }

    /**
     * x of the first point of the path.
     */
    public float getFirstX() {
        // This throws on an empty path. The constructor leaves the points empty, and clone(x, y)
        // gives the copy one point.
        return points[0];
    }

    /**
     * y of the first point of the path.
     */
    public float getFirstY() {
        return points[1];
    }

    /**
     * While the graphic is drawn, the path goes on to the point reached by the mouse. A drawn
     * graphic is not resized.
     */
    @Override
    protected int resizeOnDrawing(int handle, int deltaX, int deltaY) {
        // Once the drawing is done, a resize does nothing and the handle is handed back unchanged.
        if (createPoints) {
            Point p = needToMoveCanvas(deltaX, deltaY);
            if (p != null) {
                deltaX = p.x;
                deltaY = p.y;
                // When the canvas must move, the corrected deltas move the whole path and also set
                // the new point below.
                super.move(handle, deltaX, deltaY);
            }
            // The new point is the last point plus the delta: from (10, 20) with a delta of (3,
            // -1), (13, 19) is added. The path must already hold one point.
            addPoint(points[points.length - 2] + deltaX, points[points.length - 1] + deltaY);
            updateShapeOnDrawing();
        }
        return handle;
    }

    /**
     * No handle: the drawing is only moved.
     */
    @Override
    public int getResizeCorner(Point pos) {
        // -1 means no handle, so a press on the drawing can only move it.
        return -1;
    }

    /**
     * A dashed frame around the drawing.
     */
    @Override
    public void paintHandles(Graphics2D g2d) {
        Rectangle r = getBounds();
        // Dashes of 3 pixels with gaps of 3, one pixel wide, on the bounds of the path.
        g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 3f, new float[] { 3f }, 0f));
        g2d.setPaint(Color.darkGray);
        g2d.draw(r);
    }

    @Override
    protected DragSequence createResizeDrag(MouseEvent e, int handle) {
        // A null event marks the drag that creates the drawing, so points are added and the path
        // is closed at the end.
        return new FreeHandDragSequence(e == null, handle);
    }

    /**
     * The copy starts as an open path on the point (x, y).
     */
    @Override
    public Graphic clone(int x, int y) {
        FreeHandGraphic copy;
        try {
            copy = (FreeHandGraphic) super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
        // The copy keeps the stroke, colour, fill and line path flag, and grows from this single
        // point. It stays open until its drag ends.
        copy.points = new float[] { x, y };
        copy.closed = false;
        copy.updateStroke();
        copy.updateShapeOnDrawing();
        return copy;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
