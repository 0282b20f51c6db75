/*
 * Page for choosing the smallest and largest grain size as percentages of a reference shape, where
 * 100 means the shape at its own size. A slider edits either min or max, whichever radio button is
 * selected. Each slider change scales meanshape, traces and approximates its contour, updates the
 * size label and repaints the preview. Scaling needs meanshape, so setMeanshape or initialize must
 * run before the slider or the measuring methods are used. getMinAndMaxPerimeterExcentricityShape
 * then measures the shape at the min and max scales to give perimeter limits and averaged shape
 * tolerances.
 */
package org.elrito.img.seg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Vector;

import javax.media.jai.PlanarImage;
import javax.media.jai.iterator.RandomIter;
import javax.media.jai.iterator.RandomIterFactory;
import javax.media.jai.iterator.RectIter;
import javax.media.jai.iterator.RectIterFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeListener;

import org.elrito.graphic.ShowDrawing;
import org.elrito.graphic.measure.PolygonStat;
import org.elrito.img.op.seg.Chain;
import org.elrito.img.op.seg.ChainPoint;
import org.elrito.img.op.seg.PolygonalApproximation;
import org.elrito.img.op.seg.PolygonalPoint;
import org.elrito.tools.DecFormater;
import org.elrito.tools.JMVUtils;

public class GrainSizeView extends AbstractItemDialogPage
{
    public static final String pageName    = "Shape Size";
    private Color              back        = new Color(147, 182, 210);
    /**
     * min and max are scale percentages applied to meanshape, so 70 draws the shape at 0.7 times
     * its size.
     */
    private int                min         = 70;
    private int                max         = 130;
    private Shape              transformShape;
    private Chain              approxShape;
    private Shape              meanshape   = null;
    /**
     * Upper slider limit in percent, recomputed by updateShape from the image size and the mean
     * shape size.
     */
    private int                maxLimit    = 100;
    private GrainParamsView    grainParamsView;

    private BorderLayout       borderLayout1    = new BorderLayout();
    private JPanel             jPanelTop        = new JPanel();
    private JRadioButton       jRadioMin        = new JRadioButton();
    private JRadioButton       jRadioMax        = new JRadioButton();
    private ButtonGroup        group            = new ButtonGroup();
    private GridBagLayout      gridBagLayout1   = new GridBagLayout();
    private JSlider            jSlider1         = new JSlider();
    private JPanel             jPanelDraw       = new JPanel()
                                                {
                                                    public void paintComponent(Graphics g)
                                                    {
                                                        paintShape(g);
                                                    }
                                                };

    /**
     * Acts only once the user releases the slider, so the costly contour trace runs once per drag
     * and not on every step.
     */
    private ChangeListener     sliderListener   = e ->
                                                {
                                                    if (!jSlider1.getValueIsAdjusting())
                                                        updateSliderValue();
                                                };
    private JLabel             jLabelWidth      = new JLabel();

    private GrainSizeView()
    {
        setTitle(pageName);
        try
        {
            jbInit();
        }
        catch (Exception exception)
        {
        }
    }

    public GrainSizeView(GrainParamsView grainParamsView)
    {
        this.grainParamsView = grainParamsView;

        setTitle(pageName);
        try
        {
            jbInit();
        }
        catch (Exception exception)
        {
        }
    }

