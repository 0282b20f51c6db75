/*
 * Drives a point-counting session on an ImageFrame. A session bar holds start, reset, evolution
 * plot, floating bar and pointer navigation buttons, and below it sits one ClassView row per class
 * in the frame's point-count class list. initializeComponent rebuilds those rows, and
 * updateResultGraph recomputes each row's percentage from the point-count layer through
 * countClassObjectsNumber and countTotalObjectsNumber. navigGraph remembers the point reached by
 * previous/next navigation; newPosition and a confirmed reset clear it. When the grid type is NO,
 * a manual panel with a combobox lets the user pick a class, which arms creation of
 * PointCountGraphic objects on the draw object. closeAdditionalWindow disarms that creation and
 * disposes the start dialog, floating bar and plot.
 */
package org.elrito;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.elrito.classif.data.ClassData;
import org.elrito.graphic.data.ClassLayer;
import org.elrito.graphic.data.PointCountGraphic;
import org.elrito.graphic.data.PointcountLayer;
import org.elrito.img.seg.AbstractItemDialogView;
import org.elrito.img.seg.data.Zone;
import org.elrito.ptcount.ClassView;
import org.elrito.ptcount.EvolutionPlot;
import org.elrito.ptcount.PointClassEditor;
import org.elrito.ptcount.Startcounting;
import org.elrito.ptcount.data.Grid;
import org.elrito.tools.DecFormater;
import org.elrito.tools.FontTools;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.WinUtil;

/**
 * panel for point counting process
 */
public class PointCountingView extends JPanel implements Killer
{
	/**
	 * Every method reaches the grid, class list, canvas and point-count layer through this frame.
	 */
	private ImageFrame imageFrame;
	/**
	 * Created lazily by iniManualCounting the first time the grid type is NO;
	 * getManualSelectedComponent dereferences it directly, so it must not be called before then.
	 */
	private ManualCounting manualCounting = null;
	/**
	 * Non-null while a start dialog is open, which makes jButtonStart_actionPerformed ignore
	 * further clicks; killStart disposes it and sets it back to null.
	 */
	private JDialog start;
	// List of ClassView
	private ArrayList<ClassView> dataList = new ArrayList<>();
	/**
	 * Point last reached by changePosition. Null means navigation restarts after the newest point,
	 * so the next "previous" goes to the last point counted.
	 */
	private PointCountGraphic navigGraph;
	
	private JPanel jPanelComponent = new JPanel();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JPanel jPanelTools = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JLabel jLabelNbPoints = new JLabel();
	private JButton jButtonCenterPointer = new JButton();
	private JPanel jPanelBar = new JPanel();
	private JButton jButtonStart = new JButton();
	private JButton jButtonReset = new JButton();
	private GridBagLayout gridBagLayout5 = new GridBagLayout();
	// JPanel for the ClassView next to Tools
	private JPanel jPanelMatViewContainer = new JPanel();
	private JButton jButtonEvolution = new JButton();
	private JButton jButtonFloatBar = new JButton();
	/**
	 * Non-null while the class rows are shown in the floating dialog instead of in
	 * jPanelComponent.
	 */
	private JDialog barWin = null;
	/**
	 * At most one evolution plot is open; updateResultGraph repaints it whenever the counts
	 * change.
	 */
	private EvolutionPlot plotWin = null;
	/**
	 * Single-column layout whose row count is set to the number of classes in initializeComponent.
	 */
	private GridLayout gridLayout1 = new GridLayout();
	private JPanel jPanelEditComponents = new JPanel();
	private JButton jButtonEdit = new JButton();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JButton jButtonPrevPos = new JButton();
	private JButton jButtonNewPos = new JButton();
	/**
	 * Labelled "New position" and wired to newPosition.
	 */
	private JButton jButton1 = new JButton();


