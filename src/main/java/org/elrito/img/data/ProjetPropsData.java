package org.elrito.img.data;

import com.sun.media.jai.util.ImageUtil;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.JOptionPane;

import org.elrito.AjustImage;
import org.elrito.ChangeMainPath;
import org.elrito.ImageFrame;
import org.elrito.ImageManager;
import org.elrito.JMVisionApp;
import org.elrito.JMVisionWin;
import org.elrito.ProjectFile;
import org.elrito.data.MultiViewData;
import org.elrito.graphic.ShowDrawing;
import org.elrito.graphic.data.Layer;
import org.elrito.graphic.data.TempClassLayer;
import org.elrito.graphic.data.TempDragLayer;
import org.elrito.img.op.factory.BinaryOp;
import org.elrito.img.op.factory.BinaryOpEnum;
import org.elrito.img.seg.data.BackgroundData;
import org.elrito.img.seg.data.Zone;
import org.elrito.ptcount.data.Grid;
import org.elrito.tools.JMVUtils;
import org.elrito.tools.JmvThread;
import org.elrito.tools.LayoutUtil;
import org.elrito.ui.GuiExecutor;

/** Class which contains the data for the image */
public class ProjetPropsData implements Serializable {

  private static final Logger LOGGER = Logger.getLogger(ProjetPropsData.class.getName());

  /** class serial version */
  private static final long serialVersionUID = 2701168175953934847L;
  
  /** list of objects read from the project */
  private transient Object[] readObjects = new Object[ProjectFile.values().length]; //object get from reading a file

  /** map associates an handle to an untile operation */
  private transient Hashtable<PlanarImage, PlanarImage> untiledOp = new Hashtable<>();

  /** image data in show in current operation */
  private transient ImageData currentImage;

  /** width of the image */
  private int width;

  /** height of the image */
  private int height;

  /** path of the image file (mand file), null if need saving */
  private String path;

  /** main image data */
  private ImageData mainImage;

  /** additional image file list */
  private ArrayList<ImageData> addImage = new ArrayList<>();

  /** additional image operation list */
  private ArrayList<ImageData> virtualImage = new ArrayList<>();

  /** constructor for serialisation */
  public ProjetPropsData() {
  }

  /** create a project */
  public ProjetPropsData(PlanarImage mainImage) {
    setMainImage(mainImage);
  }

  /** get the list of additional image */
  public List<ImageData> getAddImage() {
    return addImage;
  }

  /** get the main image file */
  public ImageData getMainImage() {
    return mainImage;
  }

  /** get the list of virtual image */
  public List<ImageData> getVirtualImage() {
    return virtualImage;
  }

  /** get object read while loading project or previous data
   * @see PointCountClassList 
   * @see ObjectsExtractClassList
   *  */
  public Object[] getReadObjects() {
    return readObjects;
  }

  /** get current image operation file data */
  public ImageData getCurrentImage() {
    return currentImage;
  }

  /** get image width */
  public int getWidth() {
    return width;
  }

  /** get image height */
  public int getHeight() {
    return height;
  }

  /** get file name (fullpath) */
  public String getPath() {
    return path;
  }

  /** get file name (without path) */
  public String getFileName() {
    if (path != null) {
      File file = new File(path);
      return file.getName();
    }
    return "";
  }

  /** get the project default scroll bounds (image preferred view rectangle) */
  public Rectangle getBounds() {
    return new Rectangle(0, 0, width, height);
  }

  /** Add an additional image to the list and return the number of valid additional images plus one */
  public synchronized int addAdditionalImage(ImageData image) {
    addImage.add(image);
    return getNumberValidAddImage() + 1;
  }

  /** add a virtual image */
  public void addVirtualImage(ImageData image) {
    virtualImage.add(image);
  }

  /** set the main and readed image to display */
  public void setMainImage(PlanarImage mainImage) {
    if (this.mainImage == null) {
      this.mainImage = new ImageData(mainImage, "main image", false);
    } else {
      this.mainImage.setImage(mainImage);
    }
    width = mainImage.getWidth();
    height = mainImage.getHeight();
    setCurrentImage(mainImage);
  }

  /** set the image shown in the current operation */
  public void setCurrentImage(PlanarImage currentImage) {
    if (this.currentImage == null) {
      this.currentImage = new ImageData(currentImage, "current operation", false);
    } else {
      this.currentImage.setImageEvenAnotherType(currentImage);
    }
  }

