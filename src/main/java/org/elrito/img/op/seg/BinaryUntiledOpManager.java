package org.elrito.img.op.seg;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.Stack;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

import org.elrito.img.op.factory.BinaryOpEnum;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;
import org.elrito.tools.JmvThreadProgress;

/**
 * This class manages binary operations that need object identification across the image tiles
 *
 */
public class BinaryUntiledOpManager
{
   //----------------------------------------------------------------------------
   
   /**  
    * Framework for image object detection.<br>
    * This class provides the basics of tile processing and the management of 
    * interactions between adjacent tiles.
    */
   private UntiledOpFrameWork tileFrameWork;

   /** The identifier object */
   private int id = 1;

   /** The source image */
   private PlanarImage source;
   
   /** Origin x coordinate of the impacted image tiles */
   private int minTileIndexX;
   
   /** Origin y coordinate of the impacted image tiles */
   private int minTileIndexY;
   
   /**
    * Object identifiers that end up selected; each id appears at most once, since every add is
    * guarded by contains.
    */
   private ArrayList<Integer> map;
   
   /**
    * Groups of identifiers found to touch across a tile boundary; every id in a group belongs to
    * one object.
    */
   private ArrayList<ArrayList<Integer>> mergeId;
   
   private BinaryOpEnum op;
   
   /**
    * True means 8-connectivity: growingSize also follows the four diagonal neighbours. FILL
    * switches to 4-connectivity.
    */
   private boolean heightConnectivity = true;
   
   /** Marker as a image */
   private byte[] src2 = null;
   
   /** Source 2 band offset */
   protected int src2offset;
   
   /** Source 2 pixel stride */
   protected int src2pixStride;
   
   /** Source 2 line stride */
   protected int src2lineStride;
   
   /** Rasterized area chain */
   protected AreaChainList areaChainList = null;
   
   /** intersection rectangle between the current source tile and the zone */
   private Rectangle destRect;
   
   
   //----------------------------------------------------------------------------
   
   /**
    *  Constructs a new function for the application of inter-tile regional objects detector
    *
    * @param src The source image on which the function is applied
    * @param op  The type of binary used in the segmentation
    */
   public BinaryUntiledOpManager(PlanarImage src, BinaryOpEnum op)
   {
      this.source = src;
      minTileIndexX = source.getMinTileX();
      minTileIndexY = source.getMinTileY();
      this.op = op;
      resetIDCount();
      // With 4-connectivity the roles flip, so zero pixels become the ones that get grown (see
      // createUntiledFramework).
      if(op.equals(BinaryOpEnum.FILL)) {heightConnectivity = false;}   //4-connectivity for filling
      int dataType;                  
      // DISTANCE gets border data type 1 and every other op gets 2; the framework decides what
      // each code means.
      if(op.equals(BinaryOpEnum.DISTANCE)) {dataType = 1;}
      else {dataType = 2;}      
      tileFrameWork = new UntiledOpFrameWork(dataType, src.getNumXTiles(), src.getNumYTiles());
   }
   
   //----------------------------------------------------------------------------
   
   /**
    * Reset the identification id of objects 
    */
   private void resetIDCount() {id = 1;}
   
   //----------------------------------------------------------------------------
   
   /**
    * @return the next available object identifier
    */
   public int newIDCount() {return id++;}
   
   //----------------------------------------------------------------------------

