package org.elrito.graphic.data;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.elrito.ImageDisplay;
import org.elrito.ViewModel;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.graphic.PropertiesDialog;
import org.elrito.tools.WinUtil;

/**
 * A drawing made and changed with the mouse: an outline drawn with a colour and a stroke,
 * optionally filled, with handles to resize it and a body to move it.
 * <p>
 * All coordinates are image (model) coordinates; the mouse events given to the drag sequences
 * are already in image coordinates.
 * <p>
 * Handles are numbered clockwise from the middle of the left side: 0 left, 1 top left, 2 top,
 * 3 top right, 4 right, 5 bottom right, 6 bottom, 7 bottom left; -1 means no handle, the body.
 * <p>
 * The stroke and the shapes are not saved: the subclasses rebuild them after reading, from the
 * line thickness and their own coordinates (updateStroke and updateShapeOnDrawing).
 */
public abstract class AbstractDragGraphic implements Graphic, Serializable, Cloneable {

    /**
     * Changing this number makes graphics saved before it unreadable.
     */
    private static final long serialVersionUID = -4683291937480726135L;

    /**
     * Handle grown from the press point while a new graphic is drawn.
     */
    private static final int CREATION_HANDLE = 5;

    /**
     * The handle at the other side when a rectangle is turned over left to right, or top to
     * bottom.
     */
    private static final int[] FLIP_LEFT_RIGHT = { 4, 3, 2, 1, 0, 7, 6, 5 };
    /**
     * Left to right swaps 0 and 4, 1 and 3, 5 and 7, and keeps 2 and 6; top to bottom swaps 1 and
     * 7, 2 and 6, 3 and 5, and keeps 0 and 4.
     */
    private static final int[] FLIP_TOP_BOTTOM = { 0, 7, 6, 5, 4, 3, 2, 1 };

    /**
     * Position of each handle on the bounds, in halves of the width and of the height.
     */
    private static final int[] HANDLE_X = { 0, 0, 1, 2, 2, 2, 1, 0 };
    /**
     * Example: handle 3, top right, is at (2, 0), that is at x + width and y.
     */
    private static final int[] HANDLE_Y = { 1, 0, 0, 0, 1, 2, 2, 2 };

    /**
     * Saved; the stroke is not, and is rebuilt from this value.
     */
    protected float lineThickness = 1;

    /**
     * Built from lineThickness by updateStroke.
     */
    protected transient Stroke stroke;

    /**
     * True while the graphic is being drawn by the mouse.
     */
    protected transient boolean createPoints;

    private Paint paint = Color.black;

    private boolean fill;

    private String label;

    private Layer layer;

    private transient boolean selected;

    private transient Shape shape;

    private transient Shape fillShape;

    /**
     * Area of the stroked outline and of the fill, built on demand from the shapes.
     */
    private transient Area area;

    /**
     * Not saved: a graphic just read has no change listeners.
     */
    private transient List<GraphicsChangeListener> changeListeners;

    private transient PropertyChangeSupport propertyChangeSupport;

    public AbstractDragGraphic() {
    }

    // --- Drag sequence ---------------------------------------------------------------------//

    /**
     * Moves the body (handle -1) or a handle of the graphic with the mouse. The subclass
     * sequences call the graphic's move, updateShape and fire methods through this class, which
     * declares no member of those names.
     */
    protected class DefaultDragSequence implements DragSequence {

        /**
         * Handle being dragged, -1 for the body.
         */
        private int handle;

        private int lastX;

        private int lastY;

        /**
         * A move of the body.
         */
        public DefaultDragSequence() {
            this(false, -1);
        }

        /**
         * @param creation true when the sequence draws a new graphic
         * @param handle handle to drag, -1 for the body
         */
        public DefaultDragSequence(boolean creation, int handle) {
            this.handle = handle;
            // Only a creation sets the flag; a move or resize leaves it as it was. completeDrag
            // clears it.
            if (creation) {
                createPoints = true;
            }
        }

        @Override
        public void startDrag(MouseEvent event) {
            update(event);
        }

        @Override
        public void drag(MouseEvent event) {
            // Measured from the last remembered position, so startDrag must run before the first
            // drag.
            int dx = event.getX() - lastX;
            int dy = event.getY() - lastY;
            // No movement: the position is not updated, nothing is moved.
            if (dx == 0 && dy == 0) {
                return;
            }
            if (handle == -1) {
                move(-1, dx, dy);
            } else {
                // resizing may turn the graphic over, which changes the handle held
                handle = resizeOnDrawing(handle, dx, dy);
            }
            // Remembered after the change, so the next step is measured from here.
            update(event);
        }