  /** dispose all image */
  public void dispose() {
    // Virtual images are disposed first because they are built on top of the main and additional
    // images.
    for (int i = virtualImage.size() - 1; i >= 0; i--) {
      virtualImage.get(i).dispose();
    }
    ImageManager.closeLoadImageStream(mainImage.getImage());
    mainImage.dispose();
    for (int i = addImage.size() - 1; i >= 0; i--) {
      ImageManager.closeLoadImageStream(addImage.get(i).getImage());
      addImage.get(i).dispose();
    }
    // Every field is nulled after disposal, so any later call on this object fails with a
    // NullPointerException; the object cannot be reused.
    currentImage.dispose();
    virtualImage = null;
    mainImage = null;
    currentImage = null;
    addImage = null;
    untiledOp = null;
    readObjects = null;
  }

  /** check if this image was a virtual one */
  public boolean isVirtualImage(ImageData img) {
    for (int i = virtualImage.size() - 1; i >= 0; i--) {
      if (virtualImage.get(i).equals(img)) {
        return true;
      }
    }
    return false;
  }

  /** remove an image data from the list */
  public void removeAnImage(ImageData img) {
    if (img.equals(mainImage)) {
      JOptionPane.showMessageDialog(JMVisionWin.getInstance(), "The main image cannot be removed !",
              "Remove Image", JOptionPane.ERROR_MESSAGE);
      return;
    }
    //search additional image
    for (int i = addImage.size() - 1; i >= 0; i--) {
      if (addImage.get(i).equals(img)) {
        // Removing an additional image also removes every virtual image that uses it as a source,
        // at any depth, and clears any grid or matrix background that is exactly this image.
        img = addImage.remove(i);
        removeLinkedVirtual(img);
        invalidateBackground(img);
        ImageManager.closeLoadImageStream(img.getImage());
        img.dispose();
        return;
      }
    }
    //search virtual image
    for (int i = virtualImage.size() - 1; i >= 0; i--) {
      if (virtualImage.get(i).equals(img)) {
        img = virtualImage.remove(i);
        // The rectification check runs before the image is disposed, because it inspects the image
        // itself.
        boolean rectified = AjustImage.isRectifiedImage(img.getImage());
        // Only rectified, untiled or tiled-framework images cascade to dependent virtual images
        // and backgrounds; other virtual images are removed alone.
        if (rectified || img.isUntiledOp() || img.isTiledFrameWork()) {
          invalidateBackground(img);
          removeLinkedVirtual(img);
        }
        if (img.isUntiledOp()) {
          removeUntiledOp(img.getImage());
        }
        if (rectified) {
          ImageManager.closeLoadImageStream(img.getImage());
        }
        img.dispose();
        break;
      }
    }
  }

  /** set object read while loading project or previous data
   * @see PointCountClassList 
   * @see ObjectsExtractClassList */
  public void setReadObjects(Object[] objects) {
    if (objects == null) {
      return;
    }
    if (readObjects == null) {
      readObjects = new Object[ProjectFile.values().length];
    }
    // Copying stops at the shorter of the two arrays: extra entries in objects past the
    // ProjectFile slot count raise an index exception that is caught and ignored, and slots past
    // objects.length keep their old values.
    for (int i = 0; i < objects.length; i++) {
      try {
        readObjects[i] = objects[i];
      } catch (Exception ex) {
      }
    }
  }

  /** set the path of the mand file */
  public void setPath(String path) {
    this.path = path;
  }

  /** update all image status to check correction file was loaded */
  public void updateImageStatus() {
    for (ImageData data : addImage) {
        data.setInvalid(!ImageManager.isImageComputable(data.getImage()));
    }
    for (ImageData virtual : virtualImage) {
        virtual.setInvalid(!ImageManager.isImageComputable(virtual.getImage()));
    }
  }

  /** recursive look for op in untiled image */
  private boolean searchInVirtualSources(RenderedOp image, PlanarImage oldImg, PlanarImage newImg) {
    // The source Vector is changed in place and then set back, so the operation sees the
    // replacement.
    Vector sources = image.getSources();
    boolean hasChanged = false;
    boolean update = false;
    for (int j = 0; j < sources.size(); j++) {
      if (oldImg.equals(sources.get(j))) {
        sources.setElementAt(newImg, j);
        hasChanged = true;
        update = true;
      } else if (sources.get(j) instanceof RenderedOp) {
        // The result of each recursive call is combined into update, so a match in any source is
        // kept.
        update |= searchInVirtualSources((RenderedOp) sources.get(j), oldImg, newImg);
      } 
    }
    if (hasChanged) {
      image.setSources(sources);
    }
    return update;
  }

