/*
 * A layer for object-extraction graphics. Its fill and line width come from the settings, and it
 * is initialised for classification on the frame's image source. A new class graphic goes into a
 * tile's list when both corners of its bounds fall in the same tile, and otherwise into the
 * layer's main list. The transient parameter manager is created again after deserialization.
 */
package org.elrito.graphic.data;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.elrito.Tools;
import org.elrito.graphic.AddParametersManager;
import org.elrito.graphic.ShowDrawing;

public class ObjectLayer extends ClassLayer {
    private static final long serialVersionUID = -662597266124438940L;
    private transient AddParametersManager addParametersManager;

    public ObjectLayer(ShowDrawing canvas) {
        super(canvas, Tools.OBJECTEXTRACT.getId());
        // Created here and again in readObject, because it is transient.
        addParametersManager = new AddParametersManager();
        this.filled = settingsData.isObj2filled();
        this.lineThickness = settingsData.getObj2lineWidth();
        iniClassifLayer(canvas.getImageFrame().getSource());
        }
    
    public void formatClassGraphic(AbstractClassGraphic graphic) {
        // The layer is set first because shape building can read from it, as PointCountGraphic's
        // does. addClassGraphics does none of this setup, so graphics need it done separately.
        graphic.setLayer(this);
        graphic.updateShapeOnDrawing();
        graphic.addPropertyChangeListener(pcl);
        }
    
    public AddParametersManager getAddParametersManager() {
        return addParametersManager;
        }
  
    public void addClassGraphics(AbstractClassGraphic graphic) {
        if(graphics ==null || graphic == null ) return;
        // The duplicate check looks only at the main list, not at tile lists.
        if(!graphics.contains(graphic)) {
            Rectangle bound = graphic.getBounds();
            List<Graphic> list = getTileGraphics(new Point(bound.x, bound.y));
            List<Graphic> list2 = getTileGraphics(new Point(bound.x+bound.width, bound.y+bound.height));
            // A graphic goes into the tile list only when both corners map to the very same list
            // object. If either corner has no tile, or the corners are in different tiles, it goes
            // into the main list.
            if(list == null || list2 == null || list != list2)
                graphics.add(graphic);
            else list.add(graphic);                
            }
        }
    
    // ---Methods for processing the serialization -----------------------------------------//
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        addParametersManager = new AddParametersManager();
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
