package org.elrito.classif;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.WindowEvent;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.elrito.ImageFrame;
import org.elrito.JMVisionWin;
import org.elrito.ObjectExtractView;
import org.elrito.ThumbnailView;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.Graphic;
import org.elrito.graphic.data.PolygonGraphic;
import org.elrito.graphic.data.TempDragLayer;
import org.elrito.graphic.data.WorkingArea;
import org.elrito.tools.FontTools;

/**
 * Classification by a delimited area: the objects that a polygon drawn on the image covers,
 * wholly or in part (its outline crosses them), go to the target class.
 * <p>
 * While the dialog is open the tool bar draws polygons on the temporary layer (double press to
 * end one). Apply uses the polygons drawn since the last Apply and takes them off the image. As
 * in the other classification dialogs, the objects only get the paint and the temporary id of
 * the class; the class itself is given when the dialog closes.
 */
public class PolylineDialog extends JDialog {

	/**
	 * This is the live list of the object extraction layer; every element is used as a
	 * ClassGraphic.
	 */
	private List graphics;
	private ObjectExtractView objectExtractView;
	private ImageFrame imageFrame;
	private JComboBox jComboBoxClass;
	private JPanel panel1 = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanelArea = new JPanel();
	private GridBagLayout gridBagLayout5 = new GridBagLayout();
	private JLabel jLabelDraw = new JLabel();
	private JLabel jLabelClass = new JLabel();
	private JCheckBox jCheckBoxAccu = new JCheckBox();
	private JPanel jPanel2 = new JPanel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JButton jButtonClose = new JButton();
	private JButton jButtonReset = new JButton();
	private JButton jButtonApply = new JButton();
	private JPanel jPanel4 = new JPanel();
	private FlowLayout flowLayout1 = new FlowLayout();

	public PolylineDialog(ObjectExtractView objectExtractView) {
		super(JMVisionWin.getInstance(), "Delimit an Area", false);
		this.objectExtractView = objectExtractView;
		this.imageFrame = objectExtractView.getImageFrame();
		this.graphics = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer().getGraphics();
		// The class combo box is borrowed from the image frame, like the other classification
		// dialogs.
		this.jComboBoxClass = imageFrame.getJComboBoxClassForVolatileTool();
		jbInit();
		this.initialize();
		this.pack();
	}

