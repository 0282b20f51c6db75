/*
 * Layer of classified graphics that keeps objects in two stores: the inherited flat graphics list
 * and an optional grid of per-tile lists created by iniClassifLayer from a tiled image. Queries,
 * removals, painting and counting walk both stores, pruning tiles by comparing their pixel
 * rectangle from getTileArea with a clip, a rectangle or a point, and most of them filter graphics
 * by the thumbnail view's class visibility. paintSVG exports the visible graphics sorted by class
 * id, one style group per class. Stroke and fill settings live here; the stroke is rebuilt lazily
 * because it is not serialized.
 */
package org.elrito.graphic.data;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.jai.PlanarImage;

import org.elrito.ThumbnailView;
import org.elrito.Tools;
import org.elrito.classif.Classable;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.ShowDrawing;
import org.elrito.graphic.export.SVGGraphics2D;

public class ClassLayer extends Layer {

    private static final long serialVersionUID = -5228448940651430717L;

    /**
     * Transient, so it is null after deserialization; getStroke recreates it from lineThickness.
     */
    protected transient Stroke stroke;

    protected boolean filled = false;

    protected float lineThickness = 1;

    /**
     * Per-tile lists indexed [tileY][tileX], null until iniClassifLayer runs; every row has the
     * same length, which is why the loops use tileGraphics[0].length as the column count.
     */
    protected List<Graphic>[][] tileGraphics;

    /**
     * Tile width in pixels copied from the source image; getTileArea multiplies tile indices by
     * this and by tileDimensionY.
     */
    private int tileDimensionX;

    private int tileDimensionY;

    public ClassLayer(ShowDrawing canvas, int drawMode) {
        super(canvas, drawMode);
    }

    @Override
    public void removeGraphicAndRepaint(Graphic graphic) {
        // The flat list is tried first; only if the graphic is not there are the tiles searched,
        // and the search stops at the first tile list that held it.
        if (!graphics.remove(graphic)) {
            if (tileGraphics != null) {
                outer: for (List[] tileGraphic : tileGraphics) {
                    for (int ti = 0; ti < tileGraphics[0].length; ti++) {
                        if (tileGraphic[ti].remove(graphic)) {
                            break outer;
                        }
                    }
                }
            }

        }
        graphic.removePropertyChangeListener(pcl);
        // The graphic's area is repainted while it still has this layer, before setLayer(null)
        // detaches it.
        repaint(graphic.getRepaintBounds());
        graphic.setLayer(null);
        if (graphic.isSelected()) {
            getShowDrawing().getSelectedGraphics().remove(graphic);
        }
    }

    @Override
    public void removeGraphic(Graphic graphic) {
        // Same lookup order as removeGraphicAndRepaint, but the caller is left to repaint.
        if (!graphics.remove(graphic)) {
            if (tileGraphics != null) {
                outer: for (List[] tileGraphic : tileGraphics) {
                    for (int ti = 0; ti < tileGraphics[0].length; ti++) {
                        if (tileGraphic[ti].remove(graphic)) {
                            break outer;
                        }
                    }
                }
            }
        }
        graphic.removePropertyChangeListener(pcl);
        graphic.setLayer(null);
        if (graphic.isSelected()) {
            getShowDrawing().getSelectedGraphics().remove(graphic);
        }
    }

    /**
     * Does nothing, so the stacking order of class graphics cannot be changed through this layer.
     */
    @Override
    public void toFront(Graphic graph) {
    }

    /**
     * Also a no-op, matching toFront.
     */
    @Override
    public void toBack(Graphic graph) {
    }

    /**
     * Initialise a ClassLayer.
     * 
     * @param source -
     *            operator
     */
    @SuppressWarnings("unchecked")
    protected void iniClassifLayer(PlanarImage source) {
        // Replaces any previous grid with one empty list per tile; a source with 3 rows and 4
        // columns of tiles gives a [3][4] array.
        tileDimensionX = source.getTileWidth();
        tileDimensionY = source.getTileHeight();

        List<Graphic>[][] tileBarycentres = new ArrayList[source.getNumYTiles()][source.getNumXTiles()];

        for (int tj = 0; tj < source.getNumYTiles(); tj++) {
            for (int ti = 0; ti < source.getNumXTiles(); ti++) {
                tileBarycentres[tj][ti] = new ArrayList<Graphic>();
            }
        }
        tileGraphics = tileBarycentres;
    }