   /**
    * Set the marker to differentiate objects during their creation. 
    * Set the rectangle area that limit the mark. 
    * The marker can be the image or the zone, set by the operation paramaters.
    * Creates the operation and returns the computation process of the corresponding image object.
    * 
    * @param process Process of task execution
    * @param pb Parameters Operation used to process the image area
    * @param area zone covered by the treatment
    * @return the finalized result of the object image
    */
   public PlanarImage selectObjectByMarker(JmvThread process, ParameterBlock pb, Zone area)
   {
      JmvThreadProgress status = process.getStatusBar();

      // Source 1 of the parameter block is the marker image; a non-zero pixel in it selects the
      // object touching that pixel.
      PlanarImage source2 = (PlanarImage)pb.getRenderedSource(1);
      RasterFormatTag rasterformattag = new RasterFormatTag(source2.getSampleModel(),RasterAccessor.findCompatibleTag(null, source2.getSampleModel()));
      
      int nbXTiles = source.getNumXTiles();
      int nbYTiles = source.getNumYTiles();
      // Used only as the progress divisor; if the area misses every tile, no tile is processed and
      // the division never runs.
      int nbTiles = JMVUtils.getNumberOfInvolvedTiles(source, area);
      int curTile = 0;
      
      mergeId = new ArrayList<ArrayList<Integer>>();
      map = new ArrayList<Integer>();

      status.setMessage(op.getFullName()+"...");

      for(int tj=0; tj<nbYTiles; tj++)
      {
        for(int ti=0; ti<nbXTiles; ti++)
        {
           // Tiles outside the zone are skipped and get no connector, so later neighbour lookups
           // on them return null.
           if(area.intersects(source.getTileRect(ti + minTileIndexX, tj + minTileIndexY)))
           {
              Rectangle rectangle = source.getTileRect(ti + minTileIndexX, tj + minTileIndexY).intersection(area);
              RasterAccessor src = new RasterAccessor(source2.getTile(ti + minTileIndexX, tj + minTileIndexY), rectangle, rasterformattag, source2.getColorModel());
              // src2 must be set before createUntiledFramework runs, because hasMarker reads it
              // while the objects of this tile are grown.
              src2 = src.getByteDataArray(0);
              
              src2offset = src.getBandOffsets()[0];
              src2pixStride = src.getPixelStride();
              src2lineStride = src.getScanlineStride();
      
              // Tiles are visited row by row, left to right, so the left, top, top-left and
              // top-right neighbours already have connectors when a tile is labelled.
              InternalTileBorder border = createUntiledFramework(ti, tj, area);
              AbstractUntiledOpConnector tile = tileFrameWork.createtTileConnection(ti, tj, rectangle.width, rectangle.height);
              
              // The bottom and right borders of this tile are saved so that the tiles below and to
              // the right can carry its identifiers on.
              System.arraycopy(border.getBottom(), 0, tile.getIntBottomLine(), 0, border.getBottom().length);
              System.arraycopy(border.getRight(), 0, tile.getIntRightLine(), 0, border.getRight().length);
          
              // The first right-line entry is overwritten with the top row's last id, and the last
              // entry with the bottom row's last id. Corner pixels are recorded only on top or
              // bottom by growingSize, so the right line would otherwise miss them.
              tile.getIntRightLine()[0] = border.getTop()[border.getTop().length-1];
              tile.getIntRightLine()[border.getRight().length-1] = border.getBottom()[border.getBottom().length-1];
              
              curTile++;
              status.setProgress(100 * curTile / nbTiles);
              // When the thread is stopped, null is returned and the operation is never created.
              if(process.checkStoppedThread()) return null;
          }
        }
      }
      
      // This is one pass of propagation. If any member of a merge group is selected, the whole
      // group is added to map. Groups are merged together in findConnectedId, so one pass is
      // enough.
      for(ArrayList<Integer> val :mergeId)
      {
          for(int k=0;k<val.size();k++)
          {
             if(map.contains(val.get(k)))
             {
                for(Integer integer:val)
                {
                   if(!map.contains(integer))
                   {
                      map.add(integer);
                   }
                }
                break;
             }
          }
      }
      
      // The selected ids become a lookup for the operation. A null zone parameter means the whole
      // image is covered.
      pb.add(tileFrameWork.converIntToBinary(map));
      if(source.getBounds().equals(area)){pb.add(null);}
      else{pb.add(area);}
      PlanarImage dst = JAI.create(op.getOperation(), pb, null);
      status.setProgress(100);
      return dst;
   }
   
