/*
 * A side panel for an ImageFrame that puts a zoom slider and two zoom buttons above a
 * checkbox-style layer tree. Slider moves are turned into a view scale on a log scale and pushed
 * to the image canvas, the panner and the zoom title. View model changes come back through
 * ViewModelChangeHandler, which refreshes the panner slider and the zoom magnitude displays. A
 * click on a tree node flips its selection, and changeLayerSelection passes the new state to the
 * matching canvas feature. The panner stays null until setPanner runs, yet updateZoom,
 * updateValues and setThumbnailView use it directly.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.elrito.classif.data.ClassData;
import org.elrito.graphic.ShowDrawing;
import org.elrito.graphic.data.Layer;
import org.elrito.graphic.data.ProfileGraphic;
import org.elrito.tools.DecFormater;
import org.elrito.tools.JMVUtils;
import org.elrito.ui.ClassNode;
import org.elrito.ui.LayerNode;
import org.elrito.ui.ParentNode;
import org.elrito.ui.ProfileNode;

public class ThumbnailView extends JPanel {

	/**
	 * Assigned only through setPanner; it is the thumbnail whose visibility follows the Thumbnail
	 * node.
	 */
	protected Panner panner = null;
	private ImageFrame imageFrame = null;
	/**
	 * Created in iniTree and null before it runs, which is why each update*Nodes method checks for
	 * null. Their children are rebuilt on every update.
	 */
	private LayerNode pointCountNode, objectsExtractNode, vprofilesNode, markerNode;
	private TreeLayer tree = new TreeLayer();
	private ParentNode zoom;
	private ParentNode thumbnail;
	private ParentNode scale;
	private ParentNode drawings;
	/**
	 * These tables map a class value to its tree node and are replaced on each rebuild. While
	 * still null, the visibility queries report the class as visible.
	 */
	private Hashtable<Integer, ClassNode> pointTable;
	private Hashtable<Integer, ClassNode> objectsTable;
	private Hashtable<Integer, ClassNode> markersTable;
	private JPanel jPanel1 = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JSlider jSliderZoom = new JSlider();
	private JButton jButtonActualZoom = new JButton();
	private JButton jButtonBestFit = new JButton();
	/**
	 * updateMagnificationValue rewrites this title text after every zoom.
	 */
	private TitledBorder title1 = new TitledBorder("Zoom : 100%");
	/**
	 * Kept in a field so the best-fit action can detach and reattach it, stopping its own setValue
	 * from zooming again.
	 */
	private ChangeListener zoomListener = e -> updateZoom(sliderValueToViewScale(jSliderZoom.getValue()));
	private JScrollPane jScrollPane1 = new JScrollPane();

	/**
	 * Builds the widgets first, then the tree, then registers on the canvas view model and mouse
	 * wheel. Any exception is printed and not rethrown, which can leave the panel partly built.
	 */
	public ThumbnailView(ImageFrame imageFrame) {
		this.imageFrame = imageFrame ;
		try {
			jbInit();
			iniTree();
			imageFrame.getImageCanvas().getViewModel().addViewModelChangeListener(new ViewModelChangeHandler());
			imageFrame.getImageCanvas().addMouseWheelListener(new ZoomMouseWheels());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		setLayout(borderLayout1);
		jPanel1.setLayout(gridBagLayout1);
		jButtonActualZoom.setPreferredSize(JMVUtils.getBigIconButtonSize());
		jButtonActualZoom.setToolTipText("Actual pixel size");
		jButtonActualZoom.setIcon(new ImageIcon(getClass().getResource("/icon24/zoomActualSize.png")));
		// Slider value 0 becomes exp(0) = 1.0 in sliderValueToViewScale, so this zooms to actual
		// pixel size by way of zoomListener.
		jButtonActualZoom.addActionListener(e -> jSliderZoom.setValue(0));
		jButtonBestFit.setPreferredSize(JMVUtils.getBigIconButtonSize());
		jButtonBestFit.setToolTipText("Resize to best fit");
		jButtonBestFit.setIcon(new ImageIcon(getClass().getResource("/icon24/zoomBestFit.png")));
		// zoomAll picks the scale, then the slider is synced to it with zoomListener detached.
		// Otherwise the rounded integer slider value would be turned back into a slightly
		// different scale and applied.
		jButtonBestFit.addActionListener(e -> {
			imageFrame.getImageCanvas().zoomAll();
			imageFrame.getThumbnail().updateImage();
			updateMagnificationValue();
			jSliderZoom.removeChangeListener(zoomListener);
			jSliderZoom.setValue(viewScaleToSliderValue(imageFrame.getImageCanvas().getViewModel().getViewScale(),
					imageFrame.getImageCanvas().getViewModel().getViewScaleMax()));
			jSliderZoom.addChangeListener(zoomListener);
		});
		// Set while the default range still applies; 0 stays inside the new range of -100 to 100,
		// where it stands for scale 1.0.
		jSliderZoom.setValue(0);
		jSliderZoom.setMinimum(-100);
		jSliderZoom.setMaximum(100);
		jSliderZoom.setBorder(title1);
		JMVUtils.setPreferredWidth(jSliderZoom,80);
		jSliderZoom.addChangeListener(zoomListener);
		add(jPanel1, BorderLayout.NORTH);
		add(jScrollPane1, BorderLayout.CENTER);
		// Grid columns go slider (0), best fit (1), actual size (2). Only the slider has weightx
		// 1.0, so it takes all extra width.
		jPanel1.add(jSliderZoom, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		jPanel1.add(jButtonActualZoom, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		jPanel1.add(jButtonBestFit, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
	}

	public void setPanner(Panner thumb) {
		panner = thumb;
	}

	/**
	 * Keeps the tree node, its display and the panner in step when changed from code, without
	 * going through changeLayerSelection.
	 */
	public void setThumbnailView(boolean thumbnailView) {
		thumbnail.setSelected(thumbnailView);
		tree.upadateNode(thumbnail);
		panner.setVisible(thumbnailView);
	}

	public boolean isThumbnailView() {
		return thumbnail.isSelected();
	}

	public boolean isScaleVisible() {
		return scale.isSelected();
	}
	
	public boolean isDrawingsVisible() {
		return drawings.isSelected();
	}
	
	/**
	 * Only the node's check state and display change here. The lens window is not shown or hidden,
	 * unlike a click that goes through changeLayerSelection.
	 */
	public void setZoomView(boolean enable) {
		zoom.setSelected(enable);
		tree.upadateNode(zoom);
	}

	/**
	 * The canvas zooms first so that the panner redraw and the title both read the new view scale.
	 */
	public void updateZoom(double ratio) {		
		imageFrame.getImageCanvas().zoom(ratio);
		panner.updateImage();
		updateMagnificationValue();
	}

	/**
	 * Returns early while the panner says it is updating its image display, so view model changes
	 * caused by that update are not pushed back into its slider.
	 */
	private void updateValues() {
		if (panner.isUpdatingImageDisplay()) {
			return;
		}
		panner.updateSlider();
	}

	/**
	 * Node labels must match the strings that changeLayerSelection compares against. Each
	 * LayerNode carries a tool layer id, and the marker node borrows the IMAGEFACTORY id.
	 */
	public void iniTree() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		root.add(new ParentNode("Main Image", true));
		root.add(thumbnail = new ParentNode("Thumbnail", true));
		root.add(zoom = new ParentNode("Lens", false));
		root.add(scale = new ParentNode("Scale (Calibration)", false));
		drawings = new ParentNode("Drawings", true);
		drawings.add(new LayerNode(Tools.NOTE.getTitle(), Tools.NOTE.getId(), true));
		drawings.add(new LayerNode(Tools.MEASURE1D.getTitle(), Tools.MEASURE1D.getId(), true));
		drawings.add(new LayerNode(Tools.MEASURE2D.getTitle(), Tools.MEASURE2D.getId(), true));
		objectsExtractNode = new LayerNode(Tools.OBJECTEXTRACT.getTitle(), Tools.OBJECTEXTRACT.getId(), true);
		drawings.add(objectsExtractNode);
		pointCountNode = new LayerNode(Tools.POINTCOUNT.getTitle(), Tools.POINTCOUNT.getId(), true);
		drawings.add(pointCountNode);
		vprofilesNode = new LayerNode(Tools.VPROFILE.getTitle(), Tools.VPROFILE.getId(), false);
		drawings.add(vprofilesNode);
		markerNode = new LayerNode("Marker (Image Factory)", Tools.IMAGEFACTORY.getId(), true);
		drawings.add(markerNode);
		root.add(drawings);
		// With asksAllowsChildren false, a node counts as a leaf just when it has no children.
		DefaultTreeModel model = new DefaultTreeModel(root, false);
		tree.constructTree(model);
		// A release over any row flips that node's selection, redraws it, then applies the change.
		// Releases outside a row give a null path and are ignored.
		tree.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				TreeLayer layer = (TreeLayer) e.getSource();
				TreePath path = layer.getPathForLocation(e.getX(), e.getY());
				if (path != null) {
					ParentNode node = (ParentNode) path.getLastPathComponent();
					if (node instanceof ParentNode) {
						node.setSelected(!node.isSelected());
						tree.upadateNode(node);
						changeLayerSelection(node);
					}
				}
			}
		});
		jScrollPane1.setViewportView(tree);
	}

	/**
	 * LayerNode subtypes are checked before the plain layer case, and any selected graphics are
	 * cleared first. Other parent nodes are matched by label, ignoring case. The Drawings node
	 * changes no state here; it only triggers repaints.
	 */
	public void changeLayerSelection(ParentNode userObject) {
		ImageFrame imageFrame = getImageFrame();
		if (userObject instanceof LayerNode) {
			LayerNode nLayer = (LayerNode) userObject;
			imageFrame.getDrawObject().getCanvas().setSelectedGraphics(null);
			if (nLayer instanceof ClassNode) {
				((ClassNode) nLayer).getClassData().setSelected(nLayer.isSelected());
			} else if (nLayer instanceof ProfileNode) {
				((ProfileNode) nLayer).getProfile().setVisible(nLayer.isSelected());
				imageFrame.repaintVerticalProfile();
			} else {
				imageFrame.getDrawObject().getCanvas().getLayer(nLayer.getIdLayer()).setVisible(nLayer.isSelected());
			}
			imageFrame.getImageCanvas().repaint();
			imageFrame.getMultiView().repaintDrawingsZoomWindow();
			// Also matches ClassNodes under the point count node, since those are built with the
			// POINTCOUNT id.
			if (nLayer.getIdLayer() == Tools.POINTCOUNT.getId()) {
				imageFrame.updatePointCountinView();
			}
		} else if (userObject.toString().equalsIgnoreCase("Scale (Calibration)")) {
			imageFrame.getCalibData().updtateShowScale(imageFrame.getImageCanvas());
		} else if (userObject.toString().equalsIgnoreCase("Main Image")) {
			imageFrame.getImageCanvas().setPaintImage(userObject.isSelected());
		} else if (userObject.toString().equalsIgnoreCase("Thumbnail")) {
			panner.setVisible(userObject.isSelected());
		} else if (userObject.toString().equalsIgnoreCase("Lens")) {
			imageFrame.showZoomWin(userObject.isSelected());
		}
		else if (userObject.toString().equalsIgnoreCase("Drawings")) {
			imageFrame.getImageCanvas().repaint();
			imageFrame.getMultiView().repaintAll();
		}
	}

	/**
	 * Copies each canvas layer's visibility into the direct LayerNode children of Drawings. A node
	 * whose layer lookup returns null keeps its current state. Profile nodes are then rebuilt from
	 * the canvas.
	 */
	public void iniLayerVisibility() {
		ShowDrawing canvas = imageFrame.getDrawObject().getCanvas();
		Enumeration children = drawings.children();
		while (children.hasMoreElements()) {
			ParentNode item = (ParentNode) children.nextElement();
			if (item instanceof LayerNode) {
				LayerNode n = (LayerNode) item;
				Layer layer = canvas.getLayer(n.getIdLayer());
				if (layer != null) {
					n.setSelected(layer.isVisible());
				}
			}
		}
		updateProfileNodes();
		imageFrame.getImageCanvas().repaint();
	}

	private void updatePointCountinView(LayerNode n) {
		if (n.getIdLayer() == Tools.POINTCOUNT.getId()) {
			imageFrame.updatePointCountinView();
		}
	}

	/**
	 * Runs one caller at a time with the other update*Nodes methods. A null list leaves the node
	 * empty but keeps the previous pointTable. If two entries share a class id, both appear in the
	 * tree, but only the later one stays in the table. The point count view is refreshed
	 * afterwards.
	 */
	public synchronized void updatePointCountNodes(ArrayList<ClassData> componentDataList) {
		if (pointCountNode != null) {
			pointCountNode.removeAllChildren();
			if (componentDataList != null) {
				pointTable = new Hashtable<Integer, ClassNode>(componentDataList.size());
				for (ClassData componentData : componentDataList) {
					ClassNode one = new ClassNode(componentData, Tools.POINTCOUNT.getId(), componentData.getIdClass(),
							componentData.isSelected());
					pointCountNode.add(one);
					pointTable.put(one.getClassVal(), one);
				}
			}
			tree.upadateNode(pointCountNode);
			updatePointCountinView(pointCountNode);
		}
	}

	/**
	 * Same rebuild as for point counts, under the object extraction node, but with no view
	 * refresh.
	 */
	public synchronized void updateClassNodes(List<ClassData> classNameTable) {
		if (objectsExtractNode != null) {
			objectsExtractNode.removeAllChildren();
			if (classNameTable != null) {
				objectsTable = new Hashtable<Integer, ClassNode>(classNameTable.size());
				for (ClassData componentData : classNameTable) {
					ClassNode one = new ClassNode(componentData, Tools.OBJECTEXTRACT.getId(), componentData.getIdClass(),
							componentData.isSelected());
					objectsExtractNode.add(one);
					objectsTable.put(one.getClassVal(), one);
				}
			}
			tree.upadateNode(objectsExtractNode);
		}
	}

	/**
	 * Same rebuild under the marker node, keyed by class value in markersTable.
	 */
	public synchronized void updateMarkerNodes(ArrayList<ClassData> classNameTable) {
		if (markerNode != null) {
			markerNode.removeAllChildren();
			if (classNameTable != null) {
				markersTable = new Hashtable<Integer, ClassNode>(classNameTable.size());
				for (ClassData componentData : classNameTable) {
					ClassNode one = new ClassNode(componentData, Tools.IMAGEFACTORY.getId(), componentData.getIdClass(),
							componentData.isSelected());
					markerNode.add(one);
					markersTable.put(one.getClassVal(), one);
				}
			}
			tree.upadateNode(markerNode);
		}
	}

	/**
	 * Built from the canvas profile layer's graphics; each element is cast to ProfileGraphic. No
	 * lookup table is kept for profiles.
	 */
	public synchronized void updateProfileNodes() {
		if (vprofilesNode != null) {
			vprofilesNode.removeAllChildren();
			List profilesList = imageFrame.getDrawObject().getCanvas().getProfileLayer().getGraphics();
			if (profilesList != null) {
				for (Object o : profilesList) {
					ProfileGraphic porfile = (ProfileGraphic) o;
					ProfileNode one = new ProfileNode(porfile, Tools.VPROFILE.getId(), porfile.isVisible());
					vprofilesNode.add(one);
				}
			}
			tree.upadateNode(vprofilesNode);
		}
	}

	/**
	 * An unknown layer id gives false, while an unknown class in a known layer gives true.
	 */
	public boolean isClassVisible(int layer, int classVal) {
		if (layer == Tools.POINTCOUNT.getId()) {
			return isPointCountClassVisible(classVal);
		} else if (layer == Tools.OBJECTEXTRACT.getId()) {
			return isObjectsExtractClassVisible(classVal);
		} else if (layer == Tools.IMAGEFACTORY.getId()) {
			return isMarkerClassVisible(classVal);
		}
		return false;
	}

	/**
	 * Returns true when the table is not built yet or has no node for classVal.
	 */
	public boolean isPointCountClassVisible(int classVal) {
		if (pointTable != null) {
			ClassNode node = pointTable.get(classVal);
			if (node != null) {
				return node.isSelected();
			}
		}
		return true;
	}

	public boolean isObjectsExtractClassVisible(int classVal) {
		if (objectsTable != null) {
			ClassNode node = objectsTable.get(classVal);
			if (node != null) {
				return node.isSelected();
			}
		}
		return true;
	}
	
	public boolean isMarkerClassVisible(int classVal) {
		if (markersTable != null) {
			ClassNode node = markersTable.get(classVal);
			if (node != null) {
				return node.isSelected();
			}
		}
		return true;
	}

	/**
	 * Reads only the parent profile node, not the individual profile children.
	 */
	public boolean isProfileClassVisible() {
		if (vprofilesNode != null) {
			return vprofilesNode.isSelected();
		}
		return true;
	}

	public void expandAllTree() {
		// Expands just the row at index 4 of the tree's current display; which node sits there
		// depends on the rows shown above it.
		tree.expandRow(4);
	}

	/**
	 * Translates a view scale to a slider value on a logarithmic scale, where
	 * <code>maxViewScale</code> maps to the slider maximum and 1.0 maps to 0.
	 *
	 * @param viewScale the view scale
	 * @param maxViewScale the maximum view scale
	 * @return the slider value
	 */
	private int viewScaleToSliderValue(double viewScale, double maxViewScale) {
		// Example with max 4: scale 2 gives log 2 / log 4 × 100 = 50, scale 1 gives 0, and scale
		// 0.5 gives -50.
		double v = Math.log(viewScale) / Math.log(maxViewScale) * jSliderZoom.getMaximum();
		return (int) Math.round(v);
	}

	/**
	 * Rounds a value to an accuracy of 0.001 and crops it to the interval
	 * [minViewScale .. maxViewScale].
	 *
	 * @param viewScale the value to be rounded and cropped
	 * @return the rounded and cropped value
	 */
	private static double roundAndCropViewScale(double viewScale, double minViewScale, double maxViewScale) {
		// Rounds half up at three decimals: 1.23456 becomes 1234.56, floors to 1234, the 0.56
		// remainder lifts it to 1235, giving 1.235. The minimum is applied before the maximum, so
		// if min exceeds max, max wins.
		viewScale = viewScale * 1000.0;
		double v = Math.floor(viewScale);
		if (viewScale - v >= 0.5) {
			v += 1.0;
		}
		viewScale = v / 1000.0;
		if (viewScale < minViewScale) {
			viewScale = minViewScale;
		}
		if (viewScale > maxViewScale) {
			viewScale = maxViewScale;
		}
		return viewScale;
	}

	/**
	 * Translates a slider value in the range <code>[sliderMin, sliderMax]</code>
	 * to a view scale cropped to the range
	 * <code>[viewScaleMin, viewScaleMax]</code>.
	 *
	 * @param sliderValue the slider value
	 * @return the view scale
	 */
	private double sliderValueToViewScale(int sliderValue) {
		// The inverse of viewScaleToSliderValue. With max 4, slider -50 gives v = -0.5 and
		// exp(-0.5 × ln 4) = 0.5. Slider -100 maps to 1/max, which the crop raises to viewScaleMin
		// if that is larger.
		double v = (double) sliderValue / (double) jSliderZoom.getMaximum();
		ViewModel view = imageFrame.getImageCanvas().getViewModel();
		double viewScale = Math.exp(v * Math.log(view.getViewScaleMax()));
		viewScale = roundAndCropViewScale(viewScale, view.getViewScaleMin(), view.getViewScaleMax());
		return viewScale;
	}

	/**
	 * Shows the scale as a percentage with two decimals, so 0.5 appears as 50. The slider is
	 * repainted because its border title changed.
	 */
	public void updateMagnificationValue() {
		title1.setTitle("Zoom : " + DecFormater
				.twoDecimalUngroup(imageFrame.getImageCanvas().getViewModel().getViewScale() * 100.0) + "% ");
		jSliderZoom.repaint();
	}

	public ImageFrame getImageFrame() {
		return imageFrame;
	}

	public TreeLayer getTree() {
		return tree;
	}

	public Panner getPanner() {
		return panner;
	}

	/**
	 * Called on every view model change, whichever component caused it.
	 */
	private class ViewModelChangeHandler implements ViewModelChangeListener {
		public void handleViewModelChanged(ViewModel viewModel) {
			updateValues();
			imageFrame.getZoomOptionPanel().updateZoomMagnitude();
			imageFrame.getMultiView().updateAllZoomMagnitude();
		}
	}

	private class ZoomMouseWheels implements MouseWheelListener {
		/**
		 * Invoked when the mouse wheel is rotated.
		 *
		 * @param e the MouseWheelEvent
		 */
		public void mouseWheelMoved(MouseWheelEvent e) {
			// Adds rotation × scroll amount, so one notch with scroll amount 3 moves the slider 3
			// units. JSlider keeps the value within -100 to 100, and zoomListener applies the
			// zoom.
			jSliderZoom.setValue(jSliderZoom.getValue() + e.getWheelRotation() * e.getScrollAmount());
		}
	}
}
