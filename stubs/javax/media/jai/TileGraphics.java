/*
 * Replacement of Java Advanced Imaging (JAI) written for this project: only what the project calls.
 */
package javax.media.jai;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * Draws on every tile of a {@link TiledImage} at once: one Graphics2D per tile (drawing straight
 * into the tile's data), each shifted so that all of them work in image coordinates. Every call
 * is made on each of them; questions are answered by the first.
 */
final class TileGraphics extends Graphics2D {

    private final Graphics2D[] g;
    /** The image position of each tile's corner. */
    private final int[] ox;
    private final int[] oy;

    TileGraphics(Graphics2D[] g, int[] ox, int[] oy) {
        this.g = g;
        this.ox = ox;
        this.oy = oy;
    }

    /** The transform of tile i for user transform t. */
    private AffineTransform onTile(int i, AffineTransform t) {
        AffineTransform a = AffineTransform.getTranslateInstance(-ox[i], -oy[i]);
        a.concatenate(t);
        return a;
    }

    @Override
    public Graphics create() {
        Graphics2D[] c = new Graphics2D[g.length];
        for (int i = 0; i < g.length; i++) {
            c[i] = (Graphics2D) g[i].create();
        }
        return new TileGraphics(c, ox, oy);
    }

    @Override
    public void dispose() {
        for (Graphics2D t : g) {
            t.dispose();
        }
    }

    // ----- state -----

    @Override
    public AffineTransform getTransform() {
        AffineTransform a = AffineTransform.getTranslateInstance(ox[0], oy[0]);
        a.concatenate(g[0].getTransform());
        return a;
    }

    @Override
    public void setTransform(AffineTransform tx) {
        for (int i = 0; i < g.length; i++) {
            g[i].setTransform(onTile(i, tx));
        }
    }

    @Override
    public void transform(AffineTransform tx) {
        for (Graphics2D t : g) {
            t.transform(tx);
        }
    }

    @Override
    public void translate(int x, int y) {
        for (Graphics2D t : g) {
            t.translate(x, y);
        }
    }

    @Override
    public void translate(double tx, double ty) {
        for (Graphics2D t : g) {
            t.translate(tx, ty);
        }
    }

    @Override
    public void rotate(double theta) {
        for (Graphics2D t : g) {
            t.rotate(theta);
        }
    }

    @Override
    public void rotate(double theta, double x, double y) {
        for (Graphics2D t : g) {
            t.rotate(theta, x, y);
        }
    }

    @Override
    public void scale(double sx, double sy) {
        for (Graphics2D t : g) {
            t.scale(sx, sy);
        }
    }

    @Override
    public void shear(double shx, double shy) {
        for (Graphics2D t : g) {
            t.shear(shx, shy);
        }
    }

    @Override
    public Color getColor() {
        return g[0].getColor();
    }

    @Override
    public void setColor(Color c) {
        for (Graphics2D t : g) {
            t.setColor(c);
        }
    }

    @Override
    public Paint getPaint() {
        return g[0].getPaint();
    }

    @Override
    public void setPaint(Paint paint) {
        for (Graphics2D t : g) {
            t.setPaint(paint);
        }
    }

    @Override
    public Composite getComposite() {
        return g[0].getComposite();
    }

    @Override
    public void setComposite(Composite comp) {
        for (Graphics2D t : g) {
            t.setComposite(comp);
        }
    }

    @Override
    public Stroke getStroke() {
        return g[0].getStroke();
    }

    @Override
    public void setStroke(Stroke s) {
        for (Graphics2D t : g) {
            t.setStroke(s);
        }
    }

    @Override
    public Color getBackground() {
        return g[0].getBackground();
    }

    @Override
    public void setBackground(Color color) {
        for (Graphics2D t : g) {
            t.setBackground(color);
        }
    }

    @Override
    public void setPaintMode() {
        for (Graphics2D t : g) {
            t.setPaintMode();
        }
    }

    @Override
    public void setXORMode(Color c1) {
        for (Graphics2D t : g) {
            t.setXORMode(c1);
        }
    }

    @Override
    public Font getFont() {
        return g[0].getFont();
    }

    @Override
    public void setFont(Font font) {
        for (Graphics2D t : g) {
            t.setFont(font);
        }
    }

    @Override
    public FontMetrics getFontMetrics(Font f) {
        return g[0].getFontMetrics(f);
    }

    @Override
    public FontRenderContext getFontRenderContext() {
        return g[0].getFontRenderContext();
    }

    @Override
    public Object getRenderingHint(RenderingHints.Key hintKey) {
        return g[0].getRenderingHint(hintKey);
    }

    @Override
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        for (Graphics2D t : g) {
            t.setRenderingHint(hintKey, hintValue);
        }
    }

    @Override
    public void setRenderingHints(Map<?, ?> hints) {
        for (Graphics2D t : g) {
            t.setRenderingHints(hints);
        }
    }

    @Override
    public void addRenderingHints(Map<?, ?> hints) {
        for (Graphics2D t : g) {
            t.addRenderingHints(hints);
        }
    }

    @Override
    public RenderingHints getRenderingHints() {
        return g[0].getRenderingHints();
    }

    @Override
    public GraphicsConfiguration getDeviceConfiguration() {
        return g[0].getDeviceConfiguration();
    }

    // ----- clip (kept in user space by each graphics) -----

    @Override
    public Shape getClip() {
        return g[0].getClip();
    }

    @Override
    public Rectangle getClipBounds() {
        return g[0].getClipBounds();
    }

    @Override
    public void setClip(Shape clip) {
        for (Graphics2D t : g) {
            t.setClip(clip);
        }
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        for (Graphics2D t : g) {
            t.setClip(x, y, width, height);
        }
    }

    @Override
    public void clip(Shape s) {
        for (Graphics2D t : g) {
            t.clip(s);
        }
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        for (Graphics2D t : g) {
            t.clipRect(x, y, width, height);
        }
    }

    @Override
    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        return g[0].hit(rect, s, onStroke);
    }

    // ----- drawing -----

    @Override
    public void draw(Shape s) {
        for (Graphics2D t : g) {
            t.draw(s);
        }
    }

    @Override
    public void fill(Shape s) {
        for (Graphics2D t : g) {
            t.fill(s);
        }
    }

    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        // This throws for every call, whereas Graphics.copyArea copies the given area of the
        // drawing surface by dx and dy.
        throw new UnsupportedOperationException("copyArea across tiles");
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        for (Graphics2D t : g) {
            t.drawLine(x1, y1, x2, y2);
        }
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        for (Graphics2D t : g) {
            t.fillRect(x, y, width, height);
        }
    }

    @Override
    public void clearRect(int x, int y, int width, int height) {
        for (Graphics2D t : g) {
            t.clearRect(x, y, width, height);
        }
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        for (Graphics2D t : g) {
            t.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
        }
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        for (Graphics2D t : g) {
            t.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        }
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        for (Graphics2D t : g) {
            t.drawOval(x, y, width, height);
        }
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        for (Graphics2D t : g) {
            t.fillOval(x, y, width, height);
        }
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        for (Graphics2D t : g) {
            t.drawArc(x, y, width, height, startAngle, arcAngle);
        }
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        for (Graphics2D t : g) {
            t.fillArc(x, y, width, height, startAngle, arcAngle);
        }
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        for (Graphics2D t : g) {
            t.drawPolyline(xPoints, yPoints, nPoints);
        }
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        for (Graphics2D t : g) {
            t.drawPolygon(xPoints, yPoints, nPoints);
        }
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        for (Graphics2D t : g) {
            t.fillPolygon(xPoints, yPoints, nPoints);
        }
    }

    @Override
    public void drawString(String str, int x, int y) {
        for (Graphics2D t : g) {
            t.drawString(str, x, y);
        }
    }

    @Override
    public void drawString(String str, float x, float y) {
        for (Graphics2D t : g) {
            t.drawString(str, x, y);
        }
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        for (Graphics2D t : g) {
            iterator.first();
            t.drawString(iterator, x, y);
        }
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        for (Graphics2D t : g) {
            iterator.first();
            t.drawString(iterator, x, y);
        }
    }

    @Override
    public void drawGlyphVector(GlyphVector gv, float x, float y) {
        for (Graphics2D t : g) {
            t.drawGlyphVector(gv, x, y);
        }
    }

    @Override
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        boolean done = true;
        for (Graphics2D t : g) {
            done &= t.drawImage(img, xform, obs);
        }
        return done;
    }

    @Override
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        for (Graphics2D t : g) {
            t.drawImage(img, op, x, y);
        }
    }

    @Override
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        for (Graphics2D t : g) {
            t.drawRenderedImage(img, xform);
        }
    }

    @Override
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        for (Graphics2D t : g) {
            t.drawRenderableImage(img, xform);
        }
    }

    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        boolean done = true;
        for (Graphics2D t : g) {
            done &= t.drawImage(img, x, y, observer);
        }
        return done;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        boolean done = true;
        for (Graphics2D t : g) {
            done &= t.drawImage(img, x, y, width, height, observer);
        }
        return done;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        boolean done = true;
        for (Graphics2D t : g) {
            done &= t.drawImage(img, x, y, bgcolor, observer);
        }
        return done;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
            ImageObserver observer) {
        boolean done = true;
        for (Graphics2D t : g) {
            done &= t.drawImage(img, x, y, width, height, bgcolor, observer);
        }
        return done;
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
            ImageObserver observer) {
        boolean done = true;
        for (Graphics2D t : g) {
            done &= t.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
        }
        return done;
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
            Color bgcolor, ImageObserver observer) {
        boolean done = true;
        for (Graphics2D t : g) {
            done &= t.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
        }
        return done;
    }
}
