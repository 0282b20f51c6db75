package org.elrito.ptcount.data;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.iterator.RandomIter;
import javax.media.jai.iterator.RandomIterFactory;

import org.elrito.ImageFrame;
import org.elrito.classif.data.ClassData;
import org.elrito.graphic.data.ClassGraphic;
import org.elrito.graphic.data.ClassLayer;
import org.elrito.img.data.ImageData;
import org.elrito.img.seg.data.BackgroundData;
import org.elrito.img.seg.data.Zone;

/**
 * This class is used for the automatic point counting of an object in an image. It allows to define a grid in the image in order to select
 * the points with a repetitive form.
 */
public class Grid implements Serializable {

  /**
   * Fixed stream identifier, so grids saved earlier can still be read back. Changing it makes
   * those saved grids unreadable.
   */
  private static final long serialVersionUID = -6210178092045924480L;

  /** Loop limit used in order to search randomly a point in the background. */
  public static final int LOOP = 100000;

  /**
   * Enum used to describe the type of the {@link Grid}.
   */
  public enum Type {

    /** No grid : the selected points are the one selected with the mouse */
    NO(0, "No grid (manual)"),
    /** The selection is done with a random grid. */
    RANDOM(1, "Random grid"),
    /** The selection is done with a recursive grid. */
    RECURSIVE(2, "Recursive grid");

    private final int id; // the id
    private final String title; // the title

    /**
     * Default constructor.
     *
     * @param id    the id
     * @param title the title
     */
    Type(int id, String title) {
      this.title = title;
      this.id = id;
    }

    /**
     * Return the title.
     *
     * @return the title
     */
    public String getTitle() {
      return title;
    }

    /**
     * Gets the id.
     *
     * @return the id
     */
    public int getId() {
      return id;
    }

    /**
     * Return the title instead of the enumeration title.
     *
     * @return the group title
     */
    @Override
    public String toString() {
      return title;
    }

    /**
     * Gets the grid.
     *
     * @param gridId the id of the grid
     * @return the grid, or NO if the id is unknown
     */
    public static Type getGrid(int gridId) {
      // A linear scan is enough for three constants. Any unknown id, such as one from an older
      // saved setting, falls back to NO.
      Type[] types = Type.values();
      for (Type type : types) {
        if (gridId == type.getId()) {
          return type;
        }
      }
      return Type.NO;
    }
  }

  /** Type of the grid. */
  private Type type;

  /** Use a point limitation ? */
  private boolean pointLimitation = false;

  /** Type of limitation on the grid (point number, image zone, object). */
  private int limitType;

  /** Maximal number of point to take in the image. */
  private int pointLimit;

  /** Type of the object used as limitation. */
  private ClassData objectType = null;

  /** Type of the background used as limitation. */
  private BackgroundData backgroundType = null;

  /** Count the number of iteration on the recursive grid. */
  private int recursiveCount = 0;

  /** Current position on the grid. */
  private Point position;

  /** Specified zone of the grid. */
  private Zone zone;

  /** Area covering the image in the grid. */
  private Rectangle area = new Rectangle(0, 0, 1, 1);

  /** Iterator on the image (for background selection). */
  private transient RandomIter readIterator;

  /** Specified shape of the grid. */
  private transient Shape shape = null;

  /** Random generator (for the random grid). */
  private transient Random rng;

  /** Current image onto which the grid will be computed. */
  private transient ImageFrame imageFrame;

  /**
   * Constructor of the class.
   *
   * @param gridType  - grid type {@link Grid.Type}
   * @param limitType - type of limitation.
   */
  public Grid(Grid.Type gridType, int limitType) {
    type = gridType;
    this.limitType = limitType;
    rng = (gridType == Type.RANDOM) ? new Random() : null;
  }

