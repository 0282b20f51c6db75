package org.elrito.graphic.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.elrito.graphic.ShowDrawing;

/**
 * Layer of the drawings made with the mouse (AbstractDragGraphic): the 1D and 2D measures and the
 * notes share this class and differ by their tool id.
 */
public class DragLayer extends Layer {

    private static final long serialVersionUID = 8425570146633931528L;

    public DragLayer(ShowDrawing canvas, int drawType) {
        super(canvas, drawType);
    }

    /**
     * Only the default fields are read here; Layer's own readObject rebuilds the listener, and
     * setShowDrawing links the canvas again.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
