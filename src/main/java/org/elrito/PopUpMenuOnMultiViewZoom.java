package org.elrito;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup of one view of the multiview: its drawings, its zoom following the canvas, the actual
 * pixel size, and closing the view.
 */
public class PopUpMenuOnMultiViewZoom extends JPopupMenu {

	private MultiViewZoomWin view = null;

	private JCheckBoxMenuItem jCheckBoxMenuItemDrawings = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem jCheckBoxMenuItemSynchronize = new JCheckBoxMenuItem();
	private JMenuItem jMenuItemActualSize = new JMenuItem();
	private JMenuItem jMenuItemClose = new JMenuItem();

	public PopUpMenuOnMultiViewZoom(MultiViewZoomWin view) {
		this.view = view;
		jCheckBoxMenuItemDrawings.setText("Show Drawings");
		// The action fires after the item has toggled, so isSelected is already the new state.
		jCheckBoxMenuItemDrawings.addActionListener(e -> view.setShowDrawings(jCheckBoxMenuItemDrawings.isSelected()));
		jCheckBoxMenuItemSynchronize.setText("Synchronize with Image");
		jCheckBoxMenuItemSynchronize
				.addActionListener(e -> view.setSynchronize(jCheckBoxMenuItemSynchronize.isSelected()));
		jMenuItemActualSize.setText("Actual Pixel Size");
		// a scale of 1 shows one screen pixel per image pixel
		jMenuItemActualSize.addActionListener(e -> view.setMagnifyNX(1.0));
		jMenuItemClose.setText("Close View");
		// The multiview holds its views, so the multiview does the closing.
		jMenuItemClose.addActionListener(e -> view.getMultiView().closeView(view));
		add(jCheckBoxMenuItemDrawings);
		add(jCheckBoxMenuItemSynchronize);
		add(jMenuItemActualSize);
		addSeparator();
		add(jMenuItemClose);
	}

	/**
	 * The check boxes show the state of the view; the actual size needs a view that does not
	 * follow the canvas.
	 */
	public void enableMenuItem() {
		// The items don't follow changes made to the view elsewhere. Call this before showing the
		// menu so they match.
		jCheckBoxMenuItemDrawings.setSelected(view.isShowDrawings());
		jCheckBoxMenuItemSynchronize.setSelected(view.isSynchronize());
		// A synchronized view takes its zoom from the canvas, so a fixed 1:1 scale is offered only
		// when the view does not follow.
		jMenuItemActualSize.setEnabled(!view.isSynchronize());
	}
}
