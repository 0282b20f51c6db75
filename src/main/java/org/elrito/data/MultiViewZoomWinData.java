/*
 * Records one zoom window's state: its id, the ImageData it shows, its zoom value, and whether
 * drawings are shown and the window is synchronized. There are no setters, so values are fixed at
 * construction, exposed through getters and stored with default serialization.
 */
package org.elrito.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.elrito.img.data.ImageData;

public class MultiViewZoomWinData implements Serializable{

    private static final long serialVersionUID = 2597283531113425913L;
    private boolean showDrawings;    
    private boolean synchronize;
    private int zoomValue;
    private int id;
    /**
     * Serialized along with this object, so ImageData must itself be serializable for writeObject
     * to succeed.
     */
    private ImageData imageData;

    public MultiViewZoomWinData(int id, ImageData imageData, int zoomValue, boolean showDrawings,
            boolean synchronize) {
        this.id = id;
        this.imageData = imageData;
        this.zoomValue = zoomValue;
        this.showDrawings = showDrawings;
        this.synchronize = synchronize;
    }

    public int getId() {
        return id;
    }
    
    public boolean isShowDrawings() {
        return showDrawings;
    }

    public boolean isSynchronize() {
        return synchronize;
    }

    public int getZoomValue() {
        return zoomValue;
    }

    public ImageData getImageData() {
        return imageData;
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