   //----------------------------------------------------------------------------

   /**
    * Creates the operation and returns the computation process of the corresponding image object.
    * 
    * @param process Process of task execution
    * @param pb Parameters Operation used to process the image area
    * @param area zone covered by the treatment
    * @return the finalized result of the object image
    */
   public PlanarImage borderGrowingOp(JmvThread process, ParameterBlock pb, Zone area)
   {
      JmvThreadProgress status = process.getStatusBar();

      int nbXTiles = source.getNumXTiles();
      int nbYTiles = source.getNumYTiles();
      
      mergeId = new ArrayList<ArrayList<Integer>>();
      map = new ArrayList<Integer>();
      
      int curTile = 0;

      status.setMessage(op.getFullName()+"...");

      int nbTiles = JMVUtils.getNumberOfInvolvedTiles(source, area);
      
      // A rasterized chain is built only for a partial zone; hasMarker then marks objects that
      // touch the zone's raster.
      if(!source.getBounds().equals(area))
      {
         areaChainList = new AreaChainList(area.rasterizeShape());
      }
      
      for(int tj=0; tj<nbYTiles; tj++)
      {
        for(int ti=0; ti<nbXTiles; ti++)
        {
           if(area.intersects(source.getTileRect(ti + minTileIndexX, tj + minTileIndexY)))
           {
              InternalTileBorder border = null;
              border = createUntiledFramework(ti, tj, area);
              
              // Over the full image, objects reaching the outer image border are recorded, the
              // "border" the growing starts from. In zone mode the zone marker replaces this.
              if(areaChainList == null)
              {
                 if(tj == 0) {memorizeIdObject(border.getTop());}
                 if(tj == nbYTiles-1) {memorizeIdObject(border.getBottom());}
                 if(ti == 0) {memorizeIdObject(border.getLeft());}
                 if(ti == nbXTiles-1) {memorizeIdObject(border.getRight());}
              }
              
              Rectangle bounds = source.getTileRect(ti + minTileIndexX, tj + minTileIndexY).intersection(area);
              AbstractUntiledOpConnector tile = tileFrameWork.createtTileConnection(ti, tj, bounds.width, bounds.height);
              
              System.arraycopy(border.getBottom(), 0, tile.getIntBottomLine(), 0, border.getBottom().length);
              System.arraycopy(border.getRight(), 0, tile.getIntRightLine(), 0, border.getRight().length);
          
              tile.getIntRightLine()[0] = border.getTop()[border.getTop().length-1];
              tile.getIntRightLine()[border.getRight().length-1] = border.getBottom()[border.getBottom().length-1];
              
              // Stop is checked both before and after the progress update; either check returning
              // null aborts without creating the operation.
              if(process.checkStoppedThread()) return null;
              
              curTile++;
              status.setProgress(100 * curTile / nbTiles);
              if(process.checkStoppedThread()) return null;
          }
        }
      }
      
      // Same group propagation as in selectObjectByMarker: a group with any selected id gets all
      // of its ids selected.
      for(ArrayList<Integer> val :mergeId)
      {
          for(int k=0;k<val.size();k++)
          {
             if(map.contains(val.get(k)))
             {
                for(Integer integer:val)
                {
                   if(!map.contains(integer))
                   {
                      map.add(integer);
                   }
                }
                break;
             }
          }
      }
      
      pb.add(tileFrameWork.converIntToBinary(map));
      if(areaChainList == null) {pb.add(null);}
      else{pb.add(area);}
      PlanarImage dst = JAI.create(op.getOperation(), pb, null);
      status.setProgress(100);
      return dst;
   }
   
   //----------------------------------------------------------------------------
   
