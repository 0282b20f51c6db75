/*
 * Computes a context descriptor for each extracted graphic: the share of background pixels in a
 * ring grown around it, dilate pixels wide. The modal dialog collects a background, a border width
 * and a progression. OK starts a Process thread that binarizes the image, registers a
 * ContextConfig and calls the static computeContext. That method first gathers the graphics whose
 * ring crosses a tile edge, then runs computeTile once per tile. Graphics that fit inside one tile
 * get their ratio at once. Cross-tile graphics build up a sum and a count at listPos and
 * listPos+1, and a final pass turns these into one ratio.
 */
package org.elrito.graphic.measure;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.PlanarImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.elrito.ImageFrame;
import org.elrito.JMVisionWin;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.Graphic;
import org.elrito.graphic.data.ObjectLayer;
import org.elrito.img.data.ImageData;
import org.elrito.img.seg.ColorTreshConfigView;
import org.elrito.img.seg.ContextConfig;
import org.elrito.img.seg.ContextView;
import org.elrito.img.seg.data.BackgroundData;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;
import org.elrito.tools.MathUtil;



public class ContextDialog extends JDialog {
  /**
   * Labels for the progression combo; the selected index (0, 1 or 2) is the progression code that
   * computeTile switches on.
   */
  public static final String[] progessionName = {"No", "Arithmetic ascending", "Arithmetic descending"};

  private JPanel panel1 = new JPanel();
  private JButton jButtonOk = new JButton();
  private JButton jButtonCancel = new JButton();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JPanel jPanel1 = new JPanel();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private JComboBox jComboBoxProgression = new JComboBox();
  private JLabel jLabelProgression = new JLabel();
  private JSpinner jPVSpinWidth = new JSpinner();
  private JLabel jLabelBorder = new JLabel();
  private JLabel jLabelbck = new JLabel();
  /**
   * The background combo belongs to the image frame rather than being created here; jbInit places
   * it in the layout and the Process thread reads its selection.
   */
  private final JComboBox<BackgroundData> jComboBoxBck;
  
  /**
   * Supplies the image frame and the parameter list that is refreshed or trimmed after the
   * computation.
   */
  private ContextView contextView;
  /**
   * Becomes the name of the ContextConfig registered for this descriptor.
   */
  private String name;
  
  public ContextDialog(ContextView contextView, String name) {
    super(JMVisionWin.getInstance(), "Compute Context", true);
    this.contextView = contextView;
    this.name = name;
    
    // Must be assigned before jbInit runs, because jbInit adds this combo to the panel.
    jComboBoxBck = contextView.getImageFrame().getJComboBckForVolatileTool();

    InitializeCombobox.setList(jComboBoxProgression, progessionName);
    
    jbInit();
    pack();
  }

