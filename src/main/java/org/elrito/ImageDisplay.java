package org.elrito;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;
import javax.media.jai.iterator.RandomIter;
import javax.swing.SwingUtilities;

import org.elrito.config.data.ProjectSettingsData;
import org.elrito.graphic.ShowDrawing;
import org.elrito.graphic.measure.MeasurementsAdapter;
import org.elrito.img.data.ImageData;
import org.elrito.img.seg.PickerView;
import org.elrito.ptcount.data.Grid;
import org.elrito.tools.DecFormater;
import org.elrito.tools.JmvThread;

/**
 * The canvas of a project window: the image at the scale and offset of the view, the drawings
 * over it, a pointer, and the calibration scale bar.
 * <p>
 * The mouse and the keys go to the drawings (ShowDrawing) while they are enabled; otherwise (the
 * hand tool) a drag moves the image. While a colour picker is set, a click picks the pixels
 * under it instead. The values of the pixel under the mouse go to the status bar.
 */
public class ImageDisplay extends GraphicsPane {

	/**
	 * Pointer types: none, a cross at the centre of the view (multiview), the position of the
	 * point counting grid, a highlighted position.
	 */
	private static final int NO_POINTER = 0, CENTER_POINTER = 1, GRID_POINTER = 2, HIGHLIGHTED_POINTER = 3;

	private final ImageFrame imageFrame;
	private final RenderedImageLayer imageLayer;
	private ShowDrawing showDraws;
	private boolean mouseAndKeyEnabled = true;
	private boolean paintImage = true;

	private int pointerType = NO_POINTER;
	private Point highlightedPosition;
	private Color pointerColor1 = Color.black;
	private Color pointerColor2 = Color.white;

	private PickerView colorPicker;

	/**
	 * @param imageFrame the project window, whose settings are already set
	 * @param image the image shown first
	 */
	public ImageDisplay(ImageFrame imageFrame, ImageData image) {
		// No layer model is set, so drawLayers paints nothing until one is.
		super(null);
		this.imageFrame = imageFrame;
		imageLayer = new RenderedImageLayer(image);
		((DefaultViewModel) getViewModel()).adjustMinViewScaleFromImage(image.getImage());
		setOpaque(true);
		setFocusable(true);
		ProjectSettingsData settingsData = imageFrame.getSettingsData();
		setZoomType(settingsData.getDis2interpolation());
		updatePointerType();
		updateHandleSize();

		imageLayer.addLayerChangeListener(new ImageLayerChangeHandler());
		// After the first call above, the handle size follows every change of scale.
		getViewModel().addViewModelChangeListener(viewModel -> updateHandleSize());
		MouseHandler mouseHandler = new MouseHandler();
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
	}

	public ImageFrame getImageFrame() {
		return imageFrame;
	}

	/**
	 * The drawings get the mouse and the keys of the canvas.
	 */
	public void setShowDraws(ShowDrawing showDraws) {
		if (this.showDraws != null) {
			removeMouseListener(this.showDraws);
			removeMouseMotionListener(this.showDraws);
			removeKeyListener(this.showDraws);
		}
		this.showDraws = showDraws;
		enableMouseAndKeyListener(mouseAndKeyEnabled);
	}

	public ShowDrawing getShowDraws() {
		return showDraws;
	}

	/**
	 * @param enable true to give the mouse and the keys to the drawings, false to move the image
	 *            by dragging it (hand tool)
	 */
	public void enableMouseAndKeyListener(boolean enable) {
		mouseAndKeyEnabled = enable;
		if (showDraws != null) {
			// Removed before being added again, since AWT would otherwise register the same
			// listener twice and deliver each event twice.
			removeMouseListener(showDraws);
			removeMouseMotionListener(showDraws);
			removeKeyListener(showDraws);
			if (enable) {
				addMouseListener(showDraws);
				addMouseMotionListener(showDraws);
				addKeyListener(showDraws);
			}
		}
	}

	/**
	 * @param colorPicker the picker that gets the clicks, null to give them back to the drawings
	 */
	public void setColorPicker(PickerView colorPicker) {
		this.colorPicker = colorPicker;
	}

	// --- View ------------------------------------------------------------------------------//

	/**
	 * A point of the image to the canvas pixel where it is shown.
	 */
	public Point updateMouseToRelativeCoord(Point p) {
		// floor, not a cast, so a point just left of the view maps to -1 rather than 0: (int) -0.5
		// is 0.
		return new Point((int) Math.floor(modelToViewX(p.x)), (int) Math.floor(modelToViewY(p.y)));
	}

