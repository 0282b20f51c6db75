package org.elrito.img.op.factory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.TiledImage;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.elrito.ImageFiler;
import org.elrito.ImageFrame;
import org.elrito.Tools;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.data.FreeHandMarkerGraphic;
import org.elrito.graphic.data.Layer;
import org.elrito.img.seg.data.Zone;

/**
 * Rasterize drawings JMV operator.
 */
public class RasterizeDrawingsOp extends ImageFactoryOp {

    public static final String DRAWINGS_LABELS[] = new String[]{"None", "Visible Drawings", "Freehand Markers"};
    public static final String SYNTHETIC_IMAGE = "Synthetic";
    /**
     * Main panel.
     */
    private JPanel jPanel1 = new JPanel();
    /**
     * Incorporate the source image in the output.
     */
    private JCheckBox jCheckBoxDrawImage = new JCheckBox();
    /**
     * Output type label.
     */
    private JLabel jLabelOutput = new JLabel();
    /**
     * Output drop list.
     */
    private JComboBox jComboBoxImgOutput = new JComboBox(ImageFiler.OUTPUT_TYPE);
    private GridBagLayout gridBagLayout1 = new GridBagLayout();

    /**
     * Rasterize drawings task.
     *
     * @param imageFactoryView parent JMV view
     */
    public RasterizeDrawingsOp(ImageFactoryView imageFactoryView) {
        super("Rasterize Drawings", DRAWINGS_LABELS, 1, imageFactoryView);
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected RasterizeDrawingsOp() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        jPanel1.setLayout(gridBagLayout1);
        jLabelOutput.setText("Output  type :");
        jCheckBoxDrawImage.setText("Incorporate the source 1 image");
        jCheckBoxDrawImage.addActionListener(imageFactoryView.getOperatorActionListener());
        jComboBoxImgOutput.addItemListener(imageFactoryView.getOperatorItemListener());
        jPanel1.add(jCheckBoxDrawImage, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        jPanel1.add(jComboBoxImgOutput, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 15, 5), 0, 0));
        jPanel1.add(jLabelOutput, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 15, 0), 0, 0));
    }

    @Override
    public String getHelpEntry() {
        return "tools/rasterizeOp.htm";
    }

    @Override
    public PlanarImage process(PlanarImage source1, PlanarImage source2) {
        // Parameters
        int index = getJComboBoxOpList().getSelectedIndex();
        // Index 0 is "None" and returns the source without adding the parameter panels.
        if (index == 0) {
            return source1;
        }

        // Add parameters:
        imageFactoryView.getJPanelParam().add(jPanel1, BorderLayout.NORTH);
        // Add default control panel!
        imageFactoryView.getJPanelParam().add(imageFactoryView.getJPanelPramFoot(), BorderLayout.CENTER);

        // Init param
        int outputType = jComboBoxImgOutput.getSelectedIndex();
        boolean paintImage = jCheckBoxDrawImage.isSelected();
        Color bckColor = imageFactoryView.getImageFrame().getSettingsData().getDis2BackColor();

        if (index == 1) {
            return getVisibleDrawingsImage(source1, imageFactoryView.getImageFrame(), outputType, imageFactoryView.getArea(),
                    paintImage, bckColor);
        } else if (index == 2) {
            return getMarkerImage(source1, getVisibleMarkers(imageFactoryView), outputType, imageFactoryView.getArea(),
                    paintImage, bckColor);
        }
        // Reached only for an index beyond the three labels.
        return null;
    }

    /**
     * Retrieve all the visible freehand markers of the view. The marker layer has
     * to be visible and only markers whose class is visible are kept.
     *
     * @param imageFactoryView parent JMV view
     * @return the list of visible markers
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<FreeHandMarkerGraphic> getVisibleMarkers(ImageFactoryView imageFactoryView) {
        ArrayList<FreeHandMarkerGraphic> visibleMarkers = new ArrayList<>();
        Layer layer = imageFactoryView.getImageFrame().getDrawObject().getCanvas().getImageFactoryLayer();
        // A hidden layer yields an empty list, never null.
        if (layer.isVisible()) {
            Map<Integer, String> visibleClass = ClassData.createClassReference(Tools.IMAGEFACTORY.getId(), imageFactoryView.getImageFrame());
            List markers = layer.getGraphics();
            Iterator it = markers.iterator();
            FreeHandMarkerGraphic graphic;
            while (it.hasNext()) {
                // Every graphic of this layer is assumed to be a freehand marker; any other kind
                // would throw a ClassCastException.
                graphic = ((FreeHandMarkerGraphic) it.next());
                // A marker is kept only when its class id is present in the visible class map.
                Object obj = visibleClass.get(graphic.getClassId());
                if (obj != null) {
                    visibleMarkers.add(graphic);
                }
            }
        }
        return visibleMarkers;
    }

    /**
     * Create the produced image according to the markers for labelling.
     *
     * @param source1 source image
     * @param markers list of all the markers to label
     * @param outputType output type
     * @param area ROI area
     * @param paintImage paint the source if it's true
     * @param background background color
     * @return a new image
     */
    public static PlanarImage getMarkerImage(PlanarImage source1, List<FreeHandMarkerGraphic> markers, int outputType, Zone area,
            boolean paintImage, Color background) {

        // For each graphic, keep its first point and its color
        int coords[][] = new int[markers.size()][3];
        FreeHandMarkerGraphic graphic;
        for (int i = 0; i < markers.size(); i++) {
            graphic = markers.get(i);
            coords[i][0] = (int) (graphic.getFirstX());
            coords[i][1] = (int) (graphic.getFirstY());
            // The marker paint is cast to Color, so a marker painted with any other Paint fails
            // here with a ClassCastException.
            coords[i][2] = (((Color) graphic.getPaint()).getRGB());

        }
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(source1);
        // The parameters are read by position by the "MarkerFactory" operation, so their order
        // must stay the same: markers, coordinates, output type, paint flag, background.
        pb.add(markers); // List<FreeHandMarkerGraphic>
        pb.add(coords); // Point coordinates
        pb.add(outputType);
        pb.add(paintImage);
        pb.add(background);

        PlanarImage dst = JAI.create("MarkerFactory", pb, null);
        // Output type 0 is turned into a binary image with the threshold 1, so any nonzero sample
        // becomes foreground.
        if (outputType == 0) {
            dst = BinaryOp.binarize(dst, 1d);
        }
        return Zone.applyZoneToImage(area, dst);
    }

    /**
     * Produce a classified image of the visible drawings of the view.
     *
     * @param source1 source image
     * @param imageFrame parent JMV view
     * @param outputType output type
     * @param area ROI area
     * @param paintImage paint the source if it's true
     * @param background background color
     * @return new fabricated image
     */
    public static PlanarImage getVisibleDrawingsImage(PlanarImage source1, ImageFrame imageFrame,
            int outputType, Zone area, boolean paintImage, Color background) {
        TiledImage image = ImageFiler.createImageForDrawing(source1, outputType, paintImage, background);
        // Drawings are painted directly into the new tiled image before the binarization and the
        // zone are applied.
        ImageFiler.drawDisplayedDrawings(image, imageFrame);
        PlanarImage dst = image;
        if (outputType == 0) {
            dst = BinaryOp.binarize(dst, 1d);
        }
        dst = Zone.applyZoneToImage(area, dst);
        // The property marks the result as a synthetic image built from drawings rather than from
        // pixels.
        dst.setProperty(SYNTHETIC_IMAGE, true);
        return dst;

    }
}
