package org.elrito.ptcount;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.elrito.JMVisionWin;
import org.elrito.PointCountingView;
import org.elrito.classif.SelectClassesDialog;
import org.elrito.classif.data.ClassData;
import org.elrito.img.seg.AbstractItemDialogView;
import org.elrito.img.seg.AreaView;
import org.elrito.img.seg.data.BackgroundData;
import org.elrito.ptcount.data.Grid;

public class Startcounting
extends AbstractItemDialogView {
    private PointCountingView pointView; // obtient par le constructeur
    
    private AreaView area;
    private GridView gridView;
    private LimitCountingView limitCountingView;
     
    public Startcounting(PointCountingView pointView) {
        super(JMVisionWin.getInstance(),"Point Counting Properties",false, "OK"
          ,"Start a point counting with these settings", "Cancel",""
          ,new Dimension(350,220));
        this.pointView = pointView;
        initializePages();
        pack();
    }

    protected void initializePages() {
    	pagesRoot.add(new DefaultMutableTreeNode(this.gridView = new GridView(pointView)));
    	pagesRoot.add(new DefaultMutableTreeNode(this.limitCountingView =
    	  new LimitCountingView(pointView.getImageFrame())));
        pagesRoot.add(new DefaultMutableTreeNode(this.area =
          new AreaView(pointView.getImageFrame())));
        iniTree();
    }
    
    /**
     * Cette m&eacute;thode tente de d&eacute;marrer le comptage de points dans l'image
     * @return true si le comptage a pu d&eacute;buter, false sinon
     */
    public boolean process(){
    	Grid.Type gridType = gridView.getGridType();
    	int limitType = limitCountingView.getLimitType();
    	// The limit item is only checked when a grid is used and a limit is chosen. Limit type 1
    	// means a background and 2 means an object class.
    	if ((gridType != Grid.Type.NO) && (limitType > 0)) {
	    	if (limitType == 1) {
	    		if (limitCountingView.getLimitItem() instanceof BackgroundData) {
	    			BackgroundData data = (BackgroundData)limitCountingView.getLimitItem();
	    			// The surface is compared as a percentage, so a background covering less than
	    			// 0.5 % of the image is refused and the dialog stays open.
	    			if (data.getSurface() < 0.5) {
	    				JOptionPane.showMessageDialog(this,"The selected backgound has not enough surface"
	    				  +" (less than 0.5 %) !", "Start Counting", JOptionPane.ERROR_MESSAGE);
	    				return false;
	    			}
	    		}
	    	} else if (limitType == 2) {
     			List graphics = pointView.getImageFrame().getDrawObject().getCanvas().getObjectExtractLayer().getGraphics();
	    		if (limitCountingView.getLimitItem() instanceof ClassData) {
	    			ClassData componentData = (ClassData)limitCountingView.getLimitItem();
	    			// Counting inside a class needs at least one extracted object of that class.
	    			// Otherwise no point could ever be placed.
	    			if (! (SelectClassesDialog.hasClassAtLeastOneElement(graphics, componentData.getIdClass()))) {
	    				JOptionPane.showMessageDialog(this,"The selected class does not"
	    				  +" contain any object !", "Start Counting", JOptionPane.ERROR_MESSAGE);
	    				return false;
	    			}
	    		}
	    	}
    	}
    	// The grid is built and installed even when its type is NO, so any previous grid on the
    	// frame is always replaced.
    	Grid grid = new Grid(gridType, limitType);
    	grid.setPointLimitation(limitCountingView.isPointLimit());
    	grid.setPointLimit(limitCountingView.getPointLimit());
		if (grid.getType() != Grid.Type.NO) {
		    grid.setZone(area.getRealAreaForWholeImg());
		    // A limit type below 1 means no restriction, so the object type is cleared. Otherwise
		    // exactly one of the object type or the background type is set, depending on the limit
		    // item.
		    if (limitType < 1)
		        grid.setObjectType(null);
		    else if (limitCountingView.getLimitItem() instanceof ClassData)
		        grid.setObjectType((ClassData)limitCountingView.getLimitItem());
		    else if (limitCountingView.getLimitItem() instanceof BackgroundData)
		        grid.setBackgroundType((BackgroundData)limitCountingView.getLimitItem());
		}
    	pointView.getImageFrame().setGrid(grid);
    	if (grid.getType() != Grid.Type.NO) {
    		// A null message means a first position was found. Any other value is an error text
    		// shown to the user, while counting still proceeds.
    		String message = grid.calcNewPosition();
 	    	// tente de calculer une position
     		if (message == null)
     		    // repeint l'image pour afficher la premi&egrave;re position	    	       		
     			pointView.getImageFrame().getImageCanvas().repaint();
     		else JOptionPane.showMessageDialog(this,message, "Find New Point", JOptionPane.ERROR_MESSAGE);
	    }
    	// Manual counting is started even when no grid is used.
    	pointView.iniManualCounting();
	    cancel();
	   	return true;
	}

	public void cancel() {
		pointView.killStart();
	}

    public void dispose() {
        // The pages are closed before the window itself is disposed.
        closeAllPages();
        super.dispose();
    }

/**
 * Met en route le comptage de points
 *
 * @post le comptage de points peut &ecirc;tre commenc&eacute; et la fen&ecirc;tre elle-m&ecirc;me
 *       s'est ferm&eacute;e<br>
 *       ou<br>
 *       le comptage n'a pas pu &ecirc;tre mis en route et la fen&ecirc;tre reste ouverte.
 *       Un message l&iacute;&eacute; a &eacute;t&eacute; affich&eacute;.
 * @see #process()                  
 */
	public void ok(){
		if (process()) cancel();    
	}

/**
 * Retourne le nom du fichier d'aide (&agrave; partir de la racine du r&eacute;pertoire
 * d'aide)
 *
 * @return l'emplacement du fichier d'aide (String)
 */
	public String getHelpEntry() {
		return "tools/point_counting.htm";
	}
}