   /**
    * Stores the non-zero identifiers of a border line in the list 
    * if they are not yet in it
    * @param line Line on the border of the tile
    */
   public void memorizeIdObject(int[] line)
   {
      for(int val:line)
      {
         // Zero marks background or an unlabelled border pixel, so it is never recorded as an
         // object.
         if((val != 0)&&(!map.contains(val)))
         {
            map.add(val);
         }
      }
   }
   
   //----------------------------------------------------------------------------
   
   /**
    * Identifies objects in the tile framework. 
    * Propagate an identifier from an inner pixel to tile limits
    * 
    * @param tileX Abscissa of the tile
    * @param tileY Ordinate of the tile
    * @param area Limit zone of the treatment
    */
   public InternalTileBorder createUntiledFramework(int tileX, int tileY, Zone area)
   {
      // Kept in a field because hasMarker needs the tile's origin to turn local x,y into image
      // coordinates for the zone test.
      destRect = source.getTileRect(tileX + minTileIndexX, tileY + minTileIndexY).intersection(area);
      RasterFormatTag rasterformattag = new RasterFormatTag(source.getSampleModel(),RasterAccessor.findCompatibleTag(null, source.getSampleModel()));
      RasterAccessor src = new RasterAccessor(source.getTile(tileX + minTileIndexX, tileY + minTileIndexY), destRect, rasterformattag, source.getColorModel());
      InternalTileBorder tileBorder = null;
      
      if (src.getDataType() == DataBuffer.TYPE_BYTE)
      {
         byte[] srcData = src.getByteDataArray(0);
         int dwidth = src.getWidth();
         int dheight = src.getHeight();
         int srcoffset = src.getBandOffsets()[0];
         int srcpixStride = src.getPixelStride();
         int srclineStride = src.getScanlineStride();
         boolean[][] visited = new boolean[dheight][dwidth];
         
         int id;
         AbstractUntiledOpConnector tileConnector;
         // Neighbour reach across a seam: 1 for 8-connectivity, 0 for 4-connectivity.
         int reach = heightConnectivity ? 1 : 0;
         tileBorder = new InternalTileBorder(dwidth, dheight);

         // visited is pre-set for pixels that must not be grown. In 8-connectivity those are zero
         // pixels, so non-zero objects are grown. In 4-connectivity those are non-zero pixels, so
         // zero regions are grown.
         if(heightConnectivity)
         {
            for (int j=0; j<dheight; j++) {
               for (int i=0; i<dwidth; i++) {
                  if((srcData[srcoffset+j*srclineStride+i*srcpixStride]&0xff) == 0) {visited[j][i] = true;}
               }
            }

         } else
         {
            for (int j=0; j<dheight; j++) {
               for (int i=0; i<dwidth; i++) {
                  if((srcData[srcoffset+j*srclineStride+i*srcpixStride]&0xff) != 0) {visited[j][i] = true;}
               }
            }
         }

         // With 8-connectivity, the top-left diagonal neighbour passes its bottom-right id to
         // pixel (0,0). A tile that is missing or outside the zone returns null.
         if(heightConnectivity && !visited[0][0])
         {
            AbstractUntiledOpConnector topTile = tileFrameWork.getTileConnector(tileX-1,tileY-1);
            if((topTile != null)&&(topTile.getBottomRightPixel() != 0))
            {
               growingSize(visited, 0, 0, topTile.getBottomRightPixel(), tileBorder);
            }
         }
         
         tileConnector = tileFrameWork.getTileConnector(tileX,tileY-1);

         if(tileConnector != null)
         {
            int[] bottomLine = tileConnector.getIntBottomLine();
            id = bottomLine[0];
            if(id != 0)
            {
               // Each id on the upper tile's bottom line spreads to the pixels below it: x-1, x
               // and x+1, or only x with 4-connectivity. Pixels already labelled with a different
               // id are recorded as the same object.
               for(int x=0;x<Math.min(1+reach,dwidth);x++)
               {
                  if(!visited[0][x]) {growingSize(visited, x, 0, id, tileBorder);}
                  else if((tileBorder.getTop()[x]!=0)&&(tileBorder.getTop()[x]!=id))
                  { 
                     findConnectedId(id, tileBorder.getTop()[x]);
                  }
               }
            }
            
            // Index 0 and the last index are handled apart, so x-1 and x+1 stay in range.
            for(int i=1;i<dwidth-1;i++)
            {
               id = bottomLine[i];
               if(id != 0)
               {
                  for(int x=i-reach;x<i+1+reach;x++)
                  {
                     if(!visited[0][x]) {growingSize(visited, x, 0, id, tileBorder);}
                     else if((tileBorder.getTop()[x]!=0)&&(tileBorder.getTop()[x]!=id))
                     {
                        findConnectedId(id, tileBorder.getTop()[x]);
                     }
                  }
               }
            }
            
            id = bottomLine[dwidth-1];
            if(id != 0)
            {
               for(int x=Math.max(0,dwidth-1-reach);x<dwidth;x++)
               {
                  if(!visited[0][x]) {growingSize(visited, x, 0, id, tileBorder);}
                  else if((tileBorder.getTop()[x]!=0)&&(tileBorder.getTop()[x]!=id)) 
                  {
                     findConnectedId(id, tileBorder.getTop()[x]);
                  }
               }
            }
            
            // The top-right diagonal neighbour passes its bottom-left id to the last pixel of the
            // top row.
            tileConnector = tileFrameWork.getTileConnector(tileX+1,tileY-1);
            if((tileConnector != null)&&heightConnectivity)
            {
               id = tileConnector.getBottomLeftPixel();
               if(id!=0)
               {
                  int x=dwidth-1;
                  if(!visited[0][x]) {growingSize(visited, x, 0, id, tileBorder);}
                  else if((tileBorder.getTop()[x]!=0)&&(tileBorder.getTop()[x]!=id)) 
                  {
                     findConnectedId(id, tileBorder.getTop()[x]);
                  }
               }
            }
            
         } else
         {
            // With no tile above, each top-row object gets a fresh id.
            int j = 0;
            for(int i=0;i<dwidth;i++)
            {
               if(!visited[j][i]) {growingSize(visited, i, j, newIDCount(), tileBorder);}
            }
         }
         
         // The left neighbour's right line is passed on to column 0 in the same way as the top line.
         tileConnector = tileFrameWork.getTileConnector(tileX-1,tileY);
         
         if(tileConnector != null)
         {
            int[] rightLine = tileConnector.getIntRightLine();
            id = rightLine[0];
            if(id != 0)
            {
               for(int y=0;y<Math.min(1+reach,dheight);y++)
               {
                  if(!visited[y][0]) {growingSize(visited, 0, y, id, tileBorder);}
                  else if((tileBorder.getLeft()[y]!=0)&&(tileBorder.getLeft()[y]!=id))
                  {
                     findConnectedId(id, tileBorder.getLeft()[y]);
                  }
               }
            }

            for(int i=1;i<dheight-1;i++)
            {
               id = rightLine[i];
               if(id != 0)
               {
                  for(int y=i-reach;y<i+1+reach;y++)
                  {
                     if(!visited[y][0]) {growingSize(visited, 0, y, id, tileBorder);}
                     else if((tileBorder.getLeft()[y]!=0)&&(tileBorder.getLeft()[y]!=id))
                     {
                        findConnectedId(id, tileBorder.getLeft()[y]);
                     }
                  }
               }
            }
            
            id = rightLine[dheight-1];
            if(id != 0)
            {
               for(int y=Math.max(0,dheight-1-reach);y<dheight;y++)
               {
                  if(!visited[y][0]) {growingSize(visited, 0, y, id, tileBorder);}
                  else if((tileBorder.getLeft()[y]!=0)&&(tileBorder.getLeft()[y]!=id)) 
                  {
                     findConnectedId(id, tileBorder.getLeft()[y]);
                  }
               }
            }
         } else
         {
            int i = 0;
            for(int j=0;j<dheight;j++)
            {
               if(!visited[j][i]) {growingSize(visited, i, j, newIDCount(), tileBorder);}
            }
         }

         // Whatever is still unvisited on the bottom row and right column is a new object that
         // starts in this tile, so it gets a fresh id. This records it on the borders for the
         // tiles that come later.
         int j = dheight - 1;
         for(int i=0;i<dwidth;i++)
         {
            if(!visited[j][i]){growingSize(visited, i, j, newIDCount(), tileBorder);}
         }
         
         int i = dwidth - 1;
         for(int y=1;y<dheight-1;y++)
         {
            if(!visited[y][i]){growingSize(visited, i, y, newIDCount(), tileBorder);}
         }
         // In a tile one pixel wide the left column is also the right one.
         if(dwidth == 1) System.arraycopy(tileBorder.getLeft(), 0, tileBorder.getRight(), 0, dheight);

      } else
      {
         // Only byte sources are supported.
         throw new IllegalArgumentException("Unsupported DataBuffer type.");
      }
      return tileBorder;
  }
   