    @Override
    public void paint(Graphics2D g2) {
        // A null clip means the whole layer is painted.
        Rectangle rectangle = g2.getClipBounds();
        ThumbnailView thumpOption = canvas.getImageFrame().getThumbOption();

        // Flat-list graphics are painted first, so tiled graphics are drawn over them.
        for (int i = 0; i < graphics.size(); i++) {
            AbstractClassGraphic graphic = (AbstractClassGraphic) graphics.get(i);
            if (rectangle == null || rectangle.intersects(graphic.getRepaintBounds())) {

                if (thumpOption.isClassVisible(getDrawType(), graphic.getClassId())) {
                    graphic.paint(g2);
                }
            }
        }
        if (tileGraphics != null) {
            for (int tj = 0; tj < tileGraphics.length; tj++) {
                for (int ti = 0; ti < tileGraphics[0].length; ti++) {
                    // A whole tile is skipped when its rectangle misses the clip, before each
                    // graphic in it is tested individually.
                    if (rectangle == null || rectangle.intersects(getTileArea(ti, tj))) {
                        for (int i = 0; i < tileGraphics[tj][ti].size(); i++) {
                            AbstractClassGraphic graphic = (AbstractClassGraphic) tileGraphics[tj][ti].get(i);
                            if (thumpOption.isClassVisible(getDrawType(), graphic.getClassId())
                                    && (rectangle == null || rectangle.intersects(graphic.getRepaintBounds()))) {
                                graphic.paint(g2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draw the visible graphics of this layer as SVG, grouped by class.
     */
    @Override
    public void paintSVG(SVGGraphics2D g2) {
        ThumbnailView thumpOption = canvas.getImageFrame().getThumbOption();

        // getGraphics returns a new list, so sorting it does not reorder the layer's own stores.
        List<Graphic> graphs = getGraphics();

        // Collections.sort is stable, so within one class the order stays flat list first, then
        // tiles row by row.
        Collections.sort(graphs, (o1, o2) -> {
            int thisVal = ((AbstractClassGraphic) o1).getClassId();
            int anotherVal = ((AbstractClassGraphic) o2).getClassId();
            return thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1);
        });

        // The draw type decides which class list supplies the names written into the SVG groups.
        boolean markers = getDrawType() == Tools.IMAGEFACTORY.getId();

        List<ClassData> dataList;
        if (getDrawType() == Tools.POINTCOUNT.getId()) {
            dataList = getShowDrawing().getImageFrame().getPointCountClassList();
        } else if (markers) {
            dataList = getShowDrawing().getImageFrame().getMarkerClassList();
        } else {
            dataList = getShowDrawing().getImageFrame().getObjectsExtractClassList();
        }
        Map<Integer, ClassData> table = new HashMap<>(dataList.size());
        for (ClassData data : dataList) {
            table.put(data.getIdClass(), data);
        }

        // Decides whether objects can be drawn with their class group style alone: k counts
        // neighbours of the same class with equal paint, p those with different paint, both reset
        // when the class changes. Example: four visible red graphics of class 1 give k=1,2,3 and
        // set classColor; two colour changes within a class stop the scan with per-object colours.
        // If neither threshold is hit, classColor stays false.
        int last = -1;
        boolean classColor = false;
        for (int i = 0, k = 0, p = 0; i < graphs.size(); i++) {
            Classable graphic = (Classable) graphs.get(i);
            if (thumpOption.isClassVisible(getDrawType(), graphic.getClassId())) {
                if (graphic.getClassId() == last) {
                    // Compares with the element just before it in the sorted list.
                    if (graphic.getPaint().equals(((Classable) graphs.get(i - 1)).getPaint())) {
                        k++;
                    } else {
                        p++;
                    }
                    // successive objects of the same class share the same color: use the class style
                    if (k >= 3) {
                        classColor = true;
                        break;
                    }
                    // objects of the same class have different colors: keep their own colors
                    if (p >= 2) {
                        break;
                    }
                } else {
                    k = p = 0;
                }
                last = graphic.getClassId();
            }
        }

        last = -1;
        for (Object graph : graphs) {
            Classable graphic = (Classable) graph;
            if (thumpOption.isClassVisible(getDrawType(), graphic.getClassId())) {
                // A new group is opened on each class change, styled from the first visible
                // graphic of that class, with its colour also used as the fill when filled is set.
                if (graphic.getClassId() != last) {
                    g2.closeAllTags();
                    String name = "";
                    try {
                        // A class id absent from the table gives a null lookup; the exception is
                        // caught and the group name stays empty.
                        name = table.get(graphic.getClassId()).getName();
                    } catch (Exception ex) {
                        // unknown class: keep an empty name
                    }
                    Color borderColor = (Color) graphic.getPaint();
                    Color fillColor = null;
                    if (filled)
                        fillColor = borderColor;
                    g2.setObjectStyle(name, borderColor, fillColor, getStroke());
                }
                if (classColor) {
                    if (markers) {
                        // In marker layers every visible graphic must be a FreeHandMarkerGraphic,
                        // or this cast throws ClassCastException.
                        FreeHandMarkerGraphic m = (FreeHandMarkerGraphic) graphic;
                        // Line-path markers get only a border colour and others only a fill, each
                        // in its own nested style that is closed right after drawing.
                        Color borderColor = m.isLinePath() ? ((Color) m.getPaint()) : null;
                        Color fillColor = m.isLinePath() ? null : (Color) m.getPaint();
                        g2.setObjectStyle("marker", borderColor, fillColor, m.getStroke());
                        g2.draw(m.getShape(), false);
                        g2.closeLastOpenTag();
                    } else {
                        // Passes no colours of its own, so the shape sits under the class group's
                        // style.
                        g2.draw(((Graphic) graphic).getFillShape(), false);
                    }
                } else {
                    // Per-object mode: each shape carries its own border colour, and the same
                    // colour as fill when filled is set.
                    Color borderColor = (Color) graphic.getPaint();
                    Color fillColor = null;
                    if (filled)
                        fillColor = borderColor;
                    g2.draw(((Graphic) graphic).getFillShape(), borderColor, fillColor);
                }
                last = graphic.getClassId();
            }
        }
        // Closes the last class group left open by the loop.
        g2.closeAllTags();
    }

    public boolean isFilled() {
        return filled;
    }

    public void setFilled(boolean fill) {
        filled = fill;
        // Repaints the whole drawing, not just this layer's bounds.
        getShowDrawing().repaint();
    }

    public void setLineThickness(float lineThickness) {
        this.lineThickness = lineThickness;
        // Rebuilds the stroke at once so the next paint uses the new width.
        updateStroke();
    }

    public Stroke getStroke() {
        // Lazy creation covers the null stroke left after deserialization.
        if (stroke == null) {
            stroke = new BasicStroke(lineThickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
        }
        return stroke;
    }

    public float getLineThickness() {
        return lineThickness;
    }

    protected void updateStroke() {
        stroke = new BasicStroke(lineThickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
    }

    /**
     * Arguments are column then row, while the array is indexed row first; it throws
     * NullPointerException before iniClassifLayer has run.
     */
    public List<Graphic> getTileGraphics(int tileX, int tileY) {
        return tileGraphics[tileY][tileX];
    }

    @Override
    public List<Graphic> getGraphics() {
        // New list holding the flat graphics followed by every tile's graphics row by row;
        // changing it does not change the layer.
        List<Graphic> list = new ArrayList<>(graphics);
        if (tileGraphics != null) {
            for (List[] tileGraphic : tileGraphics) {
                for (int ti = 0; ti < tileGraphics[0].length; ti++) {
                    list.addAll(tileGraphic[ti]);
                }
            }
        }
        return list;
    }

    public int getGraphicsNumber() {
        int nb = graphics.size();
        if (tileGraphics != null) {
            for (List[] tileGraphic : tileGraphics) {
                for (int ti = 0; ti < tileGraphics[0].length; ti++) {
                    nb += tileGraphic[ti].size();
                }
            }
        }
        return nb;
    }

    /**
     * Returns the live flat list only, without tiled graphics; changes to it act directly on the
     * layer.
     */
    public List<Graphic> getIntersectGraphics() {
        return graphics;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void deleteAllGraphic() {
        // Clears the selection before the graphics are detached.
        canvas.setSelectedGraphics(null);
        if (graphics != null) {
            // Removing from the end keeps the remaining indices valid; each graphic loses the
            // layer's listener and its layer link.
            for (int i = graphics.size() - 1; i >= 0; i--) {
                Graphic graphic = graphics.remove(i);
                graphic.removePropertyChangeListener(pcl);
                graphic.setLayer(null);
            }
        }
        // Tile lists are emptied, but the grid itself is kept for later additions.
        if (tileGraphics != null) {
            for (List[] tileGraphic : tileGraphics) {
                for (int ti = 0; ti < tileGraphics[0].length; ti++) {
                    for (int i = tileGraphic[ti].size() - 1; i >= 0; i--) {
                        Graphic graphic = (Graphic) tileGraphic[ti].remove(i);
                        graphic.removePropertyChangeListener(pcl);
                        graphic.setLayer(null);
                    }
                }
            }
        }
        canvas.repaint();
    }

    @SuppressWarnings("unchecked")
    public void deleteAllGraphicOfClass(ClassData data) {
        // Only object-extract and point-count layers are affected; other draw types return without
        // clearing the selection or repainting.
        if (getDrawType() == Tools.OBJECTEXTRACT.getId() || getDrawType() == Tools.POINTCOUNT.getId()) {
            // The whole selection is cleared, not only graphics of the deleted class.
            canvas.setSelectedGraphics(null);
            int id = data.getIdClass();
            if (graphics != null) {
                // Backward iteration so that removing at index i never skips the next element.
                for (int i = graphics.size() - 1; i >= 0; i--) {
                    AbstractClassGraphic graphic = (AbstractClassGraphic) graphics.get(i);
                    if (graphic.getClassId() == id) {
                        graphics.remove(i);
                        graphic.removePropertyChangeListener(pcl);
                        graphic.setLayer(null);
                    }
                }
            }
            if (tileGraphics != null) {
                for (List[] tileGraphic : tileGraphics) {
                    for (int ti = 0; ti < tileGraphics[0].length; ti++) {
                        for (int i = tileGraphic[ti].size() - 1; i >= 0; i--) {
                            AbstractClassGraphic graphic = (AbstractClassGraphic) tileGraphic[ti].get(i);
                            if (graphic.getClassId() == id) {
                                tileGraphic[ti].remove(i);
                                graphic.removePropertyChangeListener(pcl);
                                graphic.setLayer(null);
                            }
                        }
                    }
                }
            }
            canvas.repaint();
        }
    }

    public List<Graphic>[][] getTileGraphics() {
        return tileGraphics;
    }

    public Rectangle getTileArea(int tileX, int tileY) {
        // Pixel rectangle of a tile measured from origin (0,0); with 256x256 tiles, tile (2,1)
        // gives (512,256,256,256).
        return new Rectangle(tileX * tileDimensionX, tileY * tileDimensionY, tileDimensionX, tileDimensionY);
    }

    public List<Graphic> getTileGraphics(Point p) {
        // Returns the list of the first tile containing p, or null when there is no grid or p lies
        // outside it. Rectangle.contains includes the left and top edges but not the right and
        // bottom, so a point on a shared edge belongs to one tile.
        if (tileGraphics != null) {
            for (int tj = 0; tj < tileGraphics.length; tj++) {
                for (int ti = 0; ti < tileGraphics[0].length; ti++) {
                    if (getTileArea(ti, tj).contains(p)) {
                        return tileGraphics[tj][ti];
                    }
                }
            }
        }
        return null;
    }

    /**
     * get visible Graphics whose surface intersects the rectangle.
     * 
     * @param rect
     *            rectangle to test intersects
     * @return list of AbstractClassGraphic
     */
    @Override
    public List<Graphic> getGraphicsSurfaceInArea(Rectangle rect) {
        ThumbnailView thumpOption = canvas.getImageFrame().getThumbOption();

        List<Graphic> list = new ArrayList<>();
        // Every graphic in the flat list must be a ClassGraphic for this cast; the bounds test
        // rejects distant graphics before the exact shape intersection.
        for (int j = graphics.size() - 1; j >= 0; j--) {
            ClassGraphic graphic = (ClassGraphic) graphics.get(j);
            if (thumpOption.isClassVisible(getDrawType(), graphic.getClassId())
                    && graphic.getBounds().intersects(rect)
                    && graphic.intersects(rect)) {
                list.add(graphic);
            }
        }
        if (tileGraphics != null) {
            for (int tj = 0; tj < tileGraphics.length; tj++) {
                for (int ti = 0; ti < tileGraphics[0].length; ti++) {
                    // Tiles whose rectangle misses rect are skipped as a whole.
                    if (rect.intersects(getTileArea(ti, tj))) {
                        for (int i = 0; i < tileGraphics[tj][ti].size(); i++) {
                            AbstractClassGraphic graphic = (AbstractClassGraphic) tileGraphics[tj][ti].get(i);
                            if (thumpOption.isClassVisible(getDrawType(), graphic.getClassId())
                                    && graphic.getBounds().intersects(rect) && graphic.intersects(rect)) {
                                list.add(graphic);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * get Graphics, outside the tiles, whose bounds intersect the rectangle.
     * 
     * @param rect
     *            rectangle to test intersects
     * @return list of Graphic
     */
    public List<Graphic> getIntersectingGraphicsInArea(Rectangle rect) {
        List<Graphic> list = new ArrayList<>();
        // Looks only at the flat list, without the class-visibility filter, and compares bounds
        // only.
        for (int j = graphics.size() - 1; j >= 0; j--) {
            Graphic graphic = graphics.get(j);
            if (graphic.getBounds().intersects(rect)) {
                list.add(graphic);
            }
        }
        return list;
    }

    /**
     * get visible Graphics whose repaint bounds intersect the rectangle.
     * 
     * @param rect
     *            rectangle to test intersects
     * @return list of Graphic
     */
    @Override
    public List<Graphic> getGraphicsBoundsInArea(Rectangle rect) {
        ThumbnailView thumpOption = canvas.getImageFrame().getThumbOption();
        List<Graphic> list = new ArrayList<>();
        // Uses repaint bounds instead of the shape, so graphics near rect can match even when
        // their surface does not touch it.
        for (int j = graphics.size() - 1; j >= 0; j--) {
            ClassGraphic graphic = (ClassGraphic) graphics.get(j);
            if (thumpOption.isClassVisible(getDrawType(), graphic.getClassId())
                    && graphic.getRepaintBounds().intersects(rect)) {
                list.add(graphic);
            }
        }
        if (tileGraphics != null) {
            for (int tj = 0; tj < tileGraphics.length; tj++) {
                for (int ti = 0; ti < tileGraphics[0].length; ti++) {
                    if (rect.intersects(getTileArea(ti, tj))) {
                        for (int i = 0; i < tileGraphics[tj][ti].size(); i++) {
                            AbstractClassGraphic graphic = (AbstractClassGraphic) tileGraphics[tj][ti].get(i);
                            if (thumpOption.isClassVisible(getDrawType(), graphic.getClassId())
                                    && graphic.getRepaintBounds().intersects(rect)) {
                                list.add(graphic);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    @Override
    public Graphic getGraphicContainPoint(Point pos) {
        // Only the tile containing pos is searched, and its first graphic that passes the bounds
        // test and then the area test is returned. Tiled graphics, painted last, are checked
        // before the flat list.
        if (tileGraphics != null) {
            for (int tj = 0; tj < tileGraphics.length; tj++) {
                for (int ti = 0; ti < tileGraphics[0].length; ti++) {
                    if (getTileArea(ti, tj).contains(pos)) {
                        for (int i = 0; i < tileGraphics[tj][ti].size(); i++) {
                            AbstractClassGraphic graphic = (AbstractClassGraphic) tileGraphics[tj][ti].get(i);
                            if (graphic.getBounds().contains(pos) && graphic.getArea().contains(pos)) {
                                return graphic;
                            }
                        }
                    }
                }
            }
        }
        // The flat list is searched from last to first, and null is returned when nothing contains
        // pos.
        for (int j = graphics.size() - 1; j >= 0; j--) {
            Graphic graphic = graphics.get(j);
            if (graphic.getBounds().contains(pos) && graphic.getArea().contains(pos)) {
                return graphic;
            }
        }
        return null;
    }

    /**
     * Read stored object.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The transient stroke stays null here and is rebuilt on the first getStroke call.
        in.defaultReadObject();
    }

    /**
     * Write object.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
