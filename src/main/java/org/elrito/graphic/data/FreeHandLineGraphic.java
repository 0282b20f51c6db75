package org.elrito.graphic.data;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A free hand line of the 1D measures: an open path, never filled.
 */
public class FreeHandLineGraphic extends FreeHandGraphic implements Cloneable {

    private static final long serialVersionUID = 3658297051330612403L;

    /**
     * @param lineThickness width of the line
     * @param paint colour of the line
     */
    public FreeHandLineGraphic(float lineThickness, Color paint) {
        // Never filled, and linePath true keeps completeDrag from closing the path.
        super(lineThickness, paint, false, true);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
