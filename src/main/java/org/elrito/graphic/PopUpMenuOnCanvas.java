/*
 * Builds a right-click menu for a drawing canvas, whose items act on the graphics selected in the
 * canvas's ShowDrawing and on the image frame's lens and thumbnail options. enableMenuItem decides
 * which items are enabled and copies both check states from the frame's current settings. Each
 * action handler reads the selection again when it is chosen, and the ones that need a single
 * graphic do nothing unless exactly one is selected.
 */
package org.elrito.graphic;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.elrito.ImageDisplay;
import org.elrito.ZoomView;
import org.elrito.graphic.data.AbstractDragGraphic;
import org.elrito.graphic.data.Graphic;

/**
 * This Popup menu in ShowDrawing
 */
public class PopUpMenuOnCanvas extends JPopupMenu{

	private ImageDisplay canvas=null;
	private JMenuItem jMenuDelete=new JMenuItem();
	private JMenuItem jMenuFront=new JMenuItem();
	private JMenuItem jMenuBack=new JMenuItem();
	private JMenuItem jMenuIProperties= new JMenuItem();
	private JCheckBoxMenuItem jCheckBoxMenuItemZoom=new JCheckBoxMenuItem();
	private JCheckBoxMenuItem jCheckBoxMenuItemThumb=new JCheckBoxMenuItem();
	
	
	/**
	 * Constructs the popup menu for the given canvas
	 */
	public PopUpMenuOnCanvas(ImageDisplay canvas){
		this.canvas=canvas;
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	 /**
	  * Sets each label, connects each item to its handler and adds the items in display order.
	  * Separators split delete, stacking order, view toggles and properties.
	  */
	 private void jbInit() throws Exception {
		 jMenuDelete.setText("Delete");
		 jMenuFront.setText("To front");
		 jMenuFront.addActionListener(e -> jMenuFront_actionPerformed(e));
		 jMenuBack.setText("To back");
		 jMenuBack.addActionListener(e -> jMenuBack_actionPerformed(e));
		 jMenuIProperties.setText("Properties");
		 jMenuIProperties.addActionListener(e -> jMenuIProperties_actionPerformed(e));
		 jMenuDelete.addActionListener(e -> jMenuDelete_actionPerformed(e));
		 jCheckBoxMenuItemZoom.setText("Show Lens");
		 jCheckBoxMenuItemZoom.addActionListener(e -> jCheckBoxMenuItemZoom_actionPerformed(e));
		 jCheckBoxMenuItemThumb.setText("Show Tumbnail");
		 jCheckBoxMenuItemThumb.addActionListener(e -> jCheckBoxMenuItemThumb_actionPerformed(e));

		 add(jMenuDelete);
		 addSeparator();
		 add(jMenuFront);
		 add(jMenuBack);
		 addSeparator();
		 add(jCheckBoxMenuItemZoom);
		 add(jCheckBoxMenuItemThumb);
		 addSeparator();
		 add(jMenuIProperties);
	 }
	

	 /**
	  * Show only right menus, depending of graphics selection
 	 */
	 public void enableMenuItem(){
		 // Every call first resets the items, so nothing carries over from an earlier selection.
		 // With no graphic selected only Delete is disabled. With two or more, Delete stays on
		 // while stacking and Properties stay off. With exactly one, Properties is on, and
		 // stacking is on only when that graphic is an AbstractDragGraphic.
		 jMenuDelete.setEnabled(true);
		 jMenuFront.setEnabled(false);
		 jMenuBack.setEnabled(false);
		 jMenuIProperties.setEnabled(false);
		 List list = canvas.getShowDraws().getSelectedGraphics();
		 if(list.size()==1) {
			 if (list.get(0) instanceof AbstractDragGraphic) {
				 jMenuFront.setEnabled(true);
				 jMenuBack.setEnabled(true);
			 }
			 jMenuIProperties.setEnabled(true);
		 }
		 else if (list.size()==0)
			 jMenuDelete.setEnabled(false);			 
		 
		// Both check marks are read from the image frame on each call, so a lens or thumbnail
		// change made elsewhere shows up the next time this runs.
		ZoomView zoomview = canvas.getImageFrame().getZoomOptionPanel();
		jCheckBoxMenuItemZoom.setSelected(zoomview.isShowZoom());
		 jCheckBoxMenuItemThumb.setSelected(canvas.getImageFrame().getThumbOption().isThumbnailView());
	 }
	 
	 
	 void jMenuDelete_actionPerformed(ActionEvent e) {
		 canvas.getShowDraws().deleteSelectedGraphics();
	 }
	 
	 /**
	  * The selection is fetched again at click time, and if it no longer holds exactly one graphic
	  * nothing happens. The graphic is moved within the order of its own layer.
	  */
	 void jMenuFront_actionPerformed(ActionEvent e) {
		 List list = canvas.getShowDraws().getSelectedGraphics();
		 if(list.size()==1) {
		    Graphic graph = (Graphic)list.get(0);
		    graph.getLayer().toFront(graph);
		 }
	 }
	 
	 
	 void jMenuBack_actionPerformed(ActionEvent e) {
		 List list = canvas.getShowDraws().getSelectedGraphics();
		 if(list.size()==1) {
		    Graphic graph = (Graphic)list.get(0);
		    graph.getLayer().toBack(graph);
		 }
	}
	 
	 
	void jMenuIProperties_actionPerformed(ActionEvent e) {
		 List list = canvas.getShowDraws().getSelectedGraphics();
		 if(list.size()==1) {
		    Graphic graph = (Graphic)list.get(0);
		    graph.showProperties();
		 }
    }


	/**
	 * A JCheckBoxMenuItem has already toggled its state when the action fires, so isSelected gives
	 * the new state the user wants.
	 */
	void jCheckBoxMenuItemZoom_actionPerformed(ActionEvent e) {
		canvas.getImageFrame().showZoomWin(jCheckBoxMenuItemZoom.isSelected());
	}

	

	void jCheckBoxMenuItemThumb_actionPerformed(ActionEvent e) {
		canvas.getImageFrame().getThumbOption().setThumbnailView(jCheckBoxMenuItemThumb.isSelected());
	}

}
