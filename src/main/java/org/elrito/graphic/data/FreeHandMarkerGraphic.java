/*
 * A free-hand marker: a free-hand outline tied to an integer class id, drawn with round caps and
 * joins. Its class id can be changed through a class dialog that opens at the centre of the shape.
 * Markers sort by class id. Its repaint area is the shape's bounds widened by the line thickness,
 * and it repaints only when attached to a layer. When closed, its handles are drawn as a black and
 * white dashed outline.
 */
package org.elrito.graphic.data;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.elrito.ImageDisplay;
import org.elrito.classif.ChangeClassDialog;
import org.elrito.classif.Classable;
import org.elrito.tools.WinUtil;

/**
 * The free hand marker is almost the same looking as the free hand contour.
 * The marker is bound to a class id
 */

public class FreeHandMarkerGraphic extends FreeHandGraphic 
    implements Classable,Comparable<FreeHandMarkerGraphic>
{
    private static final long serialVersionUID = 23536673472211151L;
    /**
     * Class id that is read and written through the Classable methods and used as the only sort
     * key in compareTo.
     */
    private int classVal;
    
    public FreeHandMarkerGraphic(float lineThickness, 
        Color paint, boolean fill, boolean linePath, int classVal)
    {
        super(lineThickness, paint,fill,linePath);
        this.classVal = classVal;
    }

    @Override
    protected void updateStroke() {
        // Round caps and joins keep each free-hand stroke smooth at every vertex, whatever the
        // line thickness.
        stroke = new BasicStroke(lineThickness, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND);
     }
    
    @Override
    public void showProperties() {
        // The dialog lists the marker classes of the image frame that owns this marker's layer, so
        // a layer must be set before this is called.
        ChangeClassDialog changeClassDialog = new ChangeClassDialog(this, getLayer().getShowDrawing().getImageFrame().getMarkerClassList());
        ImageDisplay canvas = getLayer().getShowDrawing().getImageFrame().getImageCanvas();
        Point canvasOrigin = canvas.getLocationOnScreen();
        Rectangle rect = getBounds();
        // The centre of the bounds is changed to canvas-relative coordinates, then moved by the
        // canvas's screen origin to give a screen position.
        Point dialogLocation = canvas.updateMouseToRelativeCoord(
             new Point((int) rect.getCenterX(), (int) rect.getCenterY()));
        dialogLocation.x += canvasOrigin.x;
        dialogLocation.y += canvasOrigin.y;
        WinUtil.adjustLocationToFitScreen(changeClassDialog, dialogLocation);
        changeClassDialog.setVisible(true);
        }
   
    @Override
    public void paintHandles(Graphics2D g2d) {
        // if closed, draw the close path
        if (closed) {
            g2d.setPaint(Color.white);
            g2d.setStroke(new BasicStroke(2.0f));
            g2d.draw(getShape());
            g2d.setColor(Color.BLACK);                
            g2d.setStroke(new BasicStroke(2.0f,BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER, 3.0f,new float[]{3},0));
            g2d.draw(getShape());
        }
    }

    public Rectangle getRepaintBounds(Shape shape) {
            if (shape == null) {
                return null;
            }
            Rectangle rectangle = shape.getBounds();
            // The bounds are widened by half the line thickness plus one on each side. For
            // thickness 5, i is 3, so bounds (10,10,20,20) become (8,8,28,28).
            int i = (int) (lineThickness / 2) + 1;
            rectangle.width += 2 * i + 2;
            rectangle.height += 2 * i + 2;
            rectangle.x -= i - 1;
            rectangle.y -= i - 1;
            return rectangle;
    }

    @Override
    public Rectangle getRepaintBounds() {
            Shape shape = getShape();
            if (shape == null) {
                return null;
            }
            return getRepaintBounds(shape);
    }

    @Override
    public void repaint() {
        Layer layer = getLayer();
        // A marker that is not yet on a layer has nowhere to repaint, so nothing happens.
        if (layer != null) {
            layer.repaint(getRepaintBounds());
        }
    }
    
    //--- Interface Classable ---------------------------------------------------------------------//
    @Override
    public int getClassId() {
        return this.classVal;
    }

    @Override
    public void setClassId(int classId) {
        classVal = classId;
    }

    @Override
    public int compareTo(FreeHandMarkerGraphic graph) {
        // The order is ascending by class id, and two markers with the same class compare as 0
        // whatever their shapes.
        int thisVal = this.classVal;
        int anotherVal = graph.classVal;
        return (thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1));
    }
    
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Default serialization also restores classVal, which is not transient.
        in.defaultReadObject();
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
