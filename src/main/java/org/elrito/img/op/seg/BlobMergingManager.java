package org.elrito.img.op.seg;

import java.util.ArrayList;
import java.util.List;

import javax.media.jai.PlanarImage;
import javax.swing.JOptionPane;

import org.elrito.ImageFrame;
import org.elrito.JMVisionWin;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.ObjectLayer;
import org.elrito.graphic.measure.TempCutBlob;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;
import org.elrito.tools.JmvThreadProgress;
import org.elrito.ui.GuiExecutor;

/** 
 * Handles the blob merging across the tiles of the image area
 *
 */
public class BlobMergingManager 
{
   //----------------------------------------------------------------------------
   
   /** image display */
   private ImageFrame imageFrame;   
   
   /** Tile blob merging manager (inter tile relationships) */
   private TileConnectorManager tileConnectorManager;   
   
   /** The identifier object */
   private int id = 1;

   //----------------------------------------------------------------------------   
   // Constructors
   //----------------------------------------------------------------------------
   
   /** constructor 
    * 
    * @param imageFrame The image display
    */
   public BlobMergingManager(ImageFrame imageFrame) 
   {
      this.imageFrame=imageFrame;
      resetIDCount();
   }
   

   //----------------------------------------------------------------------------   
   // Methods
   //---------------------------------------------------------------------------- 
   /**
    * remove all blob class graphic form canvas for the specified ClassData
    */
   public void removeAllClassifGraphics(ClassData data)
   {
      imageFrame.getDrawObject().getCanvas().getObjectExtractLayer().deleteAllGraphicOfClass(data);
   }
   //----------------------------------------------------------------------------   
   
   /**Extracts the set of pixels in segmented and create the class graphical object
    * 
    * @param img The image source
    * @param min, max Threshold limits which delimit the range of pixel interest
    * @param borders The false value is for removing borders of image
    * @param fill Whether the objects are filled
    * @param classData The class assigned to the graphical object
    * @param process Process of task execution
    * @param bound The restriction zone where the labeling operation is applied
    */
   public void ProcessImageArea(PlanarImage img, int min, int max, boolean[] borders, boolean fill, ClassData classData, JmvThread process, Zone bound)
   {
      // These hold tile counts, not maximum indices; the loops add minTileIndex to get real tile
      // indices.
      int maxTileIndexX = img.getNumXTiles();
      int maxTileIndexY = img.getNumYTiles(); 
      int minTileIndexX = img.getMinTileX();
      int minTileIndexY = img.getMinTileY();
      JmvThreadProgress status = process.getStatusBar();
      
      tileConnectorManager = new TileConnectorManager(img.getNumXTiles(), img.getNumYTiles());
      MakeClassGraphic makeClassGraphic = new MakeClassGraphic(this, img, min, max, borders, bound, fill, classData);
      ObjectLayer layer = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer();
      
      int nbTiles = JMVUtils.getNumberOfInvolvedTiles(img, bound);
      int curTile = 0;    
      status.setMessage("Creating objects...");
  
     for(int tj=0; tj<maxTileIndexY; tj++)
     {
         for(int ti=0; ti<maxTileIndexX; ti++)
         {     
           int tx = ti + minTileIndexX;
           int ty = tj + minTileIndexY;
           
           if(bound.intersects(img.getTileRect(tx, ty)))
           {
              try 
              {
                 // Layer tile graphics are indexed relative to the first tile (ti, tj), while the
                 // image tile is indexed absolutely (tx, ty).
                 makeClassGraphic.computeTile(tx, ty, layer.getTileGraphics(ti, tj));
              } catch (OutOfMemoryError e)
              {
                 // On OutOfMemoryError, every graphic created so far is removed, so no partial
                 // result stays on the layer.
                 List<ClassGraphic> graphs = makeClassGraphic.getNewObjects();
                 for(ClassGraphic graph : graphs) layer.removeGraphic(graph);
                 
                 JMVisionWin.setOutOfMemoryMessage();
                 return;
              }
              
              // Tiles take up to 90% of the progress bar; the rest covers cut blobs and extra
              // parameters.
              status.setProgress(90 * curTile / nbTiles);
              curTile++;
           }
                 
           // The stop check runs for skipped tiles too, so cancelling also rolls back objects
           // already added.
           if(process.checkStoppedThread()) 
           {
              List<ClassGraphic> graphs = makeClassGraphic.getNewObjects();
              for(ClassGraphic graph : graphs) layer.removeGraphic(graph);
              
              return;
           }
       }
    }
     
     // Blobs split across tiles are joined only once all tiles are done, since their pieces come
     // from several tiles.
     ArrayList<TempCutBlob> cutBlobToDisplay = tileConnectorManager.getAllTempCutBlobToDisplay();
 
     try
     {
        List<ClassGraphic> bigGraph = makeClassGraphic.createClassGraphicFromCutBlob(cutBlobToDisplay);
        if(!bigGraph.isEmpty())
        {
           String number = bigGraph.size()==1?"one large object":bigGraph.size()+" large objects";
           
           // The dialog runs on the GUI thread, and this worker waits for the answer before the
           // final steps.
           GuiExecutor.instance().invokeAndWait(() -> 
           {
              int response =  JOptionPane.showConfirmDialog(imageFrame, 
                    "The extraction contains "+number+", which can cause very slow rendering !\n"
                            + "Do you want to remove "+(bigGraph.size()==1?"it ?":"them ?"), "Object Factory", JOptionPane.YES_NO_OPTION);

              // Any answer other than YES (0), including closing the dialog, keeps the large
              // objects on the layer.
              if(response != 0) 
              {
                 makeClassGraphic.getNewObjects().addAll(bigGraph);
                 layer.getIntersectGraphics().addAll(bigGraph);
              }
           });
        }
     } catch (OutOfMemoryError e)
     {
        List<ClassGraphic> graphs = makeClassGraphic.getNewObjects();
        for(ClassGraphic graph : graphs) layer.removeGraphic(graph);

        JMVisionWin.setOutOfMemoryMessage();
        return;
     }

      status.setProgress(100);   
      // Extra parameters are computed only for objects this run created, including large ones that
      // were kept.
      if(layer.getAddParametersManager().hasConfigParameters())
         layer.getAddParametersManager().computeAllAddParameters(makeClassGraphic.getNewObjects(), imageFrame);
    }
    
    
   //----------------------------------------------------------------------------   
   // Accessors
   //---------------------------------------------------------------------------- 

    /**
     * @return the ImageFrame 
     */
   public ImageFrame getImageFrame() {return imageFrame;}

   //----------------------------------------------------------------------------

   /**
    * @return the tile blob merging manager
    */
    public TileConnectorManager getTileConnectorManager() {return tileConnectorManager;}
    
   //----------------------------------------------------------------------------    

    /**Reset the identification id of objects */
   private void resetIDCount() {id = 1;}
   
   //----------------------------------------------------------------------------
   
   /** @return the next available object identifier */
   public int newIDCount() {return id++;}
   
}
