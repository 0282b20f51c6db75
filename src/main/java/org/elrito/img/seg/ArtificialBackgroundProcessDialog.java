/*
 * Lets the user place at least six points on a source image, fits a second-order surface through
 * the local pixel values at those points, and passes the fitted coefficients with the source image
 * to the JAI operation "BackgroundConstruct", showing the result in the image frame. Points are
 * drawn on the image canvas's temporary drag layer. GraphicsChangeAdapter turns each added, moved
 * or removed point graphic into a table row change, and each such change reruns createImage. The
 * table's first column holds the PointGraphic itself, and createImage reads the point positions
 * from it. curImgOp keeps the latest displayed result, which addImage returns.
 */
package org.elrito.img.seg;

import Jama.Matrix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.renderable.ParameterBlock;
import java.util.List;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.iterator.RectIter;
import javax.media.jai.iterator.RectIterFactory;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.elrito.ToolsBar;
import org.elrito.graphic.ProjectFiler;
import org.elrito.graphic.ShowDrawing;
import org.elrito.graphic.data.Graphic;
import org.elrito.graphic.data.GraphicsChangeListener;
import org.elrito.graphic.data.PointGraphic;
import org.elrito.graphic.data.TempDragLayer;
import org.elrito.img.data.ImageData;
import org.elrito.img.op.factory.ConvolveOp;
import org.elrito.img.op.factory.ImageFactoryDialogOp;
import org.elrito.img.op.factory.ImageFactoryView;
import org.elrito.tools.JMVUtils;
import org.elrito.ui.RowHeaderRenderer;
import org.elrito.ui.TableNumberRenderer;
import org.elrito.ui.action.AddPointAction;
import org.elrito.ui.action.DropPoint;

public class ArtificialBackgroundProcessDialog extends ImageFactoryDialogOp implements DropPoint{
	/**
	 * Column titles; column 0 holds the PointGraphic object and column 1 its y coordinate.
	 */
	public static final String TABLE_HEADER[] = { "Pos x", "Pos y" };
	/**
	 * One shared listener is attached to every point this dialog creates; it is detached from a
	 * point before that point is discarded.
	 */
	private GraphicsChangeAdapter graphicsChangeAdapter = new GraphicsChangeAdapter();
	private JPanel jPanel1 = new JPanel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	/**
	 * Latest processed image as returned by the image canvas; stays null until at least six points
	 * exist.
	 */
	private PlanarImage curImgOp;
	private JButton jButton1 = new JButton();
	private JList rowHeader;
	private JTable jtable;
	private AddPointAction dropPointAction;
	private JScrollPane jScrollPane1 = new JScrollPane();
	private DefaultTableModel tableModel;
	private JComboBox<ImageData> jComboBoxImgSrc;
	private JLabel jLabel1 = new JLabel();
	/**
	 * Highlights the chosen point on the image once a selection settles; addPoint detaches this
	 * listener while it selects a new row.
	 */
	private ListSelectionListener rowSelectionListener = e -> {
		if (!e.getValueIsAdjusting()) showSelected();
	};
	/**
	 * Recomputes when a different source image is picked; deselection events are ignored, so one
	 * change computes only once.
	 */
	private ItemListener sourceImgListener = e -> {
		if(e.getStateChange() == ItemEvent.SELECTED)
			createImage();
	};
	private JLabel jLabel2 = new JLabel();
	private JPanel jPanel2 = new JPanel();
	private Border border1 = BorderFactory.createEmptyBorder(0,10,0,10);
	private BorderLayout borderLayout1 = new BorderLayout();
	
	public ArtificialBackgroundProcessDialog(ImageFactoryView ListOpFrame) {
		super(ListOpFrame, false);
		this.jComboBoxImgSrc = ListOpFrame.getImageFrame().getImageManager().getJComboImagesTreshForVolatileTool();
		// Index 0 is selected before sourceImgListener is attached, so this initial choice
		// triggers no computation.
		jComboBoxImgSrc.setSelectedIndex(0);
		sourceImageName = getPluginName();
		dropPointAction = new AddPointAction(this);
		// Must run before init, which lays out the jtable built here; it ends with createImage,
		// which with an empty table only shows the source image.
		initializeList();
		jComboBoxImgSrc.addItemListener(sourceImgListener);
		init();
		pack();
	}
	
