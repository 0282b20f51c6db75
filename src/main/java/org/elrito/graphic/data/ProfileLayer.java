/*
 * Holds the profile curves of one view and paints them. Adding a curve attaches it to this layer,
 * builds its shape, subscribes the layer's listener and repaints its area. Screen painting and
 * area queries depend on the thumbnail option for profile visibility, while SVG export depends on
 * each curve's own visible flag. Profiles are never picked by surface or by point.
 */
package org.elrito.graphic.data;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.elrito.ThumbnailView;
import org.elrito.Tools;
import org.elrito.graphic.ShowDrawing;
import org.elrito.graphic.export.SVGGraphics2D;

public class ProfileLayer extends ClassLayer
{
    private static final long serialVersionUID = -7357901634931945705L;

    /**
     * Line thickness comes from settings. paint and getGraphicsBoundsInArea go through
     * canvas.getImageFrame(), so they need this constructor's canvas rather than the no-argument
     * one.
     */
    public ProfileLayer(ShowDrawing canvas)
    {
        super(canvas, Tools.VPROFILE.getId());
        filled = false;
        lineThickness = settingsData.getPr2lineWidth();
    }

    public ProfileLayer()
    {
        super(null, Tools.VPROFILE.getId());
        filled = false;
        lineThickness = 1;
    }

    public void addProfileGraphic(ProfileGraphic graphic)
    {
        // The graphic is silently ignored when the list does not exist.
        if ((graphics != null))
        {
            graphics.add(graphic);
            // The layer is set before the graphic is drawn, because the graphic's outline painting
            // casts its layer to ProfileLayer to read the thickness.
            graphic.setLayer(this);
            // The shape is built here, before getRepaintBounds, which returns null without it.
            graphic.reDraw();
            graphic.addPropertyChangeListener(pcl);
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
        ThumbnailView thumpOption = canvas.getImageFrame().getThumbOption();
        for (int i = 0; i < graphics.size(); i++)
        {
            ProfileGraphic graphic = (ProfileGraphic) graphics.get(i);
            // A null clip means everything is painted. Otherwise only curves whose padded bounds
            // meet the clip are painted.
            if ((rectangle == null) || rectangle.intersects(graphic.getRepaintBounds()))
            {
                if (thumpOption.isProfileClassVisible())
                {
                    graphic.paint(g2);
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
        ThumbnailView thumpOption = canvas.getImageFrame().getThumbOption();
        ArrayList result = new ArrayList();
        // Walks from the last graphic to the first, so the topmost graphics come first in the
        // result. When profile classes are hidden, the result is empty.
        for (int j = graphics.size() - 1; j >= 0; j--)
        {
            Graphic graphic = (Graphic) graphics.get(j);

            if (thumpOption.isProfileClassVisible() && graphic.getBounds().intersects(rect))
            {
                result.add(graphic);
            }
        }
        return result;
    }

    public Graphic getGraphicContainPoint(Point pos)
    {
        return null;
    }

    public void paintSVG(SVGGraphics2D g2)
    {
        for (int i = 0; i < graphics.size(); i++)
        {
            ProfileGraphic graphic = (ProfileGraphic) graphics.get(i);
            if (graphic.isVisible())
            {
                // Open tags are closed before each curve, so every curve gets its own style, built
                // from its name, colour and the layer stroke.
                g2.closeAllTags();
                g2.setObjectStyle(graphic.toString(), graphic.getColor(), null, getStroke());
                g2.draw(graphic.getShape(), false);
            }
        }
        g2.closeAllTags();
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
    }
}

// End of ProfileLayer.java
