package org.elrito.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

import org.elrito.img.data.KernelData;

/**
 * Shows a kernel as a grid of cells. The cells of a structuring element are filled when they belong
 * to it (non-zero value); those of a convolution filter show their value. The key element, the cell
 * lying on the pixel computed, is outlined in red.
 */
public class StructElementView extends JPanel {

	private static final long serialVersionUID = -4426309117508311472L;

	/** Side of a cell in pixels; smaller for large kernels so that the grid stays small. */
	private final int cell;

	private final KernelData kernel;

	public StructElementView(KernelData kernel) {
		this.kernel = kernel;
		int side = Math.max(kernel.getWidth(), kernel.getHeight());
		// Morphological cells are only filled, so they can be small; filter cells need room for
		// their value. Above 9 (or 7) cells per side the cell shrinks.
		cell = kernel.isMorphological() ? (side > 9 ? 10 : 16) : (side > 7 ? 26 : 34);
		setOpaque(false);
		setFont(FontTools.getVerySmallFont());
		// A 20 pixel margin surrounds the grid.
		setPreferredSize(new Dimension(kernel.getWidth() * cell + 20, kernel.getHeight() * cell + 20));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		int w = kernel.getWidth(), h = kernel.getHeight();
		// The grid is centred in the panel.
		int x0 = (getWidth() - w * cell) / 2;
		int y0 = (getHeight() - h * cell) / 2;
		float[] data = kernel.getData();
		FontMetrics fm = g2.getFontMetrics();
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int x = x0 + i * cell, y = y0 + j * cell;
				// The data is row-major: in a kernel 3 wide, cell (1, 2) is data[1 + 2 * 3] =
				// data[7].
				float v = data[i + j * w];
				if (kernel.isMorphological()) {
					g2.setColor(v != 0F ? Color.darkGray : Color.white);
					g2.fillRect(x, y, cell, cell);
				} else {
					g2.setColor(Color.white);
					g2.fillRect(x, y, cell, cell);
					g2.setColor(Color.black);
					// Whole values are written without decimals.
					String text = v == Math.rint(v) ? String.valueOf((int) v) : String.valueOf(v);
					// The baseline sits half the ascent below the cell centre, so the digits look
					// vertically centred.
					g2.drawString(text, x + (cell - fm.stringWidth(text)) / 2, y + (cell + fm.getAscent()) / 2 - 1);
				}
				g2.setColor(Color.gray);
				g2.drawRect(x, y, cell, cell);
			}
		}
		g2.setColor(Color.red);
		// Inset by one pixel and two pixels smaller, so the red outline lies inside the gray cell
		// border instead of over it.
		g2.drawRect(x0 + kernel.getXOrigin() * cell + 1, y0 + kernel.getYOrigin() * cell + 1, cell - 2, cell - 2);
	}
}
