/*
 * Checks the SVG text that SVGGraphics2D writes into a StringWriter. The first test paints a drag
 * layer directly; it holds a labelled outlined rectangle and an unlabelled filled polygon. The
 * second test builds a project window and puts a rectangle into its 2D measure layer and a 4 x 4
 * object of a class into its object layer. It then paints each visible layer in turn on the event
 * thread through ProgramFixture.later. The assertions search the text for each shape's group
 * attributes, title and path data.
 */
package org.elrito.graphic.data;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.elrito.ImageFiler;
import org.elrito.ImageFrame;
import org.elrito.ProgramFixture;
import org.elrito.ProjetPropsView;
import org.elrito.Tools;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.ShowDrawing;
import org.elrito.graphic.export.SVGGraphics2D;
import org.elrito.graphic.measure.data.Contour;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.img.op.seg.MakeClassGraphic;
import org.junit.jupiter.api.Test;

class SvgExportTest {

    /**
     * Each drawing of a drag layer becomes a group named after its label, with its colours and
     * its outline.
     */
    @Test
    void theSvgOfADrawingLayerNamesEachShapeWithItsColours() {
        DragLayer layer = new DragLayer(null, Tools.MEASURE2D.getId());
        RectangleGraphic rectangle = new RectangleGraphic(2, Color.red, false);
        rectangle.setPoints(new Rectangle(10, 20, 30, 40));
        rectangle.setLabel("Rectangle 1");
        layer.addGraphic(rectangle);
        // (0, 128, 255) is written as #0080ff. The fill flag is true, so the same colour appears
        // as the fill.
        PolygonGraphic polygon = new PolygonGraphic(1, new Color(0, 128, 255), true, true);
        polygon.setPoints(new float[] { 0, 0, 8, 0, 8, 6 });
        layer.addGraphic(polygon);

        StringWriter out = new StringWriter();
        SVGGraphics2D svg = new SVGGraphics2D(out, 100, 80);
        layer.paintSVG(svg);
        svg.close();
        String text = out.toString();

        assertTrue(text.contains("<g stroke=\"#ff0000\" fill=\"none\" stroke-width=\"2\""), text);
        assertTrue(text.contains("<title>Rectangle 1</title>"), text);
        // The rectangle at (10, 20) with size 30 x 40 becomes its four corners, from 10 to 40 and
        // from 20 to 60, with the first corner repeated before Z.
        assertTrue(text.contains("d=\"M10 20L40 20L40 60L10 60L10 20Z\""), text);
        assertTrue(text.contains("<g stroke=\"#0080ff\" fill=\"#0080ff\" stroke-width=\"1\""), text);
        // With no label set, the title is the class's simple name.
        assertTrue(text.contains("<title>PolygonGraphic</title>"), text);
        // The polygon path ends with Z after its third point, without repeating the first point.
        assertTrue(text.contains("d=\"M0 0L8 0L8 6Z\""), text);
        assertTrue(text.trim().endsWith("</svg>"), text);
    }

    /**
     * A project's export as SVG, layer by layer as the main window writes it: the drawing and the
     * object of its class, each with its colour.
     */
    @Test
    void theSvgOfAProjectNamesItsDrawingAndItsObjectWithTheirColours() throws Exception {
        ProgramFixture.loadSettings();
        // The group of the object takes this class's name as its title and its blue colour.
        ClassData pores = new ClassData("Pores", Color.blue);
        String text = ProgramFixture.later(() -> {
            ProjetPropsData data = new ProjetPropsData();
            data.setMainImage(ProjetPropsView.createWhiteImage(new Rectangle(0, 0, 60, 40)));
            ImageFrame frame = ImageFiler.createImageFrame(data);
            frame.getObjectsExtractClassList().add(pores);
            ShowDrawing drawing = frame.getDrawObject().getCanvas();

            RectangleGraphic rectangle = new RectangleGraphic(1, Color.red, false);
            rectangle.setPoints(new Rectangle(2, 3, 10, 5));
            rectangle.setLabel("Rectangle 1");
            drawing.getMeasure2DLayer().addGraphic(rectangle);

            // An all-true 4 x 4 mask is a solid square of 16 pixels.
            boolean[] mask = new boolean[4 * 4];
            Arrays.fill(mask, true);
            Rectangle box = new Rectangle(30, 20, 4, 4);
            // The chain is traced from mask cell (0, 0), the area is the 16 mask cells, and the
            // contour starts at the box corner (30, 20).
            Contour contour = new Contour(box.x, box.y, MakeClassGraphic.chainMergeBlob8(0, 0, mask, 4, 4), mask.length,
                    MakeClassGraphic.getStatValue(mask, mask.length, box));
            ClassGraphic object = new ClassGraphic(pores, contour, new ArrayList<>());
            object.updateShapeOnDrawing(false);
            drawing.getObjectExtractLayer().formatClassGraphic(object);
            drawing.getObjectExtractLayer().addClassGraphics(object);

            StringWriter out = new StringWriter();
            SVGGraphics2D svg = new SVGGraphics2D(out, 60, 40);
            for (Layer layer : drawing.getLayers()) {
                // Hidden layers are skipped, as in the export of the project.
                if (layer.isVisible()) {
                    layer.paintSVG(svg);
                }
            }
            svg.close();
            return out.toString();
        });
        // (?s) lets .* cross line breaks. The red group titled Rectangle 1 must start its path at
        // (2, 3), then go to (12, 3), which is 2 + 10.
        assertTrue(text.matches("(?s).*<g stroke=\"#ff0000\"[^>]*><title>Rectangle 1</title>\\s*<path d=\"M2 3L12 3.*"), text);
        // The object's group is blue (#0000ff), titled with its class name, and its path starts at
        // the contour start (30, 20).
        assertTrue(text.matches("(?s).*<g stroke=\"#0000ff\"[^>]*><title>Pores</title>\\s*<path d=\"M30 20.*"), text);
    }
}