        /**
         * Ends the drag. A new graphic stops being created (the sequences of the subclasses tell
         * it is added); a changed one tells it was moved or resized.
         */
        @Override
        public boolean completeDrag(MouseEvent event) {
            // Run before any event, so listeners see the area and the repaint of the final shape.
            updateShape();
            // A creation ends without a move or resize event.
            if (createPoints) {
                createPoints = false;
            } else if (handle == -1) {
                fireMoveAction();
            } else {
                fireResizeAction();
            }
            return true;
        }

        /**
         * Remembers the position of the mouse.
         */
        protected void update(MouseEvent event) {
            lastX = event.getX();
            lastY = event.getY();
        }

        public int getLastX() {
            return lastX;
        }

        public int getLastY() {
            return lastY;
        }

        /**
         * The handle being dragged, -1 for a move of the body.
         */
        public int getType() {
            return handle;
        }
    }

    /**
     * The sequence of a mouse drag on this graphic. With no event the graphic is being drawn: it
     * grows from the press point by its bottom right handle. Otherwise the handle under the mouse
     * is dragged, or the body when there is none.
     *
     * @param seq the sequence running before, if any
     * @param event the press, in image coordinates; null when the graphic is being created
     */
    public DragSequence createDragSequence(DragSequence seq, MouseEvent event) {
        if (event == null) {
            // The press point becomes the top left corner, and the graphic grows from its bottom
            // right handle.
            return createResizeDrag(null, CREATION_HANDLE);
        }
        // Handles are tried before the body, so a press on a handle lying inside the graphic
        // resizes it.
        int handle = getResizeCorner(event);
        if (handle >= 0) {
            return createResizeDrag(event, handle);
        }
        return createMoveDrag(seq, event);
    }

    /**
     * @param event the press, null when the graphic is being created
     * @param handle the handle to drag
     */
    protected DragSequence createResizeDrag(MouseEvent event, int handle) {
        return new DefaultDragSequence(event == null, handle);
    }

    protected DragSequence createMoveDrag(DragSequence seq, MouseEvent event) {
        // The previous sequence and the event are not used here.
        return new DefaultDragSequence();
    }

    public boolean isCreatePoints() {
        return createPoints;
    }

    // --- Move and resize -------------------------------------------------------------------//

    /**
     * The part of a move done here: when the graphic drags the image along (see
     * needToMoveCanvas), the view follows by the same offset. The subclasses move their own
     * coordinates.
     */
    public void move(int handle, int deltaX, int deltaY) {
        // Needs a layer shown in an image frame, since getImageCanvas goes through it.
        ViewModel viewModel = getImageCanvas().getViewModel();
        viewModel.setModelOffset(viewModel.getModelOffsetX() + deltaX, viewModel.getModelOffsetY() + deltaY);
    }

    /**
     * Drags a handle.
     *
     * @return the handle to go on with, another one when the graphic was turned over
     */
    protected abstract int resizeOnDrawing(int handle, int deltaX, int deltaY);

    /**
     * Moves the sides of a handle on r. A side dragged past the opposite one turns the rectangle
     * over: r is made positive again and the matching handle of the other side is returned.
     */
    protected int adjustBoundsForResize(Rectangle r, int handle, int deltaX, int deltaY) {
        // -1 or any number past 7 leaves r unchanged and is returned as it is.
        if (handle < 0 || handle > 7) {
            return handle;
        }
        // Handles 0, 1 and 7 move the left side: x moves and the width shrinks by the same amount,
        // so the right side stays. Handles 2 and 6 leave the width as it is.
        if (handle <= 1 || handle == 7) {
            r.x += deltaX;
            r.width -= deltaX;
        } else if (handle >= 3 && handle <= 5) {
            r.width += deltaX;
        }
        // Handles 1 to 3 move the top side, 5 to 7 the bottom one; 0 and 4 leave the height as it
        // is.
        if (handle >= 1 && handle <= 3) {
            r.y += deltaY;
            r.height -= deltaY;
        } else if (handle >= 5) {
            r.height += deltaY;
        }
        // Example: x = 10, width 5, handle 0 dragged by +8 gives x = 18, width -3, turned into x =
        // 15, width 3, handle 4, which is back under the mouse at 18.
        if (r.width < 0) {
            r.x += r.width;
            r.width = -r.width;
            handle = FLIP_LEFT_RIGHT[handle];
        }
        if (r.height < 0) {
            r.y += r.height;
            r.height = -r.height;
            handle = FLIP_TOP_BOTTOM[handle];
        }
        return handle;
    }