	private void init(){
		jPanel1.setLayout(gridBagLayout1);
		jButton1.setToolTipText("Add a new point (Alt-w)");
		jButton1.setText("Add Point");
		jButton1.addActionListener(dropPointAction);
		jScrollPane1.setPreferredSize(new Dimension(230, 150));
		jtable.setPreferredScrollableViewportSize(new Dimension(500, 70));
		jtable.getTableHeader().setReorderingAllowed(false);
		jScrollPane1.setViewportView(jtable);
		jLabel1.setText("Source image :");
		jLabel2.setText("Require at least 6 points");	
		jPanel2.setBorder(border1);
		jPanel2.setLayout(borderLayout1);
		jPanel2.add(jScrollPane1, BorderLayout.CENTER);
	    panel1.add(jPanel1, BorderLayout.NORTH);
	    panel1.add(jPanel2, BorderLayout.CENTER);
	    jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
	    		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
	    jPanel1.add(jButton1, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
	    jPanel1.add(jLabel2, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
	    jPanel1.add(jComboBoxImgSrc, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
	    		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 10), 0, 0));
	}
	
	/**
	 * Removes the Add Point action from both action maps and turns off drawing with other tools
	 * before the window goes.
	 */
	@Override
	public void dispose(){
		getRootPane().getActionMap().remove(dropPointAction.getName());
		imageFactoryView.getImageFrame().getActionMap().remove(dropPointAction.getName());
		imageFactoryView.getImageFrame().getToolsBar().setDrawWithOtherTools(false);
		super.dispose();
	}
	
    private void initializeList() {
        // Cells are read-only; positions change only through the graphics on the image.
        tableModel = new DefaultTableModel(null,createHeaders()){
        	public boolean isCellEditable(int row, int column) {return false;}
        };
        jtable = new JTable(tableModel);
        jtable.getColumnModel().setColumnMargin(5);
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        jtable.getColumnModel().getColumn(0).setCellRenderer(renderer);
        jtable.getColumnModel().getColumn(1).setCellRenderer(new TableNumberRenderer());
        JMVUtils.formatTableHeaders(jtable, 0);
        jtable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtable.setColumnSelectionAllowed(false);
        jtable.setRowSelectionAllowed(true);
        // Row numbers live in a separate list beside the table and are rebuilt whenever the row
        // count changes.
        rowHeader = new JList(ConvolveOp.createHeaderNumbers(jtable.getRowCount()));
        rowHeader.setBackground(jScrollPane1.getBackground());
        rowHeader.setFixedCellWidth(35);
        rowHeader.setFixedCellHeight(jtable.getRowHeight());
        rowHeader.setCellRenderer(new RowHeaderRenderer(jtable));
        jScrollPane1.setRowHeaderView(rowHeader);
        jtable.getSelectionModel().addListSelectionListener(rowSelectionListener);
        // Delete removes the selected row and its graphic; with no selection getSelectedRow gives
        // -1 and deleteComponent does nothing.
        jtable.addKeyListener( new KeyAdapter(){
        	public void keyReleased (KeyEvent event){
        		if (event.getKeyCode() == KeyEvent.VK_DELETE)
        			deleteComponent(jtable.getSelectedRow(), true);
        	}
        });
        // The shortcut is bound in both the dialog and the image frame with
        // WHEN_IN_FOCUSED_WINDOW, so it works whichever of the two windows has focus.
        InputMap inputMap2 = imageFactoryView.getImageFrame().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        InputMap inputMap1 = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap1.put(dropPointAction.getKey(), dropPointAction.getName());
        inputMap2.put(dropPointAction.getKey(), dropPointAction.getName());
        getRootPane().getActionMap().put(dropPointAction.getName(), dropPointAction);
        imageFactoryView.getImageFrame().getActionMap().put(dropPointAction.getName(), dropPointAction);
        createImage();
    }	
    
