package org.elrito.graphic;

import static org.elrito.ProgramFixture.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JList;
import javax.swing.JSlider;

import org.elrito.ImageDisplay;
import org.elrito.ImageFiler;
import org.elrito.ImageFrame;
import org.elrito.JMVisionWin;
import org.elrito.ProgramFixture;
import org.elrito.ProjetPropsView;
import org.elrito.Tools;
import org.elrito.graphic.data.Graphic;
import org.elrito.graphic.data.GraphicsChangeListener;
import org.elrito.graphic.data.Layer;
import org.elrito.graphic.data.PolygonGraphic;
import org.elrito.graphic.data.ProfileArea;
import org.elrito.graphic.data.RectangleArea;
import org.elrito.graphic.data.RectangleGraphic;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.img.seg.AreaEditor;
import org.elrito.img.seg.data.Zone;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

/**
 * Drawing with the mouse on the canvas of a project window, as the tools bar sets it up: the
 * mouse events of the canvas (in canvas pixels, the image shown at scale 2) reach the graphics
 * through ShowDrawing in image coordinates.
 */
class ShowDrawingTest {

    @BeforeAll
    static void loadSettings() throws Exception {
        ProgramFixture.loadSettings();
    }

    private ImageFrame frame;
    private ImageDisplay canvas;
    private ShowDrawing drawing;
    private final List<String> events = new ArrayList<>();

    @BeforeEach
    void openProjectOnMeasure2D() {
        onEdt(() -> {
            ProjetPropsData data = new ProjetPropsData();
            data.setMainImage(ProjetPropsView.createWhiteImage(new Rectangle(0, 0, 200, 200)));
            frame = ImageFiler.createImageFrame(data);
            assertTrue(frame.updateJTabDescrMeasure(Tools.MEASURE2D));
            canvas = frame.getImageCanvas();
            drawing = frame.getDrawObject().getCanvas();
            // Scale 2, as the class comment says: canvas (20, 30) is image (10, 15).
            canvas.getViewModel().setModelOffset(2.0, 0, 0);
            // Collects the names of property changes, to check that the selection was announced.
            drawing.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        });
    }

    /**
     * The rectangle tool: a press, a drag and a release draw a rectangle in the 2D measure layer,
     * selected; then the arrow moves it by its body and resizes it by its bottom right handle.
     */
    @Test
    void aRectangleIsDrawnThenMovedAndResizedWithTheMouse() {
        onEdt(() -> frame.getDrawObject().setCreateGraphic(new RectangleGraphic(1, Color.red, false)));
        mouse(MouseEvent.MOUSE_PRESSED, 20, 30, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, 40, 50, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, 60, 90, 1);
        mouse(MouseEvent.MOUSE_RELEASED, 60, 90, 1);

        Layer layer = drawing.getMeasure2DLayer();
        assertEquals(1, layer.getGraphics().size());
        // Bounds count both end pixels: 30 - 10 + 1 = 21 wide, 45 - 15 + 1 = 31 high.
        RectangleGraphic rectangle = (RectangleGraphic) layer.getGraphics().get(0);
        assertSame(layer, rectangle.getLayer());
        // grown from the 1 x 1 rectangle at the press, image (10, 15), to (30, 45)
        assertEquals(new Rectangle(10, 15, 21, 31), rectangle.getBounds());
        assertEquals(List.of(rectangle), drawing.getSelectedGraphics());
        assertTrue(events.contains("selectedGraphic"));
        assertFalse(rectangle.isCreatePoints());

        // the arrow: the inside of the rectangle is its body
        onEdt(() -> frame.getDrawObject().setCreateGraphic(null));
        mouse(MouseEvent.MOUSE_PRESSED, 40, 60, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, 50, 50, 1);
        mouse(MouseEvent.MOUSE_RELEASED, 50, 50, 1);
        // The body was pressed at image (20, 30) and dragged to (25, 25): moved by (+5, -5), from
        // (10, 15) to (15, 10), same size.
        assertEquals(new Rectangle(15, 10, 21, 31), rectangle.getBounds());

        // the bottom right handle, at image (36, 41)
        mouse(MouseEvent.MOUSE_PRESSED, 72, 82, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, 92, 102, 1);
        mouse(MouseEvent.MOUSE_RELEASED, 92, 102, 1);
        // Dragged from image (36, 41) to (46, 51): the corner moves 10 each way, so 21 x 31
        // becomes 31 x 41 and the top left stays.
        assertEquals(new Rectangle(15, 10, 31, 41), rectangle.getBounds());
        assertEquals(1, layer.getGraphics().size());
    }

    /**
     * A working area of the area editor goes to the temporary layer, and its listener is told it
     * was added once the drawing is complete, then that it was moved.
     */
    @Test
    void aWorkingAreaIsAddedToTheTemporaryLayerWhenTheDragEnds() {
        List<String> changes = new ArrayList<>();
        RectangleArea model = new RectangleArea("Rectangle 1");
        model.addChangeListener(new GraphicsChangeListener() {
            public void handleGraphicAdded(Graphic g) {
                changes.add("added " + g.getBounds());
            }

            public void handleGraphicRemoved(Graphic g) {
                changes.add("removed");
            }

            public void handleGraphicMoved(Graphic g) {
                changes.add("moved " + g.getBounds());
            }

            public void handleGraphicResized(Graphic g) {
                changes.add("resized");
            }
        });
        onEdt(() -> frame.getDrawObject().setCreateGraphic(model));
        mouse(MouseEvent.MOUSE_PRESSED, 20, 20, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, 80, 60, 1);
        // Nothing is reported while the drag goes on.
        assertEquals(List.of(), changes);
        mouse(MouseEvent.MOUSE_RELEASED, 80, 60, 1);

        // Image (10, 10) to (40, 30), both ends counted: 31 x 21.
        assertEquals(List.of("added " + new Rectangle(10, 10, 31, 21)), changes);
        List<Graphic> areas = drawing.getTemporyDragLayer().getGraphics();
        assertEquals(1, areas.size());
        assertTrue(areas.get(0) instanceof RectangleArea);
        assertTrue(drawing.getMeasure2DLayer().getGraphics().isEmpty());

        onEdt(() -> frame.getDrawObject().setCreateGraphic(null));
        mouse(MouseEvent.MOUSE_PRESSED, 40, 40, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, 60, 40, 1);
        mouse(MouseEvent.MOUSE_RELEASED, 60, 40, 1);
        // Pressed inside at image (20, 20) and dragged to (30, 20): moved 10 to the right, and
        // reported as moved, not resized.
        assertEquals(List.of("added " + new Rectangle(10, 10, 31, 21), "moved " + new Rectangle(20, 10, 31, 21)),
                changes);
    }

