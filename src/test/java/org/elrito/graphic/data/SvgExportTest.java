package org.elrito.graphic.data;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.StringWriter;

import org.elrito.Tools;
import org.elrito.graphic.export.SVGGraphics2D;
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
        assertTrue(text.contains("d=\"M10 20L40 20L40 60L10 60L10 20Z\""), text);
        assertTrue(text.contains("<g stroke=\"#0080ff\" fill=\"#0080ff\" stroke-width=\"1\""), text);
        assertTrue(text.contains("<title>PolygonGraphic</title>"), text);
        assertTrue(text.contains("d=\"M0 0L8 0L8 6Z\""), text);
        assertTrue(text.trim().endsWith("</svg>"), text);
    }
}
