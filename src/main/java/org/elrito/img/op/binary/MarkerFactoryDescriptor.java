package org.elrito.img.op.binary;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.List;

import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;
import javax.media.jai.TiledImage;

import org.elrito.ImageFiler;
import org.elrito.graphic.data.FreeHandMarkerGraphic;

/**
 * Creates an image by painting a list of freehand markers, each one moved to its own position
 * and drawn with its own color.
 */
public class MarkerFactoryDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {

    /**
     * The resource strings that provide the general documentation
     * and specify the parameter list for this operation.
     */
    private static final String[][] resources = {
            {"GlobalName", "MarkerFactory"},
            {"LocalName", "MarkerFactory"},
            {"Vendor", "com.mycompany"},
            {"Description", "create an image from freehand markers"},
            {"DocURL", ""},
            {"Version", "1.0"}
    };

    /**
     * The parameter names for this operation.
     */
    private static final String[] paramNames = {
            "MarkerList",
            "MarkerCorrectionList",
            "OutputType",
            "DrawImage",
            "BackgroundColor"
    };

    /**
     * The parameter class types for this operation.
     */
    private static final Class[] paramClasses = {
            List.class,
            Object.class,
            Integer.class,
            Boolean.class,
            Color.class
    };
    /**
     * Only rendered mode is supported, so the operation cannot be used in a renderable chain.
     */
    public static final String[] supportedModes = {"rendered"};

    /**
     * Construct the <code>MarkerFactoryDescriptor</code>.
     */
    public MarkerFactoryDescriptor() {
        // One rendered source is required; it supplies the size and layout of the drawing image.
        super(resources, supportedModes, 1, paramNames, paramClasses, null, null);
    }

    /**
     * Applies the operation to a set of parameters.
     */
    @Override
    public RenderedImage create(ParameterBlock paramBlock, RenderingHints renderHints) {
        // The marker list and the correction array must both be present and of equal length,
        // otherwise no image is produced.
        if (!validateParameters(paramBlock)) {
            return null;
        }

        PlanarImage source1 = (PlanarImage)paramBlock.getRenderedSource(0);
        if (null == source1)
            return null;

        List markers = (List)paramBlock.getObjectParameter(0);
        // each entry holds the x and y position and the RGB color of the marker
        int[][] coords = (int[][])paramBlock.getObjectParameter(1);

        // The output type, draw flag and background color are handed unchanged to
        // ImageFiler.createImageForDrawing.
        int outputType = paramBlock.getIntParameter(2);
        boolean paintImage = (Boolean)paramBlock.getObjectParameter(3);
        Color bckColor = (Color)paramBlock.getObjectParameter(4);
        TiledImage image = ImageFiler.createImageForDrawing(source1, outputType, paintImage, bckColor);

        Graphics2D g = image.createGraphics();
        for (int i = 0; i < markers.size(); i++) {
            FreeHandMarkerGraphic graphic = (FreeHandMarkerGraphic)markers.get(i);
            // The offset moves the marker's first point onto the requested position, e.g. first
            // point (10, 4) and entry (30, 9) give a shift of (20, 5).
            int transX = coords[i][0] - (int)graphic.getFirstX();
            int transY = coords[i][1] - (int)graphic.getFirstY();
            // The translation is undone after each marker so that every marker is placed relative
            // to the original origin, not to the previous one.
            g.translate(transX, transY);
            Paint actual = graphic.getPaint();
            // The marker's own paint is swapped for the entry's RGB color only while drawing, then
            // restored, so the marker object is left as it was.
            graphic.setPaint(new Color(coords[i][2]));
            graphic.paint(g);
            graphic.setPaint(actual);
            g.translate(-transX, -transY);
        }
        // The graphics context is released once all markers are painted.
        g.dispose();
        return image;
    }

    /**
     * Only the two lists are checked; a missing source is caught separately in create.
     */
    public boolean validateParameters(ParameterBlock pb) {
        List markers = (List)pb.getObjectParameter(0);
        int[][] markers2 = (int[][])pb.getObjectParameter(1);

        return
                (null != markers) &&
                        (null != markers2) &&
                        (markers.size() == markers2.length);
    }
}