  /** reverse oldImg file to newImg file */
  public synchronized boolean updateUntiledSources(PlanarImage oldImg, PlanarImage newImg) {
    PlanarImage refFile;
    boolean update = false;
    for (Enumeration enumVals = untiledOp.elements(); enumVals.hasMoreElements();) {
      refFile = (PlanarImage) enumVals.nextElement();
      if (refFile instanceof RenderedOp) {
        // Only the result for the last map entry is returned, because update is overwritten on
        // each pass.
        update = searchInVirtualSources((RenderedOp) refFile, oldImg, newImg);
      } 
    }
    return update;
  }

  /** update tiled frame work image contaning the selected source */
  public synchronized void updatetiledFrameworkContainingSource(PlanarImage source) {
    ArrayList<ImageData> list = new ArrayList<>();
    for (ImageData data : virtualImage) {
        if (data.getImage() instanceof RenderedOp && !data.isInvalid()) {
            // Passing the same image as old and new makes searchInVirtualSources a pure
            // containment test; a matched source is replaced by itself.
            if (data.isTiledFrameWork() && searchInVirtualSources((RenderedOp) data.getImage(), source, source)) {
                list.add(data);
            }
        }
    }
    if (!list.isEmpty()) {
      new UpdateProcess(list).start();
    }
  }

  /** reverse oldImg file to newImg file */
  public synchronized void updateVirtualSources(PlanarImage oldImg, PlanarImage newImg) {
    for (ImageData imageData : virtualImage) {
        if (imageData.getImage() instanceof RenderedOp) {
            searchInVirtualSources((RenderedOp) imageData.getImage(), oldImg, newImg);
        }
    }
    updateBackground(oldImg, newImg);
  }

  /** update virtual images */
  public synchronized void updateVirtual(PlanarImage oldImg, PlanarImage newImg) {
    for (ImageData data : virtualImage) {
        // Only images whose whole operation equals oldImg are swapped; images that merely use
        // oldImg as a source are not touched here.
        if (data.getImage() instanceof RenderedOp && (oldImg.equals(data.getImage()))) {
            data.setImage(newImg);
        }
    }
  }

  /** update virtual and source image file */
  private synchronized void updateVirtualAndSources(PlanarImage oldImg, PlanarImage newImg) {
    for (ImageData imageData : virtualImage) {
        replaceRenderedOpSource(imageData, oldImg, newImg);
    }
  }

  /** update a source image and the virtual one */
  private void replaceRenderedOpSource(ImageData imageData, PlanarImage oldImg, PlanarImage newImg) {
    if (imageData.getImage() instanceof RenderedOp) {
        RenderedOp virtual = (RenderedOp) imageData.getImage();
        Vector sources = virtual.getSources();
        boolean hasChanged = false;
        for (int j = 0; j < sources.size(); j++) {
            if (oldImg.equals(sources.get(j))) {
                sources.setElementAt(newImg, j);
                hasChanged = true;
            }
        }
        if (hasChanged) {
            virtual.setSources(sources);
        }
        // The sources are replaced first; then the held image itself is swapped if it is the old
        // one.
        if (oldImg.equals(virtual)) {
            imageData.setImage(newImg);
        }
    }
  }

  /** update all shared background image */
  private void updateGridBackground() {
    Grid grid = ProjectFile.getObject(readObjects, ProjectFile.GRID, Grid.class);
    if (grid != null && grid.getBackgroundType() != null) {
      grid.createIterator();
    }
  }

  /** update all shared background image */
  private synchronized void updateBackground(PlanarImage oldImg, PlanarImage newImg) {
    Grid grid = ProjectFile.getObject(readObjects, ProjectFile.GRID, Grid.class);
    if (grid != null && grid.getBackgroundType() != null) {
      if (grid.getBackgroundType().getImage() instanceof RenderedOp && oldImg.equals(grid.getBackgroundType().getImage())) {
        replaceRenderedOpSource(grid.getBackgroundType().getImageData(), oldImg, newImg);
      }
    }
    ArrayList<BackgroundData> matrix = ProjectFile.getObject(readObjects, ProjectFile.MATRIX_LIST, ArrayList.class);
    if (matrix != null) {
      for (BackgroundData data : matrix) {
        if (data.getImage() instanceof RenderedOp && oldImg.equals(data.getImage())) {
          replaceRenderedOpSource(data.getImageData(), oldImg, newImg);
        }
      }
    }
  }

