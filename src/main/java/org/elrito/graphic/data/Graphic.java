/*
 * The contract for every drawable overlay: layer membership, label and selection state, painting
 * of the body and handles, bounds for hit tests and repaint, a properties action, property-change
 * listeners, and a hook run on removal.
 */
package org.elrito.graphic.data;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.beans.PropertyChangeListener;

public interface Graphic {

    public abstract void setLayer(Layer layer);

    public abstract Layer getLayer();

    public abstract Area getArea();

    public abstract String getLabel();
    
    public abstract void setLabel(String s);
    
    public abstract void setSelected(boolean selected);

    public abstract boolean isSelected();
    
    public abstract void paint(Graphics2D g2d);

    public abstract void paintHandles(Graphics2D g2d);

    public abstract Rectangle getBounds();

    /**
     * The implementations shown pad getBounds for stroke width or icons, and return null when
     * there is no shape.
     */
    public abstract Rectangle getRepaintBounds();

    public abstract Shape getFillShape();

    public abstract void showProperties();
        
    public abstract boolean intersects(Rectangle rect);

    public abstract void addPropertyChangeListener( PropertyChangeListener listener);

    public abstract void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * PointCountGraphic uses this hook to refresh the point-count view of its image frame.
     */
    public abstract void fireRemoveAction();
    
}
