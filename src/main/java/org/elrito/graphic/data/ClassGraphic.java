/*
 * Holds one classified object as an outer contour plus optional hole contours, each stored as a
 * start point and Freeman chain codes, and turns them into a drawable GeneralPath.
 * updateShapeOnDrawing walks each code sequence through DIRX and DIRY, emits vertices only where
 * the direction changes, and passes the path to setShape, optionally repainting through
 * updateShape. The contours are serialized, while the path, tempID and sortMeasure are transient;
 * readObject rebuilds the path after loading. The setShapePreview overloads instead draw a
 * temporary polygon from point lists, and showProperties opens a class-change dialog placed at the
 * contour's start point on screen.
 */
package org.elrito.graphic.data;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.elrito.ImageDisplay;
import org.elrito.classif.ChangeClassDialog;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.measure.data.Contour;
import org.elrito.img.op.seg.ChainPoint;
import org.elrito.img.op.seg.ChainedPolygon;
import org.elrito.tools.ObjectCoordinates;
import org.elrito.tools.WinUtil;

public class ClassGraphic extends AbstractClassGraphic {

    private static final long serialVersionUID = -1844929456479033124L;
    
    /**
     * transformation code Freeman to single int.
     */
    public static final int[] DIRX = { 1, 1, 0, -1, -1, -1, 0, 1 };

    /**
     * Y step for each Freeman direction, paired index by index with DIRX; direction 2 is (0,-1),
     * upward in AWT coordinates, and direction 6 is (0,1).
     */
    public static final int[] DIRY = { 0, -1, -1, -1, 0, 1, 1, 1 };

    /**
     * Last path built by updateShapeOnDrawing or setShapePreview; transient, so readObject
     * rebuilds it from the contours.
     */
    protected transient GeneralPath generalPath;

    private transient int tempID;

    private transient Number sortMeasure;

    /**
     * External contour.
     */
    private Contour contour;

    /**
     * internal Contour (hole).
     */
    protected List<Contour> contourInBlob;

    public ClassGraphic(ClassData classData, Contour contour, List<Contour> contourInBlob) {
        this(classData.getIdClass(), classData.getColor(), contour, contourInBlob);
    }

    /**
     * The shape starts as an empty GeneralPath; the contour is not turned into a path until
     * updateShapeOnDrawing runs.
     */
    public ClassGraphic(int idClass, Color color, Contour contour, List<Contour> contourInBlob) {
        this.contour = contour;
        this.contourInBlob = contourInBlob;

        setClassId(idClass);
        setShape(new GeneralPath());
        setPaint(color);
    }

    /**
     * update shape on drawing using Freeman Codes.
     */
    public void updateShapeOnDrawing(boolean paintLayer) {

        generalPath = new GeneralPath();
        int xdir = contour.getCoordx();
        int ydir = contour.getCoordy();
        generalPath.moveTo(xdir, ydir);

        if (contour.getCodeFreeman() != null && contour.getCodeFreeman().length != 0) {

            // a vertex is added only where the direction changes
            byte[] code = contour.getCodeFreeman();

            // The last code is never applied because closePath returns to the start. Example from
            // (5,5) with codes {0,0,2,4,4,6}: steps reach (6,5), then (7,5) with a vertex since 2
            // follows, (7,4) with a vertex, (6,4), then (5,4) with a vertex, and the close goes
            // back to (5,5).
            for (int i = 0; i < code.length - 1; i++) {
                int index = code[i];
                xdir = xdir + DIRX[index];
                ydir = ydir + DIRY[index];

                if (code[i + 1] != index) {
                    generalPath.lineTo(xdir, ydir);
                }
            }
        } else {
            // With no codes, a half-pixel segment gives the single-point contour a non-zero extent
            // instead of a lone moveTo.
            generalPath.lineTo(xdir + 0.5f, ydir + 0.5f);
        }

        generalPath.closePath();

        // for hole
        if (contourInBlob != null) {
            for (Contour hole : contourInBlob) {
                generalPath.moveTo(hole.getCoordx(), hole.getCoordy());
                xdir = hole.getCoordx();
                ydir = hole.getCoordy();

                // A hole with null codes adds only a moveTo and a closePath, and an empty array
                // gives the same; holes get no half-pixel segment.
                if (hole.getCodeFreeman() != null) {
                    byte[] code = hole.getCodeFreeman();

                    for (int j = 0; j < code.length - 1; j++) {

                        int index = code[j];
                        xdir = xdir + DIRX[index];
                        ydir = ydir + DIRY[index];

                        if (code[j + 1] != index) {
                            generalPath.lineTo(xdir, ydir);
                        }
                    }
                }
                generalPath.closePath();
            }
        }

        setShape(generalPath);

        // Passing false updates the stored shape without asking for a repaint.
        if (paintLayer) {
            updateShape();
        }
    }