  /**
   * Calculate a new position for the grid, allowing to have a new point for the object count.
   *
   * @return the error parameter (null for no error).
   */
  public String calcNewPosition() {
    Point p = findNewPosition();
    if (p == null) {
      return "Cannot find a new position in the grid!";
    }

    // 1: limitation to a background, 2: limitation to an object class
    if (limitType == 1 && backgroundType != null) {
      // The iterator is transient and may be missing after deserialization or an image change. The
      // linked image is resolved first, then the iterator is built once before sampling.
      if (readIterator == null) {
        imageFrame.getImageManager().resolveImageDialog(backgroundType);
        createIterator();
        if (readIterator == null) {
          return "Cannot find the image linked to " + backgroundType.getName();
        }
      }
      // With a recursive grid every retry also advances recursiveCount. Rejected points therefore
      // consume grid positions.
      int i = 0;
      while (!isPointInBackground(p)) {
        if (i > LOOP) {
          return "Cannot find " + backgroundType.getName() + " in the image!";
        }
        i++;
        p = findNewPosition();
      }
    } else if (limitType == 2 && objectType != null) {
      int i = 0;
      ClassLayer layer = imageFrame.getDrawObject().getCanvas().getObjectExtractLayer();
      while (!isPointInGaphics(layer, p)) {
        if (i > LOOP) {
          return "Cannot find " + objectType.getName() + " in the image!";
        }
        i++;
        p = findNewPosition();
      }
    }

    return null;
  }

  /**
   * Find new position to select a point in the image.
   *
   * @return the point, or null if no point is found in the zone
   */
  private Point findNewPosition() {
    Point point = findNewPositionFromGrid();
    int i = 0;
    if ((zone != null) && (zone.getType() != 0)) {
      // The shape is transient, so it is rebuilt lazily here if the grid was restored without it.
      if (shape == null) {
        shape = zone.createShape();
      }

      while (!shape.contains(point)) {
        if (i > 10000) {
          return null;
        }
        point = findNewPositionFromGrid();
        i++;
      }
    }

    if (point != null) {
      imageFrame.getImageCanvas().setCenter(point.x, point.y);
    }
    return position;
  }

  /**
   * Find new position in the grid.
   *
   * @return the point
   */
  private Point findNewPositionFromGrid() {
    if (type == Type.RECURSIVE) {
      return calcRecursiveGridPosition();
    } else {
      return calcRandomGridPosition();
    }
  }

  /**
   * Compute the next position of the recursive grid by successive dichotomy of the area.
   *
   * @return the point
   */
  private Point calcRecursiveGridPosition() {
    position = new Point();
    float deltaX = 1;
    float posX = 0;
    float posY = 0;
    int div = 2;

    int i = recursiveCount;
    while (i > 0) {
      deltaX /= div;
      posX += (i % div) * deltaX;
      i /= div;
      posY += (i % div) * deltaX;
      i /= div;
    }

    // The scale uses width - 1 so that a fraction below 1 stays inside the area.
    posX = area.x + (area.width - 1) * posX;
    posY = area.y + (area.height - 1) * posY;
    position.x = (int) (posX + 0.5F);
    position.y = (int) (posY + 0.5F);
    // Advancing the counter after use makes every call, accepted or not, move to the next position
    // in the sequence.
    recursiveCount++;
    return position.getLocation();
  }

  /**
   * Pick a random point in the area.
   *
   * @return the new point
   */
  private Point calcRandomGridPosition() {
    position = new Point(area.x + rng.nextInt(area.width), area.y + rng.nextInt(area.height));
    return position.getLocation();
  }

