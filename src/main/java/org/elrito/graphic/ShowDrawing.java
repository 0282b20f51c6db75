package org.elrito.graphic;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.PlanarImage;
import javax.swing.SwingUtilities;

import org.elrito.ImageDisplay;
import org.elrito.ImageFrame;
import org.elrito.LayerModel;
import org.elrito.LayerModelChangeListener;
import org.elrito.PointCountingView;
import org.elrito.Tools;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.data.AbstractDragGraphic;
import org.elrito.graphic.data.DragLayer;
import org.elrito.graphic.data.DragSequence;
import org.elrito.graphic.data.FreehandMarkerLayer;
import org.elrito.graphic.data.Graphic;
import org.elrito.graphic.data.Layer;
import org.elrito.graphic.data.ObjectLayer;
import org.elrito.graphic.data.PointCountGraphic;
import org.elrito.graphic.data.PointGraphic;
import org.elrito.graphic.data.PointcountLayer;
import org.elrito.graphic.data.ProfileLayer;
import org.elrito.graphic.data.TempClassLayer;
import org.elrito.graphic.data.TempDragLayer;
import org.elrito.graphic.data.WorkingArea;

/**
 * The drawings of a project window: its layers ordered by level, the selected graphics and the
 * graphic that the next press of the mouse creates.
 * <p>
 * It listens to the mouse and the keys of the image canvas (while the canvas enables them) and
 * turns them into drag sequences of the graphics, in image coordinates: a press with no
 * sequence open starts one (a new graphic copied from the creation graphic, or a move or resize
 * of the graphic under the mouse); drags and moves go to the open sequence, and presses and
 * releases may complete it. A polygon completes only on a double press.
 * <p>
 * A change of the selection is told to the property listeners as "selectedGraphic".
 */
public class ShowDrawing implements LayerModel, MouseListener, MouseMotionListener, KeyListener {

    public static final Cursor MOVE_CURSOR = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    public static final Cursor CROSS_CURSOR = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    public static final Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    public static final Cursor HAND_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    private final ImageDisplay canvas;

    /**
     * Ordered by level, the lowest painted first.
     */
    private final List<Layer> layers = new ArrayList<>();

    /**
     * Draw type of the layer of the current tool: new graphics go there, and the selection is
     * made there.
     */
    private int activeLayerId = -1;

    /**
     * Every graphic in this list has setSelected(true). Only setSelectedGraphics and
     * deleteSelectedGraphics change it, which keeps the flags and the list in step.
     */
    private final List<Graphic> selectedGraphics = new ArrayList<>();

    /**
     * Model of the graphics made by the next press; null for the selection tool.
     */
    private Graphic createGraphic;

    /**
     * Non-null while a sequence is open. Left presses, drags and releases then go to it.
     */
    private DragSequence dragSequence;

    private float alpha = 1f;

    private boolean antialiasing = false;

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private final List<LayerModelChangeListener> layerModelListeners = new ArrayList<>();

    private final PopUpMenuOnCanvas popup;

    /**
     * @param canvas the image canvas of the project window
     */
    public ShowDrawing(ImageDisplay canvas) {
        this.canvas = canvas;
        popup = new PopUpMenuOnCanvas(canvas);
    }

    public ImageFrame getImageFrame() {
        return canvas.getImageFrame();
    }

    // --- Layers ----------------------------------------------------------------------------//

    /**
     * Replaces all the layers (null for none), for instance by the layers read from a project
     * file: their links to this object and the links of their graphics are set again.
     */
    public void setLayers(List<Layer> list) {
        // The old graphics lose their selected flag and their handles are repainted away before
        // their layers go.
        setSelectedGraphics(null);
        // An open sequence would keep acting on a graphic of the replaced layers.
        dragSequence = null;
        layers.clear();
        if (list != null) {
            for (Layer layer : list) {
                attach(layer);
                insertByLevel(layer);
            }
        }
        // A copy, so a listener may add or remove listeners while being told.
        for (LayerModelChangeListener listener : new ArrayList<>(layerModelListeners)) {
            listener.handleLayerModelChanged(this);
        }
    }

    /**
     * Adds a layer at its level (after the layers of the same level).
     */
    public void addLayer(Layer layer) {
        attach(layer);
        insertByLevel(layer);
        for (LayerModelChangeListener listener : new ArrayList<>(layerModelListeners)) {
            listener.handleLayerAdded(this, layer);
        }
    }

