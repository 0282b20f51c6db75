package org.elrito.tools;

import java.util.Comparator;

import org.elrito.graphic.data.ClassGraphic;

/**
 * Sort the graphic list according to the descending order of its sort measure.
 */
public class CompareClassGraphicDesc implements Comparator {

  /**
   * Compare method.
   *
   * @param first Object of comparison
   * @param second Object of comparison
   * @return 1, -1 or 0 according to the compare result
   */
  public int compare(Object first, Object second) {
    // Both arguments must be ClassGraphic objects with a non-null sort measure. The results are
    // inverted to give a descending order.
    double measure = ((ClassGraphic) first).getSortMeasure().doubleValue();
    double otherMeasure = ((ClassGraphic) second).getSortMeasure().doubleValue();

    // NaN compares as equal to every value, as in the ascending comparator.
    if (measure < otherMeasure) {
      return 1;
    } else if (measure > otherMeasure) {
      return -1;
    } else {
      return 0;
    }
  }

  /**
   * Equals method, because this comparator is unique.
   *
   * @param obj the object to be compared.
   * @return false
   */
  public boolean equals(Object obj) {
    return false;
  }
}