   //----------------------------------------------------------------------------
   
  /**
   * Records that two identification codes belong to a same object. 
   *
   * @param id First identifier
   * @param id2 Second identifier
   */
  private void findConnectedId(int id, int id2)
  {
     // Before a new pair is added, both ids are looked up in each existing group. mergeConnectedId
     // may join two groups into one.
     for(int i=0;i<mergeId.size();i++)
     {
        if(mergeConnectedId(i, id, id2)) return;
        if(mergeConnectedId(i, id2, id)) return;
     }
     ArrayList<Integer> val = new ArrayList<Integer>(2);
     val.add(id);
     val.add(id2);
     mergeId.add(val);
  }
  
  //----------------------------------------------------------------------------
   
  /**
   * Merging code lists with adjacent identification in their tile
   *
   * @param i Index of the list containing id
   * @param id Identifier searched in the list
   * @param id2 Identifier to add or merge
   * @return true if the list at index i contains id
   */
  private boolean mergeConnectedId(int i, int id, int id2)
  {
     ArrayList<Integer> val = mergeId.get(i);
     
     // Once id is found, a different group holding id2 is taken out and folded into this one,
     // which keeps the groups disjoint.
     if(val.contains(id))
     {
        for(int k=0;k<mergeId.size();k++)
        {
           ArrayList<Integer> val2 = mergeId.get(k);
           
           if(k==i)
           {
              if(val2.contains(id2)) return true;
           } else
           {
              if(val2.contains(id2))
              {
                 // Removing at k shifts later indices; this is sound only because the method
                 // returns right away.
                 val.addAll(mergeId.remove(k));
                 return true;
              }
           }
        }
        val.add(id2);
        return true;
     }
     return false;
  }
   