    @Override
    protected void updateShapeOnDrawing() {

        updateShapeOnDrawing(true);
    }

    /**
     * Area of the outer contour alone; hole areas are summed separately by getHolesSurface, which
     * returns 0 when there are no holes.
     */
    public int getSurface() {
        return contour.getArea();
    }

    public int getHolesSurface() {
        int area = 0;
        if (contourInBlob != null) {
            for (Contour value : contourInBlob) {
                area += value.getArea();
            }
        }
        return area;
    }

    public Contour getContour() {
        return contour;
    }

    public List<Contour> getContourInBlob() {
        return contourInBlob;
    }

    /**
     * Set the shape for preview from a list of points.
     * 
     * @param pointList
     *            list of points
     */
    public void setShapePreview(List<Point> pointList) {

        // Fewer than two points, or null, leaves the current shape unchanged and triggers no
        // repaint.
        if ((pointList != null) && (pointList.size() > 1)) {
            generalPath = new GeneralPath();
            Point seg = pointList.get(0);
            generalPath.moveTo(seg.x, seg.y);

            for (int i = 1; i < pointList.size(); i++) {
                seg = pointList.get(i);
                generalPath.lineTo(seg.x, seg.y);
            }
            generalPath.closePath();
            setShape(generalPath);
            updateShape();
        }
    }

    public void setShapePreview(ObjectCoordinates coord) {
        // The outer polygon must have at least two points, otherwise nothing changes; the holes
        // are then appended as extra closed subpaths of the same path.
        if ((coord != null) && (coord.polygon.size() > 1)) {
            generalPath = new GeneralPath();
            ChainedPolygon polygon = coord.polygon;
            ChainPoint p = polygon.get(0);
            generalPath.moveTo(p.x, p.y);

            for (int i = 1; i < polygon.size(); i++) {
                p = polygon.get(i);
                generalPath.lineTo(p.x, p.y);
            }
            generalPath.closePath();

            ArrayList<ChainedPolygon> holes = coord.getHoles();
            for (ChainedPolygon hole : holes) {
                p = hole.get(0);
                generalPath.moveTo(p.x, p.y);

                for (int i = 1; i < hole.size(); i++) {
                    p = hole.get(i);
                    generalPath.lineTo(p.x, p.y);
                }
                generalPath.closePath();
            }
            setShape(generalPath);
            updateShape();
        }
    }

    @Override
    public void showProperties() {

        ChangeClassDialog changeClassDialog = new ChangeClassDialog(this, getLayer().getShowDrawing().getImageFrame()
                .getObjectsExtractClassList());
        ImageDisplay canvas = getLayer().getShowDrawing().getImageFrame().getImageCanvas();

        // The dialog position is the contour start converted to canvas-relative coordinates, then
        // offset by the canvas's screen location, and finally clamped to the screen.
        Point p = canvas.getLocationOnScreen();
        Point p2 = canvas.updateMouseToRelativeCoord(new Point(getContour().getCoordx(), getContour().getCoordy()));
        p2.x += p.x;
        p2.y += p.y;
        WinUtil.adjustLocationToFitScreen(changeClassDialog, p2);
        changeClassDialog.setVisible(true);
    }

    public int getTempID() {
        return tempID;
    }

    public void setTempID(int tempID) {
        this.tempID = tempID;
    }

    public Number getSortMeasure() {
        return sortMeasure;
    }

    public void setSortMeasure(Number sortMeasure) {
        this.sortMeasure = sortMeasure;
    }

    public void setContour(Contour contour) {
        this.contour = contour;
    }

    public void setContourInBlob(List<Contour> contourInBlob) {
        this.contourInBlob = contourInBlob;
    }

    /**
     * Read stored object.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        // Rebuilds the transient path from the deserialized contours and repaints, since the path
        // itself is not stored.
        updateShapeOnDrawing();
    }

    /**
     * Write object.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {

        out.defaultWriteObject();
    }

}
