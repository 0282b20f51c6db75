/*
 * Builds a drag layer holding a rectangle and a polygon, and a class layer holding one object with
 * a Freeman-chain contour. Both layers are written as one list through XmlSerializer into memory
 * and read back. The test checks that each graphic points again to its read layer, and that
 * stroke, paint, fill, points and shape are rebuilt. It also checks that the contour's start,
 * chain, area, parameters and added parameters come back unchanged.
 */
package org.elrito.graphic.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elrito.Tools;
import org.elrito.graphic.measure.data.Contour;
import org.elrito.util.XmlSerializer;
import org.junit.jupiter.api.Test;

class LayerSerializationTest {

    /**
     * Project files keep the layers through XStream; strokes and shapes are not written and are
     * rebuilt when read.
     */
    @Test
    void layersComeBackFromTheProjectXmlWithStrokesAndShapes() {
        DragLayer measures = new DragLayer(null, Tools.MEASURE2D.getId());
        RectangleGraphic rectangle = new RectangleGraphic(3, Color.red, true);
        rectangle.setPoints(new Rectangle(10, 20, 30, 40));
        measures.addGraphic(rectangle);
        PolygonGraphic polygon = new PolygonGraphic(2, Color.blue, false, true);
        polygon.setPoints(new float[] { 0, 0, 50, 0, 50, 25 });
        measures.addGraphic(polygon);

        // a 3 x 2 object: start pixel (5, 7), walking east, south, west then north back
        Contour contour = new Contour(5, 7, new byte[] { 0, 0, 6, 4, 4, 2 }, 6,
                new ArrayList<>(Arrays.asList(1.0, 0.5, 0.0, 4.0, 1.5, 0.0, 0.0, 0.0, 0.0, 6.0, 6.0)));
        // Adds a value to the first added-parameter list so that this list is also checked after
        // reading.
        contour.getAddParameters(0).add(2.5);
        ClassLayer objects = new ClassLayer(null, Tools.OBJECTEXTRACT.getId());
        ClassGraphic object = new ClassGraphic(4, Color.green, contour, new ArrayList<>());
        objects.addGraphic(object);
        // Builds the object's shape from its contour before saving.
        object.updateShapeOnDrawing(false);

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // A single ArrayList is the root object written; saveObject returns true when the write
        // succeeded.
        assertTrue(XmlSerializer.saveObject(new ArrayList<Layer>(List.of(measures, objects)), file));
        @SuppressWarnings("unchecked")
        List<Layer> layers = XmlSerializer.openObject(new ByteArrayInputStream(file.toByteArray()), List.class);

        DragLayer measures2 = (DragLayer) layers.get(0);
        assertEquals(Tools.MEASURE2D.getId(), measures2.getDrawType());
        RectangleGraphic rectangle2 = (RectangleGraphic) measures2.getGraphics().get(0);
        // The back-link to the layer is restored to the layer object that was read, not to some
        // other copy.
        assertSame(measures2, rectangle2.getLayer());
        assertEquals(new Rectangle(10, 20, 30, 40), rectangle2.getBounds());
        // The stroke is not stored; it is rebuilt with the width 3 given at construction.
        assertEquals(3f, ((BasicStroke) rectangle2.getStroke()).getLineWidth());
        assertEquals(Color.red, rectangle2.getPaint());
        assertTrue(rectangle2.getFill());
        PolygonGraphic polygon2 = (PolygonGraphic) measures2.getGraphics().get(1);
        assertArrayEquals(new float[] { 0, 0, 50, 0, 50, 25 }, polygon2.getPoints());
        // The shape is rebuilt from the three points: x from 0 to 50 and y from 0 to 25.
        assertEquals(new Rectangle(0, 0, 50, 25), polygon2.getShape().getBounds());
        assertNotNull(polygon2.getStroke());

        ClassGraphic object2 = (ClassGraphic) layers.get(1).getGraphics().get(0);
        assertSame(layers.get(1), object2.getLayer());
        assertEquals(4, object2.getClassId());
        Contour contour2 = object2.getContour();
        assertEquals(5, contour2.getCoordx());
        assertEquals(7, contour2.getCoordy());
        assertArrayEquals(new byte[] { 0, 0, 6, 4, 4, 2 }, contour2.getCodeFreeman());
        assertEquals(6, contour2.getArea());
        // The lists are compared element by element, so every value and its order must survive.
        assertEquals(contour.getParameters(), contour2.getParameters());
        assertEquals(List.of(2.5), contour2.getAddParameters(0));
        assertEquals(3, contour2.getAddParameters().length);
        // the path through the border pixels, rebuilt from the chain
        assertEquals(new Rectangle(5, 7, 2, 1), object2.getBounds());
    }
}