  /** invalidate a man image */
  public void isInvalidateImage(ImageData data) {
    data.setInvalid(true);
    invalidateVirtual(data);
    invalidateBackground(data);
  }

  /** return if the source is invalid */
  private boolean isInvalidSource(ImageData data, PlanarImage image) {
    // Null images end the recursion at leaves; the search walks every source chain until it finds
    // data's image.
    if (image == null) {
      return false;
    }

    Vector sources = image.getSources();
    for (Object source : sources) {
        if (source instanceof PlanarImage) {
            if (data.getImage().equals(source)) {
                return true;
            }
            if (isInvalidSource(data, (PlanarImage) source)) {
                return true;
            }
        }
    }
    return false;
  }

  /** invalidate virtual source */
  private synchronized void invalidateVirtual(ImageData data) {
    for (ImageData imageData : virtualImage) {
        if (imageData.getImage() instanceof RenderedOp) {
            RenderedOp virtual = (RenderedOp) imageData.getImage();
            if (isInvalidSource(data, virtual)) {
                imageData.setInvalid(true);
            }
        }
    }
  }

  /** remove a link virtual source when the data file doesn't exists */
  private synchronized void removeLinkedVirtual(ImageData data) {
    for (int i = virtualImage.size() - 1; i >= 0; i--) {
      if (virtualImage.get(i).getImage() instanceof RenderedOp) {
        RenderedOp virtual = (RenderedOp) virtualImage.get(i).getImage();
        if (isInvalidSource(data, virtual)) {
          virtualImage.remove(i);
        }
      }
    }
  }

  /** invalidate background */
  private void invalidateBackground(ImageData data) {
    Grid grid = ProjectFile.getObject(readObjects, ProjectFile.GRID, Grid.class);
    if (grid != null && grid.getBackgroundType() != null) {
      if (grid.getBackgroundType().getImage() instanceof RenderedOp && data.getImage().equals(grid.getBackgroundType().getImage())) {
        grid.getBackgroundType().setImageData(null);
      }
    }
    ArrayList<BackgroundData> matrix = ProjectFile.getObject(readObjects, ProjectFile.MATRIX_LIST, ArrayList.class);
    if (matrix != null) {
      for (BackgroundData background : matrix) {
        if (background.getImage() instanceof RenderedOp && data.getImage().equals(background.getImage())) {
          background.setImageData(null);
        }
      }
    }
  }

  /** try to recreate a virtual file by changing the path */
  private static boolean tryResolvingImagePath(PlanarImage image, String directory) {
    if (!ImageManager.isImageComputable(image)) {
      File file = ImageManager.getFileNameOfSource(image);
      if (file == null) {
        return false;
      }
      // Only the file name is kept; the image is looked for in the given directory, for example a
      // project folder that has been moved.
      file = new File(directory, file.getName());
      if (file.exists() && file.canRead()) {
        ImageManager.replaceFileNameOfSource(image, file);
        if (ImageManager.isImageComputable(image)) {
          return true;
        }
      }
    } else {
      return true;
    }
    return false;
  }

  /** try to convert a fileload operation to a load image operation;
   * returns the converted fileload operation, or the given image if none is found */
  private static RenderedOp convertFileloadOpToLoadImageOp(RenderedOp image) {
    if (image.getOperationName().equalsIgnoreCase("LoadImage")) {
      return image;
    }
    try {
      // For a chain of operations, the first source is followed down to the root; the conversion
      // applies only if that root is a fileload operation, otherwise the image is returned as it
      // is.
      if (!image.getOperationName().equalsIgnoreCase("fileload")) {
        PlanarImage sources = image;
        RenderedOp op = image;
        while (sources.getNumSources() > 0) {
          // The cast assumes each first source in the chain is a RenderedOp; anything else throws
          // and is caught below, so the original image is returned.
          sources = sources.getSourceImage(0);
          op = (RenderedOp) sources;
        }
        if (!op.getOperationName().equalsIgnoreCase("fileload")) {
          return image;
        }
        image = op;
      }
      // The first fileload parameter is read as a path, and the operation is rewritten in place to
      // LoadImage with a File parameter.
      File file = new File(image.getParameterBlock().getParameters().get(0).toString());
      image.setOperationName("LoadImage");
      ParameterBlock pb = new ParameterBlock();
      pb.add(file);
      image.setParameterBlock(pb);
      return image;
    } catch (Exception ex) {
      return image;
    }
  }

