/*
 * A dialog with two pages, one choosing which drawings to convert and one choosing a class, turns
 * 2D measurement drawings on the image canvas into classified objects. ok() reads the chosen class
 * and starts a background thread only when the measurement layer holds drawings. That thread
 * builds a class graphic from each chosen drawing's filled shape, adds convex hull area and
 * perimeter to it, and puts it on the object-extraction layer. It then removes the source drawing.
 * initializePages must run before ok(), since it creates the two pages that ok() and the thread
 * read.
 */
package org.elrito.img.seg;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.elrito.ImageFrame;
import org.elrito.JMVisionWin;
import org.elrito.ObjectExtractView;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.ShowDrawing;
import org.elrito.graphic.data.AbstractDragGraphic;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.ObjectLayer;
import org.elrito.graphic.measure.BlobAnalyse2D;
import org.elrito.graphic.measure.ConvexHullManager;
import org.elrito.tools.JmvThread;

/**
 * Class to convert all the selected 2D drawings into object 
 *
 */
public class Convert2DDrawings extends AbstractItemDialogView{
	private ObjectExtractView objectExtractView;
	
	private DrawingsSelectionView selection;
	private ClassDataView classDataView;
	
	public Convert2DDrawings(String title,ObjectExtractView objectExtractView) {
		super(JMVisionWin.getInstance(), title,false,"Process","Convert to objects","Close","",new Dimension(280,150));
		this.objectExtractView=objectExtractView;
		initializePages(); 
		pack();
	}

	/**
	 * Initialize pages
	 *
	 */
	protected void initializePages(){
		// References to both pages are kept while they are added, so ok() and the thread can read
		// the user's choices later; iniTree runs only after both pages are in the tree.
		pagesRoot.add(new DefaultMutableTreeNode(selection = new DrawingsSelectionView()));
		pagesRoot.add(new DefaultMutableTreeNode(classDataView = new ClassDataView(objectExtractView,false)));
		iniTree();
	}
	
	public void cancel(){
		objectExtractView.killCurrentDialogWin();
	}
	public void dispose(){
		closeAllPages();
		super.dispose();
	}
	
	public void ok() {
		ClassData data=classDataView.getSelectedClassData(true);
		// Without a class there is nothing to assign the new objects to, so an error is shown and
		// the dialog stays open.
		if (data==null) {
			JOptionPane.showMessageDialog(this, "No class is assigned !", "Color Segmentation", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// When the measurement layer has no drawings, ok() does nothing and no thread starts.
		if (objectExtractView.getImageFrame().getDrawObject().getCanvas().getMeasure2DLayer().getGraphics().size()>0) {
			new Process(data).start();
			
		}
	}
	
	private class Process extends JmvThread{
		private ClassData data;
		public Process(ClassData data) {
			super("Please wait... converting 2D drawings...",true,false);
			this.data=data;
		}
		@Override
		public void doProcessing() {
			ImageFrame imageFrame = objectExtractView.getImageFrame();
			ShowDrawing canvas = imageFrame.getDrawObject().getCanvas();
			ObjectLayer layer = canvas.getObjectExtractLayer();
			
			List graphics = canvas.getMeasure2DLayer().getGraphics();
			if (graphics==null || graphics.size()<1) return;
			
			int graphicsSize=graphics.size();
			
			ArrayList<ClassGraphic> newObjects = new ArrayList<>();
			
			// count is the number of drawings visited so far from the end, so progress rises as
			// the loop runs; with 4 drawings, the third one handled reports 100*2/4 = 50.
			int count=0;
			for (int k=graphics.size()-1;k>=0;k--) // can remove graphic during the loop, changing index, so we scan backwards
			{
				AbstractDragGraphic graph = (AbstractDragGraphic)graphics.get(k);
				
				if (selection.isAllDrawings() || graph.isSelected())
				{
					Rectangle bound = graph.getBounds();
					// Drawings whose bounds are one pixel wide or tall, or less, are not converted
					// and stay on the measurement layer.
					if (bound.width>1 && bound.height>1)
					{
						BlobAnalyse2D blob = new BlobAnalyse2D(graph.getFillShape(), true);
						ClassGraphic classGraph = blob.transformToClassGraphic(data);
						if (classGraph!=null) {
							classGraph.updateShapeOnDrawing(false);
							ConvexHullManager hull = new ConvexHullManager(classGraph);
							// Hull area and then hull perimeter are appended, in that order, to
							// the contour's parameter list.
							classGraph.getContour().getParameters().add(hull.getArea());
							classGraph.getContour().getParameters().add(hull.getPerimeter());
							
							layer.formatClassGraphic(classGraph);
							layer.addClassGraphics(classGraph);
							// newObjects holds only the objects made in this run, so additional
							// parameters below are computed just for them.
							newObjects.add(classGraph);
						}
						
						// The source drawing is removed whether or not a class graphic was
						// produced from it.
						canvas.getMeasure2DLayer().removeGraphic(graph);
						getStatusBar().setProgress(100*count/graphicsSize);
					}
				}
				count++;
			}
			
			if (layer.getAddParametersManager().hasConfigParameters())
			{
				layer.getAddParametersManager().computeAllAddParameters(newObjects,imageFrame);
			}

			// A single repaint after all layer changes shows the new objects and the removed
			// drawings together.
			canvas.repaint();
			
		}
	}

	@Override
	public String getHelpEntry() {
		return "tools/object_extraction.htm#convert2D";
	}
}