   /**
    * Called when a new point graphic lands on the canvas; it ends the creation mode that
    * createPoint started, appends the row, selects it and recomputes the background.
    */
   public void addPoint(PointGraphic pt){
	   ShowDrawing draw = imageFactoryView.getImageFrame().getDrawObject().getCanvas();
	   draw.setCreateGraphic(null);
	   imageFactoryView.getImageFrame().getToolsBar().setDrawWithOtherTools(false);
	   // Detached while the new row is selected, so selecting it does not call showSelected.
	   jtable.getSelectionModel().removeListSelectionListener(rowSelectionListener);
       Vector row=new Vector(2);
       row.addElement(pt);
       // The y value is truncated to an int for display; the fit reads coordinates from the
       // graphic in column 0.
       row.addElement((int)pt.getY());
       tableModel.addRow(row);
       rowHeader.setListData(ConvolveOp.createHeaderNumbers(jtable.getRowCount()));
       final int rowIndex=jtable.getRowCount()-1;
       jtable.setRowSelectionInterval(rowIndex, rowIndex);
       jtable.scrollRectToVisible(jtable.getCellRect(rowIndex, 0, true));
       jtable.getSelectionModel().addListSelectionListener(rowSelectionListener);
	   createImage();
   }
   
   /**
    * Refreshes the y cell of a dragged point and recomputes; the point must already have a row,
    * since its index is used directly.
    */
   public void movePoint(PointGraphic pt){
	   int pos = getRowCellPosFromGraphic(pt);
	   tableModel.setValueAt(pt.getY(), pos,1);
	   tableModel.fireTableRowsUpdated(pos, pos);
	   createImage();
       jtable.clearSelection();
   }
   
   /**
    * Matches by identity, not equality; returns -1 when the graphic has no row.
    */
   public int getRowCellPosFromGraphic(PointGraphic pt){
	   for(int i = 0; i < tableModel.getRowCount(); i++){
		   if((PointGraphic)getPointGraphic(i, 0) == pt)
			   return i;
	   }
	   return -1;
   }
   
   public Vector createHeaders(){
       Vector header=new Vector(TABLE_HEADER.length);
       for (String s: TABLE_HEADER) {
           header.addElement(s);
       }
       return header;
   }
   
   /**
    * Used when the graphic is already gone from the canvas, so only the row is removed.
    */
   public void deleteComponent(PointGraphic pt){
	  deleteComponent(getRowCellPosFromGraphic(pt), false);
   }
   
   /**
    * A tablePos below 0 is ignored. With deleteGraphic true, as from the Delete key, the point's
    * listener is detached before it is removed from the drag layer, so the adapter no longer
    * receives its events.
    */
   private void deleteComponent(int tablePos, boolean deleteGraphic){
	   if(tablePos >= 0){
		   if(deleteGraphic){
			   PointGraphic pt = getPointGraphic(tablePos,0);
			   if(pt != null){
				   pt.removeChangeListener(graphicsChangeAdapter);
				   imageFactoryView.getImageFrame().getDrawObject()
				   .getCanvas().getTemporyDragLayer().removeGraphicAndRepaint(pt);
			   }
		   }
		   tableModel.removeRow(tablePos);
		   rowHeader.setListData(ConvolveOp.createHeaderNumbers(jtable.getRowCount()));
		   createImage();
	   }
   }

   /**
    * Returns null for an out-of-range row or for a cell that is not a PointGraphic, because the
    * exception is swallowed.
    */
   private PointGraphic getPointGraphic(int row, int col){
	   try{
		   return (PointGraphic)tableModel.getValueAt(row, col);
	   }
	   catch(Exception e){
		   return null;
	   }
   }
   
