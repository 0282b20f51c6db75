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
import java.util.Arrays;

/**
 * A polygon (closed) or a polyline (open) drawn one vertex per click. While it is drawn, its last
 * vertex follows the mouse; each press fixes it and starts a new one, and a double press ends the
 * drawing. The handles are the vertices, numbered from 0.
 */
public class PolygonGraphic extends SelectionGraphic implements Cloneable {

    private static final long serialVersionUID = 5810391452437393811L;

    /**
     * Draws the polygon, then moves its vertices or its body.
     */
    protected class PolygonDragSequence extends DefaultDragSequence {

        /**
         * @param creation true when the polygon is being drawn
         * @param vertex the vertex to drag, -1 for the body
         */
        public PolygonDragSequence(boolean creation, int vertex) {
            super(creation, vertex);
        }

        /**
         * While the polygon is drawn, the last vertex follows the mouse.
         */
        @Override
        public void drag(MouseEvent e) {
            if (createPoints) {
                // The last vertex jumps to the mouse position, not by a delta.
                setLastPoint(e.getX(), e.getY());
                update(e);
            } else {
                super.drag(e);
            }
        }

        /**
         * While the polygon is drawn, a press fixes the last vertex where it is and starts a new
         * one, and a double press ends the polygon (the vertex of its first press is kept once):
         * only then the drawing is complete. Other events go on drawing.
         */
        @Override
        public boolean completeDrag(MouseEvent e) {
            if (createPoints) {
                // Only presses count. Releases and other events return false, so the drawing goes
                // on.
                if (e.getID() != MouseEvent.MOUSE_PRESSED) {
                    return false;
                }
                // The vertex is fixed at the press, and a new vertex is added on the same spot to
                // follow the mouse: [10,10, 40,20] pressed at (40,20) becomes [10,10, 40,20,
                // 40,20].
                if (e.getClickCount() < 2) {
                    setLastPoint(e.getX(), e.getY());
                    addPoint(e.getX(), e.getY());
                    updateShapeOnDrawing();
                    update(e);
                    return false;
                }
                // The first press of the double press already fixed this spot and added a
                // follower. Dropping the follower keeps the vertex once.
                removeLastPoint();
            }
            return super.completeDrag(e);
        }
    }

    /**
     * @param lineThickness width of the outline
     * @param paint colour of the outline
     * @param fill whether the inside is filled
     * @param closed true for a polygon, false for a polyline
     */
    public PolygonGraphic(float lineThickness, Color paint, boolean fill, boolean closed) {
        super();
        this.lineThickness = lineThickness;
        this.closed = closed;
        setPaint(paint);
        setFill(fill);
        updateStroke();
    }

    private void setLastPoint(float x, float y) {
        // At least one vertex must exist. It is always written in place, never added.
        points[points.length - 2] = x;
        points[points.length - 1] = y;
        updateShapeOnDrawing();
    }

    private void removeLastPoint() {
        // At least one vertex must exist, or the new length is negative.
        points = Arrays.copyOf(points, points.length - 2);
        updateShapeOnDrawing();
    }

    /**
     * If the outline test fails, the inside of a polygon is tested: a rectangle lying wholly
     * inside it still counts as a hit.
     */
    @Override
    public boolean intersects(Rectangle r) {
        if (!super.intersects(r)) {
            // A polyline counts only on its outline; only a closed polygon is also hit inside.
            return closed && getFillShape().intersects(r);
        } else {
            return true;
        }
    }

    /**
     * Moves a vertex.
     */
    @Override
    protected int resizeOnDrawing(int vertex, int deltaX, int deltaY) {
        Point p = needToMoveCanvas(deltaX, deltaY);
        if (p != null) {
            deltaX = p.x;
            deltaY = p.y;
            super.move(vertex, deltaX, deltaY);
        }
        // Vertex i is stored at points[2i] and points[2i + 1], so the vertex must be from 0 to the
        // count minus 1.
        points[2 * vertex] += deltaX;
        points[2 * vertex + 1] += deltaY;
        updateShapeOnDrawing();
        return vertex;
    }

    /**
     * The vertex under the position, -1 for none.
     */
    @Override
    public int getResizeCorner(Point pos) {
        // When handles overlap, the vertex with the lowest index wins.
        for (int i = 0; i < points.length / 2; i++) {
            if (getHandle(i).contains(pos)) {
                return i;
            }
        }
        return -1;
    }

    private Rectangle getHandle(int vertex) {
        int size = getHandleSize();
        return new Rectangle(Math.round(points[2 * vertex]) - size / 2, Math.round(points[2 * vertex + 1]) - size / 2,
                size, size);
    }

    /**
     * Squares on the vertices.
     */
    @Override
    public void paintHandles(Graphics2D g2d) {
        if (getHandleSize() == 0) {
            return;
        }
        g2d.setStroke(new BasicStroke(1f));
        for (int i = 0; i < points.length / 2; i++) {
            Rectangle square = getHandle(i);
            g2d.setPaint(Color.black);
            g2d.fill(square);
            g2d.setPaint(Color.white);
            g2d.draw(square);
        }
    }

    @Override
    protected DragSequence createResizeDrag(MouseEvent e, int vertex) {
        // A null event marks the drag that creates the polygon.
        return new PolygonDragSequence(e == null, vertex);
    }

    @Override
    protected DragSequence createMoveDrag(DragSequence seq, MouseEvent e) {
        // The event and the old sequence are not used. -1 drags the whole body.
        return new PolygonDragSequence(false, -1);
    }

    /**
     * The copy starts at (x, y) with its first vertex and the vertex following the mouse.
     */
    @Override
    public Graphic clone(int x, int y) {
        PolygonGraphic copy;
        try {
            copy = (PolygonGraphic) super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
        // The first vertex is fixed and the second follows the mouse. The closed flag is kept from
        // the original.
        copy.points = new float[] { x, y, x, y };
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
