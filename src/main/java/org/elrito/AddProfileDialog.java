/*
 * Builds a non-modal dialog where the user picks an area, a profile mode (color channels, grain
 * size, background or object) and a source, then computes line profiles and adds them to the
 * owning ProfileView. Pressing Add starts a Process thread whose doProcessing reads the combos and
 * dispatches on the mode index to one of four compute methods. The channel, background and object
 * modes prepare an image, may transpose or rotate it by the area angle, and sum pixel values row
 * by row over the intersected tiles through computingTiles and computingTile, then scale each sum
 * to a fraction of the row width. The grain size mode instead correlates each row with itself
 * shifted by a few pixels. The source, area and item combos belong to the image frame, so the
 * dialog adds its listener to the source combo when built and removes it in dispose.
 */
package org.elrito;

import com.sun.media.jai.util.ImageUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.image.DataBuffer;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.media.jai.InterpolationBilinear;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;
import javax.media.jai.iterator.RectIter;
import javax.media.jai.iterator.RectIterFactory;
import javax.media.jai.operator.TransposeDescriptor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import org.elrito.classif.data.ClassData;
import org.elrito.graphic.ShowDrawing;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.ProfileArea;
import org.elrito.graphic.data.ProfileGraphic;
import org.elrito.img.data.ImageData;
import org.elrito.img.seg.ColorTreshConfigView;
import org.elrito.img.seg.data.BackgroundData;
import org.elrito.img.seg.data.Zone;
import org.elrito.tools.ConvertToOneChannel;
import org.elrito.tools.InitializeCombobox;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;
import org.elrito.tools.JmvThreadProgress;
import org.elrito.tools.Statistics;

