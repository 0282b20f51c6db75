/*
 * Sets up a non-modal dialog that colors every visible extracted object by one measurement: the
 * objects are sorted on the parameter chosen in a combo box that is shared with the extraction
 * layer, and each one is painted from a colour LUT after an optional logarithmic or squaring
 * transfer. Changing the parameter rebuilds the object list and measures it again. Changing the
 * order, the LUT or the transfer function only re-sorts and repaints that list. Closing goes
 * through the view's dialog handling, and dispose detaches the shared listener and restores the
 * class colours.
 */
package org.elrito.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.elrito.JMVisionWin;
import org.elrito.ObjectExtractView;
import org.elrito.ThumbnailView;
import org.elrito.classif.SingleParameterRangeDialog;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.measure.BlobsStat;
import org.elrito.graphic.measure.MeasurementsAdapter;

public class PaintObjects extends JDialog
{
    /**
     * The array order matters: index 1 is treated as logarithmic and index 2 as exponential in
     * updateSortingObjectsColor, and any other index leaves values unchanged.
     */
    public final static String[] transfertFct =
    {
        "Linear", "Logarithmic", "Exponential"
    };
    private ObjectExtractView objectExtractView;
    /**
     * Holds only the graphics whose class is visible, each carrying its sort measure; it is null
     * until iniObjectsToColor runs and is replaced by a sorted copy on every recolor.
     */
    private Vector objectsToSort;

    /**
     * Field initializers, including parameterListener, run before this body, so the combo boxes
     * already exist; the shared sort combo must be fetched before jbInit, which registers a
     * listener on it.
     */
    public PaintObjects(ObjectExtractView objectExtractView)
    {
        super(JMVisionWin.getInstance(), "Color all Objects", false);
        this.objectExtractView = objectExtractView;
        // This combo is owned by the layer's parameter manager, not by this dialog, so this dialog
        // only adds a listener to it and removes it again in dispose.
        jdbComboBoxSort = objectExtractView.getImageFrame().getDrawObject().
                getCanvas().getObjectExtractLayer().getAddParametersManager().getJComboParametersForVolatileTool();
        InitializeCombobox.setList(jComboBoxLut, ObjectColorize.ChoiceList);
        InitializeCombobox.setList(jComboBoxTransFct, transfertFct);
        jbInit();
        // Measures and colors the objects once with the default selections, before pack sizes the
        // dialog around the LUT preview icon.
        iniObjectsToColor();
        pack();
    }
    private JPanel panel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanelChangeCanal = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JButton jButtonClose = new JButton();
    private TitledBorder titledBorder1;
    private TitledBorder titledBorder2;
    private JComboBox jComboBoxTransFct = new JComboBox();
    private JComboBox jComboBoxLut = new JComboBox();
    private JLabel jLabel1 = new JLabel();
    private JPanel jPanelSorting = new JPanel();
    private JLabel jLabel7 = new JLabel();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private Component component1;
    private JLabel jLabelSort = new JLabel();
    private JCheckBox jCheckBoxAscending = new JCheckBox();
    private JPanel jPanel1 = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JLabel jlabelLUT = new JLabel();
    private JComboBox jdbComboBoxSort;
    private JPanel jPanelColor = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();
    private JButton jButtonHisto = new JButton();