   /**
    * Starts placing one point: the main frame switches to the dialog's source image so the point
    * lands on it, then a yellow PointGraphic carrying the adapter becomes the pending graphic and
    * the cursor becomes a cross; the adapter's added event later reaches addPoint.
    */
   public void createPoint(){
	   imageFactoryView.getImageFrame().getImageManager().getJComboBoxMainImgFrame()
	   			.setSelectedItem(jComboBoxImgSrc.getSelectedItem());
	   ProjectFiler draw = imageFactoryView.getImageFrame().getDrawObject();
	   imageFactoryView.getImageFrame().getToolsBar().setDrawWithOtherTools(true);
	   draw.getCanvas().setSelectedGraphics(null);
	   PointGraphic newPoint=  new PointGraphic(1f,Color.yellow);
   	   newPoint.addChangeListener(graphicsChangeAdapter);
   	   draw.setCreateGraphic(newPoint);
   	   draw.getCanvas().setCursor(ShowDrawing.CROSS_CURSOR);
	}	
	
	private void createImage(){
		 // Six rows are the minimum because the surface has six coefficients; with five or fewer
		 // the source image is shown unchanged in the main frame.
		 if(tableModel.getRowCount() > 5) {
			 Point[] p = new Point[tableModel.getRowCount()];
			 for(int i = 0; i < p.length; i++){
				 PointGraphic pt = getPointGraphic(i,0);
				 p[i] = new Point(Double.valueOf(pt.getX()).intValue(), Double.valueOf(pt.getY()).intValue());
			 }
			 PlanarImage source = ((ImageData)jComboBoxImgSrc.getSelectedItem()).getImage();
			 ParameterBlock pb = new ParameterBlock();
			 pb.addSource(source);
			 // The operation takes the source and, as its only parameter, the 3 by 6 coefficient
			 // array from makeBackgroundImage.
			 pb.add(makeBackgroundImage(p, source));
			 curImgOp = JAI.create("BackgroundConstruct", pb, null);
			 // The image the canvas returns replaces the JAI result and is what addImage hands
			 // back.
			 curImgOp = imageFactoryView.getImageFrame().getImageCanvas().displayProcessedImage(curImgOp, null,getPluginName());
		  }
		  else 
			  imageFactoryView.getImageFrame().getImageManager().getJComboBoxMainImgFrame()
	   				.setSelectedItem(jComboBoxImgSrc.getSelectedItem());
	}

	 //The Average of 3*3 is less sensitive to the noise, so does the model
	 private float[][] makeBackgroundImage(Point[] points, PlanarImage image){
	       // Each point gives one equation row 1, x, y, xy, x², y² against its 3x3-averaged sample
	       // values for up to three bands; solving yields, per band, the six coefficients of c0 +
	       // c1x + c2y + c3xy + c4x² + c5y².
	       int nbBands = image.getSampleModel().getNumBands();
	       int nbPt = points.length;
		   Matrix matrix = new Matrix(nbPt,6);
		   Matrix matrix1 = new Matrix(nbPt,3);
		   for(int i = 0; i < nbPt; i++){
			   int x = points[i].x;
			   int y = points[i].y;
			   int[] c = new int[nbBands];
			   // The box is centred on the point; for example, (10,20) gives the rectangle from
			   // (9,19) to (11,21).
			   int[] val = getValueFromArea(image, new Rectangle(x - 1, y - 1, 3, 3), c);
			   // Only the first three bands are fitted; with fewer bands the unused right-hand
			   // columns stay zero, so their coefficients come out zero.
			   for(int n = 0; n < Math.min(val.length, 3); n++){
			   	matrix1.set(i, n, (double) val[n]);
			   }
			   matrix.set(i, 0, 1.0);
			   matrix.set(i, 1, (double) x);
			   matrix.set(i, 2, (double) y);
			   matrix.set(i, 3, (double) (x * y));
			   matrix.set(i, 4, (double) (x * x));
			   matrix.set(i, 5, (double) (y * y));
		   }
		   try {
				// Jama solves by LU when there are exactly six points and by QR least squares when
				// there are more; a singular or rank-deficient system, for example all points on
				// one line, throws and null is returned.
				matrix = matrix.solve(matrix1);
			} catch (Exception e) {
				return null;
		   } 
			// The 6 by 3 solution is transposed so that factors[band][coefficient] holds the
			// values.
			float factors[][] = new float[3][6];
			for(int k = 0; k < factors.length; k++){
			   for(int m = 0; m < 6; m++)
				   factors[k][m] = (float)matrix.get(m, k);
			}
		   return factors;
	 }
       
