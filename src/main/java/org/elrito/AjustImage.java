/*
 * Dialog that rectifies a second image onto the image of a frame using pairs of control points and
 * a polynomial warp. Each point the user drops on the main frame gets a scaled twin on the
 * temporary frame that shows the image to rectify, and each pair is one table row; the
 * GraphicsChangeAdapter routes add, move and remove events from either point back into the table.
 * calculateError fits a WarpPolynomial of the chosen degree once the table has enough pairs and
 * fills the residual columns; updateWarp applies that warp with JAI and adds the result to the
 * main frame as a virtual image. An image must be loaded through browseImgFile before createPoint
 * does anything.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.InterpolationBilinear;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.WarpPolynomial;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.elrito.graphic.ProjectFiler;
import org.elrito.graphic.ShowDrawing;
import org.elrito.graphic.data.Graphic;
import org.elrito.graphic.data.GraphicsChangeListener;
import org.elrito.graphic.data.PointGraphic;
import org.elrito.graphic.data.TempDragLayer;
import org.elrito.img.data.ImageData;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.img.op.factory.ConvolveOp;
import org.elrito.tools.FontTools;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.SimpleTableModel;
import org.elrito.ui.RowHeaderRenderer;
import org.elrito.ui.TableNumberRenderer;
import org.elrito.ui.action.AddPointAction;
import org.elrito.ui.action.DropPoint;

public class AjustImage extends JDialog implements DropPoint {
	/**
	 * Combo labels; the selected index plus one is the polynomial degree passed to setDegree.
	 */
	public static final String[] interpolation = {"1 (affine)", "2 (quadratic)", "3 (cubic)", "4 (quartic)",
			"5 (quintic)"};
	/**
	 * Table headers; columns 0 and 2 hold the PointGraphic objects themselves, columns 1 and 3
	 * hold copies of their y values, columns 4 and 5 the residuals.
	 */
	public static final String[] rectifyIndex = {"Original x", "Original y", "Rectified x", "Rectified y",
			"Error on x", "Error on y"};
	/**
	 * Frame showing the image to rectify; null until browseImgFile loads one, and again after
	 * cleanTempFrame.
	 */
	private ImageFrame tempFrame = null;
	private ImageFrame imageFrame;
	/**
	 * Rectified image last added to the main frame by updateWarp, removed before the next one is
	 * added so only one is kept.
	 */
	private ImageData tempWarp = null;
	/**
	 * Kept in step by setDegree: pointsNeeded is the minimum number of pairs a fit of this degree
	 * needs.
	 */
	private int degree = 1, pointsNeeded = 3;
	private GraphicsChangeAdapter graphicsChangeAdapter = new GraphicsChangeAdapter();

	private DefaultTableModel tableModel;
	private JPanel panel1 = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanelComponentAction = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JButton jButtonCancel = new JButton();
	private JPanel jPanelMainImage = new JPanel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JLabel jLabelPath = new JLabel();
	private JTextField jTextFieldPath = new JTextField();
	private JButton jButtonBrowse = new JButton();
	private JPanel jPanelCalib = new JPanel();
	private GridBagLayout gridBagLayout3 = new GridBagLayout();
	private JButton jButtonPreview = new JButton();
	private JLabel jLabelDegree = new JLabel();
	private JComboBox jComboBoxDegree = new JComboBox(interpolation);
	private JLabel jLabelNeedPoints = new JLabel();
	/**
	 * Reacts only to SELECTED so a change of item, which also fires a DESELECTED event, refits
	 * once; index 0..4 maps to degree 1..5.
	 */
	private ItemListener degreeListener = e -> {
		if (e.getStateChange() == e.SELECTED) {
			setDegree(jComboBoxDegree.getSelectedIndex() + 1);
			calculateError();
		}
	};

	private JList rowHeader;
	private JPanel jPanel1 = new JPanel();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JTable jtable;
	private AddPointAction dropPointAction;

	private JScrollPane jScrollPane1 = new JScrollPane();
	private JPanel jPanel3 = new JPanel();
	private GridBagLayout gridBagLayout4 = new GridBagLayout();
	private JButton jButtonAddPoints = new JButton();

	public AjustImage(ImageFrame imageFrame) {
		super(JMVisionWin.getInstance(), "Rectify with control points", false);
		this.imageFrame = imageFrame;
		init();
		initialize();
		pack();
		// Marks the main window busy for as long as the dialog is in use.
		JMVisionWin.getInstance().setBusy(true);
	}

	private void init() {
		panel1.setLayout(borderLayout1);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		jPanelComponentAction.setLayout(gridBagLayout2);
		jButtonCancel.setText("Close");
		jButtonCancel.setFont(FontTools.getSmallFont());
		jButtonCancel.addActionListener(e -> cancel());
		jPanelMainImage.setLayout(gridBagLayout1);
		jLabelPath.setText("File path :");
		jLabelPath.setFont(FontTools.getSmallFont());
		jPanelMainImage.setBorder(new TitledBorder("Image to Rectify"));
		jButtonBrowse.setText(" ... ");
		jButtonBrowse.addActionListener(e -> browseImgFile());
		jTextFieldPath.setMinimumSize(new Dimension(375, 20));
		jTextFieldPath.setPreferredSize(new Dimension(375, 20));
		jPanelCalib.setLayout(gridBagLayout3);
		jComboBoxDegree.addItemListener(degreeListener);
		jButtonPreview.setText("Process Rectification");
		jButtonPreview.addActionListener(e -> updateWarp());
		jLabelDegree.setText("Degree :");
		jPanel1.setLayout(borderLayout2);
		jPanel3.setLayout(gridBagLayout4);
		dropPointAction = new AddPointAction(this);
		jButtonAddPoints.setToolTipText("Add a new point (Alt-w)");
		jButtonAddPoints.setText("Add Point");
		jButtonAddPoints.addActionListener(dropPointAction);
		jScrollPane1.setPreferredSize(new Dimension(220, 120));
		// Placeholder model; initialize replaces it with the real six-column model.
		jtable = new JTable(new SimpleTableModel(null, null));
		jtable.getColumnModel().setColumnMargin(5);
		jtable.setPreferredScrollableViewportSize(new Dimension(500, 70));
		jtable.getTableHeader().setReorderingAllowed(false);
		jScrollPane1.setViewportView(jtable);

		panel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
		panel1.add(jPanelComponentAction, BorderLayout.SOUTH);
		getContentPane().add(panel1, BorderLayout.CENTER);
		panel1.add(jPanel1, BorderLayout.CENTER);
		panel1.add(jPanelMainImage, BorderLayout.NORTH);
		jPanel1.add(jPanelCalib, BorderLayout.NORTH);
		jPanel1.add(jPanel3, BorderLayout.SOUTH);
		jPanel1.add(jScrollPane1, BorderLayout.CENTER);

		jPanelComponentAction.add(jButtonPreview, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.NONE, new Insets(20, 0, 0, 25), 0, 0));
		jPanelComponentAction.add(jButtonCancel, new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.NONE, new Insets(20, 0, 0, 15), 0, 0));
		jPanelComponentAction.add(JMVUtils.createHelpButton("user_interface/rectification.htm", true, this),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(20, 15, 0, 0), 0, 0));
		jPanelCalib.add(jLabelDegree, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
		jPanelMainImage.add(jLabelPath, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
		jPanelMainImage.add(jTextFieldPath, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 2, 10, 0), 0, 0));
		jPanelMainImage.add(jButtonBrowse, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));
		jPanelCalib.add(jComboBoxDegree, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 2, 10, 0), 0, 0));
		jPanelCalib.add(jLabelNeedPoints, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 5, 10, 0), 0, 0));
		jPanelCalib.add(jButtonAddPoints, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		// Closing the window goes through the same path as the Close button.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			cancel();
		}
	}

	public void cancel() {
		imageFrame.disposeMorphingEditor();
	}

	@Override
	public void dispose() {
		// Undoes the action bindings made in initialize on both the dialog and the image frame,
		// and leaves point-creation mode on the main frame.
		getRootPane().getActionMap().remove(dropPointAction.getName());
		imageFrame.getActionMap().remove(dropPointAction.getName());
		imageFrame.getToolsBar().setDrawWithOtherTools(false);
		super.dispose();
	}

	private void initialize() {
		setDegree(1);
		// Read-only model: points change only by moving them on the canvases, not by editing
		// cells.
		tableModel = new DefaultTableModel(null, createHeaders()) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		jtable.setModel(tableModel);
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		TableNumberRenderer renderer2 = new TableNumberRenderer();
		// Columns 0 and 2 hold PointGraphic objects, so they get a plain right-aligned renderer; y
		// and error columns get the number renderer.
		jtable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		jtable.getColumnModel().getColumn(1).setCellRenderer(renderer2);
		jtable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		for (int i = 3; i < tableModel.getColumnCount(); i++) {
			jtable.getColumnModel().getColumn(i).setCellRenderer(renderer2);
		}
		JMVUtils.formatTableHeaders(jtable, 0);
		jtable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		jtable.setColumnSelectionAllowed(false);
		jtable.setRowSelectionAllowed(true);
		// Row header lists the row numbers; it has to be rebuilt with setListData whenever rows
		// are added or removed.
		rowHeader = new JList<>(ConvolveOp.createHeaderNumbers(jtable.getRowCount()));
		rowHeader.setBackground(jScrollPane1.getBackground());
		rowHeader.setFixedCellWidth(35);
		rowHeader.setFixedCellHeight(jtable.getRowHeight());
		rowHeader.setCellRenderer(new RowHeaderRenderer(jtable));
		jScrollPane1.setRowHeaderView(rowHeader);
		jtable.getSelectionModel().addListSelectionListener(rowSelectionListener);

		jtable.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					// With single-interval selection the Delete key removes one contiguous block
					// of selected rows.
					deleteComponent(jtable.getSelectedRows());
				}
			}
		});

		// The add-point shortcut is bound in both windows so it works whether the dialog or the
		// image frame has focus.
		InputMap inputMap2 = imageFrame.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		InputMap inputMap1 = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap1.put(dropPointAction.getKey(), dropPointAction.getName());
		inputMap2.put(dropPointAction.getKey(), dropPointAction.getName());
		getRootPane().getActionMap().put(dropPointAction.getName(), dropPointAction);
		imageFrame.getActionMap().put(dropPointAction.getName(), dropPointAction);

	}

	///////////////////  ACTION METHODS    //////////////////////////

	public void addPoint(PointGraphic pt) {

		// Called through the adapter when a point is added to a layer. Point-creation mode is
		// ended first; only points drawn on the main frame start a new row, others are ignored.
		ShowDrawing draw = pt.getLayer().getShowDrawing();
		draw.setCreateGraphic(null);
		draw.getImageFrame().getToolsBar().setDrawWithOtherTools(false);
		if (draw.getImageFrame() == imageFrame) {
			// Listener is detached so the programmatic row selection below does not trigger
			// showSelected.
			jtable.getSelectionModel().removeListSelectionListener(rowSelectionListener);

			PointGraphic newPoint = new PointGraphic(1.f, Color.yellow);
			newPoint.addChangeListener(graphicsChangeAdapter);
			TempDragLayer tempLayer = tempFrame.getDrawObject().getCanvas().getTemporyDragLayer();
			newPoint.setLayer(tempLayer);
			Rectangle bound1 = imageFrame.getMainImgBound();
			Rectangle bound2 = tempFrame.getMainImgBound();
			// The twin is placed at the same relative position in the temporary image: for main
			// bounds 1000x800 and temporary bounds 500x400, a point at (200,100) becomes (100,50).
			newPoint.setLocation(Math.round((pt.getX() * bound2.getWidth()) / bound1.getWidth()),
					Math.round((pt.getY() * bound2.getHeight()) / bound1.getHeight()));
			tempLayer.addGraphic(newPoint);

			tableModel.addRow(new Object[] {pt, pt.getY(), newPoint, newPoint.getY(), 0.0, 0.0});
			rowHeader.setListData(ConvolveOp.createHeaderNumbers(jtable.getRowCount()));
			// Refits with the new pair, or resets the residuals to 0 while too few pairs exist.
			calculateError();
			int rowIndex = jtable.getRowCount() - 1;
			jtable.setRowSelectionInterval(rowIndex, rowIndex);
			jtable.scrollRectToVisible(jtable.getCellRect(rowIndex, 0, true));
			jtable.getSelectionModel().addListSelectionListener(rowSelectionListener);
		}
	}

	/**
	 * Called through the adapter when either point of a pair moves. The table keeps copies of the
	 * y values, so the copy for the moved side is rewritten, the warp is refitted, and the partner
	 * point on the other frame is highlighted.
	 */
	public void movePoint(PointGraphic pt) {
		jtable.getSelectionModel().removeListSelectionListener(rowSelectionListener);
		int pos = getRowCellPosFromNum(pt);
		PointGraphic pt2 = getPointGraphic(pos, 2);
		// Identity check decides the side: a match in column 2 means the point lives on the
		// temporary frame.
		if (pt == pt2) {
			tableModel.setValueAt(pt.getY(), pos, 3);
			ToolsBar.showSelectedGraphic(getPointGraphic(pos, 0), imageFrame);
		} else {
			tableModel.setValueAt(pt.getY(), pos, 1);
			if (tempFrame != null) {
				ToolsBar.showSelectedGraphic(getPointGraphic(pos, 2), tempFrame);
			}
		}
		tableModel.fireTableRowsUpdated(pos, pos);
		calculateError();
		jtable.setRowSelectionInterval(pos, pos);
		jtable.scrollRectToVisible(jtable.getCellRect(pos, 0, true));
		jtable.getSelectionModel().addListSelectionListener(rowSelectionListener);
	}

	public void notWellFilledMessage() {
		JOptionPane.showMessageDialog(this, "At least a valid path or the image size must be filled ! ", "New Project", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Releases the temporary frame and removes it from the frame manager; tempFrame is null
	 * afterwards, which disables calculateError and createPoint.
	 */
	public void cleanTempFrame() {
		if (tempFrame != null) {
			tempFrame.cleanLastOpenModule();
			tempFrame.cleanALL();
			JMVisionWin.getInstance().getFrameManager().removeFrame(tempFrame);
			tempFrame = null;
		}
	}

	/**
	 * After a new image is loaded, each twin point is moved to the scaled position of its
	 * main-frame point in the new image bounds and attached to the new frame's drag layer, so
	 * existing pairs carry over.
	 */
	public void cleanRectifiedPoints() {
		for (int i = 0; i < getNumPoints(); i++) {
			PointGraphic pt1 = getPointGraphic(i, 0);
			PointGraphic pt2 = getPointGraphic(i, 2);
			if (pt1 != null && pt2 != null) {
				Rectangle bound1 = imageFrame.getMainImgBound();
				Rectangle bound2 = tempFrame.getMainImgBound();
				pt2.setLocation(Math.round((pt1.getX() * bound2.getWidth()) / bound1.getWidth()),
						Math.round((pt1.getY() * bound2.getHeight()) / bound1.getHeight()));
				TempDragLayer tempLayer = tempFrame.getDrawObject().getCanvas().getTemporyDragLayer();
				pt2.setLayer(tempLayer);
				tempLayer.addGraphic(pt2);
			}
		}
		tableModel.fireTableDataChanged();
	}

	/**
	 * Walks the main frame's drag layer from the end so removing a point does not shift entries
	 * not yet visited.
	 */
	public void cleanTempGrapicPoints() {
		PointGraphic graph;

		TempDragLayer layer = imageFrame.getDrawObject().getCanvas().getTemporyDragLayer();
		List list = layer.getGraphics();
		for (int i = list.size() - 1; i >= 0; i--) {
			if ((list.get(i)) instanceof PointGraphic) {
				graph = (PointGraphic) list.get(i);
				// The adapter is detached before removal, so a removal event from the layer cannot
				// reach deleteComponent.
				graph.removeChangeListener(graphicsChangeAdapter);
				layer.removeGraphicAndRepaint(graph);
			}
		}
	}

	public void browseImgFile() {
		// A loaded image is closed before another is chosen; "No" aborts, "Yes" closes it and
		// ignores any error while closing.
		if (tempFrame != null) {
			Object[] options = {"Yes", "No"};
			int response = JOptionPane.showOptionDialog(JMVisionWin.getInstance(), "This action will close " + tempFrame.getProjetPropsData().getFileName() + " !\n" +
					"Do you want to continue ?",
					"Optimize Image",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					options,
					null);
			if (response == 0) {
				try {
					cleanTempFrame();
				} catch (Exception e) {}
			} else if (response == 1) {
				return;
			}
		}

		JFileChooser fileChooser = new JFileChooser();
		// 0 is JFileChooser.FILES_ONLY.
		fileChooser.setFileSelectionMode(0);
		fileChooser.setMultiSelectionEnabled(false);
		FileFormatFilter.setImageDecodeFilters(fileChooser);

		String path;
		File file = null;
		PlanarImage curImgOp;
		File imgFile;

		jTextFieldPath.setText("");
		if ((fileChooser.showOpenDialog(this) == fileChooser.APPROVE_OPTION) && ((file = fileChooser.getSelectedFile()) != null)) {
			path = file.getPath();
			if (!path.trim().equals("")) {
				curImgOp = ImageFiler.getImage(path);
				if (curImgOp == null) {
					return;
				}
				// Large images go through optimizeImage; others are retiled only when their tiles
				// are not already 512x512.
				if (ImageFiler.checkIfImageNeedsToBeTiled(curImgOp)) {
					curImgOp = JMVisionWin.getInstance().getImageFiler().optimizeImage(curImgOp, path);
				} else {
					if (curImgOp.getTileWidth() != 512 || curImgOp.getTileHeight() != 512) {
						curImgOp = ImageFiler.tileImage(curImgOp);
					}
				}

				if (curImgOp != null) {
					JMVisionWin.getInstance().getFrameManager().setALLIconWindowsModeExcept(imageFrame);
					imgFile = ImageManager.getFileNameOfSource(curImgOp);
					jTextFieldPath.setText((imgFile != null) ? imgFile.getName() : "");
					// The new frame becomes tempFrame, then existing pairs are repositioned into
					// it before the windows are tiled side by side.
					tempFrame = ImageFiler.createImageFrame(new ProjetPropsData(curImgOp));
					cleanRectifiedPoints();
					JMVisionWin.getInstance().getFrameManager().tileHorizontalWindows();
				}
			}
		}
	}

	/**
	 * A bivariate polynomial of degree n has (n+1)(n+2)/2 coefficients per axis: degree 1 needs 3
	 * points, 2 needs 6, 3 needs 10, 5 needs 21.
	 */
	public void setDegree(int i) {
		degree = i;
		pointsNeeded = (i + 1) * (i + 2) / 2;
		jLabelNeedPoints.setText("requires at least " + pointsNeeded + " points");
	}

	/**
	 * Fits the warp and writes each row's residual; returns null when no image is loaded, when
	 * there are fewer pairs than pointsNeeded, or when a row lacks a point.
	 */
	private WarpPolynomial calculateError() {
		WarpPolynomial warp;
		float[] srcCoords;
		float[] dstCoords;

		int numPoints = getNumPoints();

		if (tempFrame == null) {
			return null;
		}

		if (numPoints < pointsNeeded) {
			// With too few pairs the residuals are shown as 0 instead of a fit.
			for (int i = 0; i < numPoints; i++) {
				tableModel.setValueAt(0, i, 4);
				tableModel.setValueAt(0, i, 5);
			}
			return null;
		}

		// Coordinates are interleaved x,y per pair, so pair i sits at indexes 2i and 2i+1.
		srcCoords = new float[2 * numPoints];
		dstCoords = new float[2 * numPoints];

		for (int i = 0; i < numPoints; i++) {
			int x = i * 2;
			int y = x + 1;
			PointGraphic pt = getPointGraphic(i, 0);
			PointGraphic pt2 = getPointGraphic(i, 2);
			if (pt == null || pt2 == null) {
				return null;
			}
			srcCoords[x] = (float) pt.getX();
			srcCoords[y] = (float) pt.getY();
			dstCoords[x] = (float) pt2.getX();
			dstCoords[y] = (float) pt2.getY();
		}

		// Temporary-frame points are passed as JAI's source and main-frame points as destination,
		// so the warp maps a main-frame position to where it comes from in the image to rectify,
		// which is what the "warp" operation needs. No pre- or post-scaling is applied.
		warp = WarpPolynomial.createWarp(dstCoords, 0, srcCoords, 0, 2 * numPoints, 1.f, 1.f,
				1.f, 1.f, degree);

		for (int i = 0; i < numPoints; i++) {
			int x = i * 2;
			int y = x + 1;
			// Residual is the predicted temporary-frame position of a main-frame point minus the
			// point actually placed there; an exact fit gives 0.
			Point2D pt = warp.mapDestPoint(new Point2D.Float(srcCoords[x], srcCoords[y]));
			double offsetx = (double) (pt.getX() - dstCoords[x]);
			double offsety = (double) (pt.getY() - dstCoords[y]);
			tableModel.setValueAt(offsetx, i, 4);
			tableModel.setValueAt(offsety, i, 5);
		}

		return warp;
	}

	/**
	 * Does nothing unless calculateError yields a warp; otherwise replaces the previous rectified
	 * image with a new one.
	 */
	private void updateWarp() {
		WarpPolynomial warp = calculateError();
		PlanarImage img;
		if (warp != null) {
			if (tempWarp != null) {
				imageFrame.getProjetPropsData().removeAnImage(tempWarp);
				imageFrame.getImageManager().initializeImageSelect();
			}

			img = tempFrame.getSource();
			ParameterBlock pb = new ParameterBlock();
			pb.addSource(img);
			pb.add(warp);
			pb.add(new InterpolationBilinear());
			// Output size matches the main image bounds, so the rectified image lines up with the
			// image its points were taken from.
			img = JAI.create("warp", pb, createWarpRenderedImage(img, imageFrame));
			tempWarp = imageFrame.getImageManager().addVirtualImage(img, "Rectification[" + ImageManager.getFileNameOfSource(img).getName() + "]");
		}
	}

	public static boolean isRectifiedImage(PlanarImage img) {
		// Any RenderedOp whose operation name is "warp", in any letter case, counts as rectified.
		if (img instanceof RenderedOp && ((RenderedOp) img).getOperationName().equalsIgnoreCase("warp")) {
			return true;
		}
		return false;
	}

	public static RenderingHints createWarpRenderedImage(PlanarImage img, ImageFrame imageFrame) {
		return AjustImage.createWarpRenderedImage(img, imageFrame.getMainImgBound().width, imageFrame.getMainImgBound().height);
	}

	/**
	 * Layout copies the source's properties and overrides only the size and a 512x512 tiling.
	 */
	public static RenderingHints createWarpRenderedImage(PlanarImage img, int width, int height) {
		ImageLayout layout = new ImageLayout(img);
		layout.setWidth(width);
		layout.setHeight(height);
		layout.setTileWidth(512);
		layout.setTileHeight(512);
		return new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
	}

	/**
	 * Listener syncing the table selection with the graphic selection
	 */
	private ListSelectionListener rowSelectionListener = e -> {
		if (!e.getValueIsAdjusting()) {
			showSelected();
		}
	};

	/**
	 * Return the number of points 
	 */
	private int getNumPoints() {
		return tableModel.getRowCount();
	}

	public Vector createHeaders() {
		Vector header = new Vector<>(AjustImage.rectifyIndex.length);
		for (String val : AjustImage.rectifyIndex) {
			header.addElement(val);
		}
		return header;
	}

	/**
	 * Arms the main frame's canvas to create a yellow point on the next click; the adapter on that
	 * point then calls addPoint, which ends this mode. Does nothing without a loaded image.
	 */
	@Override
	public void createPoint() {
		if ((imageFrame.getDrawObject() == null) || tempFrame == null) {
			return;
		}

		ProjectFiler draw = imageFrame.getDrawObject();
		imageFrame.getToolsBar().setDrawWithOtherTools(true);
		draw.getCanvas().setSelectedGraphics(null);
		PointGraphic newPoint = new PointGraphic(1.f, Color.yellow);
		newPoint.addChangeListener(graphicsChangeAdapter);
		draw.setCreateGraphic(newPoint);
		draw.getCanvas().setCursor(ShowDrawing.CROSS_CURSOR);
	}

	/**
	 * Finds a point by identity in either point column; -1 if it belongs to no row.
	 */
	public int getRowCellPosFromNum(PointGraphic pt) {
		for (int i = 0; i < getNumPoints(); i++) {
			if (getPointGraphic(i, 0) == pt || getPointGraphic(i, 2) == pt) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Called through the adapter when a point is removed from a layer; removes its partner from
	 * the other frame and the row, then refits.
	 */
	public void deleteComponent(PointGraphic pt) {
		int row = getRowCellPosFromNum(pt);
		if (row >= 0) {
			jtable.getSelectionModel().removeListSelectionListener(rowSelectionListener);
			PointGraphic pt1 = getPointGraphic(row, 0);
			PointGraphic pt2 = getPointGraphic(row, 2);
			if (pt == pt2) {
				imageFrame.getDrawObject().getCanvas().getTemporyDragLayer().removeGraphicAndRepaint(pt1);
			} else {
				if (tempFrame != null && pt == pt1) {
					tempFrame.getDrawObject().getCanvas().getTemporyDragLayer().removeGraphicAndRepaint(pt2);
				}
			}
			tableModel.removeRow(row);
			rowHeader.setListData(ConvolveOp.createHeaderNumbers(jtable.getRowCount()));
			calculateError();
			jtable.getSelectionModel().addListSelectionListener(rowSelectionListener);
		}
	}

	/**
	 * Removes the graphics of every listed row first, then the rows from the highest index down,
	 * so for rows [2,3,4] removing 4, 3, then 2 keeps each remaining index valid.
	 */
	private void deleteComponent(int[] rows) {
		PointGraphic pt1, pt2;
		// Clearing the selection first keeps the selection listener from acting on rows that are
		// about to disappear.
		jtable.clearSelection();
		for (int row : rows) {
			pt1 = getPointGraphic(row, 0);
			pt2 = getPointGraphic(row, 2);
			if (pt1 != null) {
				imageFrame.getDrawObject().getCanvas().getTemporyDragLayer().removeGraphicAndRepaint(pt1);
			}
			if (tempFrame != null) {
				if (pt2 != null) {
					tempFrame.getDrawObject().getCanvas().getTemporyDragLayer().removeGraphicAndRepaint(pt2);
				}
			}
		}
		for (int i = rows.length - 1; i >= 0; i--) {
			tableModel.removeRow(rows[i]);
		}
		rowHeader.setListData(ConvolveOp.createHeaderNumbers(jtable.getRowCount()));
		calculateError();
	}

	/**
	 * Highlights both points of the selected row, each in its own frame.
	 */
	public void showSelected() {
		int index = jtable.getSelectedRow();
		if (index >= 0) {
			ToolsBar.showSelectedGraphic(getPointGraphic(index, 0), imageFrame);
			if (tempFrame != null) {
				ToolsBar.showSelectedGraphic(getPointGraphic(index, 2), tempFrame);
			}
		}
	}

	/**
	 * Returns null for a row out of range or a cell that is not a PointGraphic, such as the number
	 * columns 1 and 3.
	 */
	private PointGraphic getPointGraphic(int row, int col) {
		try {
			return (PointGraphic) tableModel.getValueAt(row, col);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Routes layer events for points into addPoint, deleteComponent and movePoint; resizing is
	 * ignored since points have no size.
	 */
	class GraphicsChangeAdapter implements GraphicsChangeListener {
		@Override
		public void handleGraphicAdded(Graphic graphic) {
			if (graphic instanceof PointGraphic) {
				addPoint((PointGraphic) graphic);
			}
		}

		@Override
		public void handleGraphicRemoved(Graphic graphic) {
			if (graphic instanceof PointGraphic) {
				deleteComponent((PointGraphic) graphic);
			}
		}

		@Override
		public void handleGraphicMoved(Graphic graphic) {
			if (graphic instanceof PointGraphic) {
				movePoint((PointGraphic) graphic);
			}
		}

		@Override
		public void handleGraphicResized(Graphic graphic) {
		}
	}
}
