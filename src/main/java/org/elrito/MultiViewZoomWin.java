/*
 * Shows one image in a small pane of a multi-view, panned and scaled through the inherited view
 * model, with an optional drawings layer, a pointer marker and a numbered black frame. The zoom
 * comes from this window's own slider value (mouse wheel, setZoomSliderValue, double click) or,
 * while synchronize is on, from the main image canvas's view scale. updateZoomMagnitude applies
 * that scale around the model point at the centre of the main canvas, and runs again whenever this
 * pane is resized. Most setters then call multiView.updateCurrentEditView(this). Image changes
 * reach the screen through the layer change listener, which repaints.
 */
package org.elrito;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.media.jai.Interpolation;

import org.elrito.config.data.ProjectSettingsData;
import org.elrito.graphic.ShowDrawing;
import org.elrito.img.data.ImageData;
import org.elrito.ptcount.data.Grid;

public class MultiViewZoomWin extends GraphicsPane {
	/**
	 * White box in the top-left corner behind the id number drawn by drawLabel.
	 */
	private static final Rectangle VIEW_NB = new Rectangle(2, 2, 12, 16);

	private boolean showDrawings = false;
	private boolean synchronize = false;
	/**
	 * Slider position, clamped to -100..100 by setZoomSliderValue; 0 maps to scale exp(0) = 1
	 * before rounding and cropping.
	 */
	private int zoomValue = 0;

	private int id;
	private MultiView multiView;
	private Color backgroundColor;
	private PopUpMenuOnMultiViewZoom popup = null;

	private RenderedImageLayer imageLayer;

	/**
	 * Starts on the first image in the multi-view's source combo box, with drawings hidden, no
	 * synchronisation and slider 0; the other constructor takes these values as arguments and then
	 * runs the same setup steps.
	 */
	public MultiViewZoomWin(MultiView multiView, int id) {
		super(multiView.getImageFrame().getDrawObject().getCanvas());
		this.multiView = multiView;
		this.id = id;
		imageLayer = new RenderedImageLayer((ImageData) multiView
				.getJComboBoxImgSource().getItemAt(0));
		((DefaultViewModel) getViewModel()).adjustMinViewScaleFromImage(imageLayer.getImage());
		popup = new PopUpMenuOnMultiViewZoom(this);
		popup.setInvoker(this);
		this.setCursor(ShowDrawing.CROSS_CURSOR);
		ProjectSettingsData settingsData = multiView.getImageFrame()
				.getSettingsData();
		this.setBackgroundColor(settingsData.getDis2BackColor());
		this.setZoomType(settingsData.getDis2interpolation());
		imageLayer.addLayerChangeListener(new ImageLayerChangeHandler());
		this.addMouseListener(new MouseClickHandler());
		this.addMouseMotionListener(new MouseMotionHandler());
		this.addMouseWheelListener(new ZoomMouseWheels());
		registerComponentListener();
	}

	/**
	 * The given zoomValue is only stored here; it takes effect once updateZoomMagnitude runs, for
	 * example on the first resize.
	 */
	public MultiViewZoomWin(MultiView multiView, int id, ImageData image,
			boolean showDrawings, boolean synchronize, int zoomValue) {
		super(multiView.getImageFrame().getDrawObject().getCanvas());
		this.multiView = multiView;
		this.id = id;
		this.showDrawings = showDrawings;
		this.synchronize = synchronize;
		this.zoomValue = zoomValue;

		imageLayer = new RenderedImageLayer(image);
		((DefaultViewModel) getViewModel()).adjustMinViewScaleFromImage(imageLayer.getImage());
		popup = new PopUpMenuOnMultiViewZoom(this);
		popup.setInvoker(this);
		this.setCursor(ShowDrawing.CROSS_CURSOR);
		ProjectSettingsData settingsData = multiView.getImageFrame()
				.getSettingsData();
		this.setBackgroundColor(settingsData.getDis2BackColor());
		this.setZoomType(settingsData.getDis2interpolation());
		imageLayer.addLayerChangeListener(new ImageLayerChangeHandler());
		this.addMouseListener(new MouseClickHandler());
		this.addMouseMotionListener(new MouseMotionHandler());
		this.addMouseWheelListener(new ZoomMouseWheels());
		registerComponentListener();
	}