  /**
   * Test if a point is inside a graphic of the object class.
   *
   * @param layer the layer containing the graphics
   * @param pos   the point
   * @return true if the point is in a graphic of the object class
   */
  private boolean isPointInGaphics(ClassLayer layer, Point pos) {
    if (pos == null) {
      return false;
    }

    ClassGraphic graph = (ClassGraphic) layer.getGraphicContainPoint(pos);

    if ((graph != null) && (graph.getClassId() == objectType.getIdClass())) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Test if the pixel at a point is within the background thresholds.
   *
   * @param pos the point
   * @return true if the point is in the background
   */
  private boolean isPointInBackground(Point pos) {
    if (pos == null) {
      return false;
    }
    // Pixel value at the point
    int[] c = new int[]{0, 0, 0};
    readIterator.getPixel(pos.x, pos.y, c);

    // The IHS values are rescaled to 0..255 so they compare on the same scale as the thresholds.
    // Hue is divided by 2*PI to map radians onto that range.
    if (backgroundType.isIHSSpace()) {
      float[] ihs =
          IHSColorSpace.getInstance().fromRGB(new float[]{c[0] / 255f, c[1] / 255f, c[2] / 255f});
      c[0] = (int) (ihs[0] * 255);
      c[1] = (int) (ihs[1] / (Math.PI * 2) * 255);
      c[2] = (int) (ihs[2] * 255);
    }
    // get the min and max
    double[] low = backgroundType.getMin();
    double[] high = backgroundType.getMax();
    boolean isThresh = true;
    for (int k = 0; k < 3; k++) {
      // A min greater than its max means a wrapped range. For example, low 250 and high 10 accepts
      // 250..255 and 0..10, which suits the hue band.
      if (low[k] > high[k]) {
        if ((c[k] >= low[k]) || (c[k] <= high[k])) {
        } else {
          isThresh = false;
          break;
        }
      } else if ((c[k] >= low[k]) && (c[k] <= high[k])) {
      } else {
        isThresh = false;
        break;
      }
    }
    // test threshold
    if (isThresh) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Gets the type.
   *
   * @return the type
   */
  public Type getType() {
    return type;
  }

  /**
   * Gets the position.
   *
   * @return the position
   */
  public Point getPosition() {
    return position;
  }

  /**
   * Gets the object type.
   *
   * @return the object type
   */
  public ClassData getObjectType() {
    return objectType;
  }

  /**
   * Sets the object type.
   *
   * @param objectType the new object type
   */
  public void setObjectType(ClassData objectType) {
    // An object limit and a background limit are exclusive. Setting one clears the other.
    this.backgroundType = null;
    this.objectType = objectType;
  }

  /**
   * Gets the limit type.
   *
   * @return the limit type
   */
  public int getLimitType() {
    return limitType;
  }

  /**
   * Gets the background type.
   *
   * @return the background type
   */
  public BackgroundData getBackgroundType() {
    return backgroundType;
  }

  /**
   * Gets the point limit.
   *
   * @return the point limit
   */
  public int getPointLimit() {
    return pointLimit;
  }

  /**
   * Checks if is point limitation.
   *
   * @return true, if is point limitation
   */
  public boolean isPointLimitation() {
    return pointLimitation;
  }

  /**
   * Gets the zone.
   *
   * @return the zone
   */
  public Zone getZone() {
    return zone;
  }

  /**
   * Sets the background type.
   *
   * @param backgroundType the new background type
   */
  public void setBackgroundType(BackgroundData backgroundType) {
    // Clearing objectType keeps only one limitation target active at a time.
    this.objectType = null;
    this.backgroundType = backgroundType;
  }

  /** Creates an iterator to read the pixel of an image. */
  public void createIterator() {
    if (backgroundType != null) {
      // Pixels are read from backgroundType.getImage(). The lookup here only checks that the
      // linked image is available, and leaves the iterator null when it is not.
      ImageData imgToTresh =
          imageFrame.getImageManager().getImageDataExceptCurrentOperation(backgroundType);
      if (imgToTresh == null) {
        readIterator = null;
        return;
      }
      readIterator = RandomIterFactory.create(backgroundType.getImage(), null);
    }
  }

  /**
   * Changes the image frame.
   *
   * @param imageFrame the new image frame
   */
  public void setImageFrame(ImageFrame imageFrame) {
    this.imageFrame = imageFrame;
    // A new frame can mean a different image, so the pixel iterator is rebuilt.
    createIterator();
  }

  /**
   * Sets the position.
   *
   * @param position the new position
   */
  public void setPosition(Point position) {
    this.position = position;
  }

  /**
   * Sets the point limit.
   *
   * @param pointLimit the new point limit
   */
  public void setPointLimit(int pointLimit) {
    this.pointLimit = pointLimit;
  }

  /**
   * Sets the point limitation.
   *
   * @param pointLimitation the new point limitation
   */
  public void setPointLimitation(boolean pointLimitation) {
    this.pointLimitation = pointLimitation;
  }

  /**
   * Sets the zone.
   *
   * @param zone the new zone
   */
  public void setZone(Zone zone) {
    this.zone = zone;
    // The zone bounds become the sampling area for both grid types, and the cached shape is
    // refreshed to match. The zone must not be null.
    this.area = zone.getBounds();
    if (zone.getType() != 0) {
      shape = zone.createShape();
    } else {
      shape = null;
    }
  }

  /**
   * reading of the object.
   *
   * @param in the stream to read the object
   * @throws IOException file cannot be read
   * @throws ClassNotFoundException trying to read an object field which does not match
   *                                any declared classes
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // Transient fields are rebuilt after reading. setZone restores the area and the shape when a
    // zone was saved; otherwise the saved area is kept.
    rng = (type == Type.RANDOM) ? new Random() : null;
    if (zone != null) {
      setZone(zone);
    }
  }

  /**
   * writing of the object.
   *
   * @param out the stream to write the object
   * @throws IOException file cannot be written
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
  }

}
