/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;

/**
 * A region of interest given by a shape. The pixel (x, y) is in the region when the point (x, y) is
 * inside the shape, as JAI has it.
 */
public class ROIShape extends ROI {

    private final Shape shape;

    /**
     * A null shape is kept here and fails only on use; JAI's ROIShape rejects it with
     * IllegalArgumentException.
     */
    public ROIShape(Shape shape) {
        this.shape = shape;
    }

    @Override
    public Rectangle getBounds() {
        return shape.getBounds();
    }

    @Override
    public Shape getAsShape() {
        return shape;
    }

    @Override
    public boolean contains(int x, int y) {
        return shape.contains(x, y);
    }

    /** A 1-bit image over the shape's bounds (same coordinates as the shape): 1 inside. */
    @Override
    public PlanarImage getAsImage() {
        Rectangle b = getBounds();
        BufferedImage bi = new BufferedImage(Math.max(b.width, 1), Math.max(b.height, 1),
                BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = bi.createGraphics();
        g.setColor(Color.WHITE);
        g.translate(-b.x, -b.y);
        g.fill(new Area(shape));
        g.dispose();
        TiledImage image = new TiledImage(b.x, b.y, bi.getWidth(), bi.getHeight(), b.x, b.y,
                bi.getSampleModel(), bi.getColorModel());
        image.setData(bi.getRaster().createTranslatedChild(b.x, b.y));
        return image;
    }
}
