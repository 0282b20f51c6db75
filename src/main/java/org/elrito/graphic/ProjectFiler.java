/*
 * Manages the project document for one image frame. It owns the ShowDrawing placed over the
 * frame's image canvas, fills it with a fixed stack of graphic layers for a new project, and
 * writes the project's read objects out as XML on save. The constructor must run first, because it
 * creates the canvas that handleNewDocument and buildTempLayers fill and it hooks the frame's
 * toolbar to that canvas. Saving serialises the frame's project-properties array, then passes the
 * updated properties back to the frame, its title and the recent-files list. File dialogs are
 * limited to project files, and on save they preselect a .jmv name.
 */
package org.elrito.graphic;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

import org.elrito.FileFormatFilter;
import org.elrito.ImageFiler;
import org.elrito.ImageFrame;
import org.elrito.JMVisionWin;
import org.elrito.ProjectFile;
import org.elrito.Tools;
import org.elrito.config.IniProps;
import org.elrito.graphic.data.DragLayer;
import org.elrito.graphic.data.FreehandMarkerLayer;
import org.elrito.graphic.data.Graphic;
import org.elrito.graphic.data.Layer;
import org.elrito.graphic.data.ObjectLayer;
import org.elrito.graphic.data.PointcountLayer;
import org.elrito.graphic.data.ProfileLayer;
import org.elrito.graphic.data.TempClassLayer;
import org.elrito.graphic.data.TempDragLayer;
import org.elrito.img.data.ProjetPropsData;
import org.elrito.tools.AbstractBufferHandler;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.ProgressBar;
import org.elrito.util.XmlSerializer;

/**
 * Used to create and save JMV project files
 */
public class ProjectFiler extends AbstractBufferHandler {

    private static final Logger LOGGER = Logger.getLogger(ProjectFiler.class.getName());

    private ShowDrawing canvas;
    private ImageFrame imageFrame;

    /**
     * Creates new File
     */
    @Override
    protected synchronized void handleNewDocument() {
        // Existing layers are cleared first, so a new document never keeps graphics from the
        // previous one. The seven permanent layers then get levels 0 through 6 in the order they
        // are added. Three of them are DragLayers, told apart only by their tool id.
        canvas.setLayers(null);
        //Add layers
        Layer layer= new PointcountLayer(canvas);
        layer.setLevel(0);
        canvas.addLayer(layer);
        layer= new ObjectLayer(canvas);
        layer.setLevel(1);
        canvas.addLayer(layer);
        layer= new DragLayer(canvas,Tools.MEASURE2D.getId());
        layer.setLevel(2);
        canvas.addLayer(layer);
        layer= new DragLayer(canvas,Tools.MEASURE1D.getId());
        layer.setLevel(3);
        canvas.addLayer(layer);
        layer= new DragLayer(canvas, Tools.NOTE.getId());
        layer.setLevel(4);
        canvas.addLayer(layer);
        layer= new ProfileLayer(canvas);
        layer.setLevel(5);
        canvas.addLayer(layer);
        layer= new FreehandMarkerLayer(canvas);
        layer.setLevel(6);
        canvas.addLayer(layer);
        // The temporary layers are added last, after all permanent ones.
        buildTempLayers();
    }

    /**
     * Build layers for temporary graphics
     */
    public void buildTempLayers(){
        // These layers are numbered 9 and 10, after the permanent layers' levels 0 to 6.
        Layer layer=new TempClassLayer(canvas);
        layer.setLevel(9);
        canvas.addLayer(layer);
        layer=new TempDragLayer(canvas);
        layer.setLevel(10);
        canvas.addLayer(layer);
    }

    /**
     * Constructor
     * @param imageFrame image viewing target
     */
    public ProjectFiler(ImageFrame imageFrame) {
        super( imageFrame);
        this.imageFrame = imageFrame;
		// The handler's path starts from the path already stored in the frame's project
		// properties.
		setPath(imageFrame.getProjetPropsData().getPath());
        canvas = new ShowDrawing(imageFrame.getImageCanvas());
        canvas.setCreateGraphic(null); //Selection tool
        // The toolbar's graphic handler is built against this canvas, so the canvas has to be
        // created before this call.
        imageFrame.getToolsBar().createGraphicHandler(canvas);
    }

    /**
     * Set the type of graphic which is currently being created
     * (needed for dragging mouse actions)
     * @param graph graphic
     */
    public void setCreateGraphic(Graphic graph){
    	canvas.setCreateGraphic(graph);
    }

    /**
     * Save file
     */
    @Override
    protected synchronized boolean handleSaveDocument(OutputStream outStream) {
		// The busy flag and progress bar are set before any work. The finally block undoes both
		// whether saving succeeds, returns false or throws.
		JMVisionWin.getInstance().setBusy(true);
	boolean returnedValue =  true;
		ProgressBar progressbar = new ProgressBar(0, 100);
		JMVUtils.showCenterScreen(progressbar);
		progressbar.updateProgressBar("  Please wait ... saving project  ");

		Object[] readObj = imageFrame.getProjetPropsData().getReadObjects();
		// The slot at IMAGE_LIST's position holds the ProjetPropsData. Its path is set to the
		// handler's current path before serialising, so the written data records where the project
		// is saved.
		ProjetPropsData projetPropsData = (ProjetPropsData)readObj[ProjectFile.IMAGE_LIST.getPosition()];
		projetPropsData.setPath(getPath());

	try {
			returnedValue = XmlSerializer.saveObject(readObj, outStream);
			// These follow-up steps run whenever saveObject returns without throwing, even if it
			// returned false. Only an exception skips them and forces a false result.
			projetPropsData.reverseUntiledOpToTempFile();
			imageFrame.setProjetPropsData(projetPropsData);
		imageFrame.setTitle(projetPropsData.getFileName());
			IniProps.updateRecentFiles(getPath());
	} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Saving project file", ex);
			returnedValue =  false; //report error by returning false
	} finally {

		progressbar.dispose();
			JMVisionWin.getInstance().setBusy(false);
	}
	return returnedValue;
			}

    /**
     * Open file
     */
    @Override
    protected synchronized boolean handleOpenDocument(InputStream inStream){
        // Reads nothing from the stream and reports success.
        return true;
    }

    /**
     * Set up document filters
     */
    @Override
    protected JFileChooser configureForLastPath (JFileChooser fc){
      fc = super.configureForLastPath(fc);
      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fc.setMultiSelectionEnabled(false);
        // Open and save dialogs share this setup, and the dialog type decides the mode. The
        // filters get the opposite flag, so true means an open dialog.
        boolean savedMode = fc.getDialogType() == javax.swing.JFileChooser.SAVE_DIALOG;

      FileFormatFilter.setProjectFilters(fc, !savedMode);
      if(savedMode){
          // The save dialog is prefilled with the frame title, with its extension swapped for .jmv
          // by changeExtension.
          String filename = ImageFiler.changeExtension(imageFrame.getTitle(), ".jmv");
            fc.setSelectedFile(new File(filename));
      }
        return fc;
    }
    
    /*
     * get canvas
     */
    public ShowDrawing getCanvas() {
		return canvas;
	}

}
