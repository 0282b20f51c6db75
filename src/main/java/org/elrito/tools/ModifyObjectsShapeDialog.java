/*
 * Lets the user preview and then commit shape changes on the extracted objects of the current
 * image: mean or Gaussian contour smoothing, polygonal approximation, or convex hull. Apply starts
 * a Process thread over either the visible or the selected objects. It marks each one with tempID
 * 1 and stores a preview shape built from its unchanged contour. OK re-derives contours for the
 * marked objects, removes tiny ones, appends area and perimeter values, and recomputes added
 * parameters. Reset and closing clear the marks and redraw. The tempID marks are the state shared
 * by these steps, which is why the constructor clears them first.
 */
package org.elrito.tools;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.border.TitledBorder;

import org.elrito.JMVisionWin;
import org.elrito.ObjectExtractView;
import org.elrito.ThumbnailView;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.ObjectLayer;
import org.elrito.graphic.measure.BlobAnalyse2D;
import org.elrito.graphic.measure.BlobsStat;
import org.elrito.graphic.measure.ConvexHullManager;
import org.elrito.graphic.measure.data.Contour;
import org.elrito.img.op.seg.ChainPoint;
import org.elrito.img.op.seg.ChainedPolygon;
import org.elrito.img.op.seg.PolygonalApproximation;

/**
 * Dialog modifying the shapes of objects.
 */