   //----------------------------------------------------------------------------

   /**
    * Flood fills an object from a seed pixel, 
    * recording its identifier on the tile borders it reaches.
    * 
    * @param visited area image to be treated
    * @param i Abscissa of source pixel 
    * @param j Ordinate of source pixel 
    * @param curId Pixel identifier
    * @param tileBorder Borders receiving the identifiers
    */
   private void growingSize(boolean[][] visited, int i, int j, int curId, InternalTileBorder tileBorder)
   {
      //initialize the stack that stores the pixels that we process
      int dwidth = visited[0].length - 1;
      // dwidth and dheight here are the last valid indices, not sizes.
      int dheight = visited.length - 1;
      Stack<int[]> stack = new Stack<int[]>(); 
      // The seed is labelled like any neighbour. A seed on the edge is then pushed once anyway,
      // so that its neighbours are examined.
      growingSize(stack, visited, i, j, curId, tileBorder, dwidth, dheight);
      if (stack.empty()) stack.push(new int[] { i, j }); // store the seed  
      while (!stack.empty())
      {
         // process a pixel
         final int []ai2 = stack.pop();
         final int x = ai2[0];
         final int y = ai2[1];  
         growingSize(stack, visited, x, y-1, curId, tileBorder, dwidth, dheight);
         growingSize(stack, visited, x, y+1, curId, tileBorder, dwidth, dheight);
         growingSize(stack, visited, x+1, y, curId, tileBorder, dwidth, dheight);
         growingSize(stack, visited, x-1, y, curId, tileBorder, dwidth, dheight);
         if (heightConnectivity)
         {
            growingSize(stack, visited, x+1, y-1, curId, tileBorder, dwidth, dheight);
            growingSize(stack, visited, x-1, y+1, curId, tileBorder, dwidth, dheight);
            growingSize(stack, visited, x+1, y+1, curId, tileBorder, dwidth, dheight);
            growingSize(stack, visited, x-1, y-1, curId, tileBorder, dwidth, dheight);
         }
      }
   }
   
