package org.elrito.graphic.data;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.elrito.config.data.ProjectSettingsData;
import org.elrito.graphic.ShowDrawing;
import org.elrito.graphic.export.SVGGraphics2D;

/**
 * The graphics of one tool, painted over the image in the order of the list, the last on top.
 * The draw type is the id of the tool ({@link org.elrito.Tools}); the level orders the layers of
 * a project window.
 * <p>
 * Layers are saved in the project file with the project settings; the link to the drawing
 * controller (canvas) is not saved and is set again when the layers are loaded.
 */
public abstract class Layer implements Serializable {

    private static final long serialVersionUID = 3197346237015733469L;

    protected List<Graphic> graphics = new ArrayList<>();

    /**
     * Added to every graphic of the layer: a graphic that reports a change is repainted.
     */
    protected transient PropertyChangeListener pcl = evt -> repaintGraphic(evt.getSource());

    protected transient ShowDrawing canvas;

    protected ProjectSettingsData settingsData;

    private int drawType;

    private int level;

    private boolean visible = true;

    /**
     * @param canvas the drawing controller of the project window, may be null
     * @param drawType the id of the tool of the layer
     */
    public Layer(ShowDrawing canvas, int drawType) {
        this.canvas = canvas;
        this.drawType = drawType;
        // With a null canvas the settings stay null. The settings are saved with the layer, but
        // the canvas is not.
        if (canvas != null) {
            settingsData = canvas.getImageFrame().getSettingsData();
        }
    }

    private void repaintGraphic(Object source) {
        if (source instanceof Graphic) {
            repaint(((Graphic) source).getRepaintBounds());
        }
    }

    // --- Graphics --------------------------------------------------------------------------//

    /**
     * The live list of the graphics, in painting order.
     */
    public List<Graphic> getGraphics() {
        return graphics;
    }

    /**
     * Adds a graphic on top. A graphic already in the layer is left as it is.
     */
    public void addGraphic(Graphic graphic) {
        // A graphic already here is skipped, so it never gets the listener twice or a second place
        // in the painting order.
        if (!graphics.contains(graphic)) {
            graphics.add(graphic);
            graphic.setLayer(this);
            graphic.addPropertyChangeListener(pcl);
            repaint(graphic.getRepaintBounds());
        }
    }

    /**
     * Takes a graphic out of the layer and out of the selection, without repainting. A graphic
     * that is not in the layer is detached all the same.
     */
    public void removeGraphic(Graphic graphic) {
        graphics.remove(graphic);
        // Nothing is repainted. If the graphic is selected, the canvas must be set.
        graphic.removePropertyChangeListener(pcl);
        graphic.setLayer(null);
        if (graphic.isSelected()) {
            getShowDrawing().getSelectedGraphics().remove(graphic);
        }
    }

    /**
     * Takes a graphic out of the layer and out of the selection, and repaints where it was.
     */
    public void removeGraphicAndRepaint(Graphic graphic) {
        graphics.remove(graphic);
        graphic.removePropertyChangeListener(pcl);
        // The repaint bounds are taken before the graphic is detached from the layer.
        repaint(graphic.getRepaintBounds());
        graphic.setLayer(null);
        if (graphic.isSelected()) {
            getShowDrawing().getSelectedGraphics().remove(graphic);
        }
    }

    /**
     * Removes every graphic and clears the selection.
     */
    public void deleteAllGraphic() {
        // A canvas is needed here. The selection is cleared before the graphics are detached.
        canvas.setSelectedGraphics(null);
        // Removing from the end keeps the indexes of the graphics still to remove from shifting.
        for (int i = graphics.size() - 1; i >= 0; i--) {
            Graphic graphic = graphics.remove(i);
            graphic.removePropertyChangeListener(pcl);
            graphic.setLayer(null);
        }
        canvas.repaint();
    }

    /**
     * Puts a graphic on top of the others.
     */
    public void toFront(Graphic graphic) {
        // remove is false for a graphic not in the layer, so such a graphic is never added.
        if (graphics.remove(graphic)) {
            graphics.add(graphic);
            repaint(graphic.getRepaintBounds());
        }
    }

    /**
     * Puts a graphic under the others.
     */
    public void toBack(Graphic graphic) {
        if (graphics.remove(graphic)) {
            graphics.add(0, graphic);
            repaint(graphic.getRepaintBounds());
        }
    }