  private PlanarImage testOp(ImageData data, boolean source) throws Exception {
    PlanarImage image;
    RenderedOp virtual = (RenderedOp) data.getImage();
    if (source) {
      virtual = convertFileloadOpToLoadImageOp(virtual);
      // The parent of path is used as the folder to search, so path must be set; if it is null,
      // new File throws and the caller treats it as a failure.
      if (!tryResolvingImagePath(virtual, new File(path).getParent())) {
        throw new Exception("Source image cannot be read");
      }
    }
    RenderingHints rh = LayoutUtil.createTiledRenderedImage();
    String opName = virtual.getOperationName();
    //image is just deformed, size can be different !
    if (opName.equalsIgnoreCase("warp")) {
      rh = AjustImage.createWarpRenderedImage(virtual, width, height);
    }
    image = JAI.create(opName, virtual.getParameterBlock(), rh);
    return image;
  }

  /** recreate the operation, then update the backgrounds and virtual images using it */
  private PlanarImage reloadOpInRegistry(ImageData data, boolean source) {
    
    if (data == null)
      return null;
    
    PlanarImage image;
    PlanarImage newImg = null;
    if (data.getImage() instanceof RenderedOp) {
      RenderedOp virtual = (RenderedOp) data.getImage();
      try {
        newImg = testOp(data, source);
        // Asking for the sample model forces JAI to build the operation, so a bad source fails
        // here inside the try instead of later.
        newImg.getSampleModel();//may launch exception
      } catch (Exception ex) {
        isInvalidateImage(data);
        // On failure the image is marked invalid along with its dependents, and the old operation
        // is returned in place of null.
        return virtual;
      }
      data.setInvalid(false);
      // The image is read again after updateBackground, which may have replaced it, before the
      // virtual images are updated.
      image = data.getImage();
      updateBackground(image, newImg);
      image = data.getImage();
      updateVirtualAndSources(image, newImg);
    } else {
      newImg = data.getImage();
      data.setInvalid(true);
    }
    return newImg;
  }

  /** reload main image from file and resolve the virtual source link.
   * Then after process any shared image if exist
   */
  public boolean reloadToOptimize() {
    PlanarImage source = null;
    PlanarImage temp = mainImage.getImage();
    try {
      source = testOp(mainImage, true);
    } catch (Exception ex) {
      // The dialog runs on the GUI thread and blocks until it closes; it may fix the main path or
      // mark the main image invalid.
      GuiExecutor.instance().invokeAndWait(() -> {
          ChangeMainPath win = new ChangeMainPath(this, null, false);
          JMVUtils.showCenterScreen(win);
      });
      source = mainImage.getImage();
    }
    // Dependent images are reloaded only after the main image is valid, so the virtual sources
    // point at the new main image first.
    if (source != null && !mainImage.isInvalid()) {
      updateVirtualSources(temp, source);
      setMainImage(source);
      for (ImageData data : addImage) {
        PlanarImage img = reloadOpInRegistry(data, true);
        data.setImage(img);
        // reloadOpInRegistry returns null only for null data, so for a normal entry this branch is
        // not taken.
        if (img == null) {
          isInvalidateImage(data);
        } else {
          data.setImage(img);
        }
      }
      for (ImageData data : virtualImage) {
        if (data.getImage() instanceof RenderedOp) {
          reloadOpInRegistry(data, false);
        } else {
          if (data.getImage() == null) {
            data.setInvalid(true);
          }
        }
      }
      return true;
    }
    return false;
  }

  /** return the list of untiled image */
  public List<ImageData> getUntiledOpImage() {
    ArrayList<ImageData> list = new ArrayList<>();
    for (ImageData data : virtualImage) {
        if (data.getImage() != null && (data.isUntiledOp() && !data.isInvalid())) {
            list.add(data);
        }
    }
    return list;
  }

  /** create all tempory files for the untiled image */
  public void createTempFileForAllUntiledOp() {
    List<ImageData> list = getUntiledOpImage();
    if (!list.isEmpty()) {
      new Process(list).start();
    }
  }

  /** return the list of image with TF */
  public List<ImageData> getImageWithTileFramework() {
    ArrayList<ImageData> list = new ArrayList<>();
    for (ImageData data : virtualImage) {
        if (data.getImage() != null && (data.isTiledFrameWork() && !data.isInvalid())) {
            list.add(data);
        }
    }
    return list;
  }

