/*
 * Draws one profile curve from an array of per-row values, scaled by a plot width and placed by
 * the bound rectangle, optionally rotated by angle. createShape is the core: it smooths and
 * normalizes the values if asked, builds the polyline, then derives three shapes from it: the
 * drawn shape handed to setShape, a separate projection shape, and a repaint outline. reDraw
 * rebuilds with a plot width of 100, and readObject calls it because all three shapes are
 * transient. Setters only store values, so a caller must rebuild after changing bound, smooth,
 * normalized or angle. Painting the outline casts the owning layer to ProfileLayer.
 */
package org.elrito.graphic.data;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.elrito.tools.Statistics;

/**
 * Profile projection plot.
 */
public class ProfileGraphic extends AbstractClassGraphic
{
    private static final long serialVersionUID = -3554507411156050627L;

    /**
     * Raw polyline in unrotated coordinates: point i is at x = value * plotWidth + bound.x and y =
     * i. It is transient and rebuilt after deserialization.
     */
    protected transient GeneralPath line;

    /**
     * Projection of the curve. It is moved left by bound.x, and when rotated it is also scaled and
     * re-placed.
     */
    protected transient Shape projectLine;

    /**
     * Outline drawn by paintHandles and used by getRepaintBounds. It is null until createShape
     * runs.
     */
    protected transient Shape repaintBound;

    private String name;

    /**
     * One value per row. createShape reads index 0 without a length check, so an empty array fails
     * there.
     */
    private double[] xVal;

    /**
     * Read as a centre point plus half-width and half-height; getBoundRectangle doubles it into
     * the full area.
     */
    protected Rectangle bound;

    protected boolean boundVisible = false; // visible bound

    private boolean normalized;

    /**
     * Smooth parameter.
     */
    private int smooth;

    /**
     * angle de la rotation
     */
    protected double angle;

    /**
     * When false, paint draws nothing, including the outline.
     */
    protected boolean visible;