	private void registerComponentListener() {
		this.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {

			}

			// Re-applies the current zoom when this pane's size changes.
			public void componentResized(ComponentEvent e) {

				updateZoomMagnitude();
			}
		});
	}

	public void setImage(ImageData image) {
		this.imageLayer.setImageData(image);
		multiView.updateCurrentEditView(this);
	}

	/**
	 * Synchronized on this window, so two paints of the same window cannot interleave.
	 */
	public synchronized void paintComponent(Graphics g) {
		if (g instanceof Graphics2D) {
			draw((Graphics2D) g);
		}
	}

	/**
	 * Order matters: clear, then the image in view pixels, then the drawings in model units under
	 * the scale, then the pointer back in view pixels, and last the label outside the clip. The
	 * offsets are model offsets times the scale, e.g. a model offset of 50 at scale 2 shifts the
	 * picture by 100 view pixels.
	 */
	protected void draw(Graphics2D g2d) {
		Paint oldColor = g2d.getPaint();
		Stroke oldStroke = g2d.getStroke();
		Rectangle oldBound = g2d.getClipBounds();
		// Clip is inset 2 pixels so image content stops under the 3-pixel frame drawn later.
		g2d.setClip(2, 2, this.getWidth() - 4, this.getHeight() - 4);
		g2d.setBackground(backgroundColor);
		drawBackground(g2d);
		double viewScale = getViewModel().getViewScale();
		double offsetX = getViewModel().getModelOffsetX() * viewScale;
		double offsetY = getViewModel().getModelOffsetY() * viewScale;
		g2d.translate(-offsetX, -offsetY);
		imageLayer.draw(g2d, viewScale);
		g2d.scale(viewScale, viewScale);
		drawLayers(g2d);
		// Undo the scale so drawPointer works in view pixels, still translated by the offset.
		g2d.scale(1 / viewScale, 1 / viewScale);
		drawPointer(g2d, viewScale);
		g2d.translate(offsetX, offsetY);
		// Restore the clip before drawLabel, since the frame lies in the outer 3 pixels.
		g2d.setClip(oldBound);
		drawLabel(g2d);
		g2d.setPaint(oldColor);
		g2d.setStroke(oldStroke);
	}

	/**
	 * Draws the id inside VIEW_NB, then a 3-pixel black border along all four edges.
	 */
	private void drawLabel(Graphics2D g) {
		g.setPaint(Color.white);
		g.fill(VIEW_NB);
		g.setPaint(Color.black);
		g.drawString("" + this.id, 4, 14);
		int height = this.getHeight();
		int width = this.getWidth();
		g.fillRect(0, 0, 3, height);
		g.fillRect(3, 0, width, 3);
		g.fillRect(3, height - 3, width, 3);
		g.fillRect(width - 3, 0, 3, height);
	}

	/**
	 * Only pointer types 1 and 2 draw anything. Type 1 marks the pane's centre in translated
	 * coordinates: the offset plus (width - 1) / 2, e.g. 100 for a width of 201 with no offset.
	 * Type 2 marks the centre of the grid's current position, e.g. pos (10, 4) at scale 2 gives
	 * (21, 9). A null grid or position draws nothing.
	 */
	private void drawPointer(Graphics2D g, double viewScale) {
		ImageDisplay canvas = multiView.getImageFrame().getImageCanvas();
		int pointerType = canvas.getPointerType();
		if (pointerType > 0 && pointerType <= 2) {
			if (pointerType == 1)
				canvas.drawPointer(g, getViewModel().getModelOffsetX()
								* viewScale + (this.getWidth() - 1) * .5,
						getViewModel().getModelOffsetY() * viewScale
								+ (this.getHeight() - 1) * .5
						);
			else if (pointerType == 2) {
				Grid grid = multiView.getImageFrame().getGrid();
				if (grid != null) {
					Point pos = grid.getPosition();
					if (pos != null) {
						canvas.drawPointer(g, viewScale * (pos.x + .5), viewScale
								* (pos.y + .5));
					}
				}
			}
		}

	}

	/**
	 * Drawings appear only when both this window's flag and the image frame's thumb option allow
	 * them.
	 */
	public void drawLayers(Graphics2D g2d) {
		if (showDrawings
				&& multiView.getImageFrame().getThumbOption().isDrawingsVisible())
			getLayerModel().draw(g2d);
	}

	private void drawBackground(Graphics2D g2d) {
		g2d.clearRect(0, 0, getWidth(), getHeight());
	}

	/**
	 * Values outside 0..3 fall back to 0; JAI maps 0..3 to nearest, bilinear, bicubic and bicubic2
	 * interpolation.
	 */
	public void setZoomType(int val) {
		if (val < 0 || val > 3) {
			val = 0;
		}
		imageLayer.setInterpolation(Interpolation.getInstance(val));
	}

	public void setShowDrawings(boolean showDrawings) {
		this.showDrawings = showDrawings;
		this.repaint();
		multiView.updateCurrentEditView(this);
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Toggling re-zooms at once, either to the main canvas scale or back to this window's slider
	 * value.
	 */
	public void setSynchronize(boolean synchronize) {
		this.synchronize = synchronize;
		updateZoomMagnitude();
		multiView.updateCurrentEditView(this);
	}

	public boolean isSynchronize() {
		return synchronize;
	}

	public boolean isShowDrawings() {
		return showDrawings;
	}

	public MultiView getMultiView() {
		return multiView;
	}

	public ImageData getImage() {
		return imageLayer.getImageData();
	}

	public void updateCurrentImage() {
		imageLayer.fireImageChanged();
	}	

	public int getZoomValue() {
		return zoomValue;
	}

	public int getId() {
		return id;
	}

	public double getZoomRatio() {return getViewModel().getViewScale();}
	
	/**
	 * Centre of the main canvas in model coordinates; a canvas 801 pixels wide gives view x 400
	 * before conversion.
	 */
	private double getCenterX() {
		double width = (multiView.getImageFrame().getImageCanvas().getWidth() - 1) / 2.0;
		return multiView.getImageFrame().getImageCanvas().viewToModelX(width);		
	}
	
	private double getCenterY() {
		double height = (multiView.getImageFrame().getImageCanvas().getHeight() - 1) / 2.0;
		return multiView.getImageFrame().getImageCanvas().viewToModelY(height);		
	}

	/**
	 * Ignored while synchronized. Out-of-range values are clamped, e.g. 130 becomes 100 and -250
	 * becomes -100.
	 */
	public void setZoomSliderValue(int value) {
		if (!synchronize) {
			zoomValue = value < -100 ? -100 : value > 100 ? 100 : value;
			updateZoomMagnitude();
			multiView.updateCurrentEditView(this);
		}
	}
	
	public void updateZoomMagnitude() {
		double viewScale = synchronize ? multiView
				.getImageFrame().getImageCanvas().getViewModel().getViewScale() : sliderValueToViewScale(zoomValue);			
		zoom(getCenterX(), getCenterY(), viewScale);
	}
	
	/**
	 * Converts a model rectangle to this pane's view pixels, grown by one pixel on each side (x
	 * and y minus 1, width and height plus 2) to cover rounding.
	 */
	public Rectangle updateRectToRelativeCoord(Rectangle rec) {
		Rectangle relRect = new Rectangle();
		relRect.x = (int) Math.floor(modelToViewX(rec.x))-1;
		relRect.y = (int) Math.floor(modelToViewY(rec.y))-1;
		relRect.width = (int) Math.floor(modelToViewLength(rec.width))+2;
		relRect.height = (int) Math.floor(modelToViewLength(rec.height))+2;
		return relRect;
	}
	
	/**
	 * Exponential mapping: v runs from -1 to 1 and the scale is viewScaleMax to the power v, e.g.
	 * with a maximum of 16, slider 50 gives 4 and slider -50 gives 0.25, before ZoomView rounds
	 * and crops to the model's min..max range.
	 */
	private double sliderValueToViewScale(int sliderValue) {
		double v = (double) (sliderValue / 100.0);			
		ViewModel view = getViewModel();
		double viewScale = Math.exp(v * Math.log(view.getViewScaleMax()));			
		viewScale = ZoomView.roundAndCropViewScale(viewScale, view.getViewScaleMin(), view.getViewScaleMax());
		return viewScale;
	}

	/**
	 * Turns a scale back into a slider value and applies it; nothing changes while synchronized.
	 */
	public void setMagnifyNX(double viewScale) {
		setZoomSliderValue(ZoomView.viewScaleToSliderValue(viewScale, getViewModel().getViewScaleMax()));
	}

	class MouseClickHandler extends MouseAdapter {

		public void mousePressed(MouseEvent e) {
			// The popup trigger is checked on both press and release because platforms report it
			// on different events.
			if (e.isPopupTrigger()) {
				popup.enableMenuItem();
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		public void mouseReleased(MouseEvent e) {

			if (e.isPopupTrigger()) {
				popup.enableMenuItem();
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
			// Double click copies the main canvas's scale into this window's slider.
			if (e.getClickCount() == 2) {
				setMagnifyNX(multiView.getImageFrame().getImageCanvas().getViewModel().getViewScale());
			}
		}
	}

	class MouseMotionHandler extends MouseMotionAdapter {

		public void mouseDragged(MouseEvent e) {
			
		}

		/**
		 * While the status bar shows pixel info, the mouse position is mapped to model coordinates
		 * and floored to a whole image pixel before the values are looked up.
		 */
		public void mouseMoved(MouseEvent e) {
			if (JMVisionWin.getInstance().getStatusBar().isPixelInfos()) {
				
				Point p = e.getPoint();
				p.x = (int) Math.floor(viewToModelX(p.x));
				p.y = (int) Math.floor(viewToModelY(p.y));
				
				ImageDisplay.updatePixValues(p, imageLayer, 
							multiView.getImageFrame().getCalibData()
							.getMeasurementsAdapter(false, multiView.getImageFrame().getSettingsData().isCal2upAxis(), imageLayer.getImage().getHeight()));				
			}
		}

	}

	private class ImageLayerChangeHandler implements ImageLayerChangeListener {
		public void handleLayerChanged(RenderedImageLayer layer) {
			repaint();
		}
	}
	
	private class ZoomMouseWheels implements MouseWheelListener {
		public void mouseWheelMoved(MouseWheelEvent e) {
			// Each wheel event moves the slider by rotation times scroll amount, e.g. rotation 1
			// with amount 3 adds 3; setZoomSliderValue clamps the result.
			setZoomSliderValue(zoomValue + e.getWheelRotation()
					* e.getScrollAmount());
		}
	}	

}
