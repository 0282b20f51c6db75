package org.elrito;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.elrito.config.data.ProjectSettingsData;
import org.elrito.img.data.ImageData;

/**
 * The thumbnail of the image shown on the canvas, with a box around the part of the image that
 * the canvas shows. Pressing or dragging in the thumbnail centres the canvas on that point; the
 * popup menu moves the view to the centre or to the origin of the image.
 */
public class Panner extends JComponent {

	private final ImageFrame imageFrame;
	private final PopUpMenuOnThumb popup;

	private BufferedImage thumbnail;
	/** The image the thumbnail was made of. */
	private PlanarImage thumbnailSource;
	/** Size of the thumbnail over the size of the image. */
	private double thumbScale = 1.0;

	private Color lineColor;
	private int lineWidth;
	private int thumbWidth;

	/** True while the panner moves the view of the canvas. */
	private boolean updatingImageDisplay = false;

	public Panner(ImageFrame imageFrame) {
		this.imageFrame = imageFrame;
		popup = new PopUpMenuOnThumb(imageFrame.getImageCanvas());
		readSettings();
		updateImage();
		MouseHandler mouseHandler = new MouseHandler();
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
	}

	private void readSettings() {
		ProjectSettingsData settingsData = imageFrame.getSettingsData();
		lineColor = settingsData.getDis2thumbLineColor();
		lineWidth = settingsData.getDis2thumbLineWidth();
		thumbWidth = settingsData.getDis2thumbWidth();
	}

	/**
	 * Makes the thumbnail again when the image shown on the canvas changed, then repaints.
	 */
	public void updateImage() {
		PlanarImage image = imageFrame.getImageCanvas().getDisplayedImgage();
		// The thumbnail is rebuilt only for a new image, or after updateSettingsOptions dropped
		// it. Otherwise this only repaints.
		if (image != null && (image != thumbnailSource || thumbnail == null)) {
			thumbnailSource = image;
			// The longer side of the image becomes thumbWidth pixels. For example, a 2000x1000
			// image with thumbWidth 200 gives a scale of 0.1 and a 200x100 thumbnail.
			thumbScale = thumbWidth / (double) Math.max(image.getWidth(), image.getHeight());
			// At least one pixel, because BufferedImage rejects a zero width or height on very
			// thin images.
			int width = Math.max(1, (int) Math.round(image.getWidth() * thumbScale));
			int height = Math.max(1, (int) Math.round(image.getHeight() * thumbScale));
			thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			RenderedImageLayer layer = new RenderedImageLayer(new ImageData(image, null, false));
			layer.setInterpolation(Interpolation.getInstance(Interpolation.INTERP_NEAREST));
			Graphics2D g2d = thumbnail.createGraphics();
			// The image may start at a non-zero minX/minY. This shift puts its first pixel at
			// thumbnail (0,0).
			g2d.translate(-image.getMinX() * thumbScale, -image.getMinY() * thumbScale);
			layer.draw(g2d, thumbScale);
			g2d.dispose();
			Dimension size = new Dimension(width, height);
			setPreferredSize(size);
			setMinimumSize(size);
			revalidate();
		}
		repaint();
	}

	/**
	 * Redraws the box of the part of the image shown on the canvas.
	 */
	public void updateSlider() {
		repaint();
	}

	public boolean isUpdatingImageDisplay() {
		return updatingImageDisplay;
	}

	/**
	 * Takes the colour and the width of the box, and the size of the thumbnail, from the
	 * settings.
	 */
	public void updateSettingsOptions() {
		readSettings();
		// Dropping the thumbnail forces updateImage to rebuild it at the new width, even when the
		// image is the same.
		thumbnail = null;
		updateImage();
	}

	/**
	 * Centres the canvas on the centre of the image.
	 */
	public void moveToCenter() {
		Rectangle2D area = imageFrame.getImageCanvas().getViewModel().getModelArea();
		moveCanvas(area.getCenterX(), area.getCenterY());
	}

	/**
	 * Shows the top left corner of the image at the top left corner of the canvas.
	 */
	public void moveToOrigin() {
		Rectangle2D area = imageFrame.getImageCanvas().getViewModel().getModelArea();
		updatingImageDisplay = true;
		// The model offset is the image point shown at the top left of the canvas.
		imageFrame.getImageCanvas().getViewModel().setModelOffset(area.getX(), area.getY());
		updatingImageDisplay = false;
		repaint();
	}

	/**
	 * Centres the canvas on an image point.
	 */
	private void moveCanvas(double x, double y) {
		updatingImageDisplay = true;
		imageFrame.getImageCanvas().setCenter(x, y);
		updatingImageDisplay = false;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// There is nothing to paint until a first image has made a thumbnail.
		if (thumbnail == null || !(g instanceof Graphics2D)) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		g2d.drawImage(thumbnail, 0, 0, null);
		// the part of the image shown on the canvas
		ImageDisplay canvas = imageFrame.getImageCanvas();
		ViewModel viewModel = canvas.getViewModel();
		double viewScale = viewModel.getViewScale();
		Rectangle2D area = viewModel.getModelArea();
		// The box is in thumbnail pixels. Its corner is the view offset from the image origin, and
		// its size is the canvas size in image units (pixels / viewScale), all times thumbScale.
		// For example, an 800-pixel-wide canvas at viewScale 2 covers 400 image pixels, which is
		// 40 thumbnail pixels at thumbScale 0.1.
		Rectangle2D.Double box = new Rectangle2D.Double((viewModel.getModelOffsetX() - area.getX()) * thumbScale,
				(viewModel.getModelOffsetY() - area.getY()) * thumbScale, canvas.getWidth() / viewScale * thumbScale,
				canvas.getHeight() / viewScale * thumbScale);
		// The view can reach past the image; the clip keeps the box inside the thumbnail.
		g2d.clipRect(0, 0, thumbnail.getWidth(), thumbnail.getHeight());
		g2d.setStroke(new BasicStroke(lineWidth));
		g2d.setColor(lineColor);
		g2d.draw(box);
	}

	/**
	 * A press or a drag centres the canvas on the point; the popup trigger shows the menu.
	 */
	private class MouseHandler extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			// Depending on the platform, the popup trigger comes on press or on release, so both
			// handlers check it.
			if (e.isPopupTrigger()) {
				popup.show(Panner.this, e.getX(), e.getY());
			} else if (SwingUtilities.isLeftMouseButton(e)) {
				moveTo(e);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup.show(Panner.this, e.getX(), e.getY());
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e)) {
				moveTo(e);
			}
		}

		private void moveTo(MouseEvent e) {
			Rectangle2D area = imageFrame.getImageCanvas().getViewModel().getModelArea();
			// Converts thumbnail pixels back to image coordinates: divide by thumbScale, then add
			// the image origin.
			moveCanvas(area.getX() + e.getX() / thumbScale, area.getY() + e.getY() / thumbScale);
		}
	}
}
