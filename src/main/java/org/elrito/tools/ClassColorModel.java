/*
 * Supplies chart colors: fill colors come from a caller-given array picked by column index,
 * outlines are always black, alpha is the library default, and no chart data is held.
 */
package org.elrito.tools;

import com.infragistics.ultrachart.core.colormodel.IColorModel;
import com.infragistics.ultrachart.data.IChartData;
import com.infragistics.ultrachart.resources.DefaultConstants;

import java.awt.Color;

/**
 * Class in order to define color according to the class set
 */
public class ClassColorModel implements IColorModel {
  Object[] colors;

  public ClassColorModel(Object[] colors) {
    super();
    this.colors = colors;
  }

  /**
   * {@inheritDoc}
   */
  public int getAlpha() {
    return DefaultConstants.D_COLOR_ALPHA;
  }

  /**
   * {@inheritDoc}
   */
  public Color getOutlineColor(int row, int column, double dataValue) {
    return Color.black;
  }

  /**
   * {@inheritDoc}
   */
  public Color getFillColor(int row, int col, double dataValue) {
    // Row and value are ignored, so colors needs one Color entry for every column index the chart
    // asks for, or the cast or the index fails.
    return (Color) colors[col];
  }

  /**
   * {@inheritDoc}
   */
  public IChartData getData() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public void setData(IChartData dataModel) {
  }

}
