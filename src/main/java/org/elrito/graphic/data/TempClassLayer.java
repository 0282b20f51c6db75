/*
 * Holds temporary free-hand class selections for a view. A selection whose top-left and
 * bottom-right corners fall in the same tile list is stored in that tile. Any other selection goes
 * in the flat list. Painting and area queries walk the flat list and then the tiles, skipping
 * tiles whose area misses the region. The stroke is cached until updateStroke clears it.
 */
package org.elrito.graphic.data;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import org.elrito.Tools;
import org.elrito.graphic.ShowDrawing;

public class TempClassLayer extends ClassLayer
{
    /**
     * These colours are transient, so they are null after deserialization until set again.
     */
    private transient Color color1;
    private transient Color color2;

    /**
     * Constructor.
     * @param canvas - parent object.
     */
    public TempClassLayer(ShowDrawing canvas)
    {
        super(canvas, Tools.TEMPCLASSIFLAYER.getId());
        filled = false;
        lineThickness = 1;
        // The canvas must be non-null because its image frame's source is read here.
        iniClassifLayer(canvas.getImageFrame().getSource());
    }

    public void addTempClassGraphic(FreeHandSelection graphic, boolean convex, boolean hole)
    {
        // Verify if graphic is valide and not already in the layer
        if ((graphics != null) && (graphic != null) && !graphics.contains(graphic))
        {
            graphic.setLayer(this);
            graphic.setHole(hole);
            // setConvex is called only for true, so passing false leaves the graphic's current
            // setting.
            if (convex) graphic.setConvex(true);            
            graphic.addPropertyChangeListener(pcl);
            // Test if graphic is in one tile
            Rectangle bound = graphic.getBounds();
            List<Graphic> firstTile = getTileGraphics(new Point(bound.x, bound.y));
            List<Graphic> lastTile = getTileGraphics(new Point(bound.x + bound.width, bound.y + bound.height));
            // The corners share a tile only when both lookups return the same list object. A
            // corner with no tile list sends the graphic to the flat list. For bound (10,10,5,5),
            // corners (10,10) and (15,15) are tested.
            if ((firstTile != null) && (lastTile != null) && (firstTile == lastTile))
            {
                firstTile.add(graphic);
            }
            else
            {
                graphics.add(graphic);
            }
            repaint(graphic.getRepaintBounds());
        }
    }

    /**
     * Paint all graphics in layer, from 0 to last index.
     *
     * @param g2 - graphics environnement.
     */
    @Override
    public void paint(Graphics2D g2)
    {
        Rectangle rectangle = g2.getClipBounds();
        FreeHandSelection graphic;
        // Flat-list graphics are painted before tiled ones, so tiled graphics appear on top. Every
        // entry must be a FreeHandSelection.
        for (int i = 0; i < graphics.size(); i++)
        {
            graphic = (FreeHandSelection) graphics.get(i);
            if ((rectangle == null) || rectangle.intersects(graphic.getRepaintBounds()))
            {
                graphic.paint(g2);
            }
        }
        if (tileGraphics != null)
        {
            for (int tj = 0; tj < tileGraphics.length; tj++)
            {
                // Every tile row is assumed to have as many columns as row 0.
                for (int ti = 0; ti < tileGraphics[0].length; ti++)
                {
                    if ((rectangle == null) || rectangle.intersects(getTileArea(ti, tj)))
                    {
                        for (int i = 0; i < tileGraphics[tj][ti].size(); i++)
                        {
                            graphic = (FreeHandSelection) tileGraphics[tj][ti].get(i);
                            if ((rectangle == null) || rectangle.intersects(graphic.getRepaintBounds()))
                            {
                                graphic.paint(g2);
                            }
                        }
                    }
                }
            }
        }
    }

    public java.util.List getGraphicsSurfaceInArea(Rectangle rect)
    {
        return new ArrayList();
    }

    public java.util.List getGraphicsBoundsInArea(Rectangle rect)
    {
        ArrayList result = new ArrayList();
        // Flat-list graphics are added last-first and are matched by getBounds. Tiled graphics
        // follow row by row and are matched by getRepaintBounds.
        for (int j = graphics.size() - 1; j >= 0; j--)
        {
            Graphic graphic = (Graphic) graphics.get(j);
            if (graphic.getBounds().intersects(rect))
            {
                result.add(graphic);
            }
        }
        if (tileGraphics != null)
        {
            for (int tj = 0; tj < tileGraphics.length; tj++)
            {
                for (int ti = 0; ti < tileGraphics[0].length; ti++)
                {
                    if (rect.intersects(getTileArea(ti, tj)))
                    {
                        for (int i = 0; i < tileGraphics[tj][ti].size(); i++)
                        {
                            Graphic graphic = (Graphic) tileGraphics[tj][ti].get(i);
                            if (graphic.getRepaintBounds().intersects(rect))
                            {
                                result.add(graphic);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public Graphic getGraphicContainPoint(Point pos)
    {
        return null;
    }

    public Stroke getStroke()
    {
        // The stroke is built once and cached. A filled layer gets a solid line, and an unfilled
        // one gets a 3-on, 3-off dash.
        if (stroke == null)
        {
            if (isFilled())
            {
                stroke = new BasicStroke(lineThickness);
            }
            else
            {
                stroke = new BasicStroke(lineThickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 3f, new float[]
                {  3f}, 0f);
            }
        }
        return stroke;
    }

    protected void updateStroke()
    {
        // The cache is cleared and rebuilt, which is needed after lineThickness or filled change.
        stroke = null;
        getStroke();
    }
    
    public Color getColor1()
    {
        return color1;
    }

    public Color getColor2()
    {
        return color2;
    }

    public void setColor1(Color color1)
    {
        this.color1 = color1;
    }

    public void setColor2(Color color2)
    {
        this.color2 = color2;
    }
}

// End of TempClassLayer.java