	/**
	 * Changes the scale, keeping the image point at the centre of the canvas.
	 */
	public void zoom(double ratio) {
		zoom(viewToModelX((getWidth() - 1) * 0.5), viewToModelY((getHeight() - 1) * 0.5), ratio);
	}

	/**
	 * Shows the whole image, as large as the canvas allows.
	 */
	public void zoomAll() {
		Rectangle bounds = getViewModel().getModelArea().getBounds();
		// Nothing happens before the canvas has a size, or with no image, which would divide by
		// zero below.
		if (bounds.isEmpty() || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		// A 1600 x 800 image in an 800 x 600 canvas gives min(0.5, 0.75) = 0.5; zoom still crops
		// it to the view model's bounds.
		double ratio = Math.min(getWidth() / (double) bounds.width, getHeight() / (double) bounds.height);
		zoom(bounds.getCenterX(), bounds.getCenterY(), ratio);
	}

	/**
	 * Shows an image point at the centre of the canvas.
	 */
	public void setCenter(double x, double y) {
		zoom(x, y, getViewModel().getViewScale());
	}

	/**
	 * The image column at the left side of the canvas.
	 */
	public int getXOrigin() {
		// floor: an offset of -2.5 gives column -3, where a cast would give -2.
		return (int) Math.floor(getViewModel().getModelOffsetX());
	}

	/**
	 * The image row at the top of the canvas.
	 */
	public int getYOrigin() {
		return (int) Math.floor(getViewModel().getModelOffsetY());
	}

	/**
	 * The handles keep their size on the screen: in image pixels, the setting divided by the
	 * scale.
	 */
	private void updateHandleSize() {
		ProjectSettingsData settingsData = imageFrame.getSettingsData();
		// With a setting of 8: scale 0.5 gives 16 image pixels, scale 4 gives 2, scale 16 gives 1
		// (0.5 rounded up). A result of 0 is raised to 1.
		int size = (int) Math.round(settingsData.getDis2handleSize() / getViewModel().getViewScale());
		settingsData.setDis2handleDisplaySize(Math.max(1, size));
	}

	// --- Image -----------------------------------------------------------------------------//

	/**
	 * The image shown, at its own size.
	 */
	public PlanarImage getDisplayedImgage() {
		return imageLayer.getImageData().getImage();
	}

	public void setOrginalsizeOpToDisplay(PlanarImage image) {
		setOrginalsizeOpToDisplay(new ImageData(image, null, false));
	}

	public void setOrginalsizeOpToDisplay(ImageData image) {
		imageLayer.setImageData(image);
		((DefaultViewModel) getViewModel()).adjustMinViewScaleFromImage(image.getImage());
	}

	/**
	 * Computes an image made by an operation of the tools, then shows it.
	 *
	 * @param image the result of the operation
	 * @param thread the job computing it, or null
	 * @param pluginName name of the operation, or null
	 * @return the image shown; null when there is none or the job was stopped
	 */
	public PlanarImage displayProcessedImage(PlanarImage image, JmvThread thread, String pluginName) {
		image = triggerUntiledProcess(image, thread, pluginName);
		if (image != null) {
			setOrginalsizeOpToDisplay(new ImageData(image, pluginName, false));
		}
		return image;
	}

	/**
	 * Computes now, in the job's thread, an operation made in one piece (untiled): its first
	 * tile is the whole image.
	 *
	 * @return the image, or null when there is none, the job was stopped or memory ran out
	 */
	public PlanarImage triggerUntiledProcess(PlanarImage image, JmvThread thread, String pluginName) {
		if (image == null) {
			return null;
		}
		try {
			// Asking for the first tile computes it now, in the caller's thread, rather than on
			// the first paint.
			image.getTile(image.getMinTileX(), image.getMinTileY());
		} catch (OutOfMemoryError e) {
			// Running out of memory is reported to the user and gives null instead of an error.
			JMVisionWin.setOutOfMemoryMessage();
			return null;
		}
		// The check follows the computation: a job stopped meanwhile has its result dropped.
		if (thread != null && thread.checkStoppedThread()) {
			return null;
		}
		return image;
	}

	/**
	 * @param val interpolation of the image: 0 nearest, 1 bilinear, 2 bicubic, 3 bicubic 2
	 */
	public void setZoomType(int val) {
		if (val < 0 || val > 3) {
			val = 0;
		}
		imageLayer.setInterpolation(Interpolation.getInstance(val));
	}

	/**
	 * @param paintImage false shows the drawings alone
	 */
	public void setPaintImage(boolean paintImage) {
		this.paintImage = paintImage;
		repaint();
	}

	// --- Pointer ---------------------------------------------------------------------------//

	/**
	 * @param pointerType 0 none, 1 the centre of the view, 2 the position of the point counting
	 *            grid, 3 the highlighted position
	 */
	public void setPointerType(int pointerType) {
		// Not checked: any value but 1, 2 and 3 draws no pointer.
		this.pointerType = pointerType;
		updatePointerType();
	}

	public int getPointerType() {
		return pointerType;
	}

	/**
	 * @param position the image pixel shown by the pointer of type 3, null for none
	 */
	public void setHighlightedPosition(Point position) {
		highlightedPosition = position;
		repaint();
	}

	/**
	 * Takes the colours of the pointer from the settings: those of the point counting for the
	 * grid position, those of the display otherwise.
	 */
	public void updatePointerType() {
		ProjectSettingsData settingsData = imageFrame.getSettingsData();
		if (pointerType == GRID_POINTER) {
			pointerColor1 = settingsData.getPt2pointerColor1();
			pointerColor2 = settingsData.getPt2pointerColor2();
		} else {
			pointerColor1 = settingsData.getDis2pointerColor1();
			pointerColor2 = settingsData.getDis2pointerColor2();
		}
		repaint();
	}

	/**
	 * Draws the pointer, a cross in two colours, centred on (x, y) in the current coordinates of
	 * g.
	 */
	public void drawPointer(Graphics2D g, double x, double y) {
		Paint oldPaint = g.getPaint();
		Stroke oldStroke = g.getStroke();
		Line2D horizontal = new Line2D.Double(x - 10, y, x + 10, y);
		Line2D vertical = new Line2D.Double(x, y - 10, x, y + 10);
		// The wide stroke in the second colour under the thin one in the first outlines the cross
		// on any image; the arms are 10 units long in g's coordinates.
		g.setStroke(new BasicStroke(3));
		g.setPaint(pointerColor2);
		g.draw(horizontal);
		g.draw(vertical);
		g.setStroke(new BasicStroke(1));
		g.setPaint(pointerColor1);
		g.draw(horizontal);
		g.draw(vertical);
		g.setPaint(oldPaint);
		g.setStroke(oldStroke);
	}

	/**
	 * g is translated by the offset of the view, not scaled.
	 */
	private void drawPointer(Graphics2D g, double viewScale, double offsetX, double offsetY) {
		if (pointerType == CENTER_POINTER) {
			// g is translated by minus the offset, so adding it back puts the cross on the
			// canvas's middle pixel, the one zoom centres on.
			drawPointer(g, offsetX + (getWidth() - 1) * .5, offsetY + (getHeight() - 1) * .5);
		} else if (pointerType == GRID_POINTER) {
			Grid grid = imageFrame.getGrid();
			Point pos = grid == null ? null : grid.getPosition();
			if (pos != null) {
				// + .5 centres on the pixel; no offset term, since g is already translated: pixel
				// 10 at scale 2 is drawn at 21.
				drawPointer(g, viewScale * (pos.x + .5), viewScale * (pos.y + .5));
			}
		} else if (pointerType == HIGHLIGHTED_POINTER && highlightedPosition != null) {
			drawPointer(g, viewScale * (highlightedPosition.x + .5), viewScale * (highlightedPosition.y + .5));
		}
	}

	// --- Painting --------------------------------------------------------------------------//

	@Override
	protected void paintComponent(Graphics g) {
		if (g instanceof Graphics2D) {
			draw((Graphics2D) g);
		}
	}

	/**
	 * The background, the image translated but not scaled (it gets the scale itself), the
	 * drawings in image coordinates, the pointer, then the scale bar in canvas coordinates.
	 */
	protected void draw(Graphics2D g2d) {
		Paint oldPaint = g2d.getPaint();
		Stroke oldStroke = g2d.getStroke();
		g2d.setPaint(getBackground());
		// The canvas is opaque, so every pixel is painted first.
		g2d.fillRect(0, 0, getWidth(), getHeight());

		ThumbnailView thumbOption = imageFrame.getThumbOption();
		double viewScale = getViewModel().getViewScale();
		double offsetX = getViewModel().getModelOffsetX() * viewScale;
		double offsetY = getViewModel().getModelOffsetY() * viewScale;
		g2d.translate(-offsetX, -offsetY);
		if (paintImage) {
			imageLayer.draw(g2d, viewScale);
		}
		// Scaled only after the image, which applies the scale itself; the drawings use image
		// coordinates.
		g2d.scale(viewScale, viewScale);
		if (thumbOption == null || thumbOption.isDrawingsVisible()) {
			drawLayers(g2d);
		}
		// Undone so the pointer is drawn in screen pixels and keeps its size at every scale.
		g2d.scale(1 / viewScale, 1 / viewScale);
		drawPointer(g2d, viewScale, offsetX, offsetY);
		g2d.translate(offsetX, offsetY);

		if (thumbOption != null && thumbOption.isScaleVisible() && imageFrame.getCalibData() != null) {
			imageFrame.getCalibData().drawScale(g2d, getHeight() - 6, viewScale);
		}
		g2d.setPaint(oldPaint);
		g2d.setStroke(oldStroke);
	}

	// --- Pixel values ----------------------------------------------------------------------//

	/**
	 * Shows in the status bar the calibrated position of an image pixel and its values, or
	 * nothing when the pixel is outside the image.
	 */
	public static void updatePixValues(Point imgPt, RenderedImageLayer layer, MeasurementsAdapter adapter) {
		PlanarImage image = layer.getImage();
		RandomIter iter = layer.getReadIterator();
		String text = " ";
		// Pixels outside the image, or no image or iterator, leave a single space in the status
		// bar.
		if (image != null && iter != null && image.getBounds().contains(imgPt)) {
			StringBuilder values = new StringBuilder();
			values.append("X: ").append(DecFormater.twoDecimalUngroup(adapter.getXCalibratedValue(imgPt.x)));
			values.append("  Y: ").append(DecFormater.twoDecimalUngroup(adapter.getYCalibratedValue(imgPt.y)));
			values.append("  Value: ");
			// A null array makes the iterator allocate one with one entry per band.
			int[] pixel = iter.getPixel(imgPt.x, imgPt.y, (int[]) null);
			for (int i = 0; i < pixel.length; i++) {
				if (i > 0) {
					values.append(", ");
				}
				values.append(pixel[i]);
			}
			text = values.toString();
		}
		JMVisionWin.getInstance().getStatusBar().setPixelValues(text);
	}

	// --- Listeners -------------------------------------------------------------------------//

	/**
	 * Pixel values under the mouse; the colour picker; and, while the drawings do not get the
	 * mouse, the hand tool that drags the image.
	 */
	private class MouseHandler extends MouseAdapter {
		private Point pressPoint;
		private double pressOffsetX;
		private double pressOffsetY;

		@Override
		public void mousePressed(MouseEvent e) {
			requestFocusInWindow();
			if (colorPicker != null && SwingUtilities.isLeftMouseButton(e)) {
				colorPicker.pickAt((int) Math.floor(viewToModelX(e.getX())), (int) Math.floor(viewToModelY(e.getY())));
				// the drawings do not get this click
				e.consume();
			} else if (!mouseAndKeyEnabled) {
				pressPoint = e.getPoint();
				// The offset at the press: each drag step is measured from it, so rounding does
				// not add up.
				pressOffsetX = getViewModel().getModelOffsetX();
				pressOffsetY = getViewModel().getModelOffsetY();
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (colorPicker != null && SwingUtilities.isLeftMouseButton(e)) {
				e.consume();
			}
			pressPoint = null;
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (!mouseAndKeyEnabled && pressPoint != null) {
				double viewScale = getViewModel().getViewScale();
				// Dragging 40 pixels right at scale 2 moves the offset 20 image pixels left, so
				// the image follows the mouse.
				getViewModel().setModelOffset(pressOffsetX - (e.getX() - pressPoint.x) / viewScale,
						pressOffsetY - (e.getY() - pressPoint.y) / viewScale);
			}
			showPixelValues(e);
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			showPixelValues(e);
		}

		private void showPixelValues(MouseEvent e) {
			if (JMVisionWin.getInstance().getStatusBar().isPixelInfos()) {
				Point p = new Point((int) Math.floor(viewToModelX(e.getX())), (int) Math.floor(viewToModelY(e.getY())));
				updatePixValues(p, imageLayer, imageFrame.getCalibData().getMeasurementsAdapter(false,
						imageFrame.getSettingsData().isCal2upAxis(), imageLayer.getImage().getHeight()));
			}
		}
	}

	/**
	 * A new image, or a new interpolation, is shown at once, and in the thumbnail.
	 */
	private class ImageLayerChangeHandler implements ImageLayerChangeListener {
		@Override
		public void handleLayerChanged(RenderedImageLayer layer) {
			repaint();
			if (imageFrame.getThumbnail() != null) {
				imageFrame.getThumbnail().updateImage();
			}
		}
	}
}
