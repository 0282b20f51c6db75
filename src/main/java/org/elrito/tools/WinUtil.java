package org.elrito.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Places windows on the screen. None of these methods shows the window.
 */
public final class WinUtil {

	private WinUtil() {
	}

	/**
	 * @return the usable screen area (without task bars)
	 */
	private static Rectangle getScreenBounds() {
		// This is the usable area of the default screen only.
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}

	/**
	 * Places the window at p, then moves it just enough to keep it whole on the screen (the top
	 * left corner wins when the window is larger than the screen).
	 */
	public static void adjustLocationToFitScreen(Window w, Point p) {
		Rectangle screen = getScreenBounds();
		int x = p.x;
		int y = p.y;
		// Right and bottom edges are pulled in first and the left and top clamps run last, so a
		// window larger than the screen keeps its top left corner on screen.
		if (x + w.getWidth() > screen.x + screen.width) {
			x = screen.x + screen.width - w.getWidth();
		}
		if (y + w.getHeight() > screen.y + screen.height) {
			y = screen.y + screen.height - w.getHeight();
		}
		x = Math.max(x, screen.x);
		y = Math.max(y, screen.y);
		w.setLocation(x, y);
	}

	/**
	 * Centres the window on the screen.
	 */
	public static void centerOnScreen(Window w) {
		Rectangle screen = getScreenBounds();
		// e.g. a window 1200 wide on a screen 1000 wide starts at screen.x instead of 100 pixels
		// to the left of it.
		w.setLocation(screen.x + Math.max(0, (screen.width - w.getWidth()) / 2),
				screen.y + Math.max(0, (screen.height - w.getHeight()) / 2));
	}

	/**
	 * Centres the window over a component (on the screen when the component is not shown).
	 */
	public static void center(Window w, Component ref) {
		// getLocationOnScreen throws when the component is not showing, hence the fallback.
		if (ref == null || !ref.isShowing()) {
			centerOnScreen(w);
			return;
		}
		Point p = ref.getLocationOnScreen();
		// A window wider than the component gets a negative offset, e.g. 300 over 200 moves it 50
		// pixels left.
		p.translate((ref.getWidth() - w.getWidth()) / 2, (ref.getHeight() - w.getHeight()) / 2);
		adjustLocationToFitScreen(w, p);
	}

	/**
	 * @return the window holding the component (the component itself when it is a window), or
	 *         null
	 */
	public static Window getParentWindow(Component c) {
		if (c == null || c instanceof Window) {
			// Casting null is legal and gives null.
			return (Window) c;
		}
		return SwingUtilities.getWindowAncestor(c);
	}

	/**
	 * @return a new Dimension holding the screen size, free for the caller to change
	 */
	public static Dimension getScreenSize() {
		return new Dimension(Toolkit.getDefaultToolkit().getScreenSize());
	}
}
