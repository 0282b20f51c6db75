package org.elrito.graphic.data;

import org.elrito.Tools;
import org.elrito.graphic.ShowDrawing;

/**
 * Layer of the drawings in progress of the tool panels: working areas, calibration line, control
 * points. It is never saved with the project.
 */
public class TempDragLayer extends DragLayer {

    /**
     * Changing this value makes instances of the layer serialized before the change fail to
     * deserialize.
     */
    private static final long serialVersionUID = -1937524062215574410L;

    public TempDragLayer(ShowDrawing canvas) {
        super(canvas, Tools.TEMPDRAGLAYER.getId());
    }
}