  /** recalculate all images with TF, if there is one */
  public void recalculateAllImageWithTileFramework() {
    List<ImageData> list = getImageWithTileFramework();
    if (!list.isEmpty()) {
      new UpdateProcess(list).start();
    }
  }

  public PlanarImage createTempFileForUntiledOp(ImageData data) {
    PlanarImage newImg = null;
    // The key is the temp file and the value is the original untiled operation; the reverse
    // methods depend on this direction.
    try {
      newImg = ImageData.createTempFile(((RenderedOp) data.getImage()).getRendering());
      if (newImg != null) {
        untiledOp.put(newImg, data.getImage());
      }
    } catch (OutOfMemoryError ex) {
      JMVisionWin.setOutOfMemoryMessage();
    }
    return newImg;
  }

  /** check if img tempory file is one of untiled file */
  public boolean isTempFileForUntiledOp(PlanarImage img) {
    // The containsKey result does not depend on the loop index; an empty map returns false.
    for (int i = 0; i < untiledOp.size(); i++) {
      if (untiledOp.containsKey(img)) {
        return true;
      }
    }
    return false;
  }

  /** remove an untiled operation from the map */
  public void removeUntiledOp(PlanarImage img) {
    untiledOp.remove(img);
  }

  /** reverse main untiled and temp file */
  public void reverseTempFileForUntiledOp() {
    PlanarImage tempFile;
    PlanarImage refImg;
    // This walks from each temp file back to its untiled operation, undoing what Process did;
    // reverseUntiledOpToTempFile does the opposite.
    for (Enumeration enumVals = untiledOp.keys(); enumVals.hasMoreElements();) {
      tempFile = (PlanarImage) enumVals.nextElement();
      refImg = untiledOp.get(tempFile);
      updateVirtual(tempFile, refImg);
      updateVirtualSources(tempFile, refImg);
    }
  }

  /** reverse temp and untiled file */
  public void reverseUntiledOpToTempFile() {
    PlanarImage tempFile, refImg;
    for (Enumeration enumVals = untiledOp.keys(); enumVals.hasMoreElements();) {
      tempFile = (PlanarImage) enumVals.nextElement();
      refImg = untiledOp.get(tempFile);
      updateVirtual(refImg, tempFile);
      updateVirtualSources(refImg, tempFile);
    }
  }

  /** get all image data of the project exepted the current operation */
  public ImageData[] getAllImageDataExceptCurrentOperationEvenInvalid() {
    ArrayList<ImageData> imageData = new ArrayList<>();
    imageData.add(mainImage);
    imageData.addAll(addImage);
    imageData.addAll(virtualImage);
    return imageData.toArray(new ImageData[0]);
  }

  /**
   * The image must be able to build its sample model; an invalid image may throw here.
   */
  public boolean is1Band(ImageData data) {
    return data.getImage().getSampleModel().getNumBands() == 1;
  }

  /** get the number of valid additional image */
  public int getNumberValidAddImage() {
    int val = 0;
    for (ImageData imageData : addImage) {
      if (!imageData.isInvalid()) {
        val++;
      }
    }
    return val;
  }

  /** get the number of valid image */
  public int getNumberValidImage() {
    // The main image is always counted as one, whether or not it is valid.
    int val = 1 + getNumberValidAddImage();
    for (ImageData imageData : virtualImage) {
      if (!imageData.isInvalid()) {
        val++;
      }
    }
    return val;
  }

  /** get all 1-band image data of the project exepted the current operation */
  public ImageData[] getAll1BandImageDataExceptCurrentOperation() {
    ArrayList<ImageData> imageData = new ArrayList<>();
    // The main image is checked without an invalid test, unlike the additional and virtual lists.
    if (is1Band(mainImage)) {
      imageData.add(mainImage);
    }
    for (ImageData value : addImage) {
      if (!value.isInvalid() && is1Band(value)) {
        imageData.add(value);
      }
    }
    for (ImageData data : virtualImage) {
      if (!data.isInvalid() && is1Band(data)) {
        imageData.add(data);
      }
    }
    return imageData.toArray(new ImageData[0]);
  }

  /** get all non-binary image data of the project exepted the current operation */
  public ImageData[] getAllImageDataExceptCurrentOperationAndBinary() {
    ArrayList<ImageData> imageData = new ArrayList<>();
    if (!ImageUtil.isBinary(mainImage.getImage().getSampleModel())) {
      imageData.add(mainImage);
    }
    for (ImageData data : addImage) {
      if (!data.isInvalid() && !ImageUtil.isBinary(data.getImage().getSampleModel())) {
        imageData.add(data);
      }
    }
    for (ImageData data : virtualImage) {
      if (!data.isInvalid() && !ImageUtil.isBinary(data.getImage().getSampleModel())) {
        imageData.add(data);
      }
    }
    return imageData.toArray(new ImageData[0]);
  }