    /**
     * Whether the graphic, moved by the offset, leaves the visible part of the image while the
     * "move the image if drawing hitting a border" setting is on. The image then follows the
     * graphic: both move by the offset, kept within the image.
     *
     * @return null when the image stays, otherwise the offset replacing the one asked for
     */
    protected Point needToMoveCanvas(int deltaX, int deltaY) {
        // No layer, no settings, or the setting off: the image never follows.
        if (layer == null || layer.getSettingsData() == null || !layer.getSettingsData().isDis2autoMove()) {
            return null;
        }
        Rectangle bounds = getBounds();
        if (bounds == null) {
            return null;
        }
        ImageDisplay canvas = getImageCanvas();
        ViewModel viewModel = canvas.getViewModel();
        double scale = viewModel.getViewScale();
        // The visible part in image coordinates: a canvas 800 pixels wide at scale 2 shows 400
        // image pixels.
        Rectangle2D view = new Rectangle2D.Double(viewModel.getModelOffsetX(), viewModel.getModelOffsetY(),
                canvas.getWidth() / scale, canvas.getHeight() / scale);
        // getBounds gave a new rectangle, so only this copy is moved.
        bounds.translate(deltaX, deltaY);
        // The moved graphic still fits in the view: the image stays.
        if (view.contains(bounds)) {
            return null;
        }
        Rectangle2D image = viewModel.getModelArea();
        // the view may not go past the image
        int moveX = (int) Math.max(Math.min(deltaX, Math.max(0, image.getMaxX() - view.getMaxX())),
                Math.min(0, image.getMinX() - view.getMinX()));
        int moveY = (int) Math.max(Math.min(deltaY, Math.max(0, image.getMaxY() - view.getMaxY())),
                Math.min(0, image.getMinY() - view.getMinY()));
        // The view is already at the edge of the image in the direction of the move.
        if (moveX == 0 && moveY == 0) {
            return null;
        }
        return new Point(moveX, moveY);
    }

    private ImageDisplay getImageCanvas() {
        return layer.getShowDrawing().getImageFrame().getImageCanvas();
    }

    // --- Handles ---------------------------------------------------------------------------//

    /**
     * Size of the handles in image pixels, from the display settings of the project.
     */
    public int getHandleSize() {
        if (layer == null || layer.getSettingsData() == null) {
            // A size of 0 hides the handles, and its empty squares contain no point, so every
            // press moves the body.
            return 0;
        }
        ProjectSettingsData settings = layer.getSettingsData();
        return settings.getDis2handleDisplaySize();
    }

    /**
     * The handle under the mouse, -1 for none.
     */
    public int getResizeCorner(MouseEvent event) {
        return getResizeCorner(event.getPoint());
    }

    /**
     * The handle at a point of the image, -1 for none.
     */
    public int getResizeCorner(Point point) {
        Rectangle bounds = getBounds();
        if (bounds == null) {
            return -1;
        }
        // The first match wins where the handles of a small graphic overlap.
        for (int handle = 0; handle < 8; handle++) {
            if (getHandle(bounds, handle).contains(point)) {
                return handle;
            }
        }
        return -1;
    }

    /**
     * Square of a handle, centred on its point of the bounds.
     */
    private Rectangle getHandle(Rectangle bounds, int handle) {
        // Integer division: x 10, width 5, handle 2 gives 10 + 5 / 2 = 12.
        int x = bounds.x + HANDLE_X[handle] * bounds.width / 2;
        int y = bounds.y + HANDLE_Y[handle] * bounds.height / 2;
        int size = getHandleSize();
        return new Rectangle(x - size / 2, y - size / 2, size, size);
    }

    /**
     * Black squares with a white border at the eight handles.
     */
    @Override
    public void paintHandles(Graphics2D g2d) {
        Rectangle bounds = getBounds();
        if (bounds == null || getHandleSize() == 0) {
            return;
        }
        // A one pixel stroke whatever the line thickness; the stroke and the white paint stay set
        // on g2d afterwards.
        g2d.setStroke(new BasicStroke(1f));
        for (int handle = 0; handle < 8; handle++) {
            Rectangle square = getHandle(bounds, handle);
            g2d.setPaint(Color.black);
            g2d.fill(square);
            g2d.setPaint(Color.white);
            g2d.draw(square);
        }
    }