    private void jbInit() throws Exception
    {
        setLayout(borderLayout1);
        setOpaque(false);
        jPanelTop.setOpaque(false);
        jPanelTop.setLayout(gridBagLayout1);
        jRadioMin.setSelected(true);
        jRadioMin.setOpaque(false);
        jRadioMin.setText("Min size");
        // Both radio buttons are in one ButtonGroup, so switching rebinds the slider to the other
        // bound through iniSlider.
        jRadioMin.addActionListener(e -> iniSlider());
        jRadioMax.setOpaque(false);
        jRadioMax.setText("Max size");
        jRadioMax.addActionListener(e -> iniSlider());

        JMVUtils.setPreferredWidth(jSlider1, 310);

        jSlider1.setMinimum(0);

        jSlider1.setOpaque(false);
        jSlider1.addChangeListener(sliderListener);
        group.add(jRadioMin);
        group.add(jRadioMax);
        add(jPanelTop, BorderLayout.NORTH);
        add(jPanelDraw, BorderLayout.CENTER);
        // The slider sits in column 1 and spans the two radio rows, and the size label spans both
        // columns beneath them.
        jPanelTop.add(jSlider1, new GridBagConstraints(1, 0, 1, 2, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelTop.add(jRadioMax, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        jPanelTop.add(jRadioMin, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        jPanelTop.add(jLabelWidth, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 10, 0), 0, 0));
    }

    public void resetoDefaultValues()
    {
        initialize(70, 130);
    }

    public void closeAdditionalWindow()
    {

    }

    public void selectPageAction()
    {
        updateSliderValue();
    }

    /**
     * updateShape may lower max to maxLimit before iniSlider places the slider on the chosen
     * bound.
     */
    public void initialize(int min, int max)
    {
        this.min = min;
        this.max = max;
        updateShape();
        iniSlider();
    }

    /**
     * maxLimit is the scale at which the mean shape's longest side reaches half of the image's
     * longest side. Example: image longest side 800 gives imgLength 400, and a shape longest side
     * of 50 gives maxLimit 400 * 100 / 50 = 800. If the shape scaled by max is already at least
     * imgLength long, max is cut down to maxLimit. A mean shape whose longest length is 0 makes
     * the integer division throw ArithmeticException.
     */
    public void updateShape()
    {
        double factor = max / 100.;
        AffineTransform trans = AffineTransform.getScaleInstance(factor, factor);
        Rectangle maxBounds = trans.createTransformedShape(meanshape).getBounds();
        int maxLength = JMVUtils.getMaxLength(maxBounds);
        int imgLength = JMVUtils.getMaxLength(grainParamsView.getImageFrame().getMainImgBound()) / 2;

        maxLimit = (imgLength * 100) / JMVUtils.getMaxLength(meanshape.getBounds());
        if (imgLength <= maxLength)
            max = maxLimit;
    }

    public void iniSlider()
    {
        // The listener is detached so that setMaximum and setValue do not each trigger a full
        // updateSliderValue; one explicit call runs at the end.
        jSlider1.removeChangeListener(sliderListener);
        if (jRadioMin.isSelected())
        {
            // When min is set, the range stops 10 below maxLimit. If min is not below max, min is
            // pulled to max - 2, so max 50 and min 60 give min 48.
            jSlider1.setMaximum(maxLimit - 10);
            if (max <= min)
                min = max - 2;
            jSlider1.setValue(min);
        }
        else
        {
            jSlider1.setMinimum(10);
            jSlider1.setMaximum(maxLimit);
            // With min 120 and max 110, max becomes 122. JSlider clamps setValue to its range, so
            // the value shown can still differ from the field until updateSliderValue writes it
            // back.
            if (max <= min)
                max = min + 2;
            jSlider1.setValue(max);
        }
        jSlider1.addChangeListener(sliderListener);
        updateSliderValue();
    }

    public void updateSliderValue()
    {
        // The slider value is copied back into whichever bound is selected, so min and max always
        // follow the slider. A value of 150 scales the shape by 1.5.
        int val = jSlider1.getValue();

        if (jRadioMin.isSelected())
            min = val;
        else
            max = val;

        double factor = val / 100.;
        AffineTransform trans = AffineTransform.getScaleInstance(factor, factor);
        transformShape = trans.createTransformedShape(meanshape);
        // approxShape can be null when the traced contour has fewer than three points; paintShape
        // checks for that.
        approxShape = getApproximationShape(transformShape, grainParamsView.getContourApproximation());

        Rectangle bounds = transformShape.getBounds();

        String xcalib = "";
        String ycalib = "";
        // With calibration, each pixel size is multiplied by the ratio and shown with its unit. A
        // width of 40 and a ratio of 0.5 show 20 in that unit after the pixel count.
        if (!grainParamsView.getImageFrame().getCalibData().isUnCalibrated())
        {
            double ratio = grainParamsView.getImageFrame().getCalibData().getCalibRatio();
            String unit = " " + grainParamsView.getImageFrame().getCalibData().getUnit() + ")";

            xcalib = " (" + DecFormater.twoDecimal(bounds.width * ratio) + unit;
            ycalib = " (" + DecFormater.twoDecimal(bounds.height * ratio) + unit;

        }
        jLabelWidth.setText("Width = " + bounds.width + xcalib + ", Height = " + bounds.height + ycalib);

        // The preview panel's preferred size follows the scaled shape's bounds, and revalidate
        // lets the layout resize it.
        jPanelDraw.setPreferredSize(new Dimension(bounds.width + 11, bounds.height + 1));
        jPanelDraw.revalidate();
        jPanelDraw.repaint();
    }

    /**
     * Clears the visible area with the page colour and shifts drawing 10 pixels to the right. It
     * fills the scaled shape in dark grey, outlines the approximated polygon in green, and draws a
     * red vertical bar just right of the shape for getMaxCutLength.
     */
    public void paintShape(Graphics g)
    {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;

        g2.setBackground(back);
        Rectangle bounds = jPanelDraw.getVisibleRect();
        g2.clearRect(bounds.x, bounds.y, bounds.width, bounds.height);

        g2.translate(10, 0);
        g2.setPaint(Color.darkGray);
        g2.fill(transformShape);

        g2.setPaint(Color.green);
        if (approxShape != null)
            g2.draw(approxShape);

        Rectangle shBounds = transformShape.getBounds();
        int y2 = grainParamsView.getMaxCutLength();
        // The bar is centred vertically on the shape: height 60 and cut length 20 give y1 = 20, so
        // the bar runs from 20 to 40. A cut length longer than the shape gives a negative y1,
        // which is clamped to 0.
        int y1 = shBounds.height / 2 - y2 / 2;
        if (y1 < 0)
            y1 = 0;
        g2.setPaint(Color.red);
        int x = shBounds.width + 5;

        g2.drawLine(x, y1, x, y1 + y2);
    }

    public int getMax()
    {
        return max;
    }

    public int getMin()
    {
        return min;
    }

    public Shape getMeanshape()
    {
        return meanshape;
    }

    /**
     * Each getMeasure call adds nothing, one perimeter, or a perimeter plus four tolerance bounds,
     * so the list holds 0, 1, 2, 5, 6 or 10 entries. An odd size gives null. Size 2 gives both
     * perimeters plus a null tolerance array. Size 10 gives perimeter at min, perimeter at max,
     * and an array averaging the min and max bounds for eccentricity low and high, then
     * ellipticity low and high. Any other size, such as 0 or 6, also gives null.
     */
    public ArrayList getMinAndMaxPerimeterExcentricityShape()
    {

        ArrayList minMaxValues = new ArrayList(10);
        double[] shapeTol = null;

        getMeasure(min / 100., minMaxValues);
        getMeasure(max / 100., minMaxValues);

        if (minMaxValues.size() % 2 != 0)
            return null;
        if (minMaxValues.size() == 2) // only measurement of perimeter
        {
            minMaxValues.add(shapeTol); // add a null tab
            return minMaxValues;
        }
        if (minMaxValues.size() == 10)
        {
            ArrayList values = new ArrayList(3);
            values.add(minMaxValues.get(0));// perimeter min
            values.add(minMaxValues.get(5));// perimeter max

            shapeTol = new double[4];
            shapeTol[0] = ((Double) minMaxValues.get(1) + (Double) minMaxValues.get(6)) / 2; // mean
            shapeTol[1] = ((Double) minMaxValues.get(2) + (Double) minMaxValues.get(7)) / 2; // mean
            shapeTol[2] = ((Double) minMaxValues.get(3) + (Double) minMaxValues.get(8)) / 2; // mean
            shapeTol[3] = ((Double) minMaxValues.get(4) + (Double) minMaxValues.get(9)) / 2; // mean
            values.add(shapeTol);

            return values;
        }

        return null;
    }

    /**
     * Appends to minMaxValues the rounded perimeter of the approximated shape scaled by factor.
     * Example: 123.6 + 0.5 truncates to 124. It stops there when there is no area or both
     * tolerances are 100. Otherwise it adds an eccentricity band of ext / 10 each side, where 25
     * gives plus or minus 2.5. It then adds an ellipticity band of elt / 100, where 25 gives plus
     * or minus 0.25. A tolerance of 100 turns its band off and adds the pair -1, -1.
     */
    public void getMeasure(double factor, ArrayList minMaxValues)
    {
        AffineTransform trans = AffineTransform.getScaleInstance(factor, factor);
        Shape s = trans.createTransformedShape(meanshape);

        Chain chain = getApproximationShape(s, grainParamsView.getContourApproximation());

        if (chain != null)
        {
            minMaxValues.add((int) (chain.getPerimeter() + 0.5f));
            int ext = grainParamsView.getGrainToleranceView().getExcentricityTolerance();
            int elt = grainParamsView.getGrainToleranceView().getShapeTolerance();

            if (grainParamsView.getArea() == null || (ext == 100 && elt == 100))
                return;

            PolygonStat stat = new PolygonStat(chain);

            double el = stat.getEllipticity();
            double ex = stat.eccentricity();

            if (ext < 100)
            {
                double offset = ext / 10.;
                minMaxValues.add(ex - offset);
                minMaxValues.add(ex + offset);
            }
            else
            {
                minMaxValues.add(-1.);
                minMaxValues.add(-1.);
            }

            if (elt < 100)
            {
                double offset = elt / 100.;
                minMaxValues.add(el - offset);
                minMaxValues.add(el + offset);
            }
            else
            {
                minMaxValues.add(-1.);
                minMaxValues.add(-1.);
            }
        }
    }

    /**
     * Rasterises the shape with ShowDrawing.getGraphicAsImage, traces its outer 8-connected
     * contour and reduces it to a polygon with the given error. The result is null when the
     * contour has fewer than three corner points.
     */
    public static Chain getApproximationShape(Shape s, int approximationError)
    {

        ArrayList<ChainPoint> chain = new ArrayList<ChainPoint>();
        chain8(ShowDrawing.getGraphicAsImage(s), chain);
        return segmentApproximation(chain, approximationError);
    }

    private static Chain segmentApproximation(ArrayList<ChainPoint> chain, int approximationError)
    {
        Chain polychain = null;

        if (chain.size() >= 3)
        {
            PolygonalApproximation approx = new PolygonalApproximation(chain, approximationError);
            // The returned entries are indexes into chain that mark the kept vertices.
            Vector<PolygonalApproximation.ChainIndex> approxchain = approx.runApproximation();
            ChainPoint pt = chain.get(approxchain.get(approxchain.size() - 1).index);
            ChainPoint pt2 = chain.get(approxchain.get(0).index);

            float dist = (float) Math.sqrt((pt.x - pt2.x) * (pt.x - pt2.x) + (pt.y - pt2.y) * (pt.y - pt2.y));

            // A last vertex within 1.5 pixels of the first is treated as the closing point and
            // dropped, so the polygon does not repeat its start.
            if (dist < 1.5f)
                approxchain.remove(approxchain.size() - 1);

            polychain = new Chain();

            for (int i = 0; i < approxchain.size(); i++)
            {
                pt = chain.get(approxchain.get(i).index);
                // Each vertex stores the length of the edge to the next one, and the last wraps to
                // vertex 0. From (0,0) to (3,4) the length is 5.
                pt2 = chain.get(approxchain.get(i + 1 == approxchain.size() ? 0 : i + 1).index);
                dist = (float) Math.sqrt((pt.x - pt2.x) * (pt.x - pt2.x) + (pt.y - pt2.y) * (pt.y - pt2.y));

                PolygonalPoint pc = new PolygonalPoint(pt.x, pt.y);

                pc.setSegLength(dist);
                polychain.add(pc);
            }
            polychain.trimToSize();
        }
        return polychain;
    }

    /**
     * Scans band 0 row by row and left to right, and returns the first non-zero pixel. x and y are
     * counted from 0, not from the image's minX and minY, which matches the 0-based bounds test in
     * chain8. Returns null when every pixel is 0.
     */
    public static Point getFirstPoint(PlanarImage image)
    {

        RectIter rectIter = RectIterFactory.create(image, image.getBounds());

        int band = 0;
        int c[] =
        { 0 };

        rectIter.startBands();

        int y = 0;

        rectIter.startLines();
        while (!rectIter.finishedLines())
        {
            int x = 0;

            rectIter.startPixels();
            while (!rectIter.finishedPixels())
            {
                rectIter.getPixel(c);
                if (c[band] != 0)
                    return new Point(x, y);
                rectIter.nextPixel();
                x++;
            }
            rectIter.nextLine();
            y++;
        }
        return null;
    }

    /**
     * Follows the boundary of the region that holds the first non-zero pixel. Neighbours match
     * when they have the same value as the start pixel. dx and dy list eight directions
     * counter-clockwise, starting east, with dy -1 meaning up.
     */
    private static void chain8(PlanarImage image, ArrayList<ChainPoint> chain)
    {
        Point start = getFirstPoint(image);
        if (start == null)
            return;

        RandomIter iter = RandomIterFactory.create(image, null);
        Rectangle imgbound = image.getBounds();

        int[] dx =
        { 1, 1, 0, -1, -1, -1, 0, 1 };
        int[] dy =
        { 0, -1, -1, -1, 0, 1, 1, 1 };

        int xi, yi;
        int direction = 0;
        int oldDirection = -1;

        int x, xp, xp4;
        int y, yp, yp4;

        x = xi = start.x;
        y = yi = start.y;
        int row = y;
        int col = x;
        // Starting at 4 makes the first search try directions 5 through 3, skipping west. Nothing
        // lies to the west on the first pixel's row, because the raster scan found nothing before
        // it.
        int lastdir = 4;
        boolean foundPix;

        int[] pix =
        { 0 };
        iter.getPixel(x, y, pix);
        int val = pix[0];

        // follow the 8-connected contour until it returns to the start point
        do
        {
            foundPix = false;
            // Seven directions are tried from lastdir + 1 onward, and steps outside the image are
            // skipped.
            for (int i = lastdir + 1; i < lastdir + 8; i++)
            {
                direction = i % 8;
                xp4 = dx[direction] + col;
                yp4 = dy[direction] + row;
                if (xp4 < 0 || xp4 >= imgbound.width || yp4 < 0 || yp4 >= imgbound.height)
                    continue;
                else
                {
                    iter.getPixel(xp4, yp4, pix);
                    if (pix[0] != val)
                        continue;
                    else
                    {
                        foundPix = true;
                        break;
                    }
                }
            } // for
            if (foundPix)
            {
                xp = col;
                yp = row;
                row += dy[direction];
                col += dx[direction];
                // A pixel is recorded only where the step direction changes, so straight runs keep
                // only their corners. The first step always records the start pixel because
                // oldDirection begins at -1.
                if (direction != oldDirection)
                {
                    chain.add(new ChainPoint(xp, yp));
                }
                oldDirection = direction;
                // The next search begins at direction + 6 modulo 8, which turns back toward the
                // outside so the trace stays on the edge.
                lastdir = (direction + 5) % 8;
            }
        }
        while (foundPix && !(row == yi && col == xi));
    }

    /**
     * The mean shape must be set before any scaling. Setting it recomputes maxLimit and rebuilds
     * the slider for the current bounds.
     */
    public void setMeanshape(Shape meanshape)
    {
        this.meanshape = meanshape;
        updateShape();
        iniSlider();
    }
}