public class ModifyObjectsShapeDialog extends JDialog {
    /**
     * Item order matters: doProcessing dispatches on the selected index, and index 3 (convex hull)
     * is tested by changeOperation and applyOk.
     */
    public final static String[] opName = {"Smooth (mean)", "Smooth (Gaussian)",
            "Polygonal approximation", "Convex hull"};
    // need for kill win
    private ObjectExtractView objectExtractView;
    private JPanel selection = new JPanel();
    private ButtonGroup group = new ButtonGroup();
    private JPanel jPanelOperation = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JRadioButton jRadioButtonSelected = new JRadioButton();
    private JRadioButton jRadioButtonAll = new JRadioButton();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanelFoot = new JPanel();
    private JPanel jPanel2 = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();
    private JLabel jLabelOp = new JLabel();
    private JComboBox<String> jComboBoxOp = new JComboBox<>(opName);
    private JButton jButtonApply = new JButton();
    private JButton jButtonCancel = new JButton();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JButton jButtonRestore = new JButton();
    private JLabel jLabelParam = new JLabel();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    /**
     * Holds the only numeric parameter. The smoothing operations read it as a radius, and
     * polygonal approximation reads it plus one as the error bound; it is hidden for convex hull.
     */
    private JSpinner jPVSpinPlus1 = new JSpinner();
    /**
     * A combo change fires both a DESELECTED and a SELECTED event; reacting only to SELECTED
     * updates the parameter row once per change.
     */
    private ItemListener itemListener = e -> {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            changeOperation();
        }
    };
    private JButton jButtonOk = new JButton();

    public ModifyObjectsShapeDialog(ObjectExtractView objectExtractView) {
        // The dialog is non-modal, so the image can still be viewed while previews are drawn on
        // it.
        super(JMVisionWin.getInstance(), "Modify the Shape of Objects", false);
        this.objectExtractView = objectExtractView;
        // Clears every object's tempID before the controls exist, so only objects marked by a
        // later Apply count as changed.
        iniChangedGaphics();
        jbInit();
        pack();
    }

    private void jbInit() {
        setLayout(borderLayout1);
        getRootPane().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getRootPane().setBackground(jPanel2.getBackground());
        selection.setLayout(gridBagLayout2);
        jRadioButtonSelected.setText("Only selected objects");
        jRadioButtonAll.setSelected(true);
        jRadioButtonAll.setText("All visible objects");
        jPanelOperation.setLayout(gridBagLayout3);
        jPanel2.setLayout(borderLayout2);
        jLabelOp.setText("Shape operation:");
        jButtonApply.setText("Apply");
        jButtonApply.addActionListener(e -> process());
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(e -> closeWin());
        jPanelFoot.setLayout(gridBagLayout1);
        jButtonRestore.setToolTipText("Restore original shapes");
        jButtonRestore.setText("Reset");
        jButtonRestore.addActionListener(e -> reset());
        jPanelOperation.setBorder(new TitledBorder("Operation"));
        selection.setBorder(new TitledBorder("Selection"));
        JMVUtils.setNumberModel(jPVSpinPlus1, 2, 1, 100, 1);
        jLabelParam.setText("Disc radius:");
        jComboBoxOp.addItemListener(itemListener);
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(actionEvent -> applyOk());

        selection.add(jRadioButtonAll, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        selection.add(jRadioButtonSelected, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        // In the footer grid, row 0 holds Reset and Apply, and row 1 holds help, OK and Cancel.
        jPanelFoot.add(JMVUtils.createHelpButton(getHelpEntry(), true, this),
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 10, 5, 10), 0, 0));
        getContentPane().add(jPanelFoot, BorderLayout.SOUTH);
        getContentPane().add(selection, BorderLayout.NORTH);
        getContentPane().add(jPanel2, BorderLayout.CENTER);
        jPanel2.add(jPanelOperation, BorderLayout.NORTH);
        jPanelFoot.add(jButtonApply, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 10), 0, 0));
        jPanelFoot.add(jButtonRestore, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 15), 0, 0));
        jPanelOperation.add(jLabelOp,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        jPanelOperation.add(jComboBoxOp,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 0, 5), 0, 0));
        group.add(jRadioButtonSelected);
        group.add(jRadioButtonAll);

        jPanelOperation.add(jPVSpinPlus1,
                new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 0), 0, 0));
        jPanelOperation.add(jLabelParam,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                        , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        jPanelFoot.add(jButtonCancel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(20, 10, 5, 10), 0, 0));
        jPanelFoot.add(jButtonOk, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(20, 0, 5, 15), 0, 0));


    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // Closing the window discards unapplied previews through closeWin before the default
        // handling runs.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) closeWin();
        super.processWindowEvent(e);
    }

    private void closeWin() {
        // Reset runs first so marks and previews are cleared before the view disposes of the
        // dialog.
        reset();
        objectExtractView.killCurrentDialogWin();
    }

    /**
     * Init change temp ID of grphics = 0
     */
    public void iniChangedGaphics() {
        // Covers the whole extract layer, not only visible or selected objects.
        List graphics = objectExtractView.getImageFrame().getDrawObject().getCanvas().
                getObjectExtractLayer().getGraphics();
        for (Object graphic : graphics) {
            ClassGraphic graph = (ClassGraphic) graphic;
            graph.setTempID(0);
        }
    }

    /**
     * Apply new shape.
     */
    public void applyOk() {
        // Index 3 means the committed shape is itself a convex hull, which changes how the two
        // extra parameters are obtained below.
        boolean convexhull = jComboBoxOp.getSelectedIndex() == 3;
        ObjectLayer layer = objectExtractView.getImageFrame().getDrawObject().getCanvas().getObjectExtractLayer();
        ArrayList<ClassGraphic> newObjects = new ArrayList<>();
        List graphics = layer.getGraphics();
        for (Object graphic : graphics) {
            ClassGraphic graph = (ClassGraphic) graphic;
            // Only objects marked by getSelectedObjects during an Apply are committed, and each
            // mark is cleared as its object is handled.
            if (graph.getTempID() != 0) {
                graph.setTempID(0);

                // The outer contour and hole contours are re-derived from the object's fill shape
                // rather than taken from the preview polygons.
                BlobAnalyse2D blob = new BlobAnalyse2D(graph.getFillShape());
                Contour contour = blob.getContour();
                // An object whose new contour area is below 10 is removed from the layer and left
                // out of the parameter recomputation.
                if (contour.getArea() < 10) {
                    // Remove for too small object
                    layer.removeGraphic(graph);
                } else {
                    graph.setContour(contour);
                    graph.setContourInBlob(blob.getHolesContour());
                    graph.updateShapeOnDrawing(true);
                    if (convexhull) { // the shape is its own convex hull: add its area and perimeter
                        // Both branches append two values in the same order, area then perimeter,
                        // so later readers of the parameters see one layout.
                        contour.getParameters().add(Double.valueOf(contour.getArea()));
                        contour.getParameters().add(Double.valueOf(BlobsStat.computePerimeter(contour.getCodeFreeman())));
                    } else { // add area and perimeter of the convex hull
                        ConvexHullManager hull = new ConvexHullManager(graph);
                        contour.getParameters().add(Double.valueOf(hull.getArea()));
                        contour.getParameters().add(Double.valueOf(hull.getPerimeter()));
                    }
                    newObjects.add(graph);
                }
            }
        }
        // Reinit add parameters 
        layer.getAddParametersManager().computeAllAddParameters(newObjects,
                objectExtractView.getImageFrame());
        objectExtractView.getImageFrame().getImageCanvas().repaint();
        // Unlike Cancel, OK closes without calling reset, so the committed shapes are kept.
        objectExtractView.killCurrentDialogWin();
    }

    private void changeOperation() {
        // Only convex hull takes no parameter. Every other index shows the spinner under "Disc
        // radius:", including polygonal approximation, which reads it as an error bound.
        int opIndex = jComboBoxOp.getSelectedIndex();
        boolean enable = true;
        String text = "Disc radius:";
        if (opIndex == 3) {
            enable = false;
            text = "";
        }
        jPVSpinPlus1.setVisible(enable);
        jLabelParam.setText(text);
    }


    /**
     * This worker is started by process(). The operation and the spinner value are read when
     * doProcessing runs, not when Apply was pressed.
     */
    private class Process extends JmvThread {
        private ArrayList list;

        public Process(ArrayList list) {
            super("Please wait... modifying the shape of objects...", true, false);
            this.list = list;
        }

        @Override
        public void doProcessing() {
            int opIndex = jComboBoxOp.getSelectedIndex();
            int value = (Integer) jPVSpinPlus1.getValue();
            if (opIndex == 0) {
                smoothPreview(list, getStatusBar(), value, false);
            } else if (opIndex == 1) {
                smoothPreview(list, getStatusBar(), value, true);
            } else if (opIndex == 2) {
                // The approximation error is the spinner value plus one, so 2 becomes 3.
                polygonalApproximationPreview(list, getStatusBar(), value + 1);
            } else if (opIndex == 3) {
                convexHullPreview(list, getStatusBar());
            }
            // A single repaint after all objects are handled shows every preview at once.
            objectExtractView.getImageFrame().getDrawObject().getCanvas().repaint();
        }
    }

    /**
     * Apply modification.
     */
    public void process() {
        // getSelectedObjects also sets tempID 1 on every object it returns; no thread is started
        // when that list is empty.
        ArrayList list = getSelectedObjects();
        if (list.size() > 0) {
            Process p = new Process(list);
            p.start();
        }
    }

    /**
     * @return Entry for online help file
     */
    public String getHelpEntry() {
        // Anchor into the help file, used by the footer help button.
        return "tools/object_extraction.htm#objects";
    }

    /**
     * @return List of selected objects, it means TempID == 1
     */
    public ArrayList getSelectedObjects() {
        // Marks accumulate: an object marked by an earlier Apply stays marked when a later Apply
        // picks a different set, until applyOk, reset or closeWin clears it.
        ThumbnailView thumb = objectExtractView.getImageFrame().getThumbOption();
        List graphics = objectExtractView.getImageFrame().getDrawObject().getCanvas().
                getObjectExtractLayer().getGraphics();
        ArrayList objects = new ArrayList();
        if (jRadioButtonAll.isSelected()) {
            for (Object graphic : graphics) {
                ClassGraphic graph = (ClassGraphic) graphic;
                // In "all" mode, visibility is judged per class through the thumbnail options, not
                // per object.
                if (thumb.isObjectsExtractClassVisible(graph.getClassId())) {
                    graph.setTempID(1);
                    objects.add(graph);
                }
            }
        } else {
            for (Object graphic : graphics) {
                ClassGraphic graph = (ClassGraphic) graphic;
                if (graph.isSelected()) {
                    graph.setTempID(1);
                    objects.add(graph);
                }
            }
        }
        objects.trimToSize();
        return objects;
    }

    public void reset() {
        // Objects marked by Apply are unmarked and redrawn via updateShapeOnDrawing(true).
        // Unmarked objects are left alone, so a second reset only repaints.
        List graphics = objectExtractView.getImageFrame().getDrawObject().getCanvas().
                getObjectExtractLayer().getGraphics();
        for (Object graphic : graphics) {
            ClassGraphic graph = (ClassGraphic) graphic;
            if (graph.getTempID() != 0) {
                graph.setTempID(0);
                graph.updateShapeOnDrawing(true);
            }
        }
        objectExtractView.getImageFrame().getImageCanvas().repaint();
    }

    /**
     * ConvexHullManager builds the hull and sets it on each object itself. Progress is 100 * i /
     * size, so four objects report 0, 25, 50 and 75.
     */
    public void convexHullPreview(ArrayList list, JmvThreadProgress status) {
        int graphicsSize = list.size();
        ClassGraphic classGraph;
        for (int i = 0; i < graphicsSize; i++) {
            classGraph = (ClassGraphic) list.get(i);
            ConvexHullManager hull = new ConvexHullManager(classGraph);
            hull.runConvexHullTograph();
            status.setProgress(100 * i / graphicsSize);
        }
    }

    /**
     * The outer contour and each hole are smoothed the same way and stored together as the
     * object's preview. getContour is not changed here, so repeated Apply presses always start
     * from the committed outline.
     */
    public void smoothPreview(ArrayList list, JmvThreadProgress status, int rad, boolean gaussian) {
        int graphicsSize = list.size();
        ClassGraphic classGraph;
        ObjectCoordinates coord;
        for (int i = 0; i < graphicsSize; i++) {
            classGraph = (ClassGraphic) list.get(i);
            ChainedPolygon polygon = smoothPreview(
                    classGraph.getContour(), rad, gaussian);
            coord = new ObjectCoordinates(polygon);
            List<Contour> contourInBlob = classGraph.getContourInBlob();
            if (contourInBlob != null) {
                for (Contour contour : contourInBlob) {
                    polygon = smoothPreview(contour, rad, gaussian);
                    coord.getHoles().add(polygon);
                }
            }
            classGraph.setShapePreview(coord);
            status.setProgress(100 * i / graphicsSize);
        }
    }

    /**
     * return Original Contour.
     */
    private ChainedPolygon getOrginalValues(Contour contour) {
        // Rebuilds contour points from the Freeman chain, starting at (coordx, coordy) and
        // stepping by DIRX/DIRY for each code. The loop yields code.length points and never
        // applies the final code; a chain of 4 codes gives the start point plus three steps.
        byte[] code = contour.getCodeFreeman();
        int xdir = contour.getCoordx(), ydir = contour.getCoordy();
        ChainedPolygon polygon = new ChainedPolygon(code.length);
        polygon.addChainPoint(xdir, ydir);
        for (int z = 1; z < code.length; z++) {
            final int index = code[z - 1];
            xdir += ClassGraphic.DIRX[index];
            ydir += ClassGraphic.DIRY[index];
            polygon.addChainPoint(xdir, ydir);
        }
        return polygon;
    }

    /**
     * Preview  for the smooth operation.
     */
    private ChainedPolygon smoothPreview(Contour contour, int rad, boolean gaussian) {
        // Caps the radius so the 2*rad window stays within a quarter of the contour. With 40
        // points, radius 10 gives 20 > 10, so the radius drops to 5; radius 2 stays, since 4 <=
        // 10. Contours under 8 points get radius 0, which makes the mean filter return each point
        // unchanged.
        final ChainedPolygon polygon = getOrginalValues(contour);
        if (2 * rad > polygon.size() / 4) {
            rad = polygon.size() / 8;
        }
        if (gaussian) {
            return smoothGaussianPreview(polygon, rad);
        } else {
            return smoothMeanPreview(polygon, rad);
        }
    }

    /**
     * Preview  for the smooth operation (gaussian).
     */
    private ChainedPolygon smoothGaussianPreview(ChainedPolygon polygon, int rad) {
        // Takes a weighted average over a 2*rad+1 window. The point itself gets kernel[0], and
        // each pair of neighbours from getPrevious(i - j) and getNext(i + j) gets kernel[j + 1].
        // Sums are rounded by adding 0.5 and truncating.
        final int k = 2 * rad + 1;
        final float[] kernel = gaussianKernel(k);
        final ChainedPolygon polygon2 = new ChainedPolygon(polygon.size());
        for (int i = 0; i < polygon.size(); i++) {
            final ChainPoint p = polygon.get(i);
            double mx = p.x * kernel[0];
            double my = p.y * kernel[0];
            for (int j = 0; j < rad; j++) {
                ChainPoint pv = polygon.getPrevious(i - j);
                ChainPoint pn = polygon.getNext(i + j);
                mx += (pv.x + pn.x) * kernel[j + 1];
                my += (pv.y + pn.y) * kernel[j + 1];
            }
            // A result equal to the input's getPrevious(i) point is not added, so the output can
            // have fewer points than the input.
            if (!polygon.getPrevious(i).equals((int) (mx + 0.5), (int) (my + 0.5))) {
                polygon2.addChainPoint((int) (mx + 0.5), (int) (my + 0.5));
            }
        }
        return polygon2;
    }

    /**
     * Return Gaussian kernel
     */
    public static final float[] gaussianKernel(int nx) {
        // An even size is bumped to the next odd one. Sigma is (nx - 1) / 6, so nx = 5 gives sigma
        // 0.667.
        if (nx % 2 == 0)
            nx++;

        float sigmax = (nx - 1) / 6.0f;

        // create separable kernel
        float[] gauss_kernel = new float[nx / 2 + 1];

        float e;
        float scale = 0;

        // gaussian kernel
        for (int i = 0; i < gauss_kernel.length; i++) {
            // For nx = 5 the raw weights are 1, 0.325 and 0.011 for offsets 0, 1 and 2.
            e = (float) Math.exp(-0.5f * ((i * i) / (sigmax * sigmax)));
            gauss_kernel[i] = e;
            scale += e;
        }
        // fix kernel amplitude
        for (int i = 1; i < gauss_kernel.length; i++) {
            // Only half of the symmetric kernel is stored, so offsets 1 and up are added to the
            // scale a second time. For nx = 5 the scale becomes 1 + 2 * (0.325 + 0.011) = 1.672,
            // giving weights 0.598, 0.194 and 0.007, which sum to one over the full window.
            scale += gauss_kernel[i];
        }
        for (int i = 0; i < gauss_kernel.length; i++) {
            gauss_kernel[i] /= scale;
        }

        // Returns nx / 2 + 1 weights, indexed by distance from the centre point.
        return gauss_kernel;
    }

    /**
     * Preview  for the smooth operation (mean).
     */
    private ChainedPolygon smoothMeanPreview(ChainedPolygon polygon, int rad) {
        // Sums integers over the same window as the Gaussian version and divides by k with
        // truncating integer division. With rad 2, x values 10, 11, 12, 12 and 13 give 58 / 5 =
        // 11.
        final int k = 2 * rad + 1;
        final ChainedPolygon polygon2 = new ChainedPolygon(polygon.size());
        for (int i = 0; i < polygon.size(); i++) {
            final ChainPoint p = polygon.get(i);
            int mx = p.x;
            int my = p.y;
            for (int j = 0; j < rad; j++) {
                ChainPoint pv = polygon.getPrevious(i - j);
                ChainPoint pn = polygon.getNext(i + j);
                mx += pv.x + pn.x;
                my += pv.y + pn.y;
            }
            mx /= k;
            my /= k;
            // Applies the same duplicate check as the Gaussian version, against the input's
            // previous point.
            if (!polygon.getPrevious(i).equals(mx, my)) {
                polygon2.addChainPoint(mx, my);
            }
        }
        return polygon2;
    }


    /**
     * An object whose outer contour has fewer than 3 points gets no preview and no progress
     * update. Holes with fewer than 3 points are simply left out of the preview.
     */
    public void polygonalApproximationPreview(ArrayList list, JmvThreadProgress status, int approximationError) {
        int graphicsSize = list.size();
        ClassGraphic classGraph;
        ObjectCoordinates coord;
        for (int i = 0; i < graphicsSize; i++) {
            classGraph = (ClassGraphic) list.get(i);

            ChainedPolygon polygon = segmentApproximation(classGraph.getContour(), approximationError);
            if (polygon != null) {
                coord = new ObjectCoordinates(polygon);
                List<Contour> contourInBlob = classGraph.getContourInBlob();
                if (contourInBlob != null) {
                    for (int k = 0; k < contourInBlob.size(); k++) {
                        polygon = segmentApproximation(contourInBlob.get(k), approximationError);
                        if (polygon != null) {
                            coord.getHoles().add(polygon);
                        }
                    }
                }
                classGraph.setShapePreview(coord);
                status.setProgress(100 * i / graphicsSize);
            }
        }
    }

    /**
     * Return the polygonal approximation of the contour, or null if it has less than 3 points.
     * The last vertex is dropped when it is close to the first one.
     */
    private ChainedPolygon segmentApproximation(Contour contour, int approximationError) {
        // Uses the same Freeman reconstruction as getOrginalValues, yielding code.length points.
        byte[] code = contour.getCodeFreeman();
        int xdir = contour.getCoordx(), ydir = contour.getCoordy();
        ChainedPolygon polygon = new ChainedPolygon(code.length);
        polygon.addChainPoint(xdir, ydir);
        for (int z = 1; z < code.length; z++) {
            final int index = code[z - 1];
            xdir += ClassGraphic.DIRX[index];
            ydir += ClassGraphic.DIRY[index];
            polygon.addChainPoint(xdir, ydir);
        }
        if (polygon.size() >= 3) {
            PolygonalApproximation approx = new PolygonalApproximation(polygon, approximationError);
            Vector<PolygonalApproximation.ChainIndex> approxchain = approx.runApproximation();
            // Measures the gap between the last and first kept vertices. Diagonal neighbours,
            // about 1.414 apart, fall under 1.5, so the last vertex is dropped; a gap of 2 keeps
            // it.
            ChainPoint pt = polygon.get(approxchain.get(approxchain.size() - 1).index);
            ChainPoint pt2 = polygon.get(approxchain.get(0).index);
            float dist = (float) Math.sqrt((pt.x - pt2.x) * (pt.x - pt2.x) +
                    (pt.y - pt2.y) * (pt.y - pt2.y));
            if (dist < 1.5f)
                approxchain.remove(approxchain.size() - 1);

            final ChainedPolygon polygon2 = new ChainedPolygon(approxchain.size());
            // The result holds the original chain points at the indices the approximation kept, in
            // the same order.
            for (PolygonalApproximation.ChainIndex chainIndex : approxchain) {
                pt = polygon.get(chainIndex.index);
                polygon2.add(pt);
            }
            polygon2.trimToSize();
            return polygon2;
        }
        return null;
    }
}
