package org.elrito.img.seg;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import javax.media.jai.PlanarImage;
import javax.swing.JPanel;

/**
 * Color picker of n x n pixels. When the image canvas forwards a click (pickAt), the picker reads
 * the block centred on the click from the data image, shows it enlarged from the displayed image,
 * and gives the values to its owner.
 */
public class PickerView extends JPanel
{
	/** Side of the enlarged block, in screen pixels. */
	private static final int VIEW_SIZE = 63;

	private PickerOwner owner;
	/** Half side of the block: the block is (2 * matrixSize + 1) pixels wide. */
	private int matrixSize = 1;
	/** Image displayed on the canvas, used to show the picked block. */
	private PlanarImage imageView;
	/** Image the values are read from (IHS for color images). */
	private PlanarImage imageData;
	/** Picked block of imageView, or null. */
	private BufferedImage block;

	public PickerView(PickerOwner owner)
	{
		this.owner = owner;
	}

	@Override
	public Dimension getPreferredSize()
	{
		Insets insets = getInsets();
		// The 2 leaves room for the one-pixel grey frame on each side.
		return new Dimension(VIEW_SIZE + 2 + insets.left + insets.right, VIEW_SIZE + 2 + insets.top + insets.bottom);
	}

	/**
	 * @param size 1 for a 3 x 3 block, 2 for 5 x 5, 3 for 7 x 7, 4 for 9 x 9
	 */
	public void setMatrixSize(int size)
	{
		this.matrixSize = size;
	}

	public void setImageView(PlanarImage img)
	{
		this.imageView = img;
		this.block = null;
		repaint();
	}

	public void setImageData(PlanarImage img)
	{
		this.imageData = img;
	}

	/**
	 * Picks the block centred on a point of the image, shows it and gives its values to the owner:
	 * one row per pixel (row by row) holding the value of each band, and the block in image
	 * coordinates. The block is cut to the image bounds, so a click outside the image gives no
	 * values.
	 *
	 * @param x column of the clicked pixel in the image
	 * @param y row of the clicked pixel in the image
	 */
	public void pickAt(int x, int y)
	{
		if (imageData == null)
			return;
		int side = 2 * matrixSize + 1;
		// The block is centred on the click and cut to the image. For example, matrixSize 2 at (0,
		// 0) gives (-2, -2, 5, 5), cut to (0, 0, 3, 3), so 9 values.
		Rectangle area = new Rectangle(x - matrixSize, y - matrixSize, side, side)
				.intersection(imageData.getBounds());
		if (area.isEmpty())
		{
			// No values and an empty rectangle. The enlarged view keeps the previous block.
			owner.setPickerValues(new int[0][], area);
			return;
		}

		Raster raster = imageData.getData(area);
		int[][] val = new int[area.width * area.height][];
		int k = 0;
		for (int j = area.y; j < area.y + area.height; j++)
		{
			for (int i = area.x; i < area.x + area.width; i++)
			{
				// A new array per pixel, one entry per band, so rows share nothing.
				val[k++] = raster.getPixel(i, j, (int[]) null);
			}
		}
		showBlock(area);
		owner.setPickerValues(val, area);
	}

	/**
	 * Copies the block of the displayed image that is drawn enlarged.
	 */
	private void showBlock(Rectangle area)
	{
		block = null;
		if (imageView != null)
		{
			// Cut again, because the displayed image may have other bounds than the data image.
			Rectangle viewArea = area.intersection(imageView.getBounds());
			ColorModel cm = imageView.getColorModel();
			if (!viewArea.isEmpty() && cm != null)
			{
				Raster src = imageView.getData(viewArea);
				WritableRaster dst = src.createCompatibleWritableRaster(viewArea.width, viewArea.height);
				// getData returns a raster placed at viewArea. A BufferedImage needs its raster to
				// start at (0, 0), so the copy is shifted by -x, -y.
				dst.setRect(-viewArea.x, -viewArea.y, src);
				// When the colour model does not fit, block stays null and only the frame is
				// drawn.
				if (cm.isCompatibleRaster(dst))
					block = new BufferedImage(cm, dst, cm.isAlphaPremultiplied(), null);
			}
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Insets insets = getInsets();
		// Centres the view inside the insets.
		int x = insets.left + (getWidth() - insets.left - insets.right - VIEW_SIZE) / 2;
		int y = insets.top + (getHeight() - insets.top - insets.bottom - VIEW_SIZE) / 2;
		if (block != null)
		{
			// The block is stretched to VIEW_SIZE whatever its size. A 3 x 3 block gives 21 screen
			// pixels per image pixel; 9 x 9 gives 7.
			g.drawImage(block, x, y, VIEW_SIZE, VIEW_SIZE, null);
		}
		g.setColor(Color.gray);
		// The frame lies one pixel outside the view on every side.
		g.drawRect(x - 1, y - 1, VIEW_SIZE + 1, VIEW_SIZE + 1);
	}
}