    private void jbInit()
    {
        titledBorder1 = new TitledBorder("Sorting");
        titledBorder2 = new TitledBorder("Color");
        component1 = Box.createHorizontalStrut(8);
        panel1.setLayout(borderLayout1);
        // Closing from the title bar is handled in processWindowEvent, so the window is not hidden
        // by Swing before closeWin runs.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        jPanelChangeCanal.setLayout(gridBagLayout2);
        jButtonClose.setText("Close");
        jButtonClose.addActionListener(e -> closeWin());
        jComboBoxTransFct.setFont(FontTools.getSmallFont());
        jComboBoxTransFct.addItemListener(this::jComboBoxTransFctItemStateChanged);
        jComboBoxLut.setFont(FontTools.getSmallFont());
        jComboBoxLut.addItemListener(this::jComboBoxLutItemStateChanged);
        jLabel1.setText("Transfer function :");
        jLabel1.setFont(FontTools.getSmallFont());
        jPanelSorting.setLayout(borderLayout2);
        jLabel7.setText("LUT :");
        jLabel7.setFont(FontTools.getSmallFont());
        jLabelSort.setFont(FontTools.getSmallFont());
        jLabelSort.setText("Sort by :");
        jCheckBoxAscending.setFont(FontTools.getSmallFont());
        jCheckBoxAscending.setSelected(true);
        jCheckBoxAscending.setText("Ascending");
        jCheckBoxAscending.addActionListener(e -> updateSortingObjectsColor());
        jPanel1.setLayout(gridBagLayout1);
        jPanel1.setBorder(titledBorder1);
        // This listener is removed in dispose; leaving it would keep rebuilding this dialog's list
        // after it is gone.
        jdbComboBoxSort.addItemListener(parameterListener);
        jPanelColor.setLayout(gridBagLayout3);
        jPanelColor.setBorder(titledBorder2);
        jButtonHisto.setFont(FontTools.getSmallFont());
        jButtonHisto.setText("Histogram");
        jButtonHisto.addActionListener(e -> showHistogram());
        getContentPane().add(panel1);
        panel1.add(jPanelChangeCanal, BorderLayout.SOUTH);
        jPanelChangeCanal.add(jButtonClose, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(25, 15, 10, 25), 0, 0));
        panel1.add(jPanelSorting, BorderLayout.NORTH);
        jPanel1.add(jdbComboBoxSort, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
        jPanel1.add(jLabelSort, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 7, 0, 0), 0, 0));
        jPanel1.add(jCheckBoxAscending, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 5, 0), 1, 0));
        jPanel1.add(jButtonHisto, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 15, 5, 15), 0, 0));
        jPanelSorting.add(jPanelColor, BorderLayout.CENTER);
        jPanelSorting.add(jPanel1, BorderLayout.NORTH);
        jPanelColor.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 4, 0, 0), 0, 0));
        jPanelColor.add(jComboBoxLut, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
        jPanelColor.add(jlabelLUT, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 2), 0, 0));
        jPanelColor.add(jLabel1, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 5, 0), 0, 0));
        jPanelColor.add(jComboBoxTransFct, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 5, 2), 0, 0));
        jPanelColor.add(component1, new GridBagConstraints(2, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    protected void processWindowEvent(WindowEvent e)
    {
        // The title-bar close takes the same path as the Close button.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            closeWin();
        }
        super.processWindowEvent(e);
    }

    @Override
    public void dispose()
    {
        // Detaches from the shared combo first, then resets the object colours from their classes,
        // so the temporary sort colouring does not stay on the canvas.
        jdbComboBoxSort.removeItemListener(parameterListener);
        ObjectExtractView.updateObjectsClassColor(objectExtractView.
                getImageFrame());
        super.dispose();
    }

    private void closeWin()
    {
        objectExtractView.killCurrentDialogWin();
    }
    /**
     * Reacts only to SELECTED events, because a combo change also fires a DESELECTED event for the
     * previous item and would otherwise measure twice.
     */
    private ItemListener parameterListener = e ->
    {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            iniObjectsToColor();
        }
    };

    /**
     * Get the visible objects of the ObjectExtractView, compute their sort
     * measure and create a Vector to sort them.
     */
    private void iniObjectsToColor()
    {
        ThumbnailView thumb = objectExtractView.getImageFrame().getThumbOption();
        ClassGraphic graph;
        List graphics = objectExtractView.getImageFrame().getDrawObject().
                getCanvas().getObjectExtractLayer().getGraphics();
        MeasurementsAdapter measurementsAdapter = new MeasurementsAdapter(1.0, // spatial calibration
                false, // spatial calibration enabled ?
                0,
                0,
                false, // axes ?
                0,
                "pix"); // spatial unit, string
        // The combo's selected index is passed straight to getOneMeasure as the measurement
        // column, so the combo's item order must match the BlobsStat measurement order.
        int selectedCol = jdbComboBoxSort.getSelectedIndex();
        objectsToSort = new Vector(graphics.size());
        for (Object graphic : graphics)
        {
            graph = (ClassGraphic) graphic;
            // Objects of hidden classes are neither measured nor recolored, so they keep their
            // current paint.
            if (thumb.isObjectsExtractClassVisible(graph.getClassId()))
            {
                BlobsStat blob = new BlobsStat(graph, measurementsAdapter);
                graph.setSortMeasure(blob.getOneMeasure(selectedCol));
                objectsToSort.addElement(graph);
            }
        }
        objectsToSort.trimToSize();
        updateSortingObjectsColor();
    }

    /**
     * Sort and color objects depending on the selected parameter, the selected
     * LUT and the transfer function.
     */
    private void updateSortingObjectsColor()
    {
        // With zero or one object there is no range to spread over the LUT, so nothing is
        // repainted and the LUT preview is not redrawn.
        if (objectsToSort == null || objectsToSort.size() < 2)
        {
            return;
        }
        // sort measurments
        Object[] objToSort = objectsToSort.toArray();
        if (jCheckBoxAscending.isSelected())
        {
            Arrays.sort(objToSort, new CompareClassGraphicAsc());
        }
        else
        {
            Arrays.sort(objToSort, new CompareClassGraphicDesc());
        }
        // paint object using transfert function and 0..255 range LUT.
        int fctTrans = jComboBoxTransFct.getSelectedIndex();
        // The list is stored in sorted order, so the first and last elements are read as the ends
        // of the measurement range.
        objectsToSort = new Vector(Arrays.asList(objToSort));
        double[] minAndMax = new double[2];// min and max measurement.
        minAndMax[0] = ((ClassGraphic) objectsToSort.firstElement()).getSortMeasure().doubleValue();
        minAndMax[1] = ((ClassGraphic) objectsToSort.lastElement()).getSortMeasure().doubleValue();
        // For descending order the first element holds the largest value, so minAndMax[0] is then
        // the top of the range and bin below is negative, which reverses the LUT.
        if (fctTrans == 1)
        {
            // Logarithmic
            minAndMax[0] = Math.log(minAndMax[0]);
            minAndMax[1] = Math.log(minAndMax[1]);
        }
        else if (fctTrans == 2)
        {
            // Exponential: squared bounds are taken over the whole range, so a range spanning zero
            // starts at zero; the order follows the sorting.
            double lo = (minAndMax[0] * minAndMax[1] <= 0) ? 0 : Math.min(minAndMax[0] * minAndMax[0], minAndMax[1] * minAndMax[1]);
            double hi = Math.max(minAndMax[0] * minAndMax[0], minAndMax[1] * minAndMax[1]);
            // Example, ascending with measures from -2 to 3: the product is negative, so lo is 0
            // and hi is 9; the values 9 and 4 then map to the ends and the middle of the LUT.
            minAndMax[0] = jCheckBoxAscending.isSelected() ? lo : hi;
            minAndMax[1] = jCheckBoxAscending.isSelected() ? hi : lo;
        }
        // Example: a range from 10 to 522 gives bin 2, so a value of 100 gives (90 / 2) - 0.5 =
        // 44.5, truncated to LUT index 44; 10 gives -0.5, truncated to 0; and 522 gives 255.5,
        // truncated to 255.
        double bin = (minAndMax[1] - minAndMax[0]) / 256.;
        Color[] color = ObjectColorize.getLutfromList(jComboBoxLut.getSelectedIndex());
        double val;
        for (int i = 0; i < objectsToSort.size(); i++)
        {
            // Any exception for one object, for example from the LUT index, skips that object,
            // which keeps its previous paint while the loop goes on.
            try
            {
                val = ((ClassGraphic) objectsToSort.elementAt(i)).getSortMeasure().doubleValue();
                if (fctTrans == 1)
                {
                    val = Math.log(val);
                }
                else if (fctTrans == 2)
                {
                    val = val * val;
                }
                ClassGraphic blob = (ClassGraphic) objectsToSort.elementAt(i);
                // Each value is moved by the same transfer as the bounds before indexing, so the
                // bounds map to the first and last LUT entries.
                blob.setPaint(new Color(color[(int) (((val - minAndMax[0]) / bin) - .5)].
                        getRGB()));
            }
            catch (Exception e)
            {
            }
        }
        // draw LUT
        BufferedImage image = new BufferedImage(256, 30, BufferedImage.TYPE_INT_RGB);
        // Draws one 1-pixel column per LUT entry into a 256-pixel-wide image, shown as an icon
        // under the LUT combo.
        Graphics2D g = image.createGraphics();
        for (int k = 0; k < color.length; k++)
        {
            g.setPaint(color[k]);
            g.fillRect(k, 0, 1, 30);
        }
        jlabelLUT.setIcon(new ImageIcon(image));
        // Both the main canvas and the zoom window are repainted, so the new paints show in each
        // of them.
        objectExtractView.getImageFrame().getImageCanvas().repaint();
        objectExtractView.getImageFrame().getMultiView().repaintDrawingsZoomWindow();
    }

    /**
     * Re-sorts and recolors the objects.
     */
    public void updateSortingParamToLUT()
    {
        // Reuses the current list and measures without measuring again, so the sort parameter is
        // not re-read here.
        updateSortingObjectsColor();
    }

    void jComboBoxTransFctItemStateChanged(ItemEvent e)
    {
        // Reacts only to SELECTED, so one choice triggers a single recolor.
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            updateSortingObjectsColor();
        }
    }

    void showHistogram()
    {
        List graphics = objectExtractView.getImageFrame().getDrawObject().getCanvas().
                getObjectExtractLayer().getGraphics();
        // The histogram collects its own visible objects for the selected parameter rather than
        // using objectsToSort, so it works even before any sorting.
        Object[] objects = SingleParameterRangeDialog.
                getVisiblleObjectsFromSelectedParams(jdbComboBoxSort.
                        getSelectedIndex(), graphics, objectExtractView.
                        getImageFrame().getThumbOption()).toArray();
        String title = "Histogram of " + jdbComboBoxSort.getSelectedItem().
                toString();
        // The title uses the combo's current item, which is the same parameter used for sorting.
        OneParameterHistogram histo = new OneParameterHistogram(title, objects);
        JMVUtils.showCenterScreen(histo);
    }

    void jComboBoxLutItemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            // Changing the LUT keeps the current sort and transfer, and only the colours picked
            // from the table change.
            updateSortingObjectsColor();
        }
    }
}