    /**
     * Graphics whose outline crosses the rectangle, the top one first.
     */
    public List<Graphic> getGraphicsSurfaceInArea(Rectangle rect) {
        List<Graphic> list = new ArrayList<>();
        for (int j = graphics.size() - 1; j >= 0; j--) {
            Graphic graphic = graphics.get(j);
            // The cheap bounds test comes first; the exact outline test runs only on graphics near
            // the rectangle.
            if (graphic.getRepaintBounds().intersects(rect) && graphic.intersects(rect)) {
                list.add(graphic);
            }
        }
        return list;
    }

    /**
     * Graphics whose repaint bounds cross the rectangle, the top one first.
     */
    public List<Graphic> getGraphicsBoundsInArea(Rectangle rect) {
        List<Graphic> list = new ArrayList<>();
        for (int j = graphics.size() - 1; j >= 0; j--) {
            Graphic graphic = graphics.get(j);
            if (graphic.getRepaintBounds().intersects(rect)) {
                list.add(graphic);
            }
        }
        return list;
    }

    /**
     * The top graphic holding the point, or null.
     */
    public Graphic getGraphicContainPoint(Point pos) {
        for (int j = graphics.size() - 1; j >= 0; j--) {
            Graphic graphic = graphics.get(j);
            // Searching from the end returns the graphic painted on top when several hold the
            // point.
            if (graphic.getRepaintBounds().contains(pos) && graphic.getArea().contains(pos)) {
                return graphic;
            }
        }
        return null;
    }

    // --- Painting --------------------------------------------------------------------------//

    /**
     * Paints, in image coordinates, the graphics crossing the clip (all of them with no clip).
     */
    public void paint(Graphics2D g2) {
        Rectangle clip = g2.getClipBounds();
        for (int i = 0; i < graphics.size(); i++) {
            Graphic graphic = graphics.get(i);
            // A null clip means the whole image is painted.
            if (clip == null || clip.intersects(graphic.getRepaintBounds())) {
                graphic.paint(g2);
            }
        }
    }

    /**
     * Writes the drawings of the layer, each in its own group named after its label, or after
     * its kind when it has none.
     */
    public void paintSVG(SVGGraphics2D g2) {
        for (Graphic graphic : getGraphics()) {
            if (graphic instanceof AbstractDragGraphic) {
                AbstractDragGraphic drawing = (AbstractDragGraphic) graphic;
                // With no label, a LineGraphic is written in a group named "LineGraphic".
                String name = drawing.getLabel() == null ? drawing.getClass().getSimpleName() : drawing.getLabel();
                // The paint must be a Color. It gives the outline, and also the fill colour when
                // the drawing is filled.
                Color border = (Color) drawing.getPaint();
                // The open group is closed before each drawing, so each drawing gets its own
                // group. The call after the loop closes the last one.
                g2.closeAllTags();
                g2.setObjectStyle(name, border, drawing.getFill() ? border : null, drawing.getStroke());
                g2.draw(drawing.getShape(), false);
            }
        }
        g2.closeAllTags();
    }

    /**
     * Repaints an area of the image, given in image coordinates.
     */
    public void repaint(Rectangle rect) {
        // Does nothing while the layer has no canvas, for example just after loading, or when
        // there are no bounds.
        if (canvas != null && rect != null) {
            canvas.repaint(rect);
        }
    }

    // --- Properties ------------------------------------------------------------------------//

    public int getDrawType() {
        return drawType;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public ShowDrawing getShowDrawing() {
        return canvas;
    }

    /**
     * Links a loaded layer to the drawing controller of its project window.
     */
    public void setShowDrawing(ShowDrawing canvas) {
        // The settings are not read again from the canvas; a loaded layer keeps the ones saved
        // with it.
        this.canvas = canvas;
    }

    public ProjectSettingsData getSettingsData() {
        return settingsData;
    }

    // --- Serialization ---------------------------------------------------------------------//

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // the listener is not saved, nor are the graphics' listeners
        pcl = evt -> repaintGraphic(evt.getSource());
        // The graphics are already restored by defaultReadObject here. The canvas stays null until
        // setShowDrawing.
        for (Graphic graphic : graphics) {
            graphic.addPropertyChangeListener(pcl);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