  private void jbInit() {
    // The window close button does nothing, so only OK or Cancel dispose the dialog.
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    panel1.setLayout(gridBagLayout1);
    jButtonOk.setText("OK");
    jButtonOk.addActionListener(e -> applyOk());

    jButtonCancel.setText("Cancel");
    jButtonCancel.addActionListener(e -> cancel());

    jPanel1.setLayout(gridBagLayout2);
    jLabelProgression.setText("Progression :");

    // Border width spinner; its value becomes the dilate distance in pixels used for the ring.
    JMVUtils.setNumberModel(jPVSpinWidth, 5, 1, 20, 1);
    
    jLabelBorder.setText("Border width (in pixel) :");
    jLabelbck.setText("Background :");
    // The buttons go in a bottom panel; the three labelled rows for background, border width and
    // progression go in the center panel.
    this.getContentPane().add(panel1, BorderLayout.SOUTH);
    panel1.add(
        jButtonCancel,
        new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                               new Insets(40, 15, 15, 30), 0, 0));
    panel1.add(jButtonOk,
               new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.CENTER,
                                      GridBagConstraints.NONE, new Insets(40, 30, 15, 20), 0, 0));
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jLabelbck,
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                                       GridBagConstraints.NONE, new Insets(25, 25, 0, 0), 0, 0));
    jPanel1.add(jComboBoxBck,
                new GridBagConstraints(1, 0, 2, 1, 0, 0, GridBagConstraints.WEST,
                                       GridBagConstraints.NONE, new Insets(25, 2, 0, 25), 0, 0));
    jPanel1.add(jLabelBorder,
                new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST,
                                       GridBagConstraints.NONE, new Insets(10, 25, 0, 0), 0, 0));
    jPanel1.add(jPVSpinWidth,
                new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                                       GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
    jPanel1.add(jLabelProgression,
                new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                                       GridBagConstraints.NONE, new Insets(10, 25, 0, 0), 0, 0));
    jPanel1.add(jComboBoxProgression,
                new GridBagConstraints(1, 2, 2, 1, 0, 0, GridBagConstraints.WEST,
                                       GridBagConstraints.NONE, new Insets(10, 2, 0, 25), 0, 0));
  }

  void cancel() {
    this.dispose();
  }

  /**
   * Starts the computation only when a BackgroundData is selected and the extract layer holds at
   * least one graphic; the dialog closes either way.
   */
  void applyOk() {
    if (jComboBoxBck.getSelectedItem() instanceof BackgroundData &&
        contextView.getImageFrame().getDrawObject().getCanvas().getObjectExtractLayer().getGraphicsNumber() > 0) {
      (new Process()).start();
    }
    cancel();
  }
  
  /**
   * Resolves the image tied to the background and thresholds it between the background's min and
   * max, in IHS space if flagged; nonzero pixels of the result count as background. Returns null
   * if no image resolves.
   */
  public static PlanarImage computeContext(BackgroundData backgroundData, ImageFrame imageFrame) {
    ImageData imgData = imageFrame.getImageManager().resolveImageDialog(backgroundData);
    if (imgData == null) {
      return null;
    }
    return ColorTreshConfigView.binarizeImage(
        imgData.getImage(), backgroundData.getMin(), backgroundData.getMax(), backgroundData.isIHSSpace());
  }

  
  /**
   * Filters list in place down to the graphics present in listToCompute and returns that same
   * list; a null listToCompute keeps every entry. Walking from the end lets remove(i) run without
   * skipping the element that shifts into slot i.
   */
  private static ArrayList removePrevObjects(List<ClassGraphic> listToCompute, ArrayList list) {
    if (listToCompute != null) {
      for (int i=list.size()-1; i>=0; i--) {
        if (!listToCompute.contains(list.get(i))) {
          list.remove(i);
        }
      }
    }
    return list;
  }

  /**
   * Being static and synchronized, only one call of this method runs at a time across all callers.
   * Returns false if the progress thread is stopped between tiles, leaving partial parameters
   * behind. Returns true once each graphic in scope holds a value at listPos.
   */
  public static synchronized boolean computeContext(PlanarImage binary, List<ClassGraphic> listToCompute, ImageFrame imageFrame,
                                       int dilate, int progression, int listPos, JmvThread progress) {
    int tx, ty;
    int maxTileIndexX = binary.getMinTileX() + binary.getNumXTiles();
    int maxTileIndexY = binary.getMinTileY() + binary.getNumYTiles();
    int minTileIndexX = binary.getMinTileX();
    int minTileIndexY = binary.getMinTileY();

    ObjectLayer layer = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer();
    // The cross-tile set starts with the layer's intersect graphics; tile graphics whose ring
    // crosses their tile edge are appended below.
    ArrayList list = removePrevObjects(listToCompute, new ArrayList(layer.getIntersectGraphics()));
    
    // Graphics whose dilated border crosses their tile limits are handled across tiles
    for (ty = minTileIndexY; ty < maxTileIndexY; ty++) {
      for( tx = minTileIndexX; tx < maxTileIndexX; tx++) {
        // Layer tile indices start at zero, so the image's minimum tile index is subtracted.
        ArrayList list2 = removePrevObjects(listToCompute, new ArrayList(layer.getTileGraphics(tx - minTileIndexX, ty - minTileIndexY)));
        Point tileOffset = new Point(binary.tileXToX(tx), binary.tileYToY(ty));
        int width = binary.getTileWidth();
        int height = binary.getTileHeight();
        
        // The last tile column and row may be partial: with an image 1000 wide and tiles 512 wide,
        // the second tile starts at 512 and is 488 wide.
        if (tx == maxTileIndexX-1) {
          width = binary.getWidth() - tileOffset.x;
        }
        if (ty == maxTileIndexY-1) {
          height = binary.getHeight() - tileOffset.y;
        }

        for(Object o : list2) {
          ClassGraphic graphic = (ClassGraphic) o;
          int xGraph, yGraph;
          Rectangle bound = graphic.getBounds();
          xGraph = bound.x - tileOffset.x;
          yGraph = bound.y - tileOffset.y;
          
          // A graphic whose bounds, grown by dilate on every side, touch or pass a tile edge
          // cannot be measured inside one tile, so it joins the cross-tile list. Example: dilate 5
          // and a bound at x 3 in the tile give 3 - 5 < 0.
          if (yGraph - dilate < 0 || xGraph - dilate < 0 ||
              bound.height + yGraph + dilate >= height || bound.width + xGraph + dilate >= width) {
            list.add(graphic);
          }
        }
      }
    }

    // The tile count is used only to scale the progress bar.
    int nbTiles = JMVUtils.getNumberOfInvolvedTiles(binary, null);
    
    int curTile = 0;    
    for (ty = minTileIndexY; ty < maxTileIndexY; ty++) {
      for( tx = minTileIndexX; tx < maxTileIndexX; tx++) {
        ArrayList listInTile = removePrevObjects(listToCompute, 
                                                 new ArrayList(layer.getTileGraphics(tx-binary.getMinTileX(),ty-binary.getMinTileY())));
        // Passes the cross-tile graphics whose grown bounds meet this full-size tile rectangle,
        // plus the tile's own graphics. computeTile skips own graphics whose ring leaves the tile,
        // because the first pass already put them in the cross-tile list.
        computeTile(binary, tx, ty, 
                    getIntersectingGraphicsInArea(
                        list, 
                        new java.awt.Rectangle(binary.tileXToX(tx), binary.tileYToY(ty), binary.getTileWidth(), binary.getTileHeight()), dilate),
                    listInTile, dilate, progression, listPos       
        );
        
        // Progress runs from 0 to 95 over the tiles and jumps to 100 after the final pass; with 4
        // tiles it shows 0, 23, 47 and 71.
        progress.getStatusBar().setProgress(95 * curTile / nbTiles);
        curTile++;
        if (progress.checkStoppedThread()) {
          return false;
        }
      }
    }

    // Turn the accumulated (value, border count) pair into a single ratio
    for(Object o : list) {
      ClassGraphic graphic = (ClassGraphic) o;
      // A size below listPos+1 means no tile stored a sum for this graphic, so 0 is inserted.
      // Otherwise the count at listPos+1 is removed and the sum at listPos becomes sum/count, or 0
      // when either value is missing or the count is zero.
      List<Double> parameters = graphic.getContour().getAddParameters(1);
      if (parameters.size() < listPos + 1) {
        parameters.add(listPos, 0.0D);
      } else {
        Double val1 = (Double) parameters.get(listPos);
        Double val2 = (Double) parameters.remove(listPos + 1);
        if (val1 == null || val2 == null || MathUtil.isEqualToZero(val2)) {
          parameters.set(listPos, 0.0D);
        } else {
          parameters.set(listPos, val1 / val2);
        } 
      }
    }
    progress.getStatusBar().setProgress(100);
    
    return true;
  }

  
  /**
   * Processes one tile of the binary image. Each graphic in list must fit entirely inside this
   * tile, ring included, and gets one ratio appended. Graphics in interGraph are clipped to the
   * tile and add a partial sum and count at listPos and listPos+1. Only byte data is accepted; any
   * other type throws IllegalArgumentException.
   */
  public static void computeTile(PlanarImage binary, int tx, int ty, List interGraph,
                          ArrayList list, int dilate, int progression, int listPos) {
    int xGraph, yGraph;
    Point tileOffset = new Point(binary.tileXToX(tx), binary.tileYToY(ty));
    // Intersecting the tile with the image bounds gives the real width and height of edge tiles.
    Rectangle rectangle = binary.getTileRect(tx, ty).intersection(binary.getBounds());
    RasterFormatTag rasterFormatTag = 
      new RasterFormatTag(binary.getSampleModel(), RasterAccessor.findCompatibleTag(null, binary.getSampleModel()));
    RasterAccessor src = new RasterAccessor(binary.getTile(tx, ty), rectangle, rasterFormatTag, binary.getColorModel());

    int dataType = src.getDataType();
    int dwidth = src.getWidth();
    int dheight = src.getHeight();

    // Only band 0 is read; the pixel at column c and row r sits at offset + r*lineStride +
    // c*pixStride.
    int offset = src.getBandOffsets()[0];
    int pixStride  = src.getPixelStride();
    int lineStride = src.getScanlineStride();

    switch (dataType) {
      case DataBuffer.TYPE_BYTE:
        byte[] srcData = src.getByteDataArray(0);
        for (Object value : list) {
          ClassGraphic graphic = (ClassGraphic) value;
          int contextValue = 0;
          int nbBorder = 0;
          int index;
          // The dilated grid is indexed from the bounds' origin minus dilate; only cells above 2
          // belong to the ring, and only those are counted.
          byte[][] border = graphic.getContour().dilate(dilate);
          if (border != null) {
            Rectangle bound = graphic.getBounds();
            xGraph = bound.x - tileOffset.x - dilate;
            yGraph = bound.y - tileOffset.y - dilate;
            // Skips graphics whose ring leaves this tile; no value is appended for them here
            // because computeContext finishes them from the cross-tile sums.
            if (yGraph < 0 || xGraph < 0 ||
                bound.height + yGraph + (dilate<<1) >= dheight || bound.width + xGraph + (dilate<<1) >= dwidth) {
              continue;
            }
            for (int j=0; j<border.length; j++) {
              for (int i=0; i<border[0].length; i++) {
                int bord = border[j][i];
                if (bord > 2) {
                  nbBorder++;
                  index = offset + lineStride * (j + yGraph) + pixStride * (i + xGraph);
                  if ((srcData[index]&0xFF) != 0) {
                    // Weight of one background hit: mode 0 adds 1, mode 1 adds bord-2 and mode 2
                    // adds dilate-bord+3. With dilate 5, a cell of 3 adds 1 in mode 1 and 5 in
                    // mode 2, while a cell of 7 adds 5 and 1.
                    switch (progression) {
                    case 0 :
                      contextValue++;
                      break;
                    case 1 :
                      contextValue += bord - 2;
                      break;
                    case 2 :
                      contextValue += dilate - bord + 3;
                      break;
                    }
                  }
                }
              }
            }
          }
          List<Double> parameters = graphic.getContour().getAddParameters(1);
          // The ratio is appended, so it lands at listPos only if the list already holds exactly
          // listPos entries.
          parameters.add(Double.valueOf((double)contextValue/nbBorder));
        }
        
        for(Object o : interGraph) {
          ClassGraphic graphic = (ClassGraphic) o;
          double contextValue = 0;
          double nbBorder = 0;
          int index;
          int w, h;
          int i, j;
          int startJ=0, startI = 0;
          
          byte[][] border = graphic.getContour().dilate(dilate);
          if (border != null) {
            Rectangle bound = graphic.getBounds();
            w = border[0].length;
            h = border.length;

            xGraph = bound.x - tileOffset.x - dilate;
            yGraph = bound.y - tileOffset.y - dilate;

            // Clips the ring grid to the tile: startI and startJ skip the cells left of or above
            // the tile, and w and h stop at its right or bottom edge. Example: an xGraph of -4
            // starts at column 4.
            if (xGraph < 0) {
              startI = -xGraph;
            }
            if (xGraph + w > dwidth) {
              w = dwidth - xGraph;
            }
            if (yGraph < 0) {
              startJ = -yGraph;
            }
            if (yGraph + h > dheight) {
              h = dheight - yGraph;
            }
            for (j=startJ; j<h; j++) {
              for (i=startI; i<w; i++) {
                int bord = border[j][i];
                if (bord > 2) {
                  nbBorder += 1;
                  index = offset + lineStride * (j + yGraph) + pixStride * (i + xGraph);
                  if ((srcData[index]&0xFF) != 0) {
                    switch (progression) {
                    case 0 :
                      contextValue++;
                      break;
                    case 1 :
                      contextValue += bord - 2;
                      break;
                    case 2 :
                      contextValue += dilate - bord + 3;
                      break;
                    }
                  }
                }
              }
            }
          }
          // Partial sums are kept at listPos and listPos + 1 until all tiles are processed
          List<Double> parameters = graphic.getContour().getAddParameters(1);
          // The first tile that touches a graphic appends the sum and the count; later tiles add
          // to those two slots.
          if (parameters.size() <= listPos) {
            parameters.add(contextValue);
            parameters.add(nbBorder);
          } else {
            Double Vc = (Double)parameters.get(listPos);
            Double Vn = (Double)parameters.get(listPos+1);
            parameters.set(listPos, Vc + contextValue);
            parameters.set(listPos+1, Vn + nbBorder);
          }
        }
        
        break;
      default:
        throw new IllegalArgumentException("Unsupported DataBuffer type.");
    }
  }
  
  
  
  /**
   * The graphic bounds are grown by dilate on each side, so width and height gain twice dilate;
   * getBounds is assumed to return a copy that may be changed.
   */
  private static List getIntersectingGraphicsInArea(List graphics, Rectangle rect, int dilate) {
    ArrayList result = new ArrayList();
    Graphic graphic;
    Rectangle bound;
        
    // Walks the input backwards, so matches come out in reverse input order.
    for (int j=graphics.size()-1 ; j>=0 ; j--) {
      graphic = (Graphic)graphics.get(j);
      bound = graphic.getBounds();
      // Example: a 10×10 bound at (20,20) with dilate 3 becomes 16×16 at (17,17).
      bound.x -= dilate;
      bound.y -= dilate;
      bound.width += dilate << 1;
      bound.height += dilate << 1;
      if (bound.intersects(rect)) {
        result.add(graphic);
      }
    }
    
    return result;
  }

  /**
   * Draws a border grid as an RGB image: cells equal to 1 become white, cells equal to 100 red and
   * all others stay black. The image is built locally and is neither returned nor stored.
   */
  public void createImageTest2(byte[][] border) {
    BufferedImage image = new BufferedImage(border[0].length, border.length, BufferedImage.TYPE_INT_RGB);
    WritableRaster raster = image.getRaster();
    
    for (int j=0; j<border.length; j++) {
      for (int i=0; i<border[0].length; i++) {
        if (border[j][i] != 0) {
          if (border[j][i] == 1) {
            raster.setSample(i, j, 0, 255);
            raster.setSample(i, j, 1, 255);
            raster.setSample(i, j, 2, 255);
          } else if (border[j][i] == 100) {
            raster.setSample(i, j, 0, 255);
            raster.setSample(i, j, 1, 0);
            raster.setSample(i, j, 2, 0);
          }
        }
      }
    }
    
  }

  
  /**
   * Runs the computation off the event thread; computeContext uses this thread's status bar for
   * progress and its stop check to abort.
   */
  private class Process extends JmvThread {
    public Process() {
      super("Computing context descriptor...", true, true);
    }
    
    @Override
    public void doProcessing() {
      BackgroundData backgroundData = (BackgroundData)jComboBoxBck.getSelectedItem();
      int dilate = ((Integer)jPVSpinWidth.getValue()).intValue();
      int progression = jComboBoxProgression.getSelectedIndex();
  
      PlanarImage binary = computeContext(backgroundData, contextView.getImageFrame());
      if (binary != null) {
        // The new descriptor takes the next free slot: its index equals the number of configured
        // parameters before this one is added.
        int listPosition = contextView.getImageFrame().getDrawObject().getCanvas().getObjectExtractLayer().
                                       getAddParametersManager().getParameters(1).getConfigParamList().size(); 
        
        ContextConfig contextConfig = new ContextConfig(name, backgroundData, dilate, progression);
        contextView.getImageFrame().getDrawObject().getCanvas().getObjectExtractLayer().
          getAddParametersManager().getParameters(1).addConfigParam(contextConfig);
        
        // A null listToCompute computes every graphic in the layer. On a stop, the config and its
        // column are removed again so no half-filled descriptor remains.
        if (computeContext(binary, null, contextView.getImageFrame(), dilate, progression, listPosition, this)) {
          contextView.refreshList();
        } else {
          contextView.getImageFrame().getDrawObject().getCanvas().getObjectExtractLayer().
            getAddParametersManager().getParameters(1).removeConfigParam(contextConfig);
          contextView.deleteSelectedComponents(new int[]{listPosition});
        }
        // The binary image is released whether the computation finished or was stopped.
        binary.dispose();
      }
    }
  }
}
