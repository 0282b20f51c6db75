/*
 * Keeps an ordered list of slide-show images plus a transition flag, saved with default
 * serialization; callers edit the list directly through getImages.
 */
package org.elrito.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.elrito.img.data.ImageData;

public class SlideShowData implements Serializable {

    private static final long serialVersionUID = -5407273578401605472L;
    private List<ImageData> images = new ArrayList<>();
    private boolean transition = false;

    public List<ImageData> getImages() {
        return images;
    }
    
    public boolean isTransition() {
        return transition;
    }

    public void setTransition(boolean transition) {
        this.transition = transition;
    }

    /**
     * Walks backwards so that removing index i does not shift elements still to be checked; with
     * three images where the last two are invalid, index 2 and then index 1 are removed without
     * skipping. Membership uses ImageData.equals through contains.
     */
    public void validateAllImages(List<ImageData> validImages) {
        for(int i=images.size()-1; i>=0; i--) {
            if(!validImages.contains(images.get(i))) images.remove(i);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
