/*
 * Paints a strip the width of the image viewer that shows profile lines against a 0-to-1 scale on
 * its right edge. paintComponent first draws a white background, ten light gray rows and a tick
 * scale. It then draws each visible profile graphic whose angle magnitude exceeds π/4, scaling
 * only horizontally by the view scale so the line follows the displayed image. Profiles at π/4 or
 * below are drawn by PaintVertProfile instead.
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

public class PaintHoriProfile
extends JComponent {
  private ImageFrame imageFrame;

  /**
   * Constructor.
   *
   * @param frame
   * @param height
   */
  public PaintHoriProfile(final ImageFrame frame,
      final int height) {
    imageFrame = frame;
    // The preferred width follows the image viewer's width, so the strip matches the viewer
    // horizontally.
    setPreferredSize(new Dimension(frame.getPanelImageViewerBounds().width,
        height));
  }

  // Class methods
  @Override
  public void paintComponent(final Graphics g) {
    Graphics2D graph = null;
    if (g instanceof Graphics2D) {
      graph = (Graphics2D) g;
      final int linewidth = imageFrame.getSettingsData().getPr2lineWidth();
      final Color oldColor = graph.getColor();
      final Stroke oldStroke = graph.getStroke();
      graph.setColor(Color.white);
      final int width = imageFrame.getPanelImageViewerBounds().width;
      final int height = getHeight();
      graph.fillRect(0, 0, width, height);
      // Row spacing in pixels: a height of 80 gives 8.0, so rows sit at y = 0, 8, ..., 72.
      final double divSquare = height / 10.;
      final Line2D line = new Line2D.Double();
      graph.setStroke(new BasicStroke(1.0f));
      graph.setColor(new Color(230, 230, 230));
      line.setLine(0, 0, width, 0);
      for (int i = 0; i < 10; i++) {
        line.setLine(0, divSquare * i, width, divSquare * i);
        graph.draw(line);
      }
      line.setLine(width, 0, width, height);
      graph.setColor(Color.black);
      graph.draw(line);
      // Even rows get 6-pixel ticks and odd rows 3-pixel ticks, drawn leftward from the axis at x
      // = width.
      for (int i = 0; i < 10; i++) {
        int val = 3;
        if (i % 2 == 0) {
          val = 6;
        }
        line.setLine(width - val, divSquare * i, width, divSquare * i);
        graph.draw(line);
      }
      line.setLine(width - 6, height - 1, width, height - 1);
      graph.draw(line);
      // 1 is labeled at the top and 0 at the bottom, so higher values sit nearer the top.
      graph.drawString("1", width - 14, 10);
      graph.drawString("0", width - 14, height - 1);
      final List profiles = imageFrame.getDrawObject().getCanvas()
          .getProfileLayer().getGraphics();
      if (profiles != null) {
        final double bestFitRatio = imageFrame.getImageCanvas().getViewModel()
            .getViewScale();

        // Clipping keeps the scaled profile lines inside the strip.
        graph.clipRect(0, 0, width, height);
        // Only x is scaled; y stays in strip pixels, matching the height passed to getLine.
        graph.scale(bestFitRatio, 1.0);
        graph.setStroke(new BasicStroke(linewidth));

        for (final Object profile : profiles) {
          final ProfileGraphic profileGraph = (ProfileGraphic) (profile);
          if (profileGraph.isVisible()
              && Math.abs(profileGraph.getAngle()) > Math.PI / 4) {
            final int offsetX = imageFrame.getImageCanvas().getXOrigin();

            // The translate comes after the scale, so the origin is in image units: with scale 2
            // and origin 100, image x = 150 lands at (150 - 100) * 2 = 100 pixels. It is undone
            // after each draw.
            graph.translate(-offsetX, 0);
            graph.setColor(profileGraph.getColor());
            // getLine is called with the strip height before getProjectLine is read for drawing.
            profileGraph.getLine(height);
            graph.draw(profileGraph.getProjectLine());
            graph.translate(offsetX, 0);
          }
        }
        // Undoes the scale so later painting on this Graphics is unscaled.
        graph.scale(1.0 / bestFitRatio, 1.0);
        graph.setColor(oldColor);
        graph.setStroke(oldStroke);
      }
    }
  }
}