  /** get all binary image data of the project exepted the current operation */
  public ImageData[] getAllBinaryImageDataExceptCurrentOperation() {
    ArrayList<ImageData> imageData = new ArrayList<>();
    if (ImageUtil.isBinary(mainImage.getImage().getSampleModel())) {
      imageData.add(mainImage);
    }
    for (ImageData data : addImage) {
      if (!data.isInvalid() && ImageUtil.isBinary(data.getImage().getSampleModel())) {
        imageData.add(data);
      }
    }
    for (ImageData data : virtualImage) {
      if (!data.isInvalid() && ImageUtil.isBinary(data.getImage().getSampleModel())) {
        imageData.add(data);
      }
    }
    return imageData.toArray(new ImageData[0]);
  }

  /** get all image data of the project exepted the current operation */
  public ImageData[] getAllImageDataExceptCurrentOperation() {
    ArrayList<ImageData> imageData = new ArrayList<>();
    imageData.add(mainImage);
    for (ImageData value : addImage) {
      if (!value.isInvalid()) {
        imageData.add(value);
      }
    }
    for (ImageData data : virtualImage) {
      if (!data.isInvalid()) {
        imageData.add(data);
      }
    }
    return imageData.toArray(new ImageData[0]);
  }

  /** get all planar image data of the project exepted the current operation */
  public HashMap<String, PlanarImage> getAllPlanarImageExceptCurrentOperation() {
    HashMap<String, PlanarImage> imageData = new HashMap<>();
    // Keys are image names, so images with the same name overwrite each other and the later one
    // wins.
    imageData.put(mainImage.getName(), mainImage.getImage());
    for (ImageData value : addImage) {
      if (!value.isInvalid()) {
        imageData.put(value.getName(), value.getImage());
      }
    }
    for (ImageData data : virtualImage) {
      if (!data.isInvalid()) {
        imageData.put(data.getName(), data.getImage());
      }
    }
    return imageData;
  }

  /** get all image data of the project */
  public ImageData[] getAllImageData() {
    ArrayList<ImageData> imageData = new ArrayList<>();
    // The current operation comes first, followed by the main image, then the valid additional and
    // virtual images.
    imageData.add(currentImage);
    imageData.add(mainImage);
    for (ImageData value : addImage) {
      if (!value.isInvalid()) {
        imageData.add(value);
      }
    }
    for (ImageData data : virtualImage) {
      if (!data.isInvalid()) {
        imageData.add(data);
      }
    }
    return imageData.toArray(new ImageData[0]);
  }


