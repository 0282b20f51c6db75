/*
 * Lets the user pick a group of drawn shapes and turns it into a reference shape plus size and
 * tolerance limits in the grain parameter view that opened the dialog. The combo box's first entry
 * is the "2D Measurement" string and the rest are extracted-object classes. For index 0, okAction
 * reads the measurement layer; otherwise it reads the object-extraction layer filtered by class
 * id, and in both cases it can keep only selected graphics. A single shape becomes the reference
 * directly and the tolerances go back to their defaults. Two or more shapes go through
 * computeMinAndMaxPerimeterExcentricityShape, which picks the shape nearest the group's average
 * and derives the limits. The dialog is modal and disposes itself on OK, Cancel or window closing.
 */
package org.elrito.img.seg;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.elrito.JMVisionWin;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.Graphic;
import org.elrito.graphic.measure.PolygonStat;
import org.elrito.img.op.seg.Chain;
import org.elrito.tools.JMVUtils;

public class AreaSelectionDialog extends JDialog {
    private GrainParamsView grainParamsView;
    private JPanel panel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel1 = new JPanel();
    private JButton jButtonOk = new JButton();
    private JButton jButtonCancel = new JButton();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JComboBox jComboBoxArea = new JComboBox<>();
    private JPanel jPanelChange = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JLabel jLabelchange = new JLabel();
    private JRadioButton jRadioAll = new JRadioButton();
    private JRadioButton jRadioSelected = new JRadioButton();
    private ButtonGroup group = new ButtonGroup();