    private void insertByLevel(Layer layer) {
        int index = layers.size();
        // Steps back only past layers of a higher level, so equal levels keep their adding order.
        // Adding level 2 to levels [1, 2, 2, 3] inserts at index 3.
        while (index > 0 && layers.get(index - 1).getLevel() > layer.getLevel()) {
            index--;
        }
        layers.add(index, layer);
    }

    private void attach(Layer layer) {
        layer.setShowDrawing(this);
        for (Graphic graphic : layer.getGraphics()) {
            graphic.setLayer(layer);
        }
    }

    /**
     * The layers ordered by level.
     */
    public Layer[] getLayers() {
        // A new array: changing it does not change the layers.
        return layers.toArray(new Layer[layers.size()]);
    }

    /**
     * The layer of a draw type (a tool id), or null.
     */
    public Layer getLayer(int id) {
        // When several layers share a draw type, the one at the lowest level wins.
        for (Layer layer : layers) {
            if (layer.getDrawType() == id) {
                return layer;
            }
        }
        return null;
    }

    /**
     * The layer of a tool, or null.
     */
    public Layer getLayer(Tools tool) {
        return getLayer(tool.getId());
    }

    /**
     * @param id the draw type of the layer of the current tool
     */
    public void setActiveLayer(int id) {
        activeLayerId = id;
    }

    public PointcountLayer getPointCountLayer() {
        return (PointcountLayer) getLayer(Tools.POINTCOUNT);
    }

    public ObjectLayer getObjectExtractLayer() {
        return (ObjectLayer) getLayer(Tools.OBJECTEXTRACT);
    }

    public DragLayer getMeasure1DLayer() {
        return (DragLayer) getLayer(Tools.MEASURE1D);
    }

    public DragLayer getMeasure2DLayer() {
        return (DragLayer) getLayer(Tools.MEASURE2D);
    }

    public DragLayer getNoteLayer() {
        return (DragLayer) getLayer(Tools.NOTE);
    }

    public TempDragLayer getTemporyDragLayer() {
        return (TempDragLayer) getLayer(Tools.TEMPDRAGLAYER);
    }

    public TempClassLayer getTemporyClassifLayer() {
        return (TempClassLayer) getLayer(Tools.TEMPCLASSIFLAYER);
    }

    public FreehandMarkerLayer getImageFactoryLayer() {
        return (FreehandMarkerLayer) getLayer(Tools.IMAGEFACTORY);
    }

    public ProfileLayer getProfileLayer() {
        return (ProfileLayer) getLayer(Tools.VPROFILE);
    }

    /**
     * The layer that receives a new graphic: the working areas and points of the tool panels,
     * and the drawings of the calibration and of the temporary polygon tool, go to the temporary
     * layer; the others to the layer of the current tool.
     */
    private Layer getTargetLayer(Graphic graphic) {
        if (graphic instanceof WorkingArea || graphic instanceof PointGraphic) {
            return getTemporyDragLayer();
        }
        Tools tool = getImageFrame().getToolsBar().getCurrentTool();
        if (tool == Tools.CALIBRATION || tool == Tools.TEMPDRAGLAYER) {
            return getTemporyDragLayer();
        }
        // Null when no layer has the active draw type. createDragGraphic then creates nothing.
        return getLayer(activeLayerId);
    }

    @Override
    public void addLayerModelChangeListener(LayerModelChangeListener listener) {
        layerModelListeners.add(listener);
    }

    @Override
    public void removeLayerModelChangeListener(LayerModelChangeListener listener) {
        layerModelListeners.remove(listener);
    }

    // --- Selection -------------------------------------------------------------------------//

    /**
     * The live list of the selected graphics.
     */
    public List<Graphic> getSelectedGraphics() {
        return selectedGraphics;
    }

    /**
     * Selects the graphics of the list, null or empty for none.
     */
    public void setSelectedGraphics(List<?> list) {
        // The old graphics are repainted so their handles disappear.
        for (Graphic graphic : selectedGraphics) {
            graphic.setSelected(false);
            repaintGraphic(graphic);
        }
        selectedGraphics.clear();
        if (list != null) {
            for (Object object : list) {
                Graphic graphic = (Graphic) object;
                graphic.setSelected(true);
                selectedGraphics.add(graphic);
                repaintGraphic(graphic);
            }
        }
        // Fired even when the selection did not change.
        fireSelectionChanged();
    }

    /**
     * Selects one graphic only.
     */
    public void setSelectedGraphic(Graphic graphic) {
        List<Graphic> list = new ArrayList<>(1);
        list.add(graphic);
        setSelectedGraphics(list);
    }

