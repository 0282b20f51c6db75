package org.elrito.graphic.export;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.PathIterator;
import java.io.PrintWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes drawings as an SVG document, in image coordinates. A style opens a named group; the
 * shapes drawn without colours take the style of the innermost open group, the others carry
 * their own colours. Open tags are closed from the innermost one.
 */
public class SVGGraphics2D {

    private final PrintWriter out;

    /**
     * Names of the open tags, innermost first.
     */
    private final Deque<String> openTags = new ArrayDeque<>();

    /**
     * Starts the document.
     *
     * @param writer where the document is written
     * @param width width of the image
     * @param height height of the image
     */
    public SVGGraphics2D(Writer writer, int width, int height) {
        // The viewBox matches width and height, so one SVG user unit is one image pixel and shapes
        // are written in image coordinates unscaled.
        out = new PrintWriter(writer);
        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.println("<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" width=\"" + width
                + "\" height=\"" + height + "\" viewBox=\"0 0 " + width + " " + height + "\">");
    }

    /**
     * Opens a group whose shapes are drawn with the border colour, the fill colour and the stroke.
     *
     * @param name name of the group, shown as its title
     * @param border colour of the outlines, null for none
     * @param fill colour of the insides, null for none
     * @param stroke width and dashes of the outlines
     */
    public void setObjectStyle(String name, Color border, Color fill, Stroke stroke) {
        // The group is pushed before its title is written, so the title is a child of the group
        // and closing the group also ends the title's scope.
        out.print("<g" + colorAttributes(border, fill) + strokeAttributes(stroke) + ">");
        openTags.push("g");
        if (name != null && !name.isEmpty()) {
            out.print("<title>" + escape(name) + "</title>");
        }
        out.println();
    }

    /**
     * Draws a shape in the style of the open group.
     *
     * @param shape the shape
     * @param keepOpen true to leave the element open, so that it is closed by closeLastOpenTag
     *            or closeAllTags
     */
    public void draw(Shape shape, boolean keepOpen) {
        // Without colour attributes the path takes stroke and fill from the innermost open group.
        out.print("<path" + pathAttributes(shape));
        if (keepOpen) {
            out.println(">");
            // The open path is pushed so that closeLastOpenTag writes the matching end tag;
            // anything written before then nests inside the path.
            openTags.push("path");
        } else {
            out.println("/>");
        }
    }

    /**
     * Draws a shape with its own colours.
     *
     * @param shape the shape
     * @param border colour of the outline, null for none
     * @param fill colour of the inside, null for none
     */
    public void draw(Shape shape, Color border, Color fill) {
        // These colours override those of any open group for this path only.
        out.println("<path" + pathAttributes(shape) + colorAttributes(border, fill) + "/>");
    }

    public void closeLastOpenTag() {
        if (!openTags.isEmpty()) {
            out.println("</" + openTags.pop() + ">");
        }
    }

    public void closeAllTags() {
        // The innermost tag is closed first, so the nesting stays well formed.
        while (!openTags.isEmpty()) {
            closeLastOpenTag();
        }
    }

    /**
     * Closes the open tags and ends the document, then flushes the writer.
     */
    public void close() {
        closeAllTags();
        out.println("</svg>");
        out.flush();
    }

    private static String pathAttributes(Shape shape) {
        StringBuilder d = new StringBuilder();
        PathIterator it = shape.getPathIterator(null);
        double[] c = new double[6];
        while (!it.isDone()) {
            switch (it.currentSegment(c)) {
                case PathIterator.SEG_MOVETO:
                    d.append('M').append(number(c[0])).append(' ').append(number(c[1]));
                    break;
                case PathIterator.SEG_LINETO:
                    d.append('L').append(number(c[0])).append(' ').append(number(c[1]));
                    break;
                case PathIterator.SEG_QUADTO:
                    d.append('Q').append(number(c[0])).append(' ').append(number(c[1])).append(' ')
                            .append(number(c[2])).append(' ').append(number(c[3]));
                    break;
                case PathIterator.SEG_CUBICTO:
                    d.append('C').append(number(c[0])).append(' ').append(number(c[1])).append(' ')
                            .append(number(c[2])).append(' ').append(number(c[3])).append(' ')
                            .append(number(c[4])).append(' ').append(number(c[5]));
                    break;
                default:
                    // The only type left after the four above is SEG_CLOSE.
                    d.append('Z');
                    break;
            }
            it.next();
        }
        // The Java winding rule is kept, so shapes with holes keep their holes when filled.
        String rule = it.getWindingRule() == PathIterator.WIND_EVEN_ODD ? "evenodd" : "nonzero";
        return " d=\"" + d + "\" fill-rule=\"" + rule + "\"";
    }

    private static String colorAttributes(Color border, Color fill) {
        return " stroke=\"" + color(border) + "\"" + opacity("stroke-opacity", border)
                + " fill=\"" + color(fill) + "\"" + opacity("fill-opacity", fill);
    }

    private static String strokeAttributes(Stroke stroke) {
        // Other strokes add no attributes, and the path then inherits the stroke width and dashes
        // of the enclosing group, or the SVG defaults.
        if (!(stroke instanceof BasicStroke)) {
            return "";
        }
        BasicStroke s = (BasicStroke) stroke;
        StringBuilder a = new StringBuilder(" stroke-width=\"" + number(s.getLineWidth()) + "\"");
        String[] caps = { "butt", "round", "square" };
        String[] joins = { "miter", "round", "bevel" };
        // These arrays are indexed by the BasicStroke constants: CAP_BUTT, CAP_ROUND and
        // CAP_SQUARE are 0, 1 and 2, and JOIN_MITER, JOIN_ROUND and JOIN_BEVEL are 0, 1 and 2.
        a.append(" stroke-linecap=\"").append(caps[s.getEndCap()]).append('"');
        a.append(" stroke-linejoin=\"").append(joins[s.getLineJoin()]).append('"');
        float[] dash = s.getDashArray();
        if (dash != null) {
            a.append(" stroke-dasharray=\"");
            for (int i = 0; i < dash.length; i++) {
                a.append(i == 0 ? "" : ",").append(number(dash[i]));
            }
            a.append("\" stroke-dashoffset=\"").append(number(s.getDashPhase())).append('"');
        }
        return a.toString();
    }

    private static String color(Color c) {
        // Only red, green and blue go here, as lowercase hex: (255, 128, 0) gives #ff8000. Alpha
        // is written separately by opacity.
        return c == null ? "none" : String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }

    private static String opacity(String attribute, Color c) {
        // Opaque colours write no opacity attribute, because SVG defaults to 1.
        if (c == null || c.getAlpha() == 255) {
            return "";
        }
        // For example, alpha 128 gives 128 / 255 = 0.50196, written as 0.502.
        return " " + attribute + "=\"" + number(c.getAlpha() / 255.0) + "\"";
    }

    /**
     * A number to three decimals, without exponent and without trailing zeros.
     */
    private static String number(double v) {
        // For example, 1.23456 gives 1.235 and 2.0 gives 2. toPlainString keeps 100 as 100 after
        // stripTrailingZeros turns it into 1E+2.
        return BigDecimal.valueOf(v).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String escape(String s) {
        // The & is replaced first, so the entities added by the later replacements are not escaped
        // a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