	 /**
	  * Adds each band's pixel values over the area into val, then divides by the area's pixel
	  * count with integer division; for example, a 3x3 sum of 905 gives 100. val must start at
	  * zero with one entry per band, and if the iterator cannot be created it comes back
	  * unchanged.
	  */
	 private int[] getValueFromArea(PlanarImage image, Rectangle area, int[] val){
	      RectIter it;	      
	      try{
	        it = RectIterFactory.create(image, area);
	      }catch(Exception ex){
		        it = null;
		  }
		  if(it != null){
               int[] c = new int[val.length];
               it.startBands();
               it.startLines();
               while(!it.finishedLines()) {
	               it.startPixels();
	               while(!it.finishedPixels()) {
	            	   it.getPixel(c);
	                   for(int i = 0; i < val.length; i++){
	                	   val[i] += c[i];
	                   }
	                   it.nextPixel();
	               }
	               it.nextLine();
	           }
	           for(int i = 0; i < val.length; i++){
	        	   val[i] /= (area.width * area.height);
	           }
	       }
	       return val;
	   }
   
   /**
    * Removes every PointGraphic on the temporary drag layer, detaching the adapter first; walking
    * from the end keeps the remaining indices valid if removals shrink this list.
    */
   public void cleanTempGrapicPoints(){
	   TempDragLayer layer = imageFactoryView.getImageFrame().getDrawObject().getCanvas().getTemporyDragLayer();
	   List list = layer.getGraphics();
	   for(int i = list.size()-1; i >= 0; i--){
		   if(list.get(i) instanceof PointGraphic){
			   PointGraphic graph = (PointGraphic)list.get(i);
			   graph.removeChangeListener(graphicsChangeAdapter);
			   layer.removeGraphicAndRepaint(graph);
		   }
	   }
   }

   /**
    * Stops reacting to source-image changes, ends drawing mode and clears the temporary points
    * before the superclass closes the dialog.
    */
   protected void closeDialog(){
	   jComboBoxImgSrc.removeItemListener(sourceImgListener);
	   imageFactoryView.getImageFrame().getToolsBar().setDrawWithOtherTools(false);
	   cleanTempGrapicPoints();
       super.closeDialog(); 
   }
   
   /**
    * Highlights the selected row's graphic in the image frame; nothing happens when no row is
    * selected.
    */
   public void showSelected() {
        int index = jtable.getSelectedRow();
        if (index>=0) {
            ToolsBar.showSelectedGraphic((Graphic)tableModel.getValueAt(index, 0),imageFactoryView.getImageFrame());
        }
    }
   
	public PlanarImage addImage() {
		return curImgOp;
	}
    
	/**
	 * Forwards point graphic events to the table: added to addPoint, removed to deleteComponent
	 * and moved to movePoint; other graphic types and resizes are ignored.
	 */
	class GraphicsChangeAdapter implements GraphicsChangeListener{
		public void handleGraphicAdded(Graphic graphic){
			if(graphic instanceof PointGraphic)
				addPoint((PointGraphic)graphic);
		}
		public void handleGraphicRemoved(Graphic graphic){
			if(graphic instanceof PointGraphic)
				deleteComponent((PointGraphic)graphic);
		}
		public void handleGraphicMoved(Graphic graphic){
			if(graphic instanceof PointGraphic)
				movePoint((PointGraphic)graphic);
		}
		public void handleGraphicResized(Graphic graphic){
		}
	}

	@Override
	public String getPluginName() {
		return "Artificial Background";
	}
}
