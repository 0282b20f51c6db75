/*
 * Popup menu for the thumbnail display. Each of its four items delegates through
 * canvas.getImageFrame(): hiding the thumbnail, moving the view to the image origin or centre, and
 * opening the "Thumbnail" options dialog.
 */
package org.elrito;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup for the thumbnail display.
 */
public class PopUpMenuOnThumb extends JPopupMenu
{
	/**
	 * Every handler dereferences this display, so it must be non-null.
	 */
	private ImageDisplay canvas = null;

	private JMenuItem jMenuIProperties = new JMenuItem();
	private JMenuItem jMenuItemThumb = new JMenuItem();
	private JMenuItem jMenuItemOrigin = new JMenuItem();
	private JMenuItem jMenuItemCenter = new JMenuItem();


	public PopUpMenuOnThumb(ImageDisplay canvas)
	{
		this.canvas = canvas;
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Menu order: hide thumbnail, separator, origin and centre moves, separator, options.
	 */
	private void jbInit() throws Exception
	{
		jMenuIProperties.setText("Options");
		jMenuIProperties.addActionListener(e -> jMenuIProperties_actionPerformed(e));
		jMenuItemThumb.setText("Hide Thumbnail");
		jMenuItemThumb.addActionListener(e -> jMenuItemZoom_actionPerformed(e));
		jMenuItemOrigin.setText("Move to Origin");
		jMenuItemOrigin.addActionListener(e -> jMenuItemOrigin_actionPerformed(e));
		jMenuItemCenter.setText("Move to Center");
		jMenuItemCenter.addActionListener(e -> jMenuItemCenter_actionPerformed(e));
		this.add(jMenuItemThumb);
		this.addSeparator();
		this.add(jMenuItemOrigin);
		this.add(jMenuItemCenter);
		this.addSeparator();
		this.add(jMenuIProperties);
	}


	/**
	 * Show the option dialog
	 *
	 * @param e
	 */
	public void jMenuIProperties_actionPerformed(ActionEvent e)
	{
		canvas.getImageFrame().showOptionsDialog("Thumbnail");
	}


	/**
	 * Hide the thumbnail
	 *
	 * @param e
	 */
	public void jMenuItemZoom_actionPerformed(ActionEvent e)
	{
		// Turns the thumbnail off through the thumbnail options rather than acting on the canvas
		// directly.
		canvas.getImageFrame().getThumbOption().setThumbnailView(false);
	}


	/**
	 * set the current view to the center of the image
	 *
	 * @param e
	 */
	public void jMenuItemCenter_actionPerformed(ActionEvent e)
	{
		canvas.getImageFrame().getThumbnail().moveToCenter();
	}


	/**
	 * set the current view top-left, Origin
	 *
	 * @param e
	 */
	public void jMenuItemOrigin_actionPerformed(ActionEvent e)
	{
		canvas.getImageFrame().getThumbnail().moveToOrigin();
	}
}