	/**
	 * If jbInit throws, the stack trace is printed and setting the pointer type is skipped.
	 */
	public PointCountingView(ImageFrame imageFrame)
	{
		this.imageFrame = imageFrame;
		try {
			jbInit();
			imageFrame.getImageCanvas().setPointerType(2);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * jPanelBar grid: row 0 holds Start, Reset and the point-count label; row 1 holds Evolution
	 * Plot (two columns) then previous, next and new position; row 2 holds Floating Bar and Center
	 * Pointer.
	 */
	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);

		jPanelComponent.setBorder(new TitledBorder("Class"));
		jPanelComponent.setLayout(borderLayout2);

		jPanelTools.setLayout(gridBagLayout5);
		jLabelNbPoints.setText("0 point");
		jLabelNbPoints.setForeground(Color.blue);
		jLabelNbPoints.setMinimumSize(new Dimension(37, 16));
		jLabelNbPoints.setPreferredSize(new Dimension(55, 16));
		jButtonCenterPointer.addActionListener(e -> jButtonCenterPointer_actionPerformed(e));
		jButtonCenterPointer.setText("Center Pointer");
		jButtonCenterPointer.setFont(FontTools.getVerySmallFont());

		jPanelBar.setBorder(new TitledBorder("Session"));
		jPanelBar.setLayout(gridBagLayout1);
		jButtonStart.addActionListener(e -> jButtonStart_actionPerformed(e));
		jButtonStart.setText("Start");
		jButtonStart.setToolTipText("Start a new point counting session");
		jButtonStart.setIcon(new ImageIcon(getClass().getResource("/icon16/play.png")));
		// The boolean returned by resetSession is not used here.
		jButtonReset.addActionListener(e -> reset());
		jButtonReset.setText("Reset");
		jButtonReset.setToolTipText("Reset the current point counting session");
		jPanelMatViewContainer.setLayout(gridLayout1);
		jButtonEvolution.setToolTipText("Show the evolution plot of classes");
		jButtonEvolution.setText("Evolution Plot");
		jButtonEvolution.setIcon(new ImageIcon(this.getClass().getResource("/icon16/evol_chart.png")));
		jButtonEvolution.addActionListener(e -> jButtonEvolution_actionPerformed(e));
		jButtonFloatBar.setToolTipText("Set all the classes in a floating bar");
		jButtonFloatBar.setText("Floating Bar");
		jButtonFloatBar.addActionListener(e -> jButtonFloatBar_actionPerformed(e));
		jButtonPrevPos.setPreferredSize(JMVUtils.getSmallIconButtonSize());
		jButtonPrevPos.setToolTipText("Previous position");
		jButtonPrevPos.setIcon(new ImageIcon(getClass().getResource("/icon16/arrow_left.png")));
		jButtonPrevPos.addActionListener(e -> previousPosition());
		jButtonNewPos.setPreferredSize(JMVUtils.getSmallIconButtonSize());
		jButtonNewPos.setToolTipText("Next position");
		jButtonNewPos.setIcon(new ImageIcon(getClass().getResource("/icon16/arrow_right.png")));
		jButtonNewPos.addActionListener(e -> nextPosition());
		gridLayout1.setColumns(1);
		gridLayout1.setVgap(5);
		jButtonEdit.setToolTipText("Edit the class list");
		jButtonEdit.setText("Class Editor");
		jButtonEdit.setIcon(new ImageIcon(getClass().getResource("/icon16/classEdit.png")));
		jButtonEdit.addActionListener(e -> jButtonEdit_actionPerformed(e));
		jPanelEditComponents.setLayout(gridBagLayout2);
		jButton1.setPreferredSize(JMVUtils.getSmallIconButtonSize());
		jButton1.setToolTipText("New position");
		jButton1.setIcon(new ImageIcon(getClass().getResource("/icon16/arrow_new.png")));
		jButton1.addActionListener(e -> newPosition());
		// Class rows go to CENTER and the editor button to SOUTH; NORTH is where iniManualCounting
		// places the manual combobox panel.
		jPanelComponent.add(jPanelMatViewContainer, BorderLayout.CENTER);
		jPanelComponent.add(jPanelEditComponents, BorderLayout.SOUTH);
		// all for jPanelBar
		add(jPanelBar, BorderLayout.NORTH);
		add(jPanelComponent, BorderLayout.CENTER);
		jPanelBar.add(jButtonStart, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 5), 0, 0));
		jPanelBar.add(jButtonReset, new GridBagConstraints(1, 0, 1, 1, 0.3, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		jPanelBar.add(jButtonEvolution, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 2, 0, 2), 0, 0));
		jPanelBar.add(jButtonFloatBar, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 2, 5, 2), 0, 0));
		jPanelBar.add(jLabelNbPoints, new GridBagConstraints(2, 0, 3, 1, 0.7, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 5), 0, 0));
		jPanelBar.add(jButtonCenterPointer, new GridBagConstraints(2, 2, 3, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 2, 5, 2), 0, 0));
		jPanelBar.add(jButtonNewPos, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
		jPanelBar.add(jButtonPrevPos, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(7, 2, 0, 2), 0, 0));
		jPanelBar.add(jButton1, new GridBagConstraints(4, 1, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 0, 2), 0, 0));
		this.jPanelEditComponents.add(jButtonEdit, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 5, 15), 0, 0));
	}


	/**
	 * Update the panel if the number of classes change (classes are added or
	 * removed).
	 */
	public void updateListDimension()
	{
		this.jPanelMatViewContainer.revalidate();
		this.jPanelMatViewContainer.repaint();
	}


	/**
	 * Update the list of classes is the jPanelMatViewContainer
	 */
	public void initializeComponent()
	{
		// When the list is null the rows are left as they are, but the panel is still revalidated
		// and the thumbnail nodes are still updated with null.
		ArrayList data = this.imageFrame.getPointCountClassList();
		if (data != null) {
			// remove all class informations
			jPanelMatViewContainer.removeAll();
			// Cleared together with the panel so that dataList and the visible rows stay in step
			// with the class list.
			dataList.clear();
			this.gridLayout1.setRows(data.size());
			for (Object datum : data) {
				ClassData mat = (ClassData) datum;
				ClassView component = new ClassView(mat, this);
				dataList.add(component);
				jPanelMatViewContainer.add(component);
			}
			Grid grid = imageFrame.getGrid();
			if (grid != null) {
				// Percentages are recomputed for the new rows before iniManualCounting refills the
				// manual combobox from the same class list.
				updateResultGraph();
				iniManualCounting();
				if (grid.getType() != Grid.Type.NO) {
					// center the view to the pointer
					Point pos = grid.getPosition();
					if (pos != null) {
						imageFrame.getImageCanvas().setCenter(pos.x, pos.y);
					}
				}
			}
		}
		this.updateListDimension();
		this.imageFrame.getThumbOption().updatePointCountNodes(data);
	}


	/**
	 * Start a new session, if there is a running session, 
	 * this routine will ask the user to reset it at first
	 *
	 * @param e
	 */
	void jButtonStart_actionPerformed(ActionEvent e)
	{
		// resetSession runs first, so with an existing grid the user may be asked to confirm. With
		// no grid, resetSession returns false, and the null-grid test still lets the dialog open.
		if (start == null) {
			if (resetSession() || imageFrame.getGrid() == null) {
				start = new Startcounting(this);
				JMVUtils.showCenterScreen(start);
				((AbstractItemDialogView) start).showPageFirstPage();
			}
		}
	}


	public ImageFrame getImageFrame()
	{
		return imageFrame;
	}


	void reset()
	{
		resetSession();
	}


	/**
	 * Reset the current session
	 *
	 * @return false if users cancel the session's reset
	 */
	public boolean resetSession()
	{
		// Returns true whenever a grid exists and the user answered Yes or was not asked, even when
		// there were no points to delete.
		boolean reset = false;
		// With no grid there is nothing to reset, and the method returns false without prompting.
		Grid grid = imageFrame.getGrid();
		if (grid != null) {
			ClassLayer layer = imageFrame.getDrawObject().getCanvas().getPointCountLayer();
			if (layer.getGraphicsNumber() > 0) {
				// If there is PointGraphic 
				int response = JOptionPane.showConfirmDialog(jButtonReset,
						"All the points will be deleted !\nDo you want to continue ?",
						"Reset Session", JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				// Closing the confirm dialog gives neither YES nor NO, so it is treated like No and
				// the points are kept.
				if (response == JOptionPane.YES_OPTION) {
					layer.deleteAllGraphic();
					// The point navigation referred to has just been deleted, so navigation
					// restarts from the end.
					navigGraph = null;
					reset = true;
				} else {
					return false;
				}
			}
			// Also reached when the layer was already empty: no prompt is shown and the result is
			// true.
			reset = true;
			updateResultGraph();
			if (grid.getType() != Grid.Type.NO) {
				// A non-null message reports a failure to place the pointer; it is shown as an
				// error, but the reset still counts as done.
				String message = imageFrame.getGrid().calcNewPosition();
				if (message != null) {
					JOptionPane.showMessageDialog(this, message, "Find New Point",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		return reset;
	}


	/**
	 * Calculate the number of points in the layer
	 *
	 * @param table
	 * @return the total, at least 1
	 */
	public static double countTotalObjectsNumber(Hashtable table)
	{
		// Sums the first element of each int[] value and clamps the result to at least 1, so
		// callers can divide by it. For example, with {5:[0], 7:[0]} the total is 1 and each share
		// is 0.
		double total = 0;
		Enumeration enumVal = table.elements();
		while (enumVal.hasMoreElements()) {
			total += ((int[]) enumVal.nextElement())[0];
		}
		if (total < 1) {
			total = 1;
		}
		return total;
	}


	/**
	 * Calculate the number of points in each class of interest
	 *
	 * @param imageFrame
	 * @param area if not null, get the result for this area of interest  
	 * @return Hashtable<Integer (MAT ID),int[]>
	 */
	public static Hashtable<Integer, int[]> countClassObjectsNumber(ImageFrame imageFrame, Zone area)
	{
		// With a null area every point in the layer is counted. Otherwise a point is kept only if
		// both the zone and its created shape contain it.
		List graphList = imageFrame.getDrawObject().getCanvas().getPointCountLayer().getGraphics();
		if (area != null) {
			List areaGraphList = new ArrayList();
			Shape shape = area.createShape();
			// One Point2D is reused for every containment test to avoid creating an object per
			// point.
			Point2D point = new Point2D.Float();
			for (Object aGraphList : graphList) {
				PointCountGraphic graph = (PointCountGraphic) aGraphList;
				point.setLocation(graph.getX(), graph.getY());
				if (area.contains(point) && shape.contains(point)) {
					areaGraphList.add(graph);
				}
			}
			graphList = areaGraphList;
		}
		// Update data table
		ArrayList<ClassData> matList = imageFrame.getPointCountClassList();
		ThumbnailView thumb = imageFrame.getThumbOption();
		// Get the MAT ID and create a holder for the nb of points in this class
		Hashtable<Integer, int[]> table = new Hashtable<>(matList.size());
		for (ClassData classData : matList) {
			int[] val = { 0 };
			table.put(classData.getIdClass(), val);
		}
		// update the table according to the points found in this class
		PointCountGraphic pointGraphic;
		int idMat;
		int[] val;
		// Only points of classes visible in the thumbnail options are counted. Example: three
		// points of class 5 and one of hidden class 7 give {5:[3], 7:[0]}.
		for (Object aGraphList : graphList) {
			pointGraphic = (PointCountGraphic) aGraphList;
			idMat = pointGraphic.getClassId();
			// check if this class is visible
			if (thumb.isPointCountClassVisible(idMat)) {
				val = table.get(idMat);
				val[0]++;
			}
		}
		return table;
	}


	/**
	 * Upadte the value of each class
	 */
	public void updateResultGraph()
	{
		// Nothing is updated until a grid exists.
		if (imageFrame.getGrid() != null && dataList != null) {
			List graphList = imageFrame.getDrawObject().getCanvas().getPointCountLayer().getGraphics();
			ThumbnailView thumb = imageFrame.getThumbOption();
			String strpt = " points";
			// The label counts every point in the layer, hidden classes included, and uses the
			// singular for 0 or 1 points. Example: three visible points of A and one hidden point
			// of B show "4 points".
			if (graphList.size() < 2) {
				strpt = " point";
			}
			this.jLabelNbPoints.setText(graphList.size() + strpt);
			// Update data table
			Hashtable table = countClassObjectsNumber(imageFrame, null);
			double total = countTotalObjectsNumber(table);
			String str;
			for (ClassView cmponentView : dataList) {
				str = "";
				if (thumb.isPointCountClassVisible(cmponentView.getData().getIdClass())) {
					// The integer count divided by the double total gives a fraction. In the
					// example above, A gets 3/3, shown as 100 with two decimals plus "%", while
					// hidden B gets an empty string.
					double result = ((int[]) table.get(cmponentView.getData().getIdClass()))[0] / total;
					str = (DecFormater.twoDecimal(result * 100)) + "%";
				}
				cmponentView.setPercentResult(str);
			}
			if (this.plotWin != null) {
				plotWin.repaintPlot();
			}
		}
	}


	/**
	 * Action is the previous position change
	 */
	private void previousPosition()
	{
		changePosition(-1);
	}


	/**
	 *한점서 다른점으로 이동
	 */
	private void nextPosition()
	{
		changePosition(1);
	}


	/**
	 * Change the position of old markers
	 *
	 * @param sign
	 */
	private void changePosition(int sign)
	{
		// Positions run from 1 to the number of points. Starting from null, the position is nb+1,
		// so "previous" lands on nb and "next" lands on nb+2, which is out of range and returns
		// without change. Example: with nb=5 and the current position 5, "next" gives 6 and does
		// nothing.
		Grid grid = imageFrame.getGrid();
		if (grid != null && grid.getType() != Grid.Type.NO) {
			PointcountLayer layer = imageFrame.getDrawObject().getCanvas().getPointCountLayer();
			int nb = layer.getGraphicsNumber();
			int position;
			if (this.navigGraph != null) {
				position = this.navigGraph.getPosition();
			} else {
				position = nb + 1;
			}
			position = position + sign;
			if (position <= 0 || position > nb) {
				return;
			}
			// If no point exists at that position, navigGraph becomes null and the next step
			// starts again from the end.
			navigGraph = layer.getPointCountGraphicAtPosition(position);
			if (navigGraph != null) {
				// The grid pointer and the view centre both move to the point's coordinates,
				// truncated to int.
				grid.setPosition(new Point((int) navigGraph.getX(), (int) navigGraph.getY()));
				// Change the center point
				imageFrame.getImageCanvas().setCenter((int) navigGraph.getX(), (int) navigGraph.getY());
			}
		}
	}


	/**
	 * Calculate the new position a habituel labelling
	 */
	private void newPosition()
	{
		Grid grid = imageFrame.getGrid();
		if (grid != null && grid.getType() != Grid.Type.NO) {
			// Clears navigation so that "previous" starts again from the newest point.
			navigGraph = null;
			// A null message means the new pointer position was found, and only the canvas needs
			// repainting.
			String message = grid.calcNewPosition();
			if (message == null) {
				imageFrame.getImageCanvas().repaint();
			} else {
				JOptionPane.showMessageDialog(this, message, "Find New Point",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}


	public ArrayList getDataList()
	{
		return dataList;
	}


	/**
	 * Update The color of the PointCountGraphic List
	 */
	public void updatePointsColor()
	{
		// Builds a class-id-to-colour table so that each point's colour is looked up once. A point
		// whose class id is not in the list gets null paint.
		ArrayList data = imageFrame.getPointCountClassList();
		// create a table for the Color
		Hashtable<Integer, Color> table = new Hashtable<>(data.size());
		for (Object datum : data) {
			ClassData classdata = (ClassData) datum;
			table.put(classdata.getIdClass(), classdata.getColor());
		}
		// Update the PointCountGraphicList color
		List graphList = imageFrame.getDrawObject().getCanvas().getPointCountLayer().getGraphics();
		for (int i = graphList.size() - 1; i >= 0; i--) {
			PointCountGraphic pointCountGraphic = (PointCountGraphic) graphList.get(i);
			Color color = table.get(pointCountGraphic.getClassId());
			pointCountGraphic.setPaint(color);
		}
	}


	@Override
	public boolean closeAdditionalWindow()
	{
		// Clears the armed graphic so that clicks on the canvas no longer create points.
		imageFrame.getDrawObject().setCreateGraphic(null);
		// pointer type depends on whether other views are open
		int pointerType = this.imageFrame.getMultiView().getNumberOfView() > 0 ? 1 : 0;
		imageFrame.getImageCanvas().setPointerType(pointerType);
		killStart();
		killBar();
		killPlot();
		imageFrame.getImageCanvas().repaint();
		return true;
	}


	@Override
	public boolean kill()
	{
		return closeAdditionalWindow();
	}


	public void killBar()
	{
		// The rows are put back into jPanelComponent before the dialog is disposed, so they are
		// not lost with it. Adding without a constraint places them at BorderLayout's default,
		// CENTER.
		if (barWin != null) {
			barWin.remove(jPanelMatViewContainer);
			jPanelComponent.add(jPanelMatViewContainer);
			this.jPanelComponent.revalidate();
			this.jPanelComponent.repaint();
			barWin.dispose();
			barWin = null;
		}
	}


	public void killPlot()
	{
		if (plotWin != null) {
			plotWin.dispose();
			plotWin = null;
		}
	}


	public void killStart()
	{
		if (start != null) {
			start.dispose();
			start = null;
		}
	}


	void jButtonCenterPointer_actionPerformed(ActionEvent e)
	{
		Grid grid = imageFrame.getGrid();
		if (grid != null && grid.getType() != Grid.Type.NO) {
			// center the view to the pointer
			imageFrame.getImageCanvas().setCenter(grid.getPosition().x, grid.getPosition().y);
		}
	}


	void jButtonEvolution_actionPerformed(ActionEvent e)
	{
		Grid grid = imageFrame.getGrid();
		// Opens a plot only when a grid exists and none is already showing.
		if (grid != null && plotWin == null) {
			plotWin = new EvolutionPlot(this);
			JMVUtils.showCenterScreen(plotWin);
		}
	}


	/**
	 * Initializes the component in a floating bar
	 *
	 * @param e
	 */
	void jButtonFloatBar_actionPerformed(ActionEvent e)
	{
		if (this.barWin == null) {
			// Non-modal dialog owned by the main window. Its close event is routed to killBar,
			// which docks the rows back and then disposes it.
			barWin = new JDialog(JMVisionWin.getInstance(), "List of Classes", false) {
				@Override
				protected void processWindowEvent(WindowEvent e)
				{
					if (e.getID() == WindowEvent.WINDOW_CLOSING) {
						killBar();
					}
					super.processWindowEvent(e);
				}
			};
			// Closing does nothing by itself; the window is removed only through killBar from
			// processWindowEvent.
			barWin.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			barWin.setSize(250, 320);
			WinUtil.center(barWin, imageFrame.getImageCanvas());
			// A component has only one parent, so the rows are detached from the docked panel and
			// then shown in the dialog inside a scroll pane.
			jPanelComponent.remove(jPanelMatViewContainer);
			this.jPanelComponent.revalidate();
			this.jPanelComponent.repaint();
			barWin.getContentPane().add(new JScrollPane(jPanelMatViewContainer));
			barWin.setVisible(true);
		}
	}


	public JPanel getJPanelComponent()
	{
		return jPanelComponent;
	}


	public PointCountGraphic getNavigGraph()
	{
		return navigGraph;
	}


	void jButtonEdit_actionPerformed(ActionEvent e)
	{
		PointClassEditor classDialog = new PointClassEditor(this);
		JMVUtils.showCenterScreen(classDialog);
	}


	/**
	 * initialize the selected items in combobox
	 */
	public void iniManualCounting()
	{
		// Requires a non-null grid. Type NO means manual counting: navigation buttons are disabled
		// and the combobox panel is shown. Any other type restores navigation and hides the panel.
		Grid grid = imageFrame.getGrid();
		if (grid.getType() == Grid.Type.NO) {
			jButtonPrevPos.setEnabled(false);
			jButtonNewPos.setEnabled(false);
			jButtonCenterPointer.setEnabled(false);
			// On first creation ManualCounting's own jbInit attaches its panel at NORTH, so the
			// panel is re-added explicitly only on later calls.
			if (manualCounting == null) {
				manualCounting = new ManualCounting();
			} else {
				jPanelComponent.add(manualCounting.jPanel1, BorderLayout.NORTH);
			}
			// The current selection is kept so that refilling the list with "None" followed by the
			// classes does not lose the user's choice.
			Object obj = manualCounting.jComboBoxComponents.getSelectedItem();
			InitializeCombobox.setList(manualCounting.jComboBoxComponents, "None", imageFrame.getPointCountClassList().toArray());
			if (obj != null) {
				// This will pass the selected item when if was selected
				manualCounting.jComboBoxComponents.setSelectedItem(obj);
			}
		} else {
			jButtonPrevPos.setEnabled(true);
			jButtonNewPos.setEnabled(true);
			jButtonCenterPointer.setEnabled(true);
			if (manualCounting != null) {
				// Switching to index 0 makes the item listener clear the armed graphic when the
				// selection changes. The panel is then removed.
				manualCounting.jComboBoxComponents.setSelectedIndex(0);
				jPanelComponent.remove(manualCounting.jPanel1);
			}
		}
		this.jPanelComponent.revalidate();
		this.jPanelComponent.repaint();
	}


	/**
	 * Return the selected item in combobox
	 *
	 * @return the selected class, or null if none
	 */
	public ClassData getManualSelectedComponent()
	{
		return manualCounting.getManualSelectedComponent();
	}


	/**
	 * Manual-mode panel pairing a "Manual :" label with a combobox of "None" followed by the
	 * classes; it works directly on the outer panel and image frame.
	 */
	private class ManualCounting
	{
		JPanel jPanel1 = new JPanel();
		GridBagLayout gridBagLayout3 = new GridBagLayout();
		JLabel jLabelManualSelected = new JLabel();
		JComboBox jComboBoxComponents = new JComboBox();


		ManualCounting()
		{
			try {
				jbInit();
			} catch(Exception e) {
			}
		}


		private void jbInit() throws Exception
		{
			jPanel1.setLayout(gridBagLayout3);
			jLabelManualSelected.setText("Manual :");
			jComboBoxComponents.addItemListener(e -> jComboBoxComponents_itemStateChanged(e));
			// Attached to the outer jPanelComponent at construction time.
			jPanelComponent.add(jPanel1, BorderLayout.NORTH);
			jPanel1.add(jComboBoxComponents, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 10, 2), 0, 0));
			jPanel1.add(jLabelManualSelected, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 10, 0), 0, 0));
		}


		void jComboBoxComponents_itemStateChanged(ItemEvent e)
		{
			// Only SELECTED events act, so the DESELECTED event for the previous item is ignored.
			// Index 0 ("None") or -1 disarms point creation; a class index arms the draw object
			// with a new PointCountGraphic template.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				int index = jComboBoxComponents.getSelectedIndex();
				if (index > 0) {
					// create a new PointGraphic
					imageFrame.getDrawObject().setCreateGraphic(new PointCountGraphic(Color.black, new Point(0, 0), 0, 0));
				} else {
					imageFrame.getDrawObject().setCreateGraphic(null);
				}
			}
		}


		public ClassData getManualSelectedComponent()
		{
			// Index 0 ("None") and -1 (no selection) both return null.
			int index = jComboBoxComponents.getSelectedIndex();
			if (index > 0) {
				return (ClassData) jComboBoxComponents.getSelectedItem();
			}
			return null;
		}

	}
}