    // --- Shape and style -------------------------------------------------------------------//

    /**
     * Builds the shape (and the fill shape) from the coordinates of the graphic.
     */
    protected abstract void updateShapeOnDrawing();

    public Shape getShape() {
        return shape;
    }

    /**
     * Replaces the outline. A graphic in a layer repaints the area left and the area taken.
     */
    public void setShape(Shape shape) {
        // Taken before the shape changes, so both the area left and the area taken are repainted.
        Rectangle old = layer == null ? null : getRepaintBounds();
        this.shape = shape;
        area = null;
        if (layer != null) {
            layer.repaint(old);
            repaint();
        }
    }

    @Override
    public Shape getFillShape() {
        // No fallback to the outline: painting and the area skip a null fill shape.
        return fillShape;
    }

    public void setFillShape(Shape fillShape) {
        this.fillShape = fillShape;
        area = null;
    }

    /**
     * Repaints the graphic after its shape was changed.
     */
    public void updateShape() {
        area = null;
        if (layer != null) {
            repaint();
        }
    }

    public void repaint() {
        // Needs a layer; updateShape and setShape check for one first.
        getLayer().repaint(getRepaintBounds());
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public boolean getFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
        // The area holds the inside only when filled, so it must be rebuilt.
        area = null;
    }

    public float getLineThickness() {
        return lineThickness;
    }

    public void setLineThickness(float lineThickness) {
        this.lineThickness = lineThickness;
        // The area depends on the stroke, so both are rebuilt.
        updateStroke();
        area = null;
    }

    public Stroke getStroke() {
        return stroke;
    }

    /**
     * Builds the stroke from the line thickness.
     */
    protected void updateStroke() {
        // The stroke is transient: paint, getArea and intersects use it, so it must be built after
        // reading and before any of them runs.
        stroke = new BasicStroke(lineThickness);
    }

    /**
     * Fills the fill shape when the graphic is filled, then draws the outline.
     */
    @Override
    public void paint(Graphics2D g2d) {
        g2d.setPaint(paint);
        // The inside first, so the outline is drawn over it.
        if (fill && fillShape != null) {
            g2d.fill(fillShape);
        }
        g2d.setStroke(stroke);
        g2d.draw(shape);
    }

    /**
     * A new rectangle each call, null while there is no shape.
     */
    @Override
    public Rectangle getBounds() {
        return shape == null ? null : shape.getBounds();
    }

    /**
     * The bounds grown by the larger of the handle size and the line thickness, half on each
     * side.
     */
    @Override
    public Rectangle getRepaintBounds() {
        Rectangle rectangle = getBounds();
        if (rectangle == null) {
            return null;
        }
        // Example: handle size 6 and thickness 2.3 give max(6, 3) = 6: width and height grow by 6,
        // x and y move back by 3. An odd margin of 7 moves x back by 3 and leaves one more pixel
        // on the right and bottom.
        int margin = Math.max(getHandleSize(), (int) Math.ceil(lineThickness));
        rectangle.width += margin;
        rectangle.height += margin;
        margin /= 2;
        rectangle.x -= margin;
        rectangle.y -= margin;
        return rectangle;
    }

    /**
     * The outline as drawn by the stroke, and the inside when the graphic is filled.
     */
    @Override
    public Area getArea() {
        if (area == null) {
            // Kept until the shape, fill shape, fill or line thickness changes; a change of paint
            // keeps it.
            area = new Area(stroke.createStrokedShape(shape));
            if (fill && fillShape != null) {
                area.add(new Area(fillShape));
            }
        }
        return area;
    }

    /**
     * Whether the outline, as drawn by the stroke, crosses the rectangle.
     */
    @Override
    public boolean intersects(Rectangle rect) {
        // Only the outline: a rectangle lying wholly inside the graphic does not meet it, even
        // when filled.
        return stroke.createStrokedShape(shape).intersects(rect);
    }

    // --- Graphic ---------------------------------------------------------------------------//

    @Override
    public Layer getLayer() {
        return layer;
    }

