/*
 * Marks a named rectangular working area on the image. It can be created from a name alone or
 * copied from a Zone's position and size. It paints as a yellow and magenta dashed outline whose
 * dashes alternate, independent of its own colour. Its resize drag fires the add action when it
 * completes while createPoints is set.
 */
package org.elrito.graphic.data;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.elrito.img.seg.data.Zone;

public class RectangleArea extends RectangleGraphic implements WorkingArea
{
    private static final long serialVersionUID = -2601480924012563597L;

    private String name;

    public RectangleArea(String name)
    {
        // Its own stroke and colour settings are bypassed by paint, which uses fixed colours.
        super(1, Color.white, false);
        this.name = name;
    }

    public RectangleArea(Zone zone)
    {
        super(1, Color.white, false);
        name = zone.toString();
        this.x = zone.x;
        this.y = zone.y;
        this.width = zone.width;
        this.height = zone.height;
        // The position and size are copied before this call, so the shape is built from the zone's
        // geometry.
        updateShapeOnDrawing();
    }

    public void showProperties()
    {
    }

    public Rectangle getSelectedArea()
    {
        // Returns a new Rectangle, so callers can change it without moving the area.
        return new Rectangle(x, y, width, height);
    }

    public int getType()
    {
        return 0;
    }

    public void paint(Graphics2D g2d)
    {
        Color oldColor = g2d.getColor();
        Stroke oldStroke = g2d.getStroke();
        // Both passes use a 5-on, 5-off dash. The second pass starts with a phase of 5, so its
        // magenta dashes fall in the yellow gaps.
        g2d.setPaint(Color.yellow);
        float[] dash =
        {  5f};
        g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5f, dash, 0));

        g2d.draw(getShape());
        g2d.setColor(Color.magenta);
        g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5f, dash, 5f));

        g2d.draw(getShape());
        g2d.setColor(oldColor);
        g2d.setStroke(oldStroke);
    }

    protected DragSequence createResizeDrag(MouseEvent mouseEvent, int handle)
    {
        // The drag sequence is told there was no event when mouseEvent is null.
        return new RectangleAreaDragSequence(mouseEvent == null, handle);
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    // ------------------- //
    // Drag Sequence class //
    // ------------------- //

    protected class RectangleAreaDragSequence extends AbstractDragGraphic.DefaultDragSequence
    {
        public RectangleAreaDragSequence(boolean noEvent, int handle)
        {
            super(noEvent, handle);
        }

        public boolean completeDrag(MouseEvent mouseEvent)
        {
            // The add action fires before the base class completes the drag, and only while points
            // are being created.
            if (RectangleArea.this.createPoints)
            {
                RectangleArea.this.fireAddAction();
            }
            return super.completeDrag(mouseEvent);
        }
    }

    // ------------------ //
    // Serialization part //
    // ------------------ //

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
    }
}

// end of RectangleArea.java