    /**
     * The polygon tool: one vertex per press, the last one following the mouse, and a double
     * press ends the polygon without starting another.
     */
    @Test
    void aPolygonEndsOnADoublePress() {
        onEdt(() -> frame.getDrawObject().setCreateGraphic(new PolygonGraphic(1, Color.blue, false, true)));
        mouse(MouseEvent.MOUSE_PRESSED, 20, 20, 1);
        mouse(MouseEvent.MOUSE_RELEASED, 20, 20, 1);
        mouse(MouseEvent.MOUSE_MOVED, 60, 24, 0);
        mouse(MouseEvent.MOUSE_PRESSED, 80, 20, 1);
        mouse(MouseEvent.MOUSE_RELEASED, 80, 20, 1);
        mouse(MouseEvent.MOUSE_MOVED, 80, 80, 0);
        mouse(MouseEvent.MOUSE_PRESSED, 80, 80, 1);
        mouse(MouseEvent.MOUSE_RELEASED, 80, 80, 1);
        List<Graphic> graphics = drawing.getMeasure2DLayer().getGraphics();
        PolygonGraphic polygon = (PolygonGraphic) graphics.get(0);
        // Three vertices and still being drawn: single presses do not end it.
        assertTrue(polygon.isCreatePoints());

        mouse(MouseEvent.MOUSE_PRESSED, 80, 80, 2);
        mouse(MouseEvent.MOUSE_RELEASED, 80, 80, 2);
        assertEquals(1, graphics.size());
        assertFalse(polygon.isCreatePoints());
        // Only the three single presses left vertices, at image (10, 10), (40, 10) and (40, 40);
        // the point the mouse moved over and the double press add none.
        assertArrayEquals(new float[] { 10, 10, 40, 10, 40, 40 }, polygon.getPoints());

        // the next press starts a new polygon
        mouse(MouseEvent.MOUSE_PRESSED, 100, 100, 1);
        // Relies on getGraphics giving the layer's own list, as the same list is read again.
        assertEquals(2, graphics.size());
    }

    /**
     * Rotate in the area editor on a profile area: the slider turns the profile at once, and
     * Cancel, or closing the window and not saving, gives back the angle it had.
     */
    @Test
    @Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
    void rotateCancelledOrClosedWithoutSavingKeepsTheProfileAngle() throws Exception {
        // The timeout runs the test on a separate thread, so a dialog that is never answered fails
        // it after 60 seconds instead of holding the run.
        Zone zone = new Zone("Profile area 1", new Rectangle(20, 50, 120, 10), 3);
        zone.setAngle(Math.toRadians(20));
        // the dialog opens beside the profile, so the main window shows as at a start
        ProfileArea profile = later(() -> {
            JMVisionWin.getInstance().setVisible(true);
            frame.setAreaSelection(new ArrayList<>(List.of(zone)));
            frame.openAreaEditor();
            JList<?> areas = find(showing(AreaEditor.class), JList.class);
            areas.setSelectedIndex(0);
            return (ProfileArea) areas.getSelectedValue();
        });
        List<Double> turned = new ArrayList<>();
        CountDownLatch cancelled = answer(w -> w instanceof RotateDialog, w -> {
            find(w, JSlider.class).setValue(40);
            // Read while the dialog is still open: the slider turned the profile at once.
            turned.add(Math.toDegrees(profile.getAngle()));
            click(w, "Cancel");
        });
        onEdt(() -> click(showing(AreaEditor.class), "Rotate"));
        // A zero wait: the answer must already have run by the time the click's onEdt call
        // returns.
        assertTrue(cancelled.await(0, TimeUnit.SECONDS));
        assertEquals(List.of(40.0), turned);
        assertEquals(20, Math.toDegrees(profile.getAngle()), 1e-9);

        CountDownLatch closed = answer(w -> w instanceof RotateDialog, w -> {
            find(w, JSlider.class).setValue(-30);
            // Set before closing, so the save prompt that closing raises is answered No.
            answerDialog("Save Changes", "No");
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        });
        onEdt(() -> click(showing(AreaEditor.class), "Rotate"));
        assertTrue(closed.await(0, TimeUnit.SECONDS));
        assertEquals(20, Math.toDegrees(profile.getAngle()), 1e-9);
        onEdt(() -> {
            frame.disposeAreaEditor();
            JMVisionWin.getInstance().setVisible(false);
        });
    }

    /**
     * A mouse event of the left button on the canvas, in canvas pixels.
     */
    private void mouse(int id, int x, int y, int clicks) {
        // For presses and drags, the held button shows in the modifiers; a release or a move has
        // none down.
        int modifiers = id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        // Drags and moves name no button of their own; presses and releases name the left one.
        int button = id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
        onEdt(() -> canvas.dispatchEvent(
                new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers, x, y, clicks, false, button)));
    }
}
