package org.elrito;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup of the magnifying glass (lens) of a project window: its drawings, its zoom following the
 * canvas, its place and its options.
 */
public class PopUpMenuOnZoom extends JPopupMenu
{
	private ImageDisplay canvas = null;

	private JCheckBoxMenuItem jCheckBoxMenuItemDrawings = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem jCheckBoxMenuItemSynchronize = new JCheckBoxMenuItem();
	private JMenuItem jMenuItemCenter = new JMenuItem();
	private JMenuItem jMenuItemHide = new JMenuItem();
	private JMenuItem jMenuIProperties = new JMenuItem();


	/**
	 * @param canvas the image canvas of the project window, whose frame holds the lens
	 */
	public PopUpMenuOnZoom(ImageDisplay canvas)
	{
		this.canvas = canvas;
		jCheckBoxMenuItemDrawings.setText("Show Drawings");
		// The lens panel is looked up through the canvas's frame at each action rather than kept
		// in the menu.
		jCheckBoxMenuItemDrawings.addActionListener(e -> canvas.getImageFrame().getZoomOptionPanel()
				.setDrawingsEnable(jCheckBoxMenuItemDrawings.isSelected()));
		jCheckBoxMenuItemSynchronize.setText("Synchronize with Image");
		jCheckBoxMenuItemSynchronize.addActionListener(e -> canvas.getImageFrame().getZoomOptionPanel()
				.setSynchronizeEnable(jCheckBoxMenuItemSynchronize.isSelected()));
		jMenuItemCenter.setText("Move to Center");
		jMenuItemCenter.addActionListener(e -> {
			ZoomView zoomView = canvas.getImageFrame().getZoomOptionPanel();
			// The magnification is updated after the move, so it matches the lens at its new
			// place.
			zoomView.centerZoomWin();
			zoomView.updateZoomMagnitude();
		});
		jMenuItemHide.setText("Hide Lens");
		jMenuItemHide.addActionListener(e -> canvas.getImageFrame().showZoomWin(false));
		jMenuIProperties.setText("Options");
		// "Lens" names the options page the dialog opens on.
		jMenuIProperties.addActionListener(e -> canvas.getImageFrame().showOptionsDialog("Lens"));
		add(jCheckBoxMenuItemDrawings);
		add(jCheckBoxMenuItemSynchronize);
		addSeparator();
		add(jMenuItemCenter);
		add(jMenuItemHide);
		addSeparator();
		add(jMenuIProperties);
	}


	/**
	 * The check boxes show the state of the lens.
	 */
	public void enableMenuItem()
	{
		// Read from the frame's lens panel each time, since the menu keeps no state of its own.
		ZoomView zoomView = canvas.getImageFrame().getZoomOptionPanel();
		jCheckBoxMenuItemDrawings.setSelected(zoomView.isDrawingsEnable());
		jCheckBoxMenuItemSynchronize.setSelected(zoomView.isSynchronizeEnable());
	}
}
