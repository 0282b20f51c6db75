/*
 * Drives a polygon's drag sequence directly with synthetic mouse events, without any canvas. The
 * polygon is cloned from a PolygonArea at (10, 10), gets its vertices by press and release, and
 * ends on a press whose click count is 2. A counter shows how often the area's listener is told
 * that the polygon was added.
 */
package org.elrito.graphic.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class PolygonGraphicTest {

    /**
     * Used only as the source component of the events.
     */
    private final JPanel source = new JPanel();

    private MouseEvent event(int id, int x, int y, int clicks) {
        // Time and modifiers are 0; the button is always the left one, and the click count tells a
        // single press from a double one.
        return new MouseEvent(source, id, 0, 0, x, y, clicks, false, MouseEvent.BUTTON1);
    }

    /**
     * A polygon gets one vertex per press; the double press ends it, and only then the area that
     * is listening is told the polygon was added.
     */
    @Test
    void aPolygonEndsOnADoublePress() {
        PolygonArea prototype = new PolygonArea("area");
        int[] added = { 0 };
        prototype.addChangeListener(new GraphicsChangeListener() {
            public void handleGraphicAdded(Graphic p) {
                added[0]++;
            }

            public void handleGraphicRemoved(Graphic p) {
            }

            public void handleGraphicMoved(Graphic p) {
            }

            public void handleGraphicResized(Graphic p) {
            }
        });
        // The counter below shows that the clone reports to the listener added to the prototype.
        PolygonGraphic polygon = (PolygonGraphic) prototype.clone(10, 10);
        DragSequence seq = polygon.createDragSequence(null, null);
        seq.startDrag(event(MouseEvent.MOUSE_PRESSED, 10, 10, 1));
        // completeDrag returns false while the polygon is still open.
        assertFalse(seq.completeDrag(event(MouseEvent.MOUSE_RELEASED, 10, 10, 1)));
        // A move with no press shifts the vertex that follows the mouse; the next press at (40,
        // 10) sets its place, so (40, 12) is not kept.
        seq.drag(event(MouseEvent.MOUSE_MOVED, 40, 12, 0));
        assertFalse(seq.completeDrag(event(MouseEvent.MOUSE_PRESSED, 40, 10, 1)));
        assertFalse(seq.completeDrag(event(MouseEvent.MOUSE_RELEASED, 40, 10, 1)));
        seq.drag(event(MouseEvent.MOUSE_MOVED, 40, 40, 0));
        assertFalse(seq.completeDrag(event(MouseEvent.MOUSE_PRESSED, 40, 40, 1)));
        assertFalse(seq.completeDrag(event(MouseEvent.MOUSE_RELEASED, 40, 40, 1)));
        assertTrue(polygon.isCreatePoints());
        // After three vertices nothing has been reported yet.
        assertArrayEquals(new int[] { 0 }, added);

        // A click count of 2 ends the polygon, and completeDrag returns true.
        assertTrue(seq.completeDrag(event(MouseEvent.MOUSE_PRESSED, 40, 40, 2)));
        assertFalse(polygon.isCreatePoints());
        assertArrayEquals(new int[] { 1 }, added);
        // The double press at (40, 40) adds no fourth vertex: the points are (10,10), (40,10) and
        // (40,40).
        assertArrayEquals(new float[] { 10, 10, 40, 10, 40, 40 }, polygon.getPoints());
    }
}
