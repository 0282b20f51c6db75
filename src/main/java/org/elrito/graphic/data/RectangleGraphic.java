package org.elrito.graphic.data;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A rectangle drawn with the mouse.
 */
public class RectangleGraphic extends AbstractDragGraphic implements Cloneable {

    private static final long serialVersionUID = -6270591823464107218L;

    /**
     * The bounds are whole pixels. The width and height are kept by a move and changed only by a
     * resize.
     */
    protected int x, y, width, height;

    /**
     * @param lineThickness width of the outline
     * @param paint colour of the outline
     * @param fill whether the inside is filled
     */
    public RectangleGraphic(float lineThickness, Color paint, boolean fill) {
        super();
        this.lineThickness = lineThickness;
        setPaint(paint);
        setFill(fill);
        updateStroke();
    }

    /**
     * If the outline test fails, the inside is tested: a rectangle lying wholly inside this one
     * still counts as a hit.
     */
    @Override
    public boolean intersects(Rectangle r) {
        if (!super.intersects(r)) {
            return getFillShape().intersects(r);
        } else {
            return true;
        }
    }

    @Override
    protected int resizeOnDrawing(int part, int deltaX, int deltaY) {
        // When the canvas must move, the corrected deltas replace the requested ones for both the
        // superclass move and the bounds adjustment below.
        Point p = needToMoveCanvas(deltaX, deltaY);
        if (p != null) {
            deltaX = p.x;
            deltaY = p.y;
            super.move(part, deltaX, deltaY);
        }

        // The bounds are adjusted on a copy, and all four fields are written back from it.
        Rectangle r = new Rectangle(x, y, width, height);
        // The part returned by adjustBoundsForResize, not the part passed in, is handed back to
        // the caller.
        int accept = adjustBoundsForResize(r, part, deltaX, deltaY);
        x = r.x;
        y = r.y;
        width = r.width;
        height = r.height;
        updateShapeOnDrawing();
        return accept;
    }

    @Override
    public void move(int part, int deltaX, int deltaY) {
        Point p = needToMoveCanvas(deltaX, deltaY);
        if (p != null) {
            deltaX = p.x;
            deltaY = p.y;
            super.move(part, deltaX, deltaY);
        }
        // Only the corner moves; the size is kept.
        x = x + deltaX;
        y = y + deltaY;
        updateShapeOnDrawing();
    }

    /**
     * The fill shape is the same rectangle object as the outline.
     */
    @Override
    protected void updateShapeOnDrawing() {
        // The int bounds give a Rectangle2D.Double on whole pixels.
        setShape(new Rectangle2D.Double(x, y, width, height));
        setFillShape(getShape());
    }

    /**
     * The values of r are copied; r is not kept.
     */
    public void setPoints(Rectangle r) {
        x = r.x;
        y = r.y;
        width = r.width;
        height = r.height;
        updateShapeOnDrawing();
    }

    /**
     * The copy starts as a 1x1 rectangle at (i,j).
     */
    @Override
    public Graphic clone(int i, int j) {
        RectangleGraphic copy;
        try {
            copy = (RectangleGraphic) super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
        copy.x = i;
        copy.y = j;
        // The copy starts at 1x1 and is then grown by the drag from (i, j).
        copy.width = 1;
        copy.height = 1;
        copy.updateStroke();
        copy.updateShapeOnDrawing();
        return copy;
    }

    /**
     * The stroke and the rectangle are rebuilt from the restored line thickness and bounds.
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
