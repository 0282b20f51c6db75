package org.elrito;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

import javax.media.jai.Interpolation;

import org.elrito.config.data.ProjectSettingsData;
import org.elrito.graphic.ShowDrawing;
import org.elrito.img.data.ImageData;

/**
 * <b>ZoomWin</b> creates a magnifying glass.
 *
 */
public class 
ZoomWin extends GraphicsPane
{
    private ImageDisplay imagecanvas;

    /** the shape of the magnifying glass. */
    private RectangularShape shape;

    private int borderOffset = 2;

    private Color lineColor;

    private Color backgroundColor;

    private Stroke stroke = new BasicStroke(1);

    private boolean showDrawings;

    private boolean synchronize = false;

    private PopUpMenuOnZoom popup = null;

    private RenderedImageLayer imageLayer;

    /**
     * Creates a magnifying glass for the specified image canvas.
     *
     * @param imagecanvas the image canvas.
     */
    public ZoomWin(ImageDisplay imagecanvas)
    {
        // The lens is a GraphicsPane over the same drawing canvas, so drawLayers can paint the
        // same drawings.
        super(imagecanvas.getImageFrame().getDrawObject().getCanvas());
        this.imagecanvas = imagecanvas;

        showDrawings = true;
        setOpaque(false);

        // init the magnifying glass ...
        imageLayer = new RenderedImageLayer(imagecanvas.getImageFrame().
                getProjetPropsData().getCurrentImage());
        ((DefaultViewModel) getViewModel()).adjustMinViewScaleFromImage(imageLayer.getImage());
        // The popup menu acts on the image canvas; this lens is only the component it is shown on.
        popup = new PopUpMenuOnZoom(imagecanvas);
        popup.setInvoker(this);
        setCursor(ShowDrawing.MOVE_CURSOR);

        // sets the line style and the size of the magnifying glass ...
        ProjectSettingsData settingsData = imagecanvas.getImageFrame().getSettingsData();
        // The shape is created here; setSize below calls shape.setFrame, so this call must come
        // before it.
        setLensDecoration(settingsData.getZo2lineWidth(), settingsData.getZo2lineColor(),
                settingsData.getDis2BackColor(), settingsData.isZo2roundShape());
        setSize(settingsData.getZo2magWidth(), settingsData.getZo2magHeight());
        setZoomType(settingsData.getZo2interpolationType());

        // add listeners ...
        imageLayer.addLayerChangeListener(new ImageLayerChangeHandler());
        addMouseListener(new MouseClickHandler());
        addMouseMotionListener(new MouseMotionHandler());
    }

    public void setSourceImage(ImageData sourceImage, int indexChannel)
    {
        imageLayer.setImageData(sourceImage, indexChannel);
    }

    public ImageData getImage()
    {
        return imageLayer.getImageData();
    }

    public void updateCurrentImage()
    {
        imageLayer.fireImageChanged();
    }

    @Override
    public synchronized void paintComponent(Graphics g)
    {
        // Drawing needs Graphics2D for clipping, transforms and strokes; other Graphics objects
        // paint nothing.
        if (g instanceof Graphics2D)
            draw((Graphics2D) g);
    }

    /**
     * Displays the portion of the image who is duplicated and displays the image in
     * the magnifying glass.
     *
     * @param g2d <code>Graphics2D</code> object used to render the image.
     */
    protected void draw(Graphics2D g2d)
    {
        Paint oldColor = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        Shape oldClip = g2d.getClip();

        // Everything drawn until the old clip is restored stays inside the round or square lens.
        g2d.clip(shape);

        // shows the background
        g2d.setBackground(backgroundColor);
        drawBackground(g2d);

        // draws the zoom image ..
        double viewScale = getViewModel().getViewScale();
        // The model offset is in image units and is scaled to pixels, so that the image is
        // translated in view space.
        double offsetX = getViewModel().getModelOffsetX() * viewScale;
        double offsetY = getViewModel().getModelOffsetY() * viewScale;

        g2d.translate(-offsetX, -offsetY);
        imageLayer.draw(g2d, viewScale);

        // adds the drawings ..
        g2d.scale(getViewModel().getViewScale(), getViewModel().getViewScale());
        drawLayers(g2d);

        // The transforms are undone in reverse order, so the border stroke is drawn in
        // untransformed lens coordinates.
        g2d.scale(1. / viewScale, 1. / viewScale);
        g2d.translate(offsetX, offsetY);

        // draws the lens stroke
        g2d.setClip(oldClip);
        g2d.setStroke(stroke);
        g2d.setPaint(lineColor);
        g2d.draw(shape);

        g2d.setPaint(oldColor);
        g2d.setStroke(oldStroke);
    }

    /**
     * Paints the drawings on the magnifying glass.
     *
     * @param g2d the <code>Graphics2D</code> object which contains the drawings to display.
     */
    @Override
    public void drawLayers(Graphics2D g2d)
    {
        if(showDrawings &&
                imagecanvas.getImageFrame().getThumbOption().isDrawingsVisible())
            getLayerModel().draw(g2d);
    }

    /**
     * Shows the color of the background.
     *
     * @param g2d the <code>Graphics2D</code> object used to render the image.
     */
    private void drawBackground(Graphics2D g2d)
    {
        g2d.clearRect(0, 0, getWidth(), getHeight());
    }

    /**
     * Sets the type of zoom.
     *
     * @param val the type of zoom to display the image in the magnifying glass.
     */
    public void setZoomType(int val)
    {
        // Only 0 to 3 are accepted, matching the four names in ZoomView.interpolation; other
        // values fall back to 0.
        if (val < 0 || val > 3)
            val = 0;

        imageLayer.setInterpolation(Interpolation.getInstance(val));
    }

    /**
     * Defines if the drawings are displayed or not.
     *
     * @param showDrawings a boolean to indicate whether the drawings must be shown or not.
     */
    public void setShowDrawings(boolean showDrawings)
    {
        this.showDrawings = showDrawings;
    }

    /**
     * Returns coordinates of the specified rectangle in relative.
     *
     * @param rec a rectangle.
     * @return the coordinates of the rectangle in relative.
     */
    public Rectangle updateRectToRelativeCoord(Rectangle rec)
    {
        Rectangle relRect = new Rectangle();

        // convert modelSpace to viewSpace ..
        relRect.x = (int) Math.floor(modelToViewX(rec.x)) - 1;
        relRect.y = (int) Math.floor(modelToViewY(rec.y)) - 1;
        relRect.width = (int) Math.floor(modelToViewLength(rec.width)) + 2;
        relRect.height = (int) Math.floor(modelToViewLength(rec.height)) + 2;

        return relRect;
    }

    /**
     * Sets the line width, the lines color, the background color and round or square shape of the magnifying glass.
     *
     * @param lineWidth the width of the magnifying glass's lines.
     * @param lineColor the lines color.
     * @param backgroundColor the background color.
     * @param roundShape true for a round shape, false for a square one.
     */
    public void setLensDecoration(int lineWidth, Color lineColor,
            Color backgroundColor, boolean roundShape)
    {
        // Half the stroke falls outside the shape outline; for example, a width of 3 gives an
        // offset of 2.
        this.borderOffset = lineWidth / 2 + 1;
        this.stroke = new BasicStroke(lineWidth);
        this.lineColor = lineColor;
        this.backgroundColor = backgroundColor;
        setBackground(backgroundColor);
        upateShape(roundShape);
    }

    @Override
    public void setSize(int width, int height)
    {
        // the offset is used so the line of the shape is shown ...
        shape.setFrame(borderOffset, borderOffset, width - borderOffset, height - borderOffset);

        // The component grows by borderOffset, so the lens keeps about the requested size despite
        // the inset frame.
        super.setSize(width + borderOffset, height + borderOffset);
    }

    public void setSynchronize(boolean synchronize)
    {
        this.synchronize = synchronize;
    }

    public boolean isSynchronize()
    {
        return synchronize;
    }

    public boolean isShowDrawings()
    {
        return showDrawings;
    }

    /**
     * Creates the shape (circle or square) of the magnifying glass.
     *
     * @param round true if the magnifying glass is round and false if it's square.
     */
    private void upateShape(boolean round)
    {
        if (round)
            shape = new Ellipse2D.Double(getX(), getY(), getWidth(), getHeight());
        else // create the shape
            shape = new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
    }

    /**
     * Returns the x-coordinate where the magnifying glass is centered.
     *
     * @return the x-coordinate in the image where the magnifying glass is centered.
     */
    public double getCenterX()
    {
        // (width - 1) / 2 is the middle pixel; for example, a 101 px lens at x 200 gives view x
        // 250, which is then converted to image space by the canvas.
        return imagecanvas.viewToModelX(getX() + (getWidth() - 1) * 0.5);
    }

    /**
     * Returns the y-coordinate where the magnifying glass is centered.
     *
     * @return the y-coordinate in the image where the magnifying glass is centered.
     */
    public double getCenterY()
    {
        return imagecanvas.viewToModelY(getY() + (getHeight() - 1) * 0.5);
    }

    /**
     * Defines the zoom magnification of the magnifying glass.
     *
     * @param viewScale the new magnification.
     */
    public void updateZoomMagnitude(double viewScale)
    {
        zoom(getCenterX(), getCenterY(), viewScale);
    }

    class MouseClickHandler extends MouseAdapter
    {
        @Override
        public void mousePressed(MouseEvent e)
        {
            // Checked on both press and release, because the popup trigger comes on different
            // events depending on the platform.
            if (e.isPopupTrigger())
            {
                popup.enableMenuItem();
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                popup.enableMenuItem();
                popup.show(e.getComponent(), e.getX(), e.getY());
            }

            // A double click copies the canvas scale to the slider of the zoom panel.
            if (e.getClickCount() == 2)
                imagecanvas.getImageFrame().getZoomOptionPanel()
                        .setMagnifyNX(imagecanvas.getViewModel().getViewScale());
        }
    }

    class MouseMotionHandler extends MouseMotionAdapter
    {
        @Override
        public void mouseDragged(MouseEvent e)
        {
            Point p = e.getPoint();
            int mods = e.getModifiers();
            if ((mods & InputEvent.BUTTON1_MASK) != 0)
            {
                // Moves the lens so its center follows the cursor, since p is relative to the
                // lens.
                setLocation(getX() - getWidth() / 2 + p.x, getY() - getHeight() / 2 + p.y);
                // Re-zooms at the new center with the current scale, so the content follows the
                // move.
                zoom(getCenterX(), getCenterY(), getViewModel().getViewScale());
            }
        }

        @Override
        public void mouseMoved(MouseEvent e)
        {
            // Get the coordinates of the mouse cursor
            Point p = e.getPoint();
            // The cursor point is converted to the image pixel under it, using the lens's own
            // scale and offset.
            p.x = (int) Math.floor(viewToModelX(p.x));
            p.y = (int) Math.floor(viewToModelY(p.y));

            // Get the pixel values in the image
            ImageDisplay.updatePixValues(p, imageLayer,
                    imagecanvas.getImageFrame().getCalibData().
                    getMeasurementsAdapter(false,
                            imagecanvas.getImageFrame().getSettingsData().isCal2upAxis(),
                            imageLayer.getImage().getHeight()));
        }
    }

    private class ImageLayerChangeHandler implements ImageLayerChangeListener
    {
        @Override
        public void handleLayerChanged(RenderedImageLayer layer)
        {
            repaint();
        }
    }
}