    /**
     * Takes the selected graphics out of their layers and tells their listeners.
     */
    public void deleteSelectedGraphics() {
        // Works on a copy so the loop does not depend on selectedGraphics while the graphics leave
        // their layers.
        List<Graphic> list = new ArrayList<>(selectedGraphics);
        // An open sequence may belong to a graphic being deleted.
        dragSequence = null;
        for (Graphic graphic : list) {
            Layer layer = graphic.getLayer();
            if (layer != null) {
                layer.removeGraphicAndRepaint(graphic);
            }
            graphic.setSelected(false);
            graphic.fireRemoveAction();
        }
        selectedGraphics.clear();
        fireSelectionChanged();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    private void fireSelectionChanged() {
        // With a null old value, PropertyChangeSupport always fires. Equal non-null old and new
        // values would be skipped.
        propertyChangeSupport.firePropertyChange("selectedGraphic", null, selectedGraphics);
    }

    // --- Creation --------------------------------------------------------------------------//

    /**
     * @param graphic model of the graphics made by the next presses, null for the selection tool
     */
    public void setCreateGraphic(Graphic graphic) {
        createGraphic = graphic;
        resetCursor();
    }

    public Graphic getCreateGraphic() {
        return createGraphic;
    }

    public void setCursor(Cursor cursor) {
        canvas.setCursor(cursor);
    }

    /**
     * The cursor of the current tool: a cross while a graphic is to be drawn.
     */
    public void resetCursor() {
        canvas.setCursor(createGraphic == null ? DEFAULT_CURSOR : CROSS_CURSOR);
    }

    // --- Painting --------------------------------------------------------------------------//

    /**
     * Paints the visible layers, lowest level first, with the opacity of the drawings, then the
     * handles of the selected graphics.
     */
    @Override
    public void draw(Graphics2D g2d) {
        // The same Graphics2D goes on painting after this method, so its composite and
        // antialiasing hint are restored below.
        Composite oldComposite = g2d.getComposite();
        Object oldAntialiasing = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                antialiasing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        // At alpha 1 the current composite is kept.
        if (alpha < 1f) {
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        }
        for (Layer layer : layers) {
            if (layer.isVisible()) {
                layer.paint(g2d);
            }
        }
        // Handles are painted after the composite is restored, so they stay fully opaque whatever
        // the alpha.
        g2d.setComposite(oldComposite);
        for (Graphic graphic : selectedGraphics) {
            Layer layer = graphic.getLayer();
            if (layer != null && layer.isVisible()) {
                graphic.paintHandles(g2d);
            }
        }
        // When no earlier hint was set, the hint set above is left in place.
        if (oldAntialiasing != null) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasing);
        }
    }

    /**
     * @param alpha opacity of the drawings, 0 to 1
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        repaint();
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
        repaint();
    }

    /**
     * Repaints the drawings on the canvas, the lens and the views of the multiview.
     */
    public void repaint() {
        ImageFrame frame = getImageFrame();
        canvas.repaint();
        frame.getZoomOptionPanel().repaintZoomWindow(frame.getMainImgBound());
        frame.getMultiView().repaintDrawingsZoomWindow();
    }

    /**
     * Repaints an area of the image, given in image coordinates, on the canvas, the lens and the
     * views of the multiview.
     */
    public void repaint(Rectangle modelRect) {
        ImageFrame frame = getImageFrame();
        // widened by one pixel on each side to cover the rounding
        int x = (int) Math.floor(canvas.modelToViewX(modelRect.x)) - 1;
        int y = (int) Math.floor(canvas.modelToViewY(modelRect.y)) - 1;
        int width = (int) Math.floor(canvas.modelToViewLength(modelRect.width)) + 2;
        int height = (int) Math.floor(canvas.modelToViewLength(modelRect.height)) + 2;
        canvas.repaint(x, y, width, height);
        frame.getZoomOptionPanel().repaintZoomWindow(modelRect);
        frame.getMultiView().repaintDrawingsZoomWindow(modelRect);
    }

    private void repaintGraphic(Graphic graphic) {
        Layer layer = graphic.getLayer();
        Rectangle rect = graphic.getRepaintBounds();
        if (layer != null && rect != null) {
            layer.repaint(rect);
        }
    }

    // --- Mouse and keys --------------------------------------------------------------------//

    /**
     * The event with its position in image coordinates.
     */
    private MouseEvent toModel(MouseEvent e) {
        // floor, not a cast, so a view position just left of or above the image maps to -1, not 0.
        int x = (int) Math.floor(canvas.viewToModelX(e.getX()));
        int y = (int) Math.floor(canvas.viewToModelY(e.getY()));
        // Only the position changes. Modifiers, click count, popup trigger and button are kept,
        // and consuming this copy does not consume the original event.
        return new MouseEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiersEx(), x, y, e.getClickCount(),
                e.isPopupTrigger(), e.getButton());
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // a click taken by the colour picker of the canvas
        if (e.isConsumed()) {
            return;
        }
        // Focus lets the Delete key reach keyPressed.
        canvas.requestFocusInWindow();
        // The popup opens only when no sequence is open. During a sequence a right press falls to
        // the check below and is ignored.
        if (dragSequence == null && e.isPopupTrigger()) {
            showPopup(e);
            return;
        }
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        MouseEvent event = toModel(e);
        if (dragSequence != null) {
            // a polygon gets a vertex, or ends on a double press; no new graphic is started
            if (dragSequence.completeDrag(event)) {
                endDragSequence();
            }
            return;
        }
        // Any other kind of createGraphic makes a press do nothing.
        if (createGraphic instanceof AbstractDragGraphic) {
            createDragGraphic((AbstractDragGraphic) createGraphic, event);
        } else if (createGraphic instanceof PointCountGraphic) {
            addPointCountGraphic(event.getPoint());
        } else if (createGraphic == null) {
            selectGraphic(event);
        }
    }

    /**
     * A copy of the model placed at the press goes into its layer, selected, and is drawn by the
     * mouse.
     */
    private void createDragGraphic(AbstractDragGraphic model, MouseEvent event) {
        // The copy starts at the press position.
        AbstractDragGraphic graphic = (AbstractDragGraphic) model.clone(event.getX(), event.getY());
        Layer layer = getTargetLayer(graphic);
        // With no target layer, nothing is created and no sequence is opened.
        if (layer == null) {
            return;
        }
        layer.addGraphic(graphic);
        setSelectedGraphic(graphic);
        // null, null: a fresh sequence for a new graphic, not a move or a resize of an existing
        // one.
        dragSequence = graphic.createDragSequence(null, null);
        dragSequence.startDrag(event);
    }

    /**
     * Manual point counting: a point of the class chosen in the point counting panel, numbered
     * after the points already counted.
     */
    private void addPointCountGraphic(Point pos) {
        ImageFrame frame = getImageFrame();
        if (!(frame.getCurrentTabPane() instanceof PointCountingView)) {
            return;
        }
        ClassData data = ((PointCountingView) frame.getCurrentTabPane()).getManualSelectedComponent();
        PointcountLayer layer = getPointCountLayer();
        if (data == null || layer == null) {
            return;
        }
        // Numbers start at 1: a layer with 4 graphics gives the new point number 5.
        int numbPos = layer.getGraphicsNumber() + 1;
        layer.addPointCountGraphic(new PointCountGraphic(data.getColor(), pos, data.getIdClass(), numbPos), pos);
        frame.updatePointCountinView();
    }

    /**
     * With the selection tool: a handle of a selected graphic resizes it; otherwise the top
     * graphic under the mouse, in the temporary layer or in the layer of the current tool, is
     * selected and moved. Shift adds it to the selection or takes it out. A press on nothing
     * clears the selection.
     */
    private void selectGraphic(MouseEvent event) {
        Point pos = event.getPoint();
        // Searched from the last selected graphic back, so the latest selected one takes the
        // handle when handles overlap.
        for (int i = selectedGraphics.size() - 1; i >= 0; i--) {
            Graphic graphic = selectedGraphics.get(i);
            if (graphic instanceof AbstractDragGraphic && ((AbstractDragGraphic) graphic).getResizeCorner(pos) >= 0) {
                startDrag((AbstractDragGraphic) graphic, event);
                return;
            }
        }
        Graphic graphic = getGraphicAt(pos);
        if (graphic == null) {
            if (!event.isShiftDown()) {
                setSelectedGraphics(null);
            }
            return;
        }
        if (event.isShiftDown()) {
            List<Graphic> list = new ArrayList<>(selectedGraphics);
            // remove returns false when the graphic was not selected, so Shift toggles it.
            if (!list.remove(graphic)) {
                list.add(graphic);
            }
            setSelectedGraphics(list);
            return;
        }
        // A press on a graphic already selected keeps the rest of the selection.
        if (!graphic.isSelected()) {
            setSelectedGraphic(graphic);
        }
        // Graphics that are not AbstractDragGraphic are selected but not moved.
        if (graphic instanceof AbstractDragGraphic) {
            startDrag((AbstractDragGraphic) graphic, event);
        }
    }

    private void startDrag(AbstractDragGraphic graphic, MouseEvent event) {
        dragSequence = graphic.createDragSequence(dragSequence, event);
        dragSequence.startDrag(event);
    }

    /**
     * The top graphic whose outline or inside is under the point, within the handle size.
     */
    private Graphic getGraphicAt(Point pos) {
        // At least 1, so a zero setting still hits something. A size of 6 gives a 6 by 6 square
        // starting 3 pixels left of and above the point.
        int size = Math.max(1, getImageFrame().getSettingsData().getDis2handleDisplaySize());
        Rectangle rect = new Rectangle(pos.x - size / 2, pos.y - size / 2, size, size);
        // The temporary layer comes before the layer of the current tool. The first non-empty
        // result wins, and its first graphic is taken as the top one.
        Layer[] search = { getTemporyDragLayer(), getLayer(activeLayerId) };
        for (Layer layer : search) {
            if (layer != null && layer.isVisible()) {
                List<Graphic> list = layer.getGraphicsSurfaceInArea(rect);
                if (!list.isEmpty()) {
                    return list.get(0);
                }
            }
        }
        return null;
    }

    /**
     * The sequence is over: the tools are told the selected graphic may have changed.
     */
    private void endDragSequence() {
        dragSequence = null;
        // Fired at the end, so listeners see the final geometry.
        fireSelectionChanged();
    }

    private void showPopup(MouseEvent e) {
        popup.enableMenuItem();
        popup.show(e.getComponent(), e.getX(), e.getY());
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (dragSequence != null) {
            dragSequence.drag(toModel(e));
        }
    }

    /**
     * The last vertex of a polygon being drawn follows the mouse.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        if (dragSequence != null) {
            dragSequence.drag(toModel(e));
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // A consumed release is ignored, as a consumed press is.
        if (e.isConsumed()) {
            return;
        }
        if (dragSequence == null) {
            // Some platforms report the popup trigger on release rather than on press.
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
            return;
        }
        if (dragSequence.completeDrag(toModel(e))) {
            endDragSequence();
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * The Delete key deletes the selected graphics.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        // Delete is ignored while a sequence is open.
        if (e.getKeyCode() == KeyEvent.VK_DELETE && dragSequence == null) {
            deleteSelectedGraphics();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    // --- Masks -----------------------------------------------------------------------------//

    /**
     * A binary mask (0 and 255, one band) of the insides of graphics, whose origin is the top
     * left corner of area: pixel (0, 0) of the mask is pixel (area.x, area.y) of the image.
     *
     * @return null when there is no graphic or the area is empty
     */
    public static PlanarImage getGraphicsAsImage(Rectangle area, List graphics) {
        // area.isEmpty is true for a zero or negative width or height.
        if (graphics == null || graphics.isEmpty() || area.isEmpty()) {
            return null;
        }
        // A new TYPE_BYTE_GRAY image is all 0, so every unfilled pixel stays 0.
        BufferedImage mask = new BufferedImage(area.width, area.height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g2d = mask.createGraphics();
        // Image coordinates map onto the mask. Parts of the graphics outside the area are clipped.
        g2d.translate(-area.x, -area.y);
        g2d.setColor(Color.white);
        for (Object object : graphics) {
            Graphic graphic = (Graphic) object;
            Shape shape = graphic.getFillShape();
            if (shape != null) {
                g2d.fill(shape);
            }
        }
        g2d.dispose();
        return PlanarImage.wrapRenderedImage(mask);
    }

    /**
     * A binary mask (0 and 255, one band) of the inside of a shape, in image coordinates: the
     * mask starts at (0, 0) and reaches the bottom right corner of the shape.
     */
    public static PlanarImage getGraphicAsImage(Shape shape) {
        Rectangle bounds = shape.getBounds();
        // The + 1 covers the pixel at the right and bottom edge of the bounds: bounds (10, 20, 5,
        // 5) give a 16 by 26 mask. Math.max keeps the size at least 1, and parts left of or above
        // (0, 0) are dropped.
        BufferedImage mask = new BufferedImage(Math.max(1, bounds.x + bounds.width + 1),
                Math.max(1, bounds.y + bounds.height + 1), BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g2d = mask.createGraphics();
        g2d.setColor(Color.white);
        g2d.fill(shape);
        g2d.dispose();
        return PlanarImage.wrapRenderedImage(mask);
    }
}