  /**
   * Reads this object from the given in-stream and recreates the transient fields.
   *
   * @param  in  the object input stream to read the object from
   * @exception  ClassNotFoundException  when a class of an subobject was
   *             not found
   * @exception  IOException  when an I/O error occured
   */
  private void readObject(ObjectInputStream in)
          throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // Transient fields are not restored by defaultReadObject, so they are recreated empty here;
    // the field initialisers do not run during deserialisation.
    untiledOp = new Hashtable<>();
    readObjects = new Object[ProjectFile.values().length]; //transient object !
  }

  /**
   * Write this object's data to the given out-stream.
   *
   * @param  out  the object out-stream to write the object to
   * @exception  IOException  when an I/O error occured
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
  }

  /**
   * Fills the shared read-objects array with every part of the project before it is saved; returns
   * false and restores the canvas layers if any getter fails.
   */
  public static boolean prepareProjectToBeSaved(ImageFrame imageFrame) {
    ArrayList<Layer> arraylist = new ArrayList<>();
    ShowDrawing canvas = imageFrame.getDrawObject().getCanvas();
    final ProjetPropsData projetPropsData = imageFrame.getProjetPropsData();
    final Object[] readObj = projetPropsData.getReadObjects();
    // The project data is stored in its own read-objects array, so it is saved together with the
    // other parts.
    readObj[ProjectFile.IMAGE_LIST.getPosition()] = projetPropsData;
    try {
      arraylist.addAll(Arrays.asList(canvas.getLayers()));
      List<Layer> copyLayers;
      // Temporary drag and class layers are left out, so they are never saved.
      copyLayers = arraylist.stream().filter(l -> !(l instanceof TempDragLayer) && !(l instanceof TempClassLayer)).collect(Collectors.toList());
      // Layers are detached while the other parts are collected and put back afterwards, on both
      // the success path and the failure path.
      canvas.setLayers(null);
      readObj[ProjectFile.VERSION.getPosition()] = JMVisionApp.APP_VERSION.toString();
      readObj[ProjectFile.LAYERS.getPosition()] = copyLayers;
      readObj[ProjectFile.CALIBRATION.getPosition()] = imageFrame.getCalibData();
      canvas.setLayers(arraylist);
      readObj[ProjectFile.POINT_COUNTING_CLASSES_LIST.getPosition()] = imageFrame.getPointCountClassList();
      // When there is no grid, an earlier grid entry is kept rather than cleared.
      if (imageFrame.getGrid() != null) {
        readObj[ProjectFile.GRID.getPosition()] = imageFrame.getGrid();
      }
      readObj[ProjectFile.OBJECT_EXTRACTION_CLASSES_LIST.getPosition()] = imageFrame.getObjectsExtractClassList();
      readObj[ProjectFile.MARKER_CLASSES_LIST.getPosition()] = imageFrame.getMarkerClassList();
      readObj[ProjectFile.GDESCRIPTION_LIST.getPosition()] = imageFrame.getGDescriptionDataList();
      readObj[ProjectFile.MATRIX_LIST.getPosition()] = imageFrame.getMatrixList();
      readObj[ProjectFile.ZONE_LIST.getPosition()] = imageFrame.getAreaSelection();
      readObj[ProjectFile.SLIDE_SHOW.getPosition()] = imageFrame.getSlideShowData();
      readObj[ProjectFile.MULTIVIEW.getPosition()] = new MultiViewData(imageFrame.getMultiView());
    } catch (Exception ex) {
      LOGGER.log(Level.SEVERE, "Serializing the prject", ex);
      
      canvas.setLayers(arraylist);
      return false;
    }
    return true;
  }

  /** save tempory image file and reverse all relation with untiled operation */
  private class Process extends JmvThread {

    List<ImageData> imgList;

    public Process(List<ImageData> imgList) {
      super("Please wait... saving tempory image files", true, false);
      this.imgList = imgList;
    }

    @Override
    public void doProcessing() {
      // The progress shown has no known length until all temp files are written.
      getStatusBar().setUnknownProgress(true);
      for (ImageData data : imgList) {
        PlanarImage newImg = createTempFileForUntiledOp(data);
        if (newImg != null) {
          PlanarImage oldimg = data.getImage();
          updateVirtual(oldimg, newImg);
          updateVirtualSources(oldimg, newImg);
        }
      }
      //once the untiled images are replaced, update the shared background
      updateGridBackground();
      getStatusBar().setUnknownProgress(false);
      getStatusBar().setProgress(100);
    }
  }

  /** save TF image to reduce computing */
  private class UpdateProcess extends JmvThread {

    List<ImageData> imgList;

    public UpdateProcess(List<ImageData> imgList) {
      super("Please wait...", true, false);
      this.imgList = imgList;
    }

    @Override
    public void doProcessing() {
      PlanarImage source2;
      PlanarImage newImg;
      for (ImageData data : imgList) {
        getStatusBar().setMessage("Please wait... recomputing " + data.getName());
        newImg = null;
        if (data != null && data.getImage() instanceof RenderedOp) {
          RenderedOp op = ((RenderedOp) data.getImage());
          Zone area = null;
          Vector parameters = op.getParameters();
          for (Object parameter : parameters) {
            // If more than one Zone parameter is present, the last one is used.
            if (parameter instanceof Zone) {
              area = (Zone) parameter;
            }
          }
          // The second source is optional; single-source operations are passed null.
          source2 = (op.getNumSources() > 1) ? op.getSourceImage(1) : null;
          newImg = BinaryOp.processBinaryTiledFrameworkOp(this, 
                  BinaryOpEnum.getBinaryOperation(op.getOperationName()),
                  op.getSourceImage(0), 
                  source2, area);
        }
        if (newImg != null) {
          PlanarImage oldimg = data.getImage();
          updateVirtual(oldimg, newImg);
          updateVirtualSources(oldimg, newImg);
        }
      }
      //once the images are recomputed, update the shared background
      updateGridBackground();
      getStatusBar().setProgress(100);
    }
  }
}
