/*
 * Paints a strip as tall as the image viewer that shows profile lines against a 0-to-1 scale along
 * its top edge, like PaintHoriProfile with the axes swapped. The grid has ten light gray columns,
 * ticks hang down from the top line, and 0 is labeled at the left and 1 at the right. Only visible
 * profiles whose angle magnitude is at most π/4 are drawn, scaled only vertically by the view
 * scale. PaintHoriProfile takes the profiles above π/4, so the two conditions split profiles with
 * no overlap.
 */
package org.elrito;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.List;

import javax.swing.JComponent;

import org.elrito.graphic.data.ProfileGraphic;

public class PaintVertProfile
extends JComponent {
  private ImageFrame imageFrame;

  /**
   * Constructor.
   *
   * @param frame
   * @param width
   */
  public PaintVertProfile(final ImageFrame frame, final int width) {
    imageFrame = frame;
    setPreferredSize(new Dimension(width,
        frame.getPanelImageViewerBounds().height));
  }

  // Class methods
  @Override
  public void paintComponent(final Graphics g) {
    Graphics2D graph = null;
    if (g instanceof Graphics2D) {
      graph = (Graphics2D)g;
      final int linewidth = imageFrame.getSettingsData().getPr2lineWidth();
      final Color oldColor = graph.getColor();
      final Stroke oldStroke = graph.getStroke();
      graph.setColor(Color.white);
      final int width = getWidth();
      int height = getHeight();
      graph.fillRect(0, 0, width, height);
      // Column spacing: a width of 60 gives 6.0, so columns sit at x = 0, 6, ..., 54.
      final double divSquare = width / 10.;
      final Line2D line = new Line2D.Double();
      graph.setStroke(new BasicStroke(1.0f));
      graph.setColor(new Color(230, 230, 230));
      line.setLine(0, height, width, height);
      for (int i = 0; i < 10; i++) {
        line.setLine(divSquare * i, 0, divSquare * i, height);
        graph.draw(line);
      }
      height--;
      line.setLine(0, 0, width, 0);
      graph.setColor(Color.black);
      graph.draw(line);
      // Ticks alternate, 6 pixels at even columns and 3 at odd ones, hanging down from the top
      // axis.
      for (int i = 0; i < 10; i++) {
        int val = 3;
        if (i % 2 == 0) {
          val = 6;
        }
        line.setLine(divSquare * i, 0, divSquare * i, val);
        graph.draw(line);
      }
      // Adds a closing tick at the last pixel column, since the loop stops before x = width.
      line.setLine(width - 1, 0, width - 1, 6);
      graph.draw(line);
      graph.drawString("0", 0, 18);
      graph.drawString("1", width - 6, 18);
      final List profiles = imageFrame.getDrawObject().getCanvas()
          .getProfileLayer().getGraphics();
      if (profiles != null) {
        final int offsetY = imageFrame.getImageCanvas().getYOrigin();
        final double bestFitRatio = imageFrame.getImageCanvas().getViewModel()
            .getViewScale();

        // Only y is scaled, leaving x in strip pixels to match the width given to getLine.
        graph.scale(1.0, bestFitRatio);
        graph.setStroke(new BasicStroke(linewidth));
        for (final Object profile : profiles) {
          final ProfileGraphic profileGraph = (ProfileGraphic) (profile);
          final double angle = Math.abs(profileGraph.getAngle());
          if (profileGraph.isVisible() && angle <= Math.PI / 4) {
            // getLine runs with the strip width before getProjectLine is read.
            profileGraph.getLine(width);
            // Translating after the scale puts the origin in image units; the translate is undone
            // after the draw.
            graph.translate(0, -offsetY);
            graph.setColor(profileGraph.getColor());
            graph.draw(profileGraph.getProjectLine());
            graph.translate(0, offsetY);
          }
        }
        // Restores unit scale along y.
        graph.scale(1.0, 1.0 / bestFitRatio);
        graph.setColor(oldColor);
        graph.setStroke(oldStroke);
      }
    }
  }
}