   //----------------------------------------------------------------------------
   
   /**
    * Visits a neighbour pixel: inner pixels are pushed on the stack, 
    * border pixels store the identifier in the tile border.
    * 
    * @param stack Stack of pixels to process
    * @param visited area image to be treated
    * @param x Abscissa of source pixel 
    * @param y Ordinate of source pixel 
    * @param curId Pixel identifier
    * @param tileBorder Borders receiving the identifiers
    * @param dwidth Last abscissa
    * @param dheight Last ordinate
    */
   private void growingSize(Stack<int[]> stack, boolean[][] visited, int x, int y, int curId, InternalTileBorder tileBorder, int dwidth, int dheight)
   {
      if((x > 0)&&(x < dwidth)&&(y > 0)&&(y < dheight))     //not on edge
      {
         if(!visited[y][x])
         {
            visited[y][x] = true;                
            stack.push(new int[] {x, y});
            hasMarker(x, y, curId);
         }
      } else if((x >= 0)&&(x <= dwidth)&&(y >= 0)&&(y <= dheight))  //on edge
      {
         // Edge pixels are labelled and marked visited but never pushed, so the fill does not
         // travel along the tile border. Borders are joined through neighbour propagation instead.
         // Corners are recorded in top or bottom only, because top and bottom are tested first.
         if((y == 0)&&(!visited[y][x]))
         {
            tileBorder.getTop()[x] = curId;
            visited[y][x] = true;
            hasMarker(x, y, curId);
         } else if((y == dheight)&&(!visited[y][x]))
         {
            tileBorder.getBottom()[x] = curId;
            visited[y][x] = true;
            hasMarker(x, y, curId);
         } else if((x == 0)&&(!visited[y][x]))
         {
            tileBorder.getLeft()[y] = curId;
            visited[y][x] = true;
            hasMarker(x, y, curId);
         } else if((x == dwidth)&&(!visited[y][x]))
         {
            tileBorder.getRight()[y] = curId;
            visited[y][x] = true;
            hasMarker(x, y, curId);
         }
      }
   }
  
   //----------------------------------------------------------------------------
   
   /**
    * Adds the identifier to the list when the pixel is marked
    * 
    * @param x Abscissa of source pixel 
    * @param y Ordinate of source pixel 
    * @param curId Pixel identifier
    */
   private void hasMarker(int x, int y, int curId)
   {
      if(src2 != null)
      {
         // Marker indexing uses the current tile's strides, so src2 must belong to the tile being
         // labelled.
         if(((src2[src2offset+y*src2lineStride+x*src2pixStride]&0xff)>0)&&(!map.contains(curId)))
         {
            map.add(curId);
         }
      } else if(areaChainList!=null)
      {
         // Zone coordinates are absolute, so the tile origin is added to the local x,y.
         if((areaChainList.contains(destRect.x+x,destRect.y+y))&&(!map.contains(curId)))
         {
            map.add(curId);
         }
      }
   }
}
