package org.elrito.graphic.data;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.BasicStroke;
import java.awt.geom.Line2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.elrito.img.op.seg.ChainPoint;

/**
 * A straight segment drawn with the mouse, from its first point to its second point. Its two
 * handles are its end points: handle 1 (top left in the numbering of AbstractDragGraphic) for the
 * first point and handle 5 (bottom right) for the second, the one dragged while the line is drawn.
 */
public class LineGraphic extends AbstractDragGraphic implements Cloneable {

    private static final long serialVersionUID = 4016848734437207412L;

    private static final int FIRST_POINT = 1;

    private static final int SECOND_POINT = 5;

    private float x1, y1, x2, y2;

    /**
     * @param lineThickness width of the line
     * @param paint colour of the line
     */
    public LineGraphic(float lineThickness, Color paint) {
        super();
        this.lineThickness = lineThickness;
        setPaint(paint);
        updateStroke();
    }

    public LineGraphic(float lineThickness, Color paint, float x1, float y1, float x2, float y2) {
        this(lineThickness, paint);
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        updateShapeOnDrawing();
    }

    /**
     * Length of the segment in image pixels.
     */
    public double getSegmentLength() {
        // From (0, 0) to (3, 4) the length is 5, whatever the stroke width.
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * The pixels of the segment, from the first point to the second (Bresenham).
     */
    public ArrayList<ChainPoint> getCoordinates() {
        // The end points are rounded to the nearest pixel first, so the list runs from pixel to
        // pixel.
        int x = Math.round(x1);
        int y = Math.round(y1);
        int xEnd = Math.round(x2);
        int yEnd = Math.round(y2);
        int dx = Math.abs(xEnd - x);
        // dy is kept negative, so the error term dx + dy weighs the two axes against each other.
        int dy = -Math.abs(yEnd - y);
        int sx = x < xEnd ? 1 : -1;
        int sy = y < yEnd ? 1 : -1;
        int error = dx + dy;
        // The capacity is the number of pixels: from (0, 0) to (5, 2), dx = 5 and dy = -2, giving
        // 6 points.
        ArrayList<ChainPoint> points = new ArrayList<>(Math.max(dx, -dy) + 1);
        while (true) {
            points.add(new ChainPoint(x, y));
            // The end pixel is always added before the loop stops. A line of no length gives one
            // point.
            if (x == xEnd && y == yEnd) {
                break;
            }
            int e2 = 2 * error;
            // The x and y steps can both happen in one turn, which gives a diagonal pixel.
            if (e2 >= dy) {
                error += dy;
                x += sx;
            }
            if (e2 <= dx) {
                error += dx;
                y += sy;
            }
        }
        return points;
    }

    @Override
    protected void updateShapeOnDrawing() {
        setShape(new Line2D.Float(x1, y1, x2, y2));
        // A Line2D holds no area, so the fill shape contains no point.
        setFillShape(getShape());
    }

    /**
     * Moves the end point of the handle.
     */
    @Override
    protected int resizeOnDrawing(int handle, int deltaX, int deltaY) {
        Point p = needToMoveCanvas(deltaX, deltaY);
        if (p != null) {
            deltaX = p.x;
            deltaY = p.y;
            super.move(handle, deltaX, deltaY);
        }
        // Any handle other than FIRST_POINT moves the second point, as when the line is drawn.
        if (handle == FIRST_POINT) {
            x1 += deltaX;
            y1 += deltaY;
        } else {
            x2 += deltaX;
            y2 += deltaY;
        }
        updateShapeOnDrawing();
        return handle;
    }

    @Override
    public void move(int handle, int deltaX, int deltaY) {
        Point p = needToMoveCanvas(deltaX, deltaY);
        if (p != null) {
            deltaX = p.x;
            deltaY = p.y;
            super.move(handle, deltaX, deltaY);
        }
        // A move shifts both end points, so the length never changes.
        x1 += deltaX;
        y1 += deltaY;
        x2 += deltaX;
        y2 += deltaY;
        updateShapeOnDrawing();
    }

    /**
     * The end point under the position, -1 for none.
     */
    @Override
    public int getResizeCorner(Point pos) {
        if (getHandle(x1, y1).contains(pos)) {
            return FIRST_POINT;
        }
        if (getHandle(x2, y2).contains(pos)) {
            return SECOND_POINT;
        }
        return -1;
    }

    private Rectangle getHandle(float x, float y) {
        int size = getHandleSize();
        // The square is centred on the point: with a size of 7 it spans from x - 3 to x + 3.
        return new Rectangle(Math.round(x) - size / 2, Math.round(y) - size / 2, size, size);
    }

    /**
     * Squares on the two end points.
     */
    @Override
    public void paintHandles(Graphics2D g2d) {
        // A handle size of 0 hides the handles.
        if (getHandleSize() == 0) {
            return;
        }
        g2d.setStroke(new BasicStroke(1f));
        for (Rectangle square : new Rectangle[] { getHandle(x1, y1), getHandle(x2, y2) }) {
            g2d.setPaint(Color.black);
            g2d.fill(square);
            g2d.setPaint(Color.white);
            g2d.draw(square);
        }
    }

    /**
     * The copy starts as a line of no length at (x, y).
     */
    @Override
    public Graphic clone(int x, int y) {
        LineGraphic copy;
        try {
            copy = (LineGraphic) super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
        // Both points start on (x, y), and the second point is then dragged out.
        copy.x1 = copy.x2 = x;
        copy.y1 = copy.y2 = y;
        copy.updateStroke();
        copy.updateShapeOnDrawing();
        return copy;
    }

    /**
     * The stroke and the line are rebuilt from the restored line thickness and points.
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