    @Override
    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Edits the colour, the line width and the fill in a dialog opened next to the graphic.
     */
    @Override
    public void showProperties() {
        PropertiesDialog dialog = new GraphicPropertiesDialog();
        dialog.pack();
        ImageDisplay canvas = getImageCanvas();
        // The canvas must be showing on screen to have a location.
        Point canvasOrigin = canvas.getLocationOnScreen();
        Rectangle bounds = getBounds();
        // Needs a shape: the top left corner of the bounds is turned into canvas coordinates, then
        // into screen ones.
        Point location = canvas.updateMouseToRelativeCoord(new Point(bounds.x, bounds.y));
        location.x += canvasOrigin.x;
        location.y += canvasOrigin.y;
        WinUtil.adjustLocationToFitScreen(dialog, location);
        dialog.setVisible(true);
    }

    /**
     * The properties dialog of one graphic. The graphic's members are called through
     * AbstractDragGraphic.this, since the dialog has members of the same names.
     */
    private class GraphicPropertiesDialog extends PropertiesDialog {

        GraphicPropertiesDialog() {
            super("Properties");
            // The spinner holds whole numbers: 2.5 is shown as 3.
            jPVSpinLineWidth.setValue(Math.round(AbstractDragGraphic.this.lineThickness));
            // The colour button needs a Color; any other Paint fails here.
            jPVButtonColor.setBackColor((Color) AbstractDragGraphic.this.paint);
            jCheckBoxFilled.setSelected(AbstractDragGraphic.this.fill);
        }

        @Override
        protected boolean hasChanged() {
            // The rounded thickness is compared, so 2.4 with the spinner at 2 counts as unchanged.
            return ((Integer) jPVSpinLineWidth.getValue()) != Math.round(AbstractDragGraphic.this.lineThickness)
                    || !jPVButtonColor.getBackColor().equals(AbstractDragGraphic.this.paint)
                    || jCheckBoxFilled.isSelected() != AbstractDragGraphic.this.fill;
        }

        @Override
        protected void okAction() {
            // A fractional thickness becomes the whole number of the spinner.
            AbstractDragGraphic.this.setLineThickness(((Integer) jPVSpinLineWidth.getValue()).floatValue());
            AbstractDragGraphic.this.setPaint(jPVButtonColor.getBackColor());
            AbstractDragGraphic.this.setFill(jCheckBoxFilled.isSelected());
            AbstractDragGraphic.this.repaint();
            dispose();
        }
    }

    // --- Listeners -------------------------------------------------------------------------//

    public void addChangeListener(GraphicsChangeListener listener) {
        if (changeListeners == null) {
            changeListeners = new ArrayList<>();
        }
        changeListeners.add(listener);
    }

    public void removeChangeListener(GraphicsChangeListener listener) {
        if (changeListeners != null) {
            changeListeners.remove(listener);
        }
    }

    /**
     * The listeners are copied first: they may remove themselves when notified.
     */
    private List<GraphicsChangeListener> getChangeListeners() {
        return changeListeners == null ? new ArrayList<>() : new ArrayList<>(changeListeners);
    }

    public void fireAddAction() {
        for (GraphicsChangeListener listener : getChangeListeners()) {
            listener.handleGraphicAdded(this);
        }
    }

    @Override
    public void fireRemoveAction() {
        for (GraphicsChangeListener listener : getChangeListeners()) {
            listener.handleGraphicRemoved(this);
        }
    }

    public void fireMoveAction() {
        for (GraphicsChangeListener listener : getChangeListeners()) {
            listener.handleGraphicMoved(this);
        }
    }

    public void fireResizeAction() {
        for (GraphicsChangeListener listener : getChangeListeners()) {
            listener.handleGraphicResized(this);
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.removePropertyChangeListener(listener);
        }
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    // --- Copies ----------------------------------------------------------------------------//

    /**
     * A copy of this graphic placed at (x, y), as the start of a new drawing made with this one
     * as model.
     */
    public abstract Graphic clone(int x, int y);

    /**
     * A copy that keeps the change listeners of this graphic in its own list, and has no property
     * listener.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        AbstractDragGraphic copy = (AbstractDragGraphic) super.clone();
        // Listeners added to the copy later do not reach the original; the listeners themselves
        // are shared.
        copy.changeListeners = changeListeners == null ? null : new ArrayList<>(changeListeners);
        // A property support of the original would name the original as the source of the events.
        copy.propertyChangeSupport = null;
        // The copy shares the shape, fill shape and stroke of the original; its area is rebuilt
        // from them on demand.
        copy.area = null;
        return copy;
    }

    // --- Serialization ---------------------------------------------------------------------//

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The transient fields come back empty: no stroke, no shapes, no listeners, not being
        // created, until the subclass rebuilds the stroke and the shapes.
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
