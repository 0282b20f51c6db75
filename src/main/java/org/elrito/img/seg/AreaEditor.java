/*
 * A non-modal Swing dialog for creating, ordering, renaming, deleting, rotating and exporting
 * working areas drawn over an image frame. On construction it turns the frame's stored zones into
 * draggable graphics tied to the canvas's temporary drag layer, registering one shared change
 * adapter on each. It lists them in a JList whose selection decides which graphics are put on that
 * layer. The shape buttons hand a new graphic to the drawing object, and the adapter appends it to
 * the list when it reports being added. Closing converts the areas back into zones clipped to the
 * image bounds, stores them on the frame and detaches every graphic before asking the frame to
 * dispose the editor.
 */
package org.elrito.img.seg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;

import org.elrito.ImageFrame;
import org.elrito.JMVisionWin;
import org.elrito.ToolsBar;
import org.elrito.config.data.ProjectSettingsData;
import org.elrito.graphic.ProjectFiler;
import org.elrito.graphic.ShowDrawing;
import org.elrito.graphic.data.AbstractDragGraphic;
import org.elrito.graphic.data.CircleArea;
import org.elrito.graphic.data.CircleGraphic;
import org.elrito.graphic.data.DragLayer;
import org.elrito.graphic.data.Graphic;
import org.elrito.graphic.data.GraphicsChangeListener;
import org.elrito.graphic.data.PolygonArea;
import org.elrito.graphic.data.PolygonGraphic;
import org.elrito.graphic.data.ProfileArea;
import org.elrito.graphic.data.RectangleArea;
import org.elrito.graphic.data.RectangleGraphic;
import org.elrito.graphic.data.TempDragLayer;
import org.elrito.graphic.data.WorkingArea;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;
import org.elrito.util.StringUtil;

/**
 * Area selection of the image <br>
 * The mouse can draw rectangle, circle, polygon or profile areas.<br>
 */
public class AreaEditor extends JDialog {

    /**
     * Selection model installed on jList1 in the constructor; isNoComponentSelected reads it
     * directly, and the listener below is attached to it rather than to the list.
     */
    private DefaultListSelectionModel selctedModel = new DefaultListSelectionModel();
    /**
     * A single adapter instance is registered on every area graphic, so cancel,
     * deleteSelectedComponents and deleteComponent can detach it by identity.
     */
    private GraphicsChangeAdapter graphicsChangeAdapter = new GraphicsChangeAdapter();
	private ImageFrame imageFrame;
    private JPanel panel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanelComponentBar = new JPanel();
    private JList<WorkingArea> jList1 = new JList<>();
    private JPanel jPanelComponentAction = new JPanel();
    private JButton jButtonDelete = new JButton();
    private JButton jButtonRename = new JButton();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    /**
     * Editable copy of the areas and the only source of the list's contents; its order is the
     * order in which cancel writes the zones back, which is why moveUp and moveDown reorder it.
     */
    private List<WorkingArea> areaList;
    private JScrollPane jScrollPane1 = new JScrollPane();
    private Border border1;
    private Border border2;
    private JButton jButtonMoveDown = new JButton();
    private JButton jButtonMoveUp = new JButton();
    private JButton jButtonClose = new JButton();
    private JButton jTgleButtonCircle = new JButton();
    private JButton jTgleButtonPolyline = new JButton();
    private JButton jTgleButtonRectangle = new JButton();
    private JButton jButtonProfiles = new JButton();
    /**
     * Shared by the four shape buttons; update tells them apart by comparing the event source.
     */
    private ActionListener buttonsListener = null; 
    private FlowLayout flowLayout1 = new FlowLayout();
    private JButton jButtonConvert2D = new JButton();
    private Component component1 = Box.createHorizontalStrut(10);
    private JButton jButtonRotate = new JButton();
    private JPanel jPanel1 = new JPanel();
    private JPanel jPanel2 = new JPanel();
    private FlowLayout flowLayout2 = new FlowLayout();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private Component component2 = Box.createHorizontalStrut(30);

	/**
	 * Intermediate adjusting events are skipped, so areasSelection runs once per finished
	 * selection change; addAreaGraphic detaches this listener while it rebuilds and reselects.
	 */
	private ListSelectionListener listSelectionListener = e -> {
		if(!e.getValueIsAdjusting()) {
			areasSelection();
		}
	};