	private void jbInit() {
		panel1.setLayout(borderLayout1);
		jPanelArea.setLayout(gridBagLayout5);
		jPanel2.setLayout(gridBagLayout1);
		// Closing goes through processWindowEvent to closeWin, so that the view disposes the
		// dialog.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		jLabelDraw.setFont(FontTools.getSmallFont());
		jLabelDraw.setText("<html>Draw a polygon around the objects on the image<br>(double click to end it), then apply.</html>");

		jLabelClass.setText("Target class : ");
		jLabelClass.setFont(FontTools.getSmallFont());

		jCheckBoxAccu.setText("Keep the last result");
		jCheckBoxAccu.setFont(FontTools.getSmallFont());
		jCheckBoxAccu.setOpaque(false);

		jButtonClose.addActionListener(e -> closeWin());
		jButtonClose.setFont(FontTools.getSmallFont());
		jButtonClose.setText("Close");
		jButtonReset.setFont(FontTools.getSmallFont());
		jButtonReset.setText("Reset");
		jButtonReset.addActionListener(e -> resetFilter());
		jButtonApply.addActionListener(e -> apply());
		jButtonApply.setText("Apply");
		jButtonApply.setFont(FontTools.getSmallFont());
		jPanel4.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));
		jPanel4.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.LEFT);
		flowLayout1.setHgap(0);
		flowLayout1.setVgap(0);
		jPanel2.add(jButtonApply, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 15, 0), 0, 0));
		jPanel2.add(jButtonReset, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 15, 0), 0, 0));
		jPanel2.add(jButtonClose, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 30, 15, 15), 0, 0));
		this.getContentPane().add(panel1);
		panel1.add(jPanel2, BorderLayout.SOUTH);
		panel1.add(jPanelArea, BorderLayout.CENTER);
		panel1.add(jPanel4, BorderLayout.NORTH);
		jPanel4.add(jLabelClass, null);
		jPanel4.add(jComboBoxClass, null);
		jPanelArea.add(jLabelDraw, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 0, 15), 0, 0));
		jPanelArea.add(jCheckBoxAccu, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 0, 0), 0, 0));
	}

	/**
	 * Only WINDOW_CLOSING is handled, the view then disposes the dialog.
	 */
	protected void processWindowEvent(WindowEvent e) {
		// Without a call to super, every other window event is swallowed here, and the window
		// listeners of this dialog receive none.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			closeWin();
		}
	}

	private void closeWin() {
		objectExtractView.killCurrentDialogWin();
	}

	/**
	 * Clears any leftover tempID, so that a previous session's marks cannot be committed by this
	 * dialog, and gives the tool bar the polygon of the temporary layer.
	 */
	private void initialize() {
		// Throughout this dialog, a tempID of 0 means not marked.
		for (Object graphic1 : graphics) {
			ClassGraphic graphic = (ClassGraphic) graphic1;
			graphic.setTempID(0);
		}
		imageFrame.getToolsBar().setPolylineOnTempLayer(true);
	}

	/**
	 * Takes the polygons off the image and gives the tool bar back to object extraction, then
	 * commits the temporary assignments: a graphic whose tempID is a known class gets that class,
	 * any other non-zero tempID is dropped and the graphic gets its class colour back.
	 */
	public void dispose() {
		TempDragLayer layer = imageFrame.getDrawObject().getCanvas().getTemporyDragLayer();
		// The list is copied because graphics are removed from the layer while it is walked.
		for (Graphic graphic : new ArrayList<>(layer.getGraphics())) {
			if (isDrawnArea(graphic)) {
				layer.removeGraphicAndRepaint(graphic);
			}
		}
		imageFrame.getToolsBar().setPolylineOnTempLayer(false);

		Hashtable objColor = objectExtractView.getObjectsClass();
		for (Object graphic1 : graphics) {
			ClassGraphic graphic = (ClassGraphic) graphic1;
			if (graphic.getTempID() != 0) {
				// The keys are class ids. A mark whose class is no longer in the table is dropped
				// instead of committed.
				if (objColor.containsKey(graphic.getTempID())) {
					// The class is committed before the mark is cleared, since the id is read from
					// tempID.
					graphic.setClassId(graphic.getTempID());
					graphic.setTempID(0);
				} else {
					// The graphic was painted with the target colour, so it gets the colour of its
					// unchanged class back.
					graphic.setPaint((Color) objColor.get(graphic.getClassId()));
					graphic.setTempID(0);
				}
			}
		}
		imageFrame.getImageCanvas().repaint();
		imageFrame.getMultiView().repaintDrawingsZoomWindow();
		// The dialog is released only after the drawings, the tool bar and the objects have been
		// restored.
		super.dispose();
	}

	/**
	 * A polygon drawn with the tool bar on the temporary layer; the working areas of the area
	 * editor are left alone.
	 */
	private static boolean isDrawnArea(Graphic graphic) {
		// A WorkingArea is a PolygonGraphic too, so it has to be excluded explicitly.
		return graphic instanceof PolygonGraphic && !(graphic instanceof WorkingArea);
	}

	/**
	 * Undoes every uncommitted mark by restoring the class colour and clearing tempID.
	 */
	void resetFilter() {
		Hashtable objColor = objectExtractView.getObjectsClass();
		for (Object graphic1 : graphics) {
			ClassGraphic graphic = (ClassGraphic) graphic1;
			if (graphic.getTempID() != 0) {
				graphic.setPaint((Color) objColor.get(graphic.getClassId()));
				graphic.setTempID(0);
			}
		}
		imageFrame.getImageCanvas().repaint();
		imageFrame.getMultiView().repaintDrawingsZoomWindow();
	}

	/**
	 * Classifies by the area of the polygons drawn since the last Apply (a polygon still being
	 * drawn is left for later) and takes them off the image. Nothing happens when none was drawn.
	 */
	void apply() {
		TempDragLayer layer = imageFrame.getDrawObject().getCanvas().getTemporyDragLayer();
		Area area = new Area();
		for (Graphic graphic : new ArrayList<>(layer.getGraphics())) {
			// A polygon still being created is skipped and stays on the layer, so the next Apply
			// can use it once it is finished.
			if (isDrawnArea(graphic) && !((PolygonGraphic) graphic).isCreatePoints()) {
				// The polygons are united, so an object touched by any one of them counts as
				// covered.
				area.add(new Area(graphic.getFillShape()));
				layer.removeGraphicAndRepaint(graphic);
			}
		}
		if (!area.isEmpty()) {
			updateFilter(area);
		}
	}

	/**
	 * Marks the visible objects that the area covers, wholly or in part, with the target class.
	 * Without "Keep the last result" the earlier marks of the other objects are undone; with it
	 * they stay, so the areas of several applies add up.
	 */
	public void updateFilter(Shape area) {
		Hashtable objColor = objectExtractView.getObjectsClass();
		ThumbnailView thumb = imageFrame.getThumbOption();
		ClassData newClassVal = (ClassData) jComboBoxClass.getSelectedItem();
		// An Area is used as it is; any other shape is wrapped once for all the tests.
		Area zone = area instanceof Area ? (Area) area : new Area(area);

		for (Object graphic1 : graphics) {
			ClassGraphic graphic = (ClassGraphic) graphic1;
			// Objects of hidden classes are neither marked nor reset.
			if (thumb.isObjectsExtractClassVisible(graphic.getClassId())) {
				if (isCovered(zone, graphic)) {
					graphic.setPaint(newClassVal.getColor());
					graphic.setTempID(newClassVal.getIdClass());
				} else if (!jCheckBoxAccu.isSelected() && graphic.getTempID() != 0) {
					graphic.setPaint((Color) objColor.get(graphic.getClassId()));
					graphic.setTempID(0);
				}
			}
		}

		imageFrame.getImageCanvas().repaint();
		imageFrame.getMultiView().repaintDrawingsZoomWindow();
	}

	/**
	 * Whether the inside of the object and the zone share some surface.
	 */
	private static boolean isCovered(Area zone, ClassGraphic graphic) {
		// A bounding box outside the zone is rejected without building an Area.
		if (!zone.intersects(graphic.getBounds())) {
			return false;
		}
		// Bounds wholly inside the zone are accepted without the costly exact intersection.
		if (zone.contains(graphic.getBounds())) {
			return true;
		}
		// The exact test intersects the fill shape itself, not its bounds.
		Area common = new Area(graphic.getFillShape());
		common.intersect(zone);
		return !common.isEmpty();
	}
}
