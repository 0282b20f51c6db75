/*
 * A circle annotation with an info icon painted near its right edge. It carries a name, a comment
 * and a date, which are edited in an InfoDialog that is created on first use and then reused. The
 * repaint area is widened to take in the icon. The icon and dialog are transient: the icon is
 * reloaded after deserialization, and the dialog is null until it is opened again.
 */
package org.elrito.graphic.data;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.ZonedDateTime;

import javax.swing.ImageIcon;

import org.elrito.ImageDisplay;
import org.elrito.graphic.InfoDialog;
import org.elrito.tools.WinUtil;

public class InfoGraphic extends CircleGraphic
{
    private static final long serialVersionUID = 8859041190423721909L;
    private transient InfoDialog infoDialog = null;
    /**
     * Loaded from the classpath resource, and loaded again in readObject because transient fields
     * are not restored.
     */
    private transient ImageIcon icon = new ImageIcon(getClass().getResource("/icon/info.gif"));
    /**
     * Null until setDate is called.
     */
    private ZonedDateTime date;
    private String comment;
    private String name;

    public InfoGraphic(float lineThickness, Color paint){
        super(lineThickness, paint, false);
	    }
   
    @Override
    public Rectangle getRepaintBounds() {
        Rectangle rectangle = getBounds();
        if(rectangle == null)
            return null;
        // The padding is the larger of the handle size and the rounded-up line thickness; width
        // and height grow by it, and x and y shift by half of it.
        int i = getHandleSize();
        int j = (int)Math.ceil(lineThickness);
        if(j > i)
            i = j;
        rectangle.width+=i;
        rectangle.height+=i;
        i /= 2;
        rectangle.x-=i;
        rectangle.y-=i;
        // The icon starts 12 pixels left of the right edge. For a width under 12 it starts left of
        // x, so x moves left by the difference.
        int upOutx = rectangle.width - 12;
        if(upOutx < 0) rectangle.x += upOutx;
        // Room for the part of the icon that sticks out past the right edge.
        rectangle.width+=20;
        int upOuty =rectangle.height/2;
        // The icon is drawn from the vertical centre. When half the height is under 32, the height
        // grows so there are 32 pixels below the centre, e.g. a height of 46 gives 23 and becomes
        // 55.
        if(upOuty < 32) rectangle.height += 32 - upOuty;
        return rectangle;
    }

    @Override
    public void paint(Graphics2D g2d) {
        super.paint(g2d);
        Rectangle rect = getShape().getBounds();
        // The icon goes at the shape's right edge minus 12 and its vertical centre, with no
        // component as observer.
        icon.paintIcon(null, g2d, rect.x+rect.width-12,rect.y+rect.height/2);
    }
    
    //--- Getters / Setters ----------------------------------------------------------------//
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name=name;
    }   
    
    public String getComment() {
        return comment;
    }
    
    public void setComment(String comment) {
        this.comment=comment;
    }
    
    public ZonedDateTime getDate() {
        return date;
    }

    public ImageIcon getIcon() {
        return icon;
    }
    
    //--- dialog Properties -----------------------------------------------------------------//
    @Override
    public void showProperties() {
            openInfoDialog();   
    }
    
    public synchronized void openInfoDialog() {
       // The dialog is created once and reused. The method is synchronized, so two calls cannot
       // both create one.
       if(infoDialog==null) {
           infoDialog = new InfoDialog(this);
       }
       
       //-- update position
       ImageDisplay canvas = getLayer().getShowDrawing().getImageFrame().getImageCanvas();
       Point canvasOrigin = canvas.getLocationOnScreen();
       // The dialog is placed at the top-left of the bounds, changed to screen coordinates as in
       // the marker classes.
       Point dialogLocation = canvas.updateMouseToRelativeCoord(
            new Point(getBounds().x,getBounds().y));
       dialogLocation.x += canvasOrigin.x;
       dialogLocation.y += canvasOrigin.y;
       WinUtil.adjustLocationToFitScreen(infoDialog, dialogLocation);
       infoDialog.setVisible(true);
        }
    
    public void setDate(ZonedDateTime date) {
	this.date=date;
    }

    public void setInfoDialog(InfoDialog infoDialog) {
	this.infoDialog=infoDialog;
    }
   
    public InfoDialog getInfoDialog(){
	return infoDialog;
    }

    //-- Methods for processing the serialization ------------------------------------------//
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reloads the transient icon so that paint does not use a null icon.
        icon= new ImageIcon(getClass().getResource("/icon/info.gif"));
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
