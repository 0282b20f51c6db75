/*
 * A point-count mark: a circle of fixed diameter centred on a point, with a class id and a
 * position number. During drawing, the diameter comes from the layer's settings, so a layer must
 * be set before the shape is built. After deserialization a diameter of 10 is used until the shape
 * is built again. Removing a mark refreshes the point-count view, and the class can be changed in
 * a dialog placed at the point.
 */
package org.elrito.graphic.data;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Ellipse2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.elrito.ImageDisplay;
import org.elrito.classif.ChangeClassDialog;
import org.elrito.tools.WinUtil;

public class PointCountGraphic extends AbstractClassGraphic
{
    private static final long serialVersionUID = -1364989460020779175L;
    private float x, y;
    /**
     * Position number given by the caller. This class only stores it and returns it.
     */
    private int position;

	public PointCountGraphic(Color paint, Point coord, int classValue, int pos) {
            this.x = coord.x;
            this.y = coord.y;
            this.position=pos;
            this.classId=classValue;
            setPaint(paint);
            }
	    
	@Override
	protected void updateShapeOnDrawing() {
        // The point is the centre: with a width of 10 at (50,30), the ellipse is (45,25,10,10).
        // The fill shape is the same ellipse.
        float fixWidth = this.layer.getSettingsData().getPt2fixWidth();
            setShape(new Ellipse2D.Float(x-fixWidth/2,y-fixWidth/2,fixWidth,fixWidth));
            setFillShape(getShape());
    }
        
	@Override
    public void showProperties() {
            ChangeClassDialog changeClassDialog = new ChangeClassDialog(this, getLayer().getShowDrawing().getImageFrame().getPointCountClassList());
            ImageDisplay canvas = getLayer().getShowDrawing().getImageFrame().getImageCanvas();
            Point canvasOrigin = canvas.getLocationOnScreen();
            // The dialog opens at the point itself, changed to screen coordinates.
            Point dialogLocation = canvas.updateMouseToRelativeCoord(new Point((int)x, (int)y));
            dialogLocation.x += canvasOrigin.x;
            dialogLocation.y += canvasOrigin.y;
            WinUtil.adjustLocationToFitScreen(changeClassDialog, dialogLocation);
            changeClassDialog.setVisible(true);
            }
	
	public int getPosition() {
	    return position;
	}
	
	public float getX() {
            return x;
    }
    
    public float getY() {
            return y;
    }
    
    @Override
    public void fireRemoveAction() {
        // Runs on removal so the point count shown in the image frame is updated.
        getLayer().getShowDrawing().getImageFrame().updatePointCountinView();
        }
    
    // ---Methods for processing the serialization ---
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // A fixed diameter of 10 is used here instead of the layer setting, so the shape has this
        // size until updateShapeOnDrawing runs.
        float fixWidth = 10;
        setShape(new Ellipse2D.Float(x-fixWidth/2,y-fixWidth/2,fixWidth,fixWidth));
        updateShape();
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
        }
}
