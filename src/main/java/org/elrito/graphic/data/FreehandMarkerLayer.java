/*
 * A layer for free-hand markers that finds, hit-tests and paints them, skipping any class that the
 * thumbnail options hide. Lookups walk the list from last to first, so the most recently added
 * marker is found first. Painting goes from first to last, so later markers are drawn on top.
 * Every method that reads the list casts each entry to FreeHandMarkerGraphic.
 */
package org.elrito.graphic.data;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.elrito.ThumbnailView;
import org.elrito.Tools;
import org.elrito.graphic.ShowDrawing;

/**
 * Layer holding the free hand markers
 */

public class FreehandMarkerLayer extends ClassLayer {
    private static final long serialVersionUID = -2586099179579228643L;
    
    public FreehandMarkerLayer(ShowDrawing canvas) {
        // New marker layers start filled with a line thickness of 1.
        super(canvas, Tools.IMAGEFACTORY.getId());
        this.filled = true;
        this.lineThickness = 1.0f;
        }
    
    public void addGraphic(Graphic graphic) {
        // A graphic already in the list is ignored. A new one gets this layer and the layer's
        // property listener, and its area is repainted.
        if (!graphics.contains(graphic)) {
            graphics.add(graphic);
            graphic.setLayer(this);
            graphic.addPropertyChangeListener(pcl);
            repaint(graphic.getRepaintBounds());
        }
    }
    
    @Override
    public List getGraphicsSurfaceInArea(Rectangle rect) {
        ArrayList arraylist = new ArrayList();
        for(int j = graphics.size() - 1; j >= 0; j--) {
            FreeHandMarkerGraphic graphic =(FreeHandMarkerGraphic)graphics.get(j);
            // The quick repaint-bounds test comes before the exact shape test. Markers of hidden
            // classes are included here.
            if(graphic.getRepaintBounds().intersects(rect) && graphic.intersects(rect)) {
                arraylist.add(graphic);
                }
            }
        return arraylist;
    }
        
    @Override
    public List getGraphicsBoundsInArea(Rectangle rect) { 
        ThumbnailView thumpOption = canvas.getImageFrame().getThumbOption();
        ArrayList arraylist = new ArrayList();
        for(int j = graphics.size() - 1; j >= 0; j--) {
            FreeHandMarkerGraphic graphic =(FreeHandMarkerGraphic)graphics.get(j);
            // Hidden classes are skipped, and only the padded bounds are tested, not the shape.
            if (thumpOption.isMarkerClassVisible(graphic.getClassId())){
                if(graphic.getRepaintBounds().intersects(rect)) {                    
                    arraylist.add(graphic);
                    } 
                }
            }
        return arraylist;            
        }
        
    @Override
    public Graphic getGraphicContainPoint(Point pos) {
        for(int j = graphics.size() - 1; j >= 0; j--) {
            FreeHandMarkerGraphic graphic =(FreeHandMarkerGraphic)graphics.get(j);
            // Returns the topmost marker whose area contains the point, or null if none does.
            if(graphic.getRepaintBounds().contains(pos) && graphic.getArea().contains(pos)) {
                return graphic;
                }
            }
        return null;
        }
    
    @Override
    public void paint(Graphics2D g2) {            
            Rectangle rectangle = g2.getClipBounds();
            ThumbnailView thumpOption = canvas.getImageFrame().getThumbOption();
            for(int i = 0; i < graphics.size(); i++) {
                FreeHandMarkerGraphic graphic =(FreeHandMarkerGraphic)graphics.get(i);
                // A null clip means the whole layer is painted. Otherwise only markers whose
                // padded bounds meet the clip are painted.
                if ((rectangle==null || rectangle.intersects(graphic.getRepaintBounds()))){ 
                    if(thumpOption.isMarkerClassVisible(graphic.getClassId())) {
                        graphic.paint(g2);
                    }
                }
            }   
    }
    
    //--- Methods for processing the serialization -------------------------------------------//
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
    }
