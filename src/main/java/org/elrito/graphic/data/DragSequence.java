/*
 * Callbacks for a mouse drag: start, each move, and completion returning a boolean.
 */
package org.elrito.graphic.data;

import java.awt.event.MouseEvent;

public interface DragSequence {

    public void startDrag(MouseEvent event);

    public void drag(MouseEvent event);

    public boolean completeDrag(MouseEvent event);
}