public class AddProfileDialog extends JDialog {
  /**
   * The order of these labels is relied on elsewhere: the selected index drives updateItem and the
   * switch in Process, where 0 is channels, 1 grain size, 2 background and 3 object.
   */
  public static final String[] limit = { "Color", "Grain size", "Background",
    "Object" };
  /**
   * Holds the background combo in mode 2 or the class combo in mode 3, both taken from the image
   * frame; it stays null until one of those modes has been shown.
   */
  private JComboBox jComboItem;
  private ProfileView vProfileView;
  /**
   * Shared with the image manager, so any listener added here must be removed in dispose.
   */
  private JComboBox jComboBoxImgSource;
  private JComboBox jComboBoxImgChannel = new JComboBox();
  private JPanel jPanelCreator = new JPanel();
  private GridBagLayout creatorLayout = new GridBagLayout();
  private GridBagLayout actionLayout = new GridBagLayout();
  private JLabel jLabelAreaVal = new JLabel();
  private Component horizontalStrut = Box.createHorizontalStrut(8);
  private JLabel jLabelMode = new JLabel();
  private JLabel jLabelBackground = new JLabel();
  private JComboBox jComboItemMode = new JComboBox();
  private DefaultListSelectionModel selctedModel = new DefaultListSelectionModel();
  private JComboBox jComboBoxArea;
  private JPanel mainPanel = new JPanel();
  private BorderLayout borderLayout = new BorderLayout();
  private JPanel jPanelComponentAction = new JPanel();
  private JButton jButtonClose = new JButton();
  private JButton jButtonAdd = new JButton();
  /**
   * Reacts only to SELECTED events, so a change of selection refreshes the channel list once
   * instead of also on the deselect event.
   */
  private ItemListener imageSelectListener = (e) -> {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      updateSourceImage();
    }
  };
  private JLabel channelLabel = new JLabel();
  
  public AddProfileDialog(ProfileView ip) {
    super(JMVisionWin.getInstance(), "Add Profile", false);
    vProfileView = ip;
    jComboBoxImgSource = ip.getImageFrame().getImageManager()
        .getJComboImagesTreshForVolatileTool();
    // Fills the channel combo for the image already selected, before the listener exists to do it
    // on later changes.
    updateSourceImage();
    jComboBoxImgSource.addItemListener(imageSelectListener);
    jComboBoxArea = ip.getImageFrame().getJComboAreaForProfile();
    InitializeCombobox.setList(jComboItemMode, limit);
    init();
    // Runs after init so the labels and creator panel are in place, and places the source widgets
    // matching the default mode.
    updateItem(jComboItemMode.getSelectedIndex());
    pack();
  }
  
  private void init() {
    mainPanel.setLayout(borderLayout);
    selctedModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    jPanelComponentAction.setLayout(actionLayout);
    jPanelCreator.setLayout(creatorLayout);
    jLabelAreaVal.setText("Area :");
    jLabelMode.setText("Mode :");
    jComboItemMode.addItemListener(this::changeMode);
    jButtonClose.setText("Close");
    jButtonClose.addActionListener((e) -> {
      cancel();
    });
    jButtonAdd.setText("Add Profile");
    jButtonAdd.addActionListener((e) -> {
      add();
    });
    jPanelCreator.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));
    
    channelLabel.setText("Channel :");
    this.getContentPane().add(mainPanel, BorderLayout.CENTER);
    mainPanel.add(jPanelCreator, BorderLayout.CENTER);
    mainPanel.add(jPanelComponentAction, BorderLayout.SOUTH);
    jPanelComponentAction.add(jButtonAdd, new GridBagConstraints(1, 1, 1, 1,
        0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(30, 25, 15, 25), 0, 0));
    jPanelComponentAction.add(jButtonClose, new GridBagConstraints(2, 1, 1, 1,
        0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
        new Insets(30, 0, 15, 25), 0, 0));
    jPanelComponentAction.add(JMVUtils.createHelpButton("tools/profile.htm", true, this),
        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(30,
                15, 15, 0), 0, 0));
    jPanelCreator.add(horizontalStrut, new GridBagConstraints(4, 5, 1, 1, 1.0,
        1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));
    jPanelCreator.add(jLabelBackground, new GridBagConstraints(0, 2, 2, 1, 0.0,
        0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10,
            5, 0, 0), 0, 0));
    jPanelCreator.add(jLabelAreaVal, new GridBagConstraints(0, 0, 1, 1, 0.0,
        0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
            5, 0, 0), 0, 0));
    jPanelCreator.add(jLabelMode, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 0,
            0), 0, 0));
    jPanelCreator.add(jComboBoxArea, new GridBagConstraints(1, 0, 2, 1, 0.0,
        0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
            2, 0, 2), 0, 0));
    jPanelCreator.add(jComboItemMode, new GridBagConstraints(1, 1, 2, 1, 0.0,
        0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,
            2, 0, 0), 0, 0));
    jPanelCreator.add(channelLabel, new GridBagConstraints(0, 3, 2, 1, 0.0,
        0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
            0, 0, 0), 0, 0));
  }
  
  /**
   * Routes a window close through cancel so the profile view drops its reference to this dialog as
   * well.
   */
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      cancel();
    }
  }
  
  public void cancel() {
    vProfileView.killCurrentDialog();
  }
  
  /**
   * Detaches from the shared source combo; without this the combo would keep calling
   * updateSourceImage on a disposed dialog.
   */
  public void dispose() {
    jComboBoxImgSource.removeItemListener(imageSelectListener);
    super.dispose();
  }
  
  /**
   * Runs the computation on a separate JmvThread, which gives it the progress bar and stop check
   * used by the compute methods.
   */
  public void add() {
    new Process().start();
  }
  
  /**
   * Removes every swappable widget first, then re-adds by mode: grid cell (2,2) holds either the
   * item combo (modes 2 and 3) or the source image combo (modes 0 and 1), and only mode 0 adds the
   * channel combo at (2,3) and shows its label.
   */
  public void updateItem(int i) {
    if (jComboItem != null) {
      jPanelCreator.remove(jComboItem);
    }
    jPanelCreator.remove(jComboBoxImgSource);
    jPanelCreator.remove(jComboBoxImgChannel);
    channelLabel.setVisible(false);
    
    if (i >= 2) {
      // Labels the row from the mode text, for example index 3 gives "Object :".
      jLabelBackground.setText(jComboItemMode.getSelectedItem().toString()
          + " :");
      if (i == 2) {
        jComboItem = vProfileView.getImageFrame()
            .getJComboBckForVolatileTool();
      } else if (i == 3) {
        jComboItem = vProfileView.getImageFrame()
            .getJComboBoxClassForVolatileTool();
      }
      jPanelCreator.add(jComboItem, new GridBagConstraints(2, 2, 1, 1, 0.0,
          0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
              10, 2, 5, 0), 0, 0));
    } else {
      jLabelBackground.setText("Source Image :");
      jPanelCreator.add(jComboBoxImgSource, new GridBagConstraints(2, 2, 1, 1,
          0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
          new Insets(10, 2, 5, 0), 0, 0));
      
      if (i == 0) {
        channelLabel.setVisible(true);
        jPanelCreator.add(jComboBoxImgChannel, new GridBagConstraints(2, 3, 1,
            1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 2, 5, 0), 0, 0));
      }
    }
    // Repacks because the swapped combos can differ in size.
    pack();
  }
  
  public int getLimitType() {
    return jComboItemMode.getSelectedIndex();
  }
  
  public Object getLimitItem() {
    return jComboItem.getSelectedItem();
  }
  
  private void changeMode(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      updateItem(jComboItemMode.getSelectedIndex());
    }
  }
  
  /**
   * The first two area entries (index 0 or 1) are replaced by a new zone spanning the whole main
   * image, keeping the name, type and angle; other entries are returned as selected.
   */
  public Zone getSelectArea() {
    int i = jComboBoxArea.getSelectedIndex();
    Zone z = (Zone) jComboBoxArea.getSelectedItem();
    if (i < 2) {
      double angle = z.getAngle();
      z = new Zone(z.toString(), getWholeImgArea(), z.getType());
      z.setAngle(angle);// force to use the same angle value
    }
    return z;
  }
  
  private Rectangle getWholeImgArea() {
    return vProfileView.getImageFrame().getMainImgBound();
  }
  
  /* Methode to compute class mask using the selected object */
  public boolean computeObjectExtraction(JmvThread process, ClassData cData,
      Zone area, int angleMode) {
    // By default the mask covers the zone itself; for a zone of type 3 with an area index of 2 or
    // more, the bounds of its ProfileArea graphic are used instead so the collected graphics cover
    // that drawn shape.
    Rectangle areaRect = area;
    boolean rotate = false;
    if (area.getType() == 3 && angleMode >= 2) {// need to alter
      // the area bounds
      // if angle <>0 for
      // profile
      ProfileArea pa = (ProfileArea) area.createGraphic();
      areaRect = pa.getBounds();
    }
    List graphics = vProfileView.getImageFrame().getDrawObject().getCanvas()
        .getObjectExtractLayer().getGraphicsSurfaceInArea(areaRect);
    
    // Keeps only the extracted graphics whose class id equals the selected class, so the mask
    // shows that one class.
    ArrayList goodGraphics = new ArrayList();
    Iterator it = graphics.iterator();
    ClassGraphic grapth = null;
    while (it.hasNext()) {
      grapth = (ClassGraphic) it.next();
      if (grapth.getClassId() == cData.getIdClass()) {
        goodGraphics.add(grapth);
      }
    }
    
    // The mask image only spans areaRect, so the area is shifted below to be relative to the
    // areaRect origin.
    PlanarImage mask = ShowDrawing.getGraphicsAsImage(areaRect, goodGraphics);
    if (mask != null) {
      Zone realArea = new Zone(area.toString(), area.getBounds(), area.getType());
      realArea.setAngle(area.getAngle());
      realArea.x -= areaRect.x;
      realArea.y -= areaRect.y;
      // Area index 1 means a quarter turn: the image is transposed, so width and height are
      // swapped; a 200x80 area becomes 80 wide and 200 high, giving 200 profile rows.
      if (angleMode == 1) { // angle +-90
        rotate = true;
        int t = area.width;
        realArea.width = area.height;
        realArea.height = t;
      }
      mask = rotateImage(mask, realArea, rotate);
      // A null result means the user stopped the thread.
      double[][] nbPixels = computingTiles(process, mask, realArea);
      if (nbPixels == null) return false;// processing cancel
      if (rotate) {
        // Centers the swapped rectangle on the original: for a 200x80 area, x = (200-80)/2 = 60
        // and y = -60.
        realArea.x = (area.width - area.height) / 2;
        realArea.y = -realArea.x;
      } else {
        // Without rotation, the absolute position is restored since the shift was only needed to
        // read the mask.
        realArea.x = area.x;// replace normal area
        realArea.y = area.y;
      }
      // Only the first band's row sums are used for the class profile, drawn in the class color.
      vProfileView.addProfile(new ProfileGraphic(cData.getName(), nbPixels[0],
          ProfileGraphic.convertRectangle(realArea), cData.getColor(), area
              .getAngle()));
      return true;
    }
    return false;
  }
  
  /*
   * Methode to compute Autocorrelation of the current source image in the given
   * area
   */
  public void computeAutocorrelation(JmvThread process, int offset, Zone area,
      int angleMode) {
    // Areas narrower than 50 pixels are skipped without adding a profile.
    if (area.width < 50) return;
    ImageData imd = getSelectedImgSource();
    if (imd == null || imd.getImage() == null) return;
    PlanarImage image = imd.getImage();
    boolean rotate = false;
    
    Zone realArea = new Zone(area.toString(), area.getBounds(), area.getType());
    realArea.setAngle(area.getAngle());
    if (angleMode == 1) {
      int t = area.width;
      realArea.width = area.height;
      realArea.height = t;
      rotate = true;
    }
    
    // Color images are reduced to gray so the iterator reads a single band.
    if (ConvertToOneChannel.is3ChannelAtLeast(image))
      image = ConvertToOneChannel.convertToGray(imd.getImage());
    image = rotateImage(image, area, rotate);
    
    // The iterator walks only realArea, line by line, one sample per pixel of the first band.
    RectIter i = RectIterFactory.create(image, realArea);
    i.startBands();
    i.startLines();
    double[] correl = new double[realArea.height];
    int k = 0;
    // offset2 is the number of samples that overlap after the shift: with width 100 and offset 4,
    // xdata gets pixels 0..95 and xOffsetdata pixels 4..99.
    int offset2 = realArea.width - offset;
    double[] xdata = new double[offset2];
    double[] xOffsetdata = new double[offset2];
    JmvThreadProgress status = process.getStatusBar();
    while (!i.finishedLines()) {
      double a;
      i.startPixels();
      int pixel = 0;
      while (!i.finishedPixels()) {
        a = i.getSample();// 0 <= a <= 255
        if (pixel < offset2) xdata[pixel] = a;
        if (pixel >= offset) xOffsetdata[pixel - offset] = a;
        i.nextPixel();
        pixel++;
      }
      // compute correl coef for the line
      correl[k] = Math.abs(Statistics.CorrCoef(xdata, xOffsetdata));
      // update status
      status.setProgress(100 * k / (correl.length));
      // Stopping returns before any profile is added.
      if (process.checkStoppedThread()) return;
      i.nextLine();
      k++;
    }
    double[] yArray = new double[realArea.height];
    for (int l = 0; l < yArray.length; l++) {
      // respect current area position
      yArray[l] = l + realArea.y;
    }
    
    // Uses the same centering as the other modes, e.g. 60 and -60 for a 200x80 area.
    if (rotate) {// ajust so that the rectangle is near the original place
      //virtualy but not really updated
      realArea.x = (area.width - area.height) / 2;
      realArea.y = -realArea.x;
    }
    // One black profile named "Granulometry" with one coefficient per area row.
    vProfileView.addProfile(new ProfileGraphic("Granulometry", correl,
        ProfileGraphic.convertRectangle(realArea), Color.black, area
            .getAngle()));
  }
  
  /*
   * Methode to compute the pourcentage area covered by the current background
   * object color range
   */
  public boolean computeBackground(JmvThread process,
      BackgroundData backgroundData, Zone area, int angleMode) {
    // A null background gives no profile and false.
    if (backgroundData != null) {
      ImageData imd = vProfileView.getImageFrame().getImageManager()
          .resolveImageDialog(backgroundData);// image of the background
      if (imd == null) return false;// if image doesn't load
      // Produces a mask of the pixels whose values fall within the background's min and max,
      // tested in IHS space when the background asks for it.
      PlanarImage image = ColorTreshConfigView.binarizeImage(imd.getImage(),
          backgroundData.getMin(), backgroundData.getMax(), backgroundData
              .isIHSSpace());
      if (image != null) {
        boolean rotate = false;
        Zone realArea = new Zone(area.toString(), area.getBounds(), area
            .getType());
        realArea.setAngle(area.getAngle());
        if (angleMode == 1) {
          rotate = true;
          int t = area.width;
          realArea.width = area.height;
          realArea.height = t;
        }
        image = rotateImage(image, realArea, rotate);
        // Row sums of the mask, later scaled to the fraction of each row covered by the
        // background.
        double[][] nbPixels = computingTiles(process, image, realArea);
        if (nbPixels == null) return false;// processing cancel
        if (rotate) {
          realArea.x = (area.width - area.height) / 2;
          realArea.y = -realArea.x;
        }
        vProfileView.addProfile(new ProfileGraphic(backgroundData.getName(),
            nbPixels[0], ProfileGraphic.convertRectangle(realArea),
            backgroundData.getColor(), area.getAngle()));
        return true;
      }
    }
    return false;
  }
  
  /* Methode to compute BANDS count for the current multiband source image */
  public void computeChannels(JmvThread process, int mode, Zone area,
      int angleMode) {
    ImageData imd = getSelectedImgSource();
    if (imd == null || imd.getImage() == null) return;
    // The channel text decides band names and colors later; its index is passed in as mode.
    String colorBand = jComboBoxImgChannel.getSelectedItem().toString();
    PlanarImage image = imd.getImage();
    int bands = image.getSampleModel().getNumBands();
    // With three bands and channel index 1 the image is converted to IHS before summing.
    if (bands == 3 && mode == 1) image = ImageManager
        .convertRGBtoIHS(image); // IHS
    if (image != null) {
      boolean rotate = false;
      Zone realArea = new Zone(area.toString(), area.getBounds(), area
          .getType());
      realArea.setAngle(area.getAngle());
      if (angleMode == 1) {
        rotate = true;
        int t = area.width;
        realArea.width = area.height;
        realArea.height = t;
      }
      image = rotateImage(image, realArea, rotate);
      double[][] nbPixels = computingTiles(process, image, realArea);
      if (nbPixels == null) return;// processing cancel
      if (rotate) {
        realArea.x = (area.width - area.height) / 2;
        realArea.y = -realArea.x;
      }
      // Adds one profile per band, each named and colored from the channel text.
      for (int i = 0; i < bands; i++) {
        vProfileView.addProfile(new ProfileGraphic(getBandName(i, colorBand),
            nbPixels[i], ProfileGraphic.convertRectangle(realArea), getBandColor(i,
                colorBand), area.getAngle()));
      }
    }
  }
  
  /**
   * RGB maps band 0, 1, 2 to colorList entries 1, 2, 3; IHS maps them to entries 4, 5, 6; any
   * other channel text is used as the name for every band.
   */
  private String getBandName(int band, String mode) {
    if (mode.equals("RGB")) {
      return ConvertToOneChannel.colorList[1 + band];
    } else if (mode.equals("IHS")) {
      return ConvertToOneChannel.colorList[4 + band];
    }
    return mode;
  }
  
  /**
   * Only RGB gets per-band colors (red, green, blue); every other case is dark gray.
   */
  private Color getBandColor(int band, String mode) {
    if (mode.equals("RGB")) {
      switch (band) {
        case 0:
          return Color.red;
        case 1:
          return Color.green;
        case 2:
          return Color.blue;
        default:
          return Color.darkGray;
      }
    }
    return Color.darkGray;
  }
  
  /* Part to update image source selection according use */
  private void updateSourceImage() {
    PlanarImage imgPreTreshold = getSelectedImgSource().getImage();
    // Only a computable image updates the display and channel list; otherwise the combos are left
    // as they were.
    if (ImageManager.isImageComputable(imgPreTreshold)) {// size and format
      // OK ?
      vProfileView.getImageFrame().getImageCanvas()
          .setOrginalsizeOpToDisplay(imgPreTreshold);
      /* update channel combo, keeping the previous selection if possible */
      int old = jComboBoxImgChannel.getSelectedIndex();
      vProfileView.getImageFrame().getImageManager();
      ImageManager.upadateImageChannelForTreshold(imgPreTreshold,
          jComboBoxImgChannel);
      if (jComboBoxImgChannel.getItemCount() > old && old != -1) {
        jComboBoxImgChannel.setSelectedIndex(old);
      }
    }
  }
  
  public ImageData getSelectedImgSource() {
    return (ImageData) jComboBoxImgSource.getSelectedItem();
  }
  
  /* Part to rotate image if needed */
  public PlanarImage rotateImage(PlanarImage image, Zone area,
      boolean horizontal) {
    // A zero angle returns the input unchanged, whatever the horizontal flag is.
    if (area.getAngle() == 0) return image;
    ParameterBlock pb = new ParameterBlock();
    // The quarter-turn case uses transpose, which ignores the angle value and the area center.
    if (horizontal) {
      pb.addSource(image);
      pb.add(TransposeDescriptor.ROTATE_90);
      return JAI.create("transpose", pb, null);
    }
    pb.addSource(image);
    pb.add((float) area.getCenterX());
    pb.add((float) area.getCenterY());
    // The other case rotates about the area center by the negated angle with bilinear
    // interpolation.
    pb.add(-(float) area.getAngle());
    pb.add(new InterpolationBilinear());
    return JAI.create("rotate", pb);
  }
  
  /* Part of computing according tiles ONLY INTERSECTED */
  public double[][] computingTiles(JmvThread process, PlanarImage src,
      Zone area) {
    JmvThreadProgress status = process.getStatusBar();
    int curTile = 0;
    // Counts only tiles touching the area, so the progress below reaches 100 on the last of them.
    int nbTiles = JMVUtils.getNumberOfInvolvedTiles(src, area);
    /*
     * Sums the pixel values of each line of the area, band by band.
     */
    int numBands = src.getSampleModel().getNumBands();
    // One accumulator per band and per area row, indexed from the top of the area.
    double[][] nbPixels = new double[numBands][area.height];
    // From tile(s) to tile(s)
    for (int tj = src.getMinTileY(); tj <= src.getMaxTileY(); tj++) {
      for (int ti = src.getMinTileX(); ti <= src.getMaxTileX(); ti++) {
        // Tiles outside the area are skipped entirely.
        if (area.intersects(src.getTileRect(ti, tj))) {
          computingTile(src, ti, tj, area, nbPixels);
          // update status
          curTile++;
          status.setProgress(100 * curTile / nbTiles);
          // Returns null on stop; every caller treats null as a cancelled run.
          if (process.checkStoppedThread()) return null;
        }
      }
    }
    // Divides each row sum by width times 255 for byte samples, or by width alone for binary
    // samples of 0 or 1: a 100-pixel row with 30 pixels at 255 gives 7650 / 25500 = 0.3.
    boolean binary = ImageUtil.isBinary(src.getSampleModel());
    double t = area.getWidth() * 255.0; // max color 0 to 255 range
    if (binary) t = area.getWidth();
    for (int band = 0; band < numBands; band++) {
      for (int y = 0; y < nbPixels[band].length; y++) {
        nbPixels[band][y] /= t; // result as % of area occupied
      }
    }
    return nbPixels;
  }
  
  /* Part of computing PARTIAL tile */
  public void computingTile(PlanarImage src, int ti, int tj, Zone area,
      double[][] nbPixels) {
    // define the destination region (intersection between SelectionObject and
    // the tile).
    Rectangle destRect = src.getTileRect(ti, tj).intersection(area);
    RasterFormatTag rasterFormat = new RasterFormatTag(src.getSampleModel(),
        RasterAccessor
            .findCompatibleTag(null, src.getSampleModel()));
    RasterAccessor s = new RasterAccessor(src.getTile(ti, tj), destRect,
        rasterFormat, src.getColorModel());
    if (s.getDataType() == DataBuffer.TYPE_BYTE) { // byte data
      int numBands = s.getNumBands();
      byte[][] srcDataArrays = s.getByteDataArrays();
      int[] srcBandOffsets = s.getBandOffsets();
      int dwidth = s.getWidth();
      int dheight = s.getHeight();
      int srcpixStride = s.getPixelStride();
      int srclineStride = s.getScanlineStride();
      // the block between destRect and tile?
      // use destRect and see later how to not count black background around
      // image
      int a = src.tileYToY(tj) - area.y;
      a = a < 0 ? 0 : a; // if negative attribute to zero
      for (int band = 0; band < numBands; band++) {
        byte[] srcData = srcDataArrays[band];
        int srcoffset = srcBandOffsets[band];
        for (int j = 0; j < dheight; j++) {
          for (int i = 0; i < dwidth; i++) {
            // Masking with 255 reads the byte as unsigned 0..255 before adding it to the row
            // total.
            nbPixels[band][a + j] += (int) (srcData[srcoffset + j
                * srclineStride + i * srcpixStride] & 255);
          }
        }
      }
    } else {
      // Any non-byte data type stops the computation with an exception.
      throw new IllegalArgumentException("Unsupported DataBuffer type.");
    }
  }
  
  /**
   * Runs one profile computation with a status bar, reading the dialog's current combo selections
   * when it starts.
   */
  private class Process extends JmvThread {
    public Process() {
      super("Computing profile...", true, true);
    }
    
    public void doProcessing() {
      Zone area = getSelectArea();
      if (area == null) return;
      int curmode = jComboItemMode.getSelectedIndex();
      // The area combo index doubles as the angle mode: 1 triggers the quarter-turn handling, 2
      // and above the ProfileArea bounds for type 3 zones.
      int firstChoicePos = jComboBoxArea.getSelectedIndex();
      
      // test part to sort computing behavior
      switch (curmode) {
        case 0: // BAND Image
          computeChannels(this, jComboBoxImgChannel.getSelectedIndex(), area,
              firstChoicePos);
          break;
        case 1: // Autocorrelation Image
          // Uses a fixed 4-pixel shift for the grain size correlation.
          computeAutocorrelation(this, 4, area, firstChoicePos);
          break;
        case 2: // compute for selected background
          // The item combo is null until mode 2 or 3 has been shown, and only matching item types
          // are processed.
          if (jComboItem == null) break;
          if (jComboItem.getSelectedItem() instanceof BackgroundData) {
            BackgroundData backgroundData = (BackgroundData) jComboItem
                .getSelectedItem();
            computeBackground(this, backgroundData, area, firstChoicePos);
          }
          break;
        case 3: // compute for selected object
          if (jComboItem == null) break;
          if (jComboItem.getSelectedItem() instanceof ClassData) {
            ClassData cData = (ClassData) jComboItem.getSelectedItem();
            computeObjectExtraction(this, cData, area, firstChoicePos);
          }
          break;
      }
      // Sets 100 after any branch, including ones that added nothing or returned after a stop.
      getStatusBar().setProgress(100);// display OK
    }
  }
  
}
