/*
 * Captures a MultiView's frame size, an orientation flag and its per-zoom-window settings so they
 * can be saved with default Java serialization and read back through the getters.
 */
package org.elrito.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import org.elrito.MultiView;

public class MultiViewData implements Serializable{

    private static final long serialVersionUID = -7015197130313618584L;
    private int size;
    private boolean vertical;
    private List<MultiViewZoomWinData> multiViewZoomWinData;
   
    /**
     * Stores the list returned by getMultiViewZoomWinData as given; serializing this object also
     * serializes that list and each MultiViewZoomWinData in it, so the list implementation must be
     * serializable.
     */
    public MultiViewData(MultiView multiView) {
        this.size = multiView.getFrameSize();
        this.vertical = multiView.isHorizontalFrame();
        this.multiViewZoomWinData = multiView.getMultiViewZoomWinData();
    }
    
    public int getSize() {
        return size;
    }
       
    public List<MultiViewZoomWinData> getMultiViewZoomWinData() {
        return multiViewZoomWinData;
    }

    public boolean isVertical() {
        return vertical;
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