    /**
     * Builds the components without a grain parameter view and without filling the combo box; only
     * code inside this class can call it.
     */
    private AreaSelectionDialog() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public AreaSelectionDialog(GrainParamsView grainParamsView) {
        // The dialog is modal and owned by the main window, so the caller blocks until it is
        // disposed. grainParamsView is assigned before initializeList because that method reads
        // the image frame through it.
        super(JMVisionWin.getInstance(), "Custom Shape", true);
        this.grainParamsView = grainParamsView;
        try {
            initializeList();
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        panel1.setLayout(borderLayout1);

        JMVUtils.setPreferredWidth(jComboBoxArea, 185);
        jButtonOk.setText("OK");
        jButtonOk.addActionListener((ActionEvent e) -> {
            okAction();
        });
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener((ActionEvent e) -> {
            closeWin();
        });
        jPanel1.setLayout(gridBagLayout1);
        jPanelChange.setLayout(gridBagLayout2);
        jLabelchange.setText("Drawing Type :");
        jRadioAll.setSelected(true);
        jRadioAll.setText("All");
        jRadioSelected.setText("Only selected");
        
        group.add(jRadioAll);
        group.add(jRadioSelected);
        
        getContentPane().add(panel1);
        
        jPanel1.add(jButtonOk, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 25, 15, 15), 0, 0));
        jPanel1.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 15, 15, 25), 0, 0));

        panel1.add(jPanelChange, BorderLayout.CENTER);
        getContentPane().add(jPanel1, BorderLayout.SOUTH);

        jPanelChange.add(jLabelchange, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0));

        jPanelChange.add(jComboBoxArea, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 2, 0, 15), 0, 0));
        jPanelChange.add(jRadioAll, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0));
        jPanelChange.add(jRadioSelected, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 0, 0), 0, 0));
    }

    private void okAction() {
        ArrayList<Graphic> listGraph = new ArrayList<>();

        // Index 0 is the string entry that initializeList adds first; every later index holds a
        // ClassData.
        if (jComboBoxArea.getSelectedIndex() == 0) {
            List<Graphic> g = grainParamsView.getImageFrame().getDrawObject().getCanvas().getMeasure2DLayer()
                    .getGraphics();

            if (jRadioSelected.isSelected()) {
                for (Object element : g) {
                    Graphic graph = (Graphic) element;

                    if (graph.isSelected())
                        listGraph.add(graph);
                }
            } else
                listGraph.addAll(g);

        } else {
            // Each graphic in the object-extraction layer is cast to ClassGraphic so its class id
            // can be read. Only graphics whose id equals the chosen class's id are kept, and the
            // radio choice then decides whether unselected ones are dropped.
            List<Graphic> g = grainParamsView.getImageFrame().getDrawObject().getCanvas().getObjectExtractLayer()
                    .getGraphics();
            ClassData cData = (ClassData) jComboBoxArea.getSelectedItem();
            int id = cData.getIdClass();
            for (Object element : g) {
                ClassGraphic graph = (ClassGraphic) element;

                if (graph.getClassId() == id) {
                    if (jRadioSelected.isSelected()) {
                        if (graph.isSelected())
                            listGraph.add(graph);
                    } else
                        listGraph.add(graph);
                }
            }
        }

        // With no matching shapes, neither branch runs and the view keeps its previous area and
        // limits.
        if (listGraph.size() >= 2)
            computeMinAndMaxPerimeterExcentricityShape(listGraph);
        else if (listGraph.size() == 1) {
            grainParamsView.setArea(listGraph.get(0));
            grainParamsView.getGrainToleranceView().resetoDefaultValues();
        }

        closeWin();
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // Closing through the window frame disposes the dialog before the default handling runs,
        // the same as Cancel.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            closeWin();
        }
        super.processWindowEvent(e);
    }

    private void closeWin() {
        dispose();
    }

    protected void initializeList() {
        // Clearing first lets the list be rebuilt without duplicating entries.
        jComboBoxArea.removeAllItems();
        jComboBoxArea.addItem("2D Measurement");

        List<ClassData> list = grainParamsView.getImageFrame().getObjectsExtractClassList();
        for (Object element : list) {
            ClassData cData = (ClassData) element;
            jComboBoxArea.addItem(cData);
        }
    }

    /**
     * For each shape, the fill outline is approximated into a Chain using the view's
     * contour-approximation setting. That Chain is then measured for perimeter, eccentricity,
     * ellipticity and length. When the approximation returns null, the shape's four values stay 0
     * and still count in the means and minima.
     */
    public void computeMinAndMaxPerimeterExcentricityShape(ArrayList listGraph) {
        int size = listGraph.size();
        double[] perimVal = new double[size];
        double[] eccenVal = new double[size];
        double[] ellipticityVal = new double[size];
        double[] plength = new double[size];

        for (int i = 0; i < size; i++) {
            Graphic g = (Graphic) listGraph.get(i);
            Chain c = GrainSizeView.getApproximationShape(g.getFillShape(),
                    grainParamsView.getContourApproximation());

            if (c != null) {
                PolygonStat pstat = new PolygonStat(c);
                perimVal[i] = c.getPerimeter();
                eccenVal[i] = pstat.eccentricity();
                ellipticityVal[i] = pstat.getEllipticity();
                plength[i] = pstat.getLength();
            }
        }

        double perimVal_meanvalue = 0;
        double eccenti_meanvalue = 0;
        double ellipticity_meanvalue = 0;

        // This index is updated together with the smallest perimeter, so it points to the shape
        // with the minimum perimeter. indPerimVal_maxValue points to the shape with the largest
        // perimeter.
        int indPerimVal_meanvalue = 0;
        int indPerimVal_maxValue = 0;

        double perimVal_minValue = Double.MAX_VALUE;
        double eccenti_minValue = Double.MAX_VALUE;
        double ellipticity_minValue = Double.MAX_VALUE;

        double perimVal_maxValue = Double.MIN_VALUE;
        double eccenti_maxValue = Double.MIN_VALUE;
        double ellipticity_maxValue = Double.MIN_VALUE;

        int l, k;
        for (l = 0; l < size; l++) {
            perimVal_meanvalue += perimVal[l];
            eccenti_meanvalue += eccenVal[l];
            ellipticity_meanvalue += ellipticityVal[l];

            if ((perimVal[l] < perimVal_minValue)) {
                perimVal_minValue = perimVal[l];
                indPerimVal_meanvalue = l;
            }

            if ((perimVal[l] > perimVal_maxValue)) {
                perimVal_maxValue = perimVal[l];
                indPerimVal_maxValue = l;
            }

            if ((eccenVal[l] < eccenti_minValue))
                eccenti_minValue = eccenVal[l];

            if ((eccenVal[l] > eccenti_maxValue))
                eccenti_maxValue = eccenVal[l];

            if (ellipticityVal[l] < ellipticity_minValue)
                ellipticity_minValue = ellipticityVal[l];

            if (ellipticityVal[l] > ellipticity_maxValue)
                ellipticity_maxValue = ellipticityVal[l];
        }
        perimVal_meanvalue /= size;
        eccenti_meanvalue /= size;
        ellipticity_meanvalue /= size;

        double residuel;
        double minResiduel = Double.MAX_VALUE;
        int indexMeanShapeRes = 0;

        double rPerimValMax = perimVal_maxValue - perimVal_minValue;
        double rExcenVal = eccenti_maxValue - eccenti_minValue;
        double rEllipVal = ellipticity_maxValue - ellipticity_minValue;

        // The shape closest to the mean values (normalized by range) is the reference shape
        for (k = 0; k < size; k++) {
            // Each metric's distance from its mean is divided by that metric's spread across the
            // group, so the three terms carry similar weight. For perimeters 10, 20 and 30 (mean
            // 20, spread 20), the perimeter terms are 0.5, 0 and 0.5, and the middle shape scores
            // lowest on that metric.
            residuel = (double) Math.abs(perimVal[k] - perimVal_meanvalue) / rPerimValMax +
                    (double) Math.abs(eccenVal[k] - eccenti_meanvalue) / rExcenVal +
                    (double) Math.abs(ellipticityVal[k] - ellipticity_meanvalue) / rEllipVal;

            // The strict comparison keeps the earliest shape when two residuals tie.
            if (residuel < minResiduel) {
                minResiduel = residuel;
                indexMeanShapeRes = k;
            }
        }

        grainParamsView.setArea((Graphic) listGraph.get(indexMeanShapeRes));

        // Size limits are percentages of the reference shape's length, taken from the shapes with
        // the smallest and the largest perimeter. With a reference length of 50 and lengths of 40
        // and 65 for those shapes, the limits are 80 and (int) 130.0 + 1 = 131.
        grainParamsView.getGrainSizeView().initialize((int) (100 * plength[indPerimVal_meanvalue] / plength[indexMeanShapeRes]), (int) (100 * plength[indPerimVal_maxValue] / plength[indexMeanShapeRes]) + 1);

        // The eccentricity spread is scaled by 10 and the ellipticity spread by 100, and
        // getSliderValue clamps both to the 0 to 100 range.
        grainParamsView.getGrainToleranceView().initialize(
                getSliderValue(eccenti_minValue, eccenti_maxValue, eccenti_meanvalue, 10.0),
                getSliderValue(ellipticity_minValue, ellipticity_maxValue, ellipticity_meanvalue, 100.0));
    }

    /**
     * Takes the larger distance from the mean to either extreme, scales it, truncates it to int
     * and clamps it to 0..100. For min 0.2, max 0.9 and mean 0.5, the distances are 0.4 and 0.3,
     * which gives 40 with weight 100 or 4 with weight 10.
     */
    private int getSliderValue(double min, double max, double moy, double weight) {
        double delta = (max - moy);

        if ((moy - min) > delta) delta = (moy - min);

        int value = (int) (delta * weight);
        if (value < 0) value = 0;
        if (value > 100) value = 100;
        return value;
    }
}