    /**
     * Editor for areas
     * @param imageFrame ImageFrame
     */
    public AreaEditor(ImageFrame imageFrame) {
        super(JMVisionWin.getInstance(), "Area Editor", false);
        init();
        jScrollPane1.setPreferredSize(new Dimension(180, 200));
        this.imageFrame = imageFrame;
        // imageFrame must already be set here, because the zones and the temporary drag layer come
        // from it; areaList is filled before initializeList reads it.
        buildGraphicsFromZone();
        initializeList();
        // The listener is attached and the model installed only after the list data is set, so
        // building the initial list triggers no areasSelection.
        selctedModel.addListSelectionListener(listSelectionListener);
        jList1.setSelectionModel(selctedModel);
        pack();
    }

    /**
     * Build the components of the dialog
     */
    private void init() {
    	border1 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        border2 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(
                Color.white, new Color(178, 178, 178)), BorderFactory.createEmptyBorder(5,5,5,5));
        panel1.setLayout(borderLayout1);
        // Multiple selection lets Delete and 2D export act on several areas at once, while rename,
        // move and rotate each demand exactly one.
        selctedModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The window never closes on its own; processWindowEvent routes the close request through
        // cancel, which may refuse to save and keep the dialog open.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        
        // bind the DELETE Key to the remove item action
        jList1.getInputMap().put(KeyStroke.getKeyStroke("released DELETE"), "deleteCurItem");
        jList1.getActionMap().put("deleteCurItem", new AbstractAction("deleteCurItem") {
            public void actionPerformed(ActionEvent evt) {
            	deleteSelectedComponents();
            }
        });
        jPanelComponentBar.setLayout(flowLayout1);
        jList1.setBorder(border2);
        jPanelComponentAction.setLayout(gridBagLayout2);
        buttonsListener = this::update;
        //Button : Rectangle
        jTgleButtonRectangle.setPreferredSize(JMVUtils.getBigIconButtonSize());
        jTgleButtonRectangle.setIcon(new ImageIcon(getClass().getResource("/icon24/square.png")));
        jTgleButtonRectangle.addActionListener(buttonsListener);
        //Button : Circle
        jTgleButtonCircle.setPreferredSize(JMVUtils.getBigIconButtonSize());
        jTgleButtonCircle.setIcon(new ImageIcon(getClass().getResource("/icon24/circle.png")));
        jTgleButtonCircle.addActionListener(buttonsListener);
        //Button : Polyline
        jTgleButtonPolyline.setPreferredSize(JMVUtils.getBigIconButtonSize());
        jTgleButtonPolyline.setIcon(new ImageIcon(getClass().getResource("/icon24/polyline.png")));
        jTgleButtonPolyline.addActionListener(buttonsListener);
        //Button : Profiles
        jButtonProfiles.setPreferredSize(JMVUtils.getBigIconButtonSize());
        jButtonProfiles.setIcon(new ImageIcon(getClass().getResource("/icon24/profileArea.png")));
        jButtonProfiles.addActionListener(buttonsListener);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        jButtonDelete.addActionListener(e -> deleteSelectedComponents());
        jButtonDelete.setText("Delete");
        jButtonDelete.setToolTipText("Delete the selected areas");
        jButtonDelete.setFont(FontTools.getVerySmallFont());
        jButtonRename.addActionListener(e -> rename());
        jButtonRename.setText("Rename");
        jButtonRename.setToolTipText("Rename the selected area");
        jButtonRename.setFont(FontTools.getVerySmallFont());
        jScrollPane1.setBorder(border1);
        jButtonMoveDown.setToolTipText("Move Down");
        jButtonMoveDown.setIcon(new ImageIcon(getClass().getResource("/icon16/arrow_down.png")));
        jButtonMoveDown.addActionListener(e -> moveDown());
        jButtonMoveUp.setToolTipText("Move Up");
        jButtonMoveUp.setIcon(new ImageIcon(getClass().getResource("/icon16/arrow_up.png")));
        jButtonMoveUp.addActionListener(e -> moveUp());
        jButtonClose.setText("Close");
        jButtonClose.setFont(FontTools.getVerySmallFont());
        jButtonClose.addActionListener(e -> cancel());
        jButtonConvert2D.setFont(FontTools.getVerySmallFont());
        jButtonConvert2D.setToolTipText("Create a 2D drawing from the selected area");
        jButtonConvert2D.setText("2D Drawing");
        jButtonConvert2D.addActionListener(e -> exportTo2D());
        jButtonRotate.setFont(FontTools.getVerySmallFont());
        // Rotate starts disabled; only areasSelection and addAreaGraphic enable it, and only when
        // a single profile area is selected.
        jButtonRotate.setEnabled(false);
        jButtonRotate.setText("Rotate");
        jButtonRotate.setToolTipText("Rotate a profile area");
        jButtonRotate.addActionListener(e -> rotate());
        jPanelComponentBar.setBorder(new TitledBorder("Area"));
        jPanel2.setLayout(flowLayout2);
        jPanel1.setLayout(gridBagLayout1);
        jPanel2.setBorder(new TitledBorder("Profile Area"));
        flowLayout2.setAlignment(FlowLayout.LEFT);
        jPanel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel1.add(jPanelComponentAction, BorderLayout.EAST);
        panel1.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(jList1, null);
        jPanelComponentBar.add(jTgleButtonRectangle, null);
        jPanelComponentBar.add(jTgleButtonCircle, null);
        jPanelComponentBar.add(jTgleButtonPolyline, null);
        jPanel2.add(jButtonProfiles, null);
        // Grid rows are Rename 0, Delete 1, Rotate 2, 2D Drawing 3, Move Up 4, Move Down 5 and
        // Close 6, so the adding order below does not match the visual order.
        jPanelComponentAction.add(jButtonRename,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 5, 0, 10), 0, 0));
        jPanelComponentAction.add(jButtonConvert2D, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 5, 0, 10), 0, 0));
        jPanelComponentAction.add(jButtonDelete,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 0, 0, 5), 0, 0));
        jPanelComponentAction.add(jButtonMoveUp,    new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 0, 0, 5), 0, 0));
        jPanelComponentAction.add(jButtonMoveDown,  new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 0, 10, 5), 0, 0));
        // Close is the only row with weighty 1.0, so it takes all extra height and its SOUTH
        // anchor keeps it at the bottom of the column.
        jPanelComponentAction.add(jButtonClose,     new GridBagConstraints(0, 6, 1, 1, 0.0, 1.0
                ,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(40, 0, 15, 5), 0, 0));
        jPanelComponentAction.add(jButtonRotate,    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 0, 0, 5), 0, 0));
        getContentPane().add(jPanel1, BorderLayout.NORTH);
        getContentPane().add(panel1, BorderLayout.CENTER);
        // The strut in column 2 carries weightx 1.0 and absorbs any extra width, which keeps the
        // two button groups packed to the left.
        jPanel1.add(component1, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(jPanel2, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(jPanelComponentBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel2.add(component2, null);
    }

    /**
     * Manage: close the windows
     * @param e WindowEvent
     */
    protected void processWindowEvent(WindowEvent e) {
        // The window closing event runs the same save path as the Close button; super is still
        // called afterwards, but the dialog is only disposed by cancel, so it stays open when
        // cancel returned early on an error.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            cancel();
        }
        super.processWindowEvent(e);
    }

	/**
	 * Button : Close<br>
	 * Valid the area modifications
	 */
    public void cancel() {
		// The drag layer is read before validation but is used only in the save loop, after every
		// area has passed the bounds check.
		TempDragLayer layer = imageFrame.getDrawObject().getCanvas().getTemporyDragLayer();
		List<Zone> list = new ArrayList<>(areaList.size());
		StringBuilder area = new StringBuilder();
		// First pass: collects the names of non-rectangle areas whose bounds are not fully inside
		// the image; rectangles (type 0) are exempt because updateArea clips them below.
		for(WorkingArea a : areaList) {
			if(a.getType() != 0 && !imageFrame.getMainImgBound().contains(((Graphic)a).getBounds())) {
				area.append(a.getName()).append(", ");
			}
		}
		if(StringUtil.hasText(area.toString())) {
			// Drops the trailing separator, e.g. "Circle 1, Polygon 2, " becomes "Circle 1,
			// Polygon 2"; returning here saves nothing and leaves the editor open.
			String msg = area.substring(0, area.length() - 2);
			JOptionPane.showMessageDialog(this, "Cannot save when an area has a region outside the image !\nPlease change: " +
			msg, "Save Area", JOptionPane.ERROR_MESSAGE);
			return;
		}
		for(WorkingArea workingArea : areaList) {
			Graphic a = (Graphic)workingArea;
			// Bounds clipped to the image, e.g. image 0,0,100,100 and rectangle 90,90,20,20 give
			// 90,90,10,10; a rectangle entirely outside yields a non-positive size and fails the
			// size test.
			Rectangle rec = updateArea(a.getBounds());
			int type = ((WorkingArea)a).getType();
			//Area size control ; ie : 5x5
			if(type == 3 || rec.width >= 5 && rec.height >= 5) {
				Zone z;
				// Polygons keep their point list alongside the clipped bounds, so the zone carries
				// the exact outline rather than only its box.
				if(type == 2) {
					z = new Zone(a.toString(), rec, ((PolygonArea)a).getPoints());
				} else if(type == 3) {
					// Profile zones store the unrotated rectangle plus the angle separately, with
					// each side raised to at least 1 pixel.
					Rectangle rect = ((ProfileArea)a).getUnRotateArea();
					rect.width =  rect.width < 1 ? 1 : rect.width;
					rect.height =  rect.height < 1 ? 1 : rect.height; 
					z = new Zone(a.toString(), rect, type);
					z.setAngle(((ProfileArea)a).getAngle());
				} else{
					z = new Zone(a.toString(), rec, type);
				}
				list.add(z);
			}
			// Every area, saved or dropped, leaves the layer and loses the adapter, so later
			// canvas changes no longer reach this editor.
			layer.removeGraphic(a);
			((AbstractDragGraphic)a).removeChangeListener(graphicsChangeAdapter);
		}
		// Replaces the frame's zone list as a whole, repaints the canvas and the zoom windows'
		// drawings, then asks the frame to dispose this editor.
		imageFrame.setAreaSelection(list);
		imageFrame.getImageCanvas().repaint();
		imageFrame.getMultiView().repaintDrawingsZoomWindow();
		imageFrame.disposeAreaEditor();
    }

	/**
	 * Update the list of areas
	 */
	private synchronized void initializeList() {
		if(areaList == null) {
			jList1.removeAll();
		} else {
			// The list shows an array snapshot, so each change to areaList must be followed by
			// this call; replacing the model also clears the JList selection, which is why callers
			// reselect afterwards.
			jList1.setListData(areaList.toArray(new WorkingArea[0]));
		}
	}

    /**
     * Create the list of areas
     */
    private void buildGraphicsFromZone() {
		// Each stored zone creates its own graphic; areaList keeps the zones' order, and cancel
		// writes it back in that same order unless the user moved or deleted areas.
		List<Zone> list = imageFrame.getAreaSelection();
		areaList = new ArrayList<>(list.size());
		for(Zone z : list) {
			AbstractDragGraphic area = z.createGraphic();
			area.addChangeListener(graphicsChangeAdapter);
			area.setLayer(imageFrame.getDrawObject().getCanvas().getTemporyDragLayer());
			// The cast relies on every zone producing a graphic that is a WorkingArea.
			areaList.add((WorkingArea)area);
		}
    }

    /**
	 * Button : Add Areas
     * @param e ActionEvent
     */
    public synchronized void update(ActionEvent e){
		// Does nothing when the frame has no drawing object.
		if(imageFrame.getDrawObject() != null){
			imageFrame.getToolsBar().setDrawWithOtherTools(true);
			ProjectFiler draw = imageFrame.getDrawObject();
			// Clears the canvas selection so that the next drag starts a new graphic rather than
			// editing a selected one.
			draw.getCanvas().setSelectedGraphics(null);
			AbstractDragGraphic graph = null;
			if (e.getSource().equals(jTgleButtonRectangle)){
				// The suffix is the count of existing areas of that type plus one: with two
				// circles the new one is "Circle 3"; after deleting "Circle 1" from two circles
				// the next is "Circle 2" again, a duplicate name.
				graph = new RectangleArea("Rectangle "+getNumberOfAreaType(0));
			} else if (e.getSource().equals(jTgleButtonCircle)){
				graph = new CircleArea("Circle "+getNumberOfAreaType(1));
			} else if (e.getSource().equals(jTgleButtonPolyline)){
				graph = new PolygonArea("Polygon "+getNumberOfAreaType(2));
			} else if (e.getSource().equals(jButtonProfiles)){
				graph = new ProfileArea("Profile area "+getNumberOfAreaType(3));
			}
			if(graph != null) {
				// The adapter is attached before the drawing object receives the graphic, so its
				// add and remove events reach addAreaGraphic and deleteComponent.
				graph.addChangeListener(graphicsChangeAdapter);
				draw.setCreateGraphic(graph);
				draw.getCanvas().setCursor(ShowDrawing.CROSS_CURSOR);
			}
		}
    }

    /**
     * Gets the numbers of the area, including a specified type.
     * @param type int : 0 : rectangle, 1 : circle, 2 : polygon, 3 : profile
     * @return int : the numbers
     */
    public int getNumberOfAreaType(int type) {
        // Starts at 1, so the result is the next ordinal for that type rather than the plain
        // count; an empty list gives 1.
        int nb = 1;
		for(WorkingArea graph : areaList){
			if(graph.getType() == type){
				nb++;
			}
        }
        return nb;
    }

	/**
	 * Button : Delete<br>
	 * Delete the selected areas
	 */
    public void deleteSelectedComponents() {
        if(isNoComponentSelected("Delete Area")) return;
        int response = JOptionPane.showConfirmDialog(this,
                "All the selected areas will be deleted  !\n         Do you want to continue ?",
                "Delete Area",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
        if(response == JOptionPane.YES_OPTION) {
			TempDragLayer layer = imageFrame.getDrawObject().getCanvas().getTemporyDragLayer();
			// Works on a snapshot of the selected values; areas are removed from areaList by
			// object, not by index, so the reverse loop order does not affect the outcome.
			List<WorkingArea> arraylist = jList1.getSelectedValuesList();
			for(int i = arraylist.size()-1; i>=0; i--) {
        		AbstractDragGraphic area = (AbstractDragGraphic)arraylist.get(i);
        		// The adapter is detached before the layer removal, so any removal event from the
        		// graphic no longer reaches deleteComponent, and the list is rebuilt once at the
        		// end.
        		area.removeChangeListener(graphicsChangeAdapter);
        		areaList.remove(area);
				layer.removeGraphicAndRepaint(area);
        	}
			initializeList();
        }
    }

	/**
	 * Delete an area from the list when it is deleted in the frame
	 * @param graphic Graphic 
	 */
	public void deleteComponent(Graphic graphic){
		((AbstractDragGraphic)graphic).removeChangeListener(graphicsChangeAdapter);
		// Removal by equality; a graphic not in the list leaves it unchanged, but the list is
		// still rebuilt.
		areaList.remove(graphic);
		initializeList();
	}

	/**
	 * Button : Rename<br>
	 * Change the name of a selected area
	 */
    public void rename() {
    	// The selection is read before the emptiness check; with no selection the method shows the
    	// error and returns.
    	List<WorkingArea> list = jList1.getSelectedValuesList();
        if(isNoComponentSelected("Rename Area")) return;
    	if(list.size() == 1) {
    		WorkingArea template = list.get(0);
    		String property = (String)JOptionPane.showInputDialog(this, "Rename Area: ", "Rename",
    				JOptionPane.PLAIN_MESSAGE, null, null, template.getName());
			// showInputDialog returns null when cancelled; the name changes only when hasText
			// accepts the input, so cancelling keeps the old name.
			if(StringUtil.hasText(property)) {
				template.setName(property);
				initializeList();
			}
    	} else{
    		JOptionPane.showMessageDialog(this, "Only one area must be selected !", "Rename Area", JOptionPane.ERROR_MESSAGE);
    	}
    }

    /**
     * Display an information message to the user "No area is selected"
     * @param title String: MessageDialog title
     * @return boolean
     */
    private boolean isNoComponentSelected(String title){
        if(selctedModel.isSelectionEmpty()) {
            JOptionPane.showMessageDialog(this, "No area is selected !", title, JOptionPane.ERROR_MESSAGE);
            return true;
        } else return false;
    }

    /**
	 * Button : Move down<br>
     * Move down the priority of the selected area in the list <br>
     * (NB: The area order is used in the area selection)
     */
    private void moveDown() {
    	List<WorkingArea> arraylist = jList1.getSelectedValuesList();
    	if(arraylist.size() == 1) {
    		int index = areaList.indexOf(arraylist.get(0));
    		// The last item cannot move down; e.g. with 5 areas, index 2 swaps with 3 because set
    		// returns the element it replaced, which is put back at the old index.
    		if(index >= 0 && index < areaList.size()-1) {
    			WorkingArea template = areaList.set(index+1, arraylist.get(0));
    			areaList.set(index, template);
    			initializeList();
    			// Reselecting is needed because initializeList cleared the selection; it also
    			// fires areasSelection, which redraws the moved area.
    			jList1.setSelectedIndex(index+1);
    		}
    	} else{
    		JOptionPane.showMessageDialog(this, "Only one area must be selected !", "Move Area", JOptionPane.ERROR_MESSAGE);
    	}
    }

    /**
	 * Button : Move up<br>
     * Move up the priority of the selected area in the list <br>
     * (NB: The area order is used in the area selection)
     */
    private void moveUp() {
    	List<WorkingArea> arraylist = jList1.getSelectedValuesList();
    	if(arraylist.size() == 1){
    		int index = areaList.indexOf(arraylist.get(0));
    		// Index 0 cannot move up, and -1 (not found) fails the same test; otherwise the swap
    		// mirrors moveDown.
    		if(index > 0) {
    			WorkingArea template = areaList.set(index-1, arraylist.get(0));
    			areaList.set(index, template);
    			initializeList();
    			jList1.setSelectedIndex(index-1);
    		}
    	} else{
    		JOptionPane.showMessageDialog(this, "Only one area must be selected !", "Move Area", JOptionPane.ERROR_MESSAGE);
    	}
    }

    /**
     * It is called to add a new area drawn in the frame.
     * The new area is added to the list and selected.
     */
    public void addAreaGraphic(WorkingArea area) {
		ShowDrawing draw = imageFrame.getDrawObject().getCanvas();
		// Ends the creation mode set in update and resets the other-tools flag that update turned
		// on.
		draw.setCreateGraphic(null);
		imageFrame.getToolsBar().setDrawWithOtherTools(false);
        areaList.add(area);
		// The listener is off during the rebuild and reselection, so areasSelection does not strip
		// the layer and re-add the new graphic; Rotate is enabled directly instead.
		selctedModel.removeListSelectionListener(listSelectionListener);
		initializeList();
        jList1.setSelectedValue(area, true);
        jButtonRotate.setEnabled(area instanceof ProfileArea);
		selctedModel.addListSelectionListener(listSelectionListener);
    }

    /**
     * update the area to match the other constraints (image...)
     * @param bound Rectangle
     * @return Rectangle
     */
    private Rectangle updateArea(Rectangle bound) {
		// java.awt intersection: for bounds that do not overlap the image the result has a width
		// or height of zero or less.
		return imageFrame.getMainImgBound().intersection(bound);
    }

	/**
	 * Manage the selected areas : Listener<br>
	 * Show in the frame the selected graphics in the list
	 */
	public void areasSelection() {
		// Rotate is disabled first and enabled again only for a single selected profile area.
		jButtonRotate.setEnabled(false);
		TempDragLayer layer = imageFrame.getDrawObject().getCanvas().getTemporyDragLayer();
		List<WorkingArea> arraylist = jList1.getSelectedValuesList();
		int nb = arraylist.size();
		// An empty selection leaves the layer and the selection flags as they were.
		if(nb > 0) {
			// Every area is removed and deselected first, so afterwards the layer holds only the
			// selected areas.
			for(WorkingArea workingArea : areaList) {
				Graphic a = (Graphic)workingArea;
				layer.removeGraphicAndRepaint(a);
				a.setSelected(false);
			}
			// One selection goes through the toolbar's single-graphic display; several are handed
			// to the canvas as its selected graphics.
			if(nb == 1) {
				Graphic selectArea = (Graphic)arraylist.get(0);
				layer.addGraphic(selectArea);
				ToolsBar.showSelectedGraphic(selectArea, imageFrame);
				if(selectArea instanceof ProfileArea) {
					jButtonRotate.setEnabled(true);
				}
			} else {
				for(WorkingArea a : arraylist) {
					layer.addGraphic((Graphic)a);
				}
				imageFrame.getDrawObject().getCanvas().setSelectedGraphics(arraylist);
			}
		}
	}
    
	/**
	 * Button : Export to 2D<br>
	 * Create a new 2D drawing (in the Measure 2d layer) from a selected area
	 */
    public void exportTo2D() {
		// The selection is read before the emptiness check, as in rename; each selected area
		// becomes a separate graphic on the 2D measure layer.
		List<WorkingArea> arraylist = jList1.getSelectedValuesList();
		if(isNoComponentSelected("Export Area")) return;
		DragLayer layer = imageFrame.getDrawObject().getCanvas().getMeasure2DLayer();
		ProjectSettingsData setting = imageFrame.getSettingsData();
		for(int i = arraylist.size()-1; i>=0; i--) {
    		WorkingArea a = arraylist.get(i);
    		// Types map as 1 to circle, 2 to polygon, 3 to a polygon from the profile's points,
    		// and anything else to a rectangle, with line width, colour and fill taken from the
    		// project's 2D measure settings.
    		if(a.getType() == 1) {
    			CircleGraphic circle = new CircleGraphic(setting.getMeas2D2lineWidth(),
    						setting.getMeas2D2lineColor(), setting.isMeas2D2filled());
    			circle.setPoints(((CircleArea)a).getBounds());
    			layer.addGraphic(circle);
    		} else if(a.getType() == 2) {
    			PolygonGraphic polygon = new PolygonGraphic(setting.getMeas2D2lineWidth(), 
    						setting.getMeas2D2lineColor(), setting.isMeas2D2filled(),true);
    			float[] points = ((PolygonArea)a).getPoints();
    			// The polygon's points are copied, so the 2D drawing and the area do not share one
    			// array.
    			float[] copy = new float[points.length];
    			System.arraycopy(points, 0, copy, 0, points.length);
    			polygon.setPoints(copy);
    			layer.addGraphic(polygon);
    		} else if(a.getType() == 3) {
    			PolygonGraphic polygon = new PolygonGraphic(setting.getMeas2D2lineWidth(), 
    						setting.getMeas2D2lineColor(), setting.isMeas2D2filled(),true);
    			polygon.setPoints(((ProfileArea)a).getPoints());
    			layer.addGraphic(polygon);
    		} else {
    			RectangleGraphic retangle = new RectangleGraphic(setting.getMeas2D2lineWidth(), 
    						setting.getMeas2D2lineColor(), setting.isMeas2D2filled());
    			retangle.setPoints(((RectangleArea)a).getBounds());
    			layer.addGraphic(retangle);
    		}
    	}
    }

    /**
	 * Button : Rotate<br>
     * Rotate a Profile Area
     */
    public void rotate(){
    	List<WorkingArea> arraylist = jList1.getSelectedValuesList();
    	// Any other selection is ignored without a message; the Rotate button is enabled only in
    	// this case anyway.
    	if(arraylist.size() == 1 && (arraylist.get(0) instanceof ProfileArea)) {
    		((ProfileArea)arraylist.get(0)).showProperties();
    	}
    }

    /**
	 * Add or delete an area in the list when it is added or deleted in the frame
	 */
    class GraphicsChangeAdapter implements GraphicsChangeListener {

		/**
		 * Graphics that are not working areas are ignored, so other drawings on the canvas never
		 * enter the list.
		 */
		public void handleGraphicAdded(Graphic graphic) {
			if(graphic instanceof WorkingArea) {
				addAreaGraphic((WorkingArea)graphic);
			}
		}

		public void handleGraphicRemoved(Graphic graphic) {
			if(graphic instanceof WorkingArea) {
				deleteComponent(graphic);
			}
		}

		/**
		 * Moves and resizes need no handling, because cancel reads each area's geometry only when
		 * saving.
		 */
		public void handleGraphicMoved(Graphic graphic) {}
		public void handleGraphicResized(Graphic graphic) {}

    }

}
