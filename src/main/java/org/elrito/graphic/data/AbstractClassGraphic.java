package org.elrito.graphic.data;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.elrito.classif.Classable;

/**
 * A graphic belonging to a class (an object, a counted point, a profile). Its fill and stroke
 * are those of its layer, a ClassLayer, so a whole layer changes look at once. These graphics are
 * not dragged.
 * <p>
 * The shapes are not saved: the subclasses rebuild them after reading.
 */
public abstract class AbstractClassGraphic implements Graphic, Classable, Serializable {

    /**
     * Changing this number makes graphics saved before it unreadable.
     */
    private static final long serialVersionUID = 2719284461722063218L;

    /**
     * Stroke of a graphic outside a class layer.
     */
    private static final Stroke DEFAULT_STROKE = new BasicStroke(1f);

    protected int classId;

    protected Layer layer;

    private Paint paint = Color.black;

    private String label;

    private transient boolean selected;

    private transient Shape shape;

    private transient Shape fillShape;

    private transient Area area;

    private transient PropertyChangeSupport propertyChangeSupport;

    /**
     * Builds the shape from the data of the graphic.
     */
    protected abstract void updateShapeOnDrawing();

    // --- Classable -------------------------------------------------------------------------//

    @Override
    public int getClassId() {
        return classId;
    }

    @Override
    public void setClassId(int classId) {
        this.classId = classId;
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    // --- Shape and style -------------------------------------------------------------------//

    public Shape getShape() {
        return shape;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
        // The cached area was built from the old shape; getArea rebuilds it on its next call.
        area = null;
    }

    /**
     * The inside of the graphic; the shape when no fill shape was set.
     */
    @Override
    public Shape getFillShape() {
        // Without a fill shape, painting, the area and hit tests all use the outline itself.
        return fillShape == null ? shape : fillShape;
    }

    public void setFillShape(Shape fillShape) {
        this.fillShape = fillShape;
        area = null;
    }

    /**
     * Repaints the graphic after its shape was changed. A graphic outside a layer, or being
     * read, has nothing to repaint.
     */
    public void updateShape() {
        // Cleared first, so the next getArea follows the changed shape.
        area = null;
        if (layer != null) {
            layer.repaint(getRepaintBounds());
        }
    }

    /**
     * Whether the graphics of the layer are filled.
     */
    public boolean getFill() {
        // No layer, or a layer that is not a ClassLayer, gives false, so only the outline is
        // drawn.
        return layer instanceof ClassLayer && ((ClassLayer) layer).isFilled();
    }

    /**
     * The stroke of the layer.
     */
    public Stroke getStroke() {
        return layer instanceof ClassLayer ? ((ClassLayer) layer).getStroke() : DEFAULT_STROKE;
    }

    /**
     * Fills the inside when the layer is filled, otherwise draws the outline.
     */
    @Override
    public void paint(Graphics2D g2d) {
        g2d.setPaint(paint);
        if (getFill()) {
            g2d.fill(getFillShape());
        } else {
            g2d.setStroke(getStroke());
            g2d.draw(getShape());
        }
    }

    /**
     * Class graphics have no handles.
     */
    @Override
    public void paintHandles(Graphics2D g2d) {
    }

    /**
     * A new rectangle each call, null while there is no shape.
     */
    @Override
    public Rectangle getBounds() {
        return shape == null ? null : shape.getBounds();
    }

    /**
     * The bounds grown by the half width of the stroke plus one pixel on each side.
     */
    @Override
    public Rectangle getRepaintBounds() {
        Rectangle rectangle = getBounds();
        if (rectangle == null) {
            return null;
        }
        Stroke s = getStroke();
        // Any other kind of stroke counts as one pixel wide.
        float width = s instanceof BasicStroke ? ((BasicStroke) s).getLineWidth() : 1f;
        // Example: a line width of 3 gives ceil(1.5) + 1 = 3, so the rectangle grows by 3 on each
        // side, 6 in width and height.
        int margin = (int) Math.ceil(width / 2) + 1;
        // getBounds gives a new rectangle, so growing it leaves the shape as it is.
        rectangle.grow(margin, margin);
        return rectangle;
    }

    @Override
    public Area getArea() {
        if (area == null) {
            // Kept until setShape, setFillShape or updateShape clears it.
            area = new Area(getFillShape());
        }
        return area;
    }

    @Override
    public boolean intersects(Rectangle rect) {
        // The inside is tested, so a rectangle lying within an unfilled graphic still hits it.
        return getFillShape().intersects(rect);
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
     * Nothing to tell by default.
     */
    @Override
    public void fireRemoveAction() {
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Created with the first listener; being transient, it is null again after reading.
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

    // --- Serialization ---------------------------------------------------------------------//

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The transient fields come back empty: no shape, no area, not selected, until the
        // subclass rebuilds the shape.
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