    public ProfileGraphic(String name, double[] xVal, Rectangle bound, Color color, double angle)
    {
        this.name = name;
        this.xVal = xVal;
        this.bound = bound;
        this.angle = angle;
        this.normalized = false;
        this.visible = true;
        setPaint(color);
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Create shape from value.
     * @param plotWidth Plot width
     */
    public void createShape(int plotWidth)
    {
        line = new GeneralPath();
        line.reset();

        AffineTransform trans;
        double[] dispXVal = null;
        if (smooth > 0)
        {
            dispXVal = Statistics.averageSmooth(xVal, smooth);
        }
        else
        {
            dispXVal = xVal;
        }

        if (normalized)
        {
            dispXVal = Statistics.normalizeData(dispXVal);
        }
        // Each value scales by plotWidth and shifts by bound.x. With value 0.5, plotWidth 100 and
        // bound.x 20, the point lands at x = 70, at y equal to its row index.
        line.moveTo((float) (dispXVal[0] * plotWidth + bound.getX()), 0);
        for (int i = 1; i < dispXVal.length; i++)
        {
            line.lineTo((float) (dispXVal[i] * plotWidth + bound.getX()), i);
        }

        Shape graphic;

        // rotation
        if (angle != 0)
        {
            // Past 45 degrees the projection is treated as horizontal. For angle pi/3 this is true
            // and the scale below is sin(pi/3), about 0.866.
            boolean horizontal = Math.abs(angle) > Math.PI / 4;
            // create repaint bound
            trans = AffineTransform.getRotateInstance(angle, bound.x, bound.y);
            repaintBound = trans.createTransformedShape(getBoundRectangle());

            // create rotation
            trans.translate(0, getYOffset());
            graphic = trans.createTransformedShape(line);

            // create project
            double scale;
            if (horizontal)
            {
                scale = Math.sin(Math.abs(angle));
            }
            else
            {
                scale = Math.cos(Math.abs(angle));
            }
            // setToTranslation discards the rotation. The projection starts from the unrotated
            // line, shifted left by bound.x and squeezed vertically by scale.
            trans.setToTranslation(-bound.x, 0);
            trans.scale(1, scale);
            projectLine = trans.createTransformedShape(line);

            if (horizontal)
            {
                // Pivot of the quarter turn. With plotWidth 100 it is (49.5, 49.5).
                double turn = (plotWidth - 1) / 2.0;
                trans.setToRotation(-Math.PI / 2.0, turn, turn); // rotation 90° of project
                projectLine = trans.createTransformedShape(projectLine);
                // cos(pi/2 - |angle|) equals sin|angle|, so this moves the projection left from
                // bound.x by sin|angle| times bound.height.
                double transx = bound.x - Math.cos(Math.PI / 2 - Math.abs(angle)) * bound.height;
                if (angle > 0)
                {
                    // For positive angles the projection is mirrored across x = 0, then shifted by
                    // its new left edge so that edge sits at transx.
                    trans.setToScale(-1, 1);
                    projectLine = trans.createTransformedShape(projectLine);
                    transx -= projectLine.getBounds2D().getX();
                }
                trans.setToTranslation(transx, 0);
            }
            else
            {
                // In the vertical case only y changes: the projection moves to bound.y minus
                // cos|angle| times bound.height.
                trans.setToTranslation(0, bound.y - Math.cos(Math.abs(angle)) * bound.height);
            }
            projectLine = trans.createTransformedShape(projectLine);
        }
        else
        {
            // Without rotation, the projection moves left by bound.x and down by the y offset,
            // while the drawn shape moves only down.
            trans = AffineTransform.getTranslateInstance(-bound.x, getYOffset());
            projectLine = trans.createTransformedShape(line);
            repaintBound = getBoundRectangle();
            trans.setToTranslation(0, getYOffset());
            graphic = trans.createTransformedShape(line);
        }
        // This stores the drawn shape, which getRepaintBounds and the base paint read.
        setShape(graphic);
        updateShape(); // cache non valide
    }

    @Override
    public void paint(Graphics2D g2)
    {
        if (visible)
        {
            // The dashed outline is painted before super.paint, so the curve is drawn on top of
            // it.
            if (boundVisible)
            {
                paintHandles(g2);
            }
            super.paint(g2);
        }
    }

    public Color getColor()
    {
        // The cast throws if the paint is a non-Color Paint. A null paint falls back to black.
        Color color = (Color) getPaint();
        if (color == null)
        {
            color = Color.black;
        }
        return color;
    }

    /**
     * Builds the shape lazily only when no line exists yet. Otherwise plotWidth is ignored and the
     * cached line is returned.
     */
    public GeneralPath getLine(int plotWidth)
    {
        if (line == null)
        {
            createShape(plotWidth);
        }
        return line;
    }

    public boolean isNormalized()
    {
        return normalized;
    }

    public int getSmooth()
    {
        return smooth;
    }

    public double getAngle()
    {
        return angle;
    }

    /**
     * Left edge of the doubled bound rectangle. For bound (50,40,10,8) it is 40.
     */
    public float getXOffset()
    {
        return (float) (bound.x - (bound.width * 1.0));
    }

    /**
     * Top edge of the doubled bound rectangle. For bound (50,40,10,8) it is 32, so the curve
     * starts at the area's top.
     */
    public float getYOffset()
    {
        return (float) (bound.y - (bound.height * 1.0));
    }

    public Rectangle getBound()
    {
        return bound;
    }

    public boolean isVisible()
    {
        return visible;
    }
    
    public boolean isBoundVisible()
    {
        return boundVisible;
    }

    public Shape getProjectLine()
    {
        return projectLine;
    }

    public double[] getXVal()
    {
        return xVal;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setColor(Color color)
    {
        setPaint(color);
    }    

    public void setNormalized(boolean normalized)
    {
        this.normalized = normalized;
    }

    public void setSmooth(int smooth)
    {
        this.smooth = smooth;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void setBound(Rectangle bound)
    {
        this.bound = bound;
    }
    
    public void setBoundVisible(boolean boundVisible)
    {
        this.boundVisible = boundVisible;
    }

    /**
     * Use for convert a bigRec at smallRec with invert control point
     * @param rect Rectangle to transform
     * @return New rectangle
     */
    public static Rectangle convertRectangle(Rectangle rect)
    {
        // Inverse of getBoundRectangle: (40,32,20,16) becomes (50,40,10,8). Integer division drops
        // odd remainders, so width 21 gives 10.
        Rectangle newRect = new Rectangle(rect);
        newRect.width /= 2;
        newRect.height /= 2;
        newRect.x += newRect.width;
        newRect.y += newRect.height;
        return newRect;
    }

    public Rectangle getBoundRectangle()
    {
        // Expands the centre-and-half-size bound into the full area. (50,40,10,8) becomes
        // (40,32,20,16).
        Rectangle newRect = new Rectangle(bound);
        newRect.x -= newRect.width;
        newRect.y -= newRect.height;
        newRect.width *= 2;
        newRect.height *= 2;
        return newRect;
    }

    public void showProperties()
    {
    }

    protected void updateShapeOnDrawing()
    {
        reDraw();
    }

    public void reDraw()
    {
        createShape(100);
    }

    // -------- //
    // handles //
    // -------- //
    public void paintHandles(Graphics2D g2d)
    {
        // The colour and stroke are saved and restored so the caller's Graphics2D is unchanged
        // afterwards. The stroke is a 3-on, 3-off dash as thick as the layer's line.
        Color oldColor = g2d.getColor();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(getPaint());
        g2d.setStroke(new BasicStroke(((ProfileLayer) getLayer()).getLineThickness(), BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER, 3f, new float[]{3f}, 0f));
        // repaintBound is set only by createShape, so the shape must be built before the outline
        // can be drawn.
        g2d.draw(repaintBound);
        g2d.setColor(oldColor);
        g2d.setStroke(oldStroke);
    }

    public Rectangle getRepaintBounds()
    {
        Shape shape = getShape();
        if (shape == null)
        {
            // No bounds exist before the first createShape.
            return null;
        }
        
        Rectangle rectangle;
        if (boundVisible)
        {
            // The outline is used when it is visible because it can extend beyond the curve.
            rectangle = repaintBound.getBounds();
        }
        else
        {
            rectangle = ((Shape) shape).getBounds();
        }
        
        // Pads the box by 5 pixels on every side. Bounds (10,10,30,40) become (5,5,40,50).
        rectangle.width += 10;
        rectangle.height += 10;
        rectangle.x -= 5;
        rectangle.y -= 5;
        return rectangle;
    }

    // ------------------ //
    // serialization part //
    // ------------------ //
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // line is cleared, then the transient shapes are rebuilt at plot width 100.
        line = null;
        reDraw();
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
    }
}

// End of ProfileGraphic.java
