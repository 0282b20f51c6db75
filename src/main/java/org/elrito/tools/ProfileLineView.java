/*
 * Draws a grey-level profile as a line chart on a 0–255 vertical scale, with yellow lines at the
 * min and max thresholds, an optional colour bar at the right and a yellow cursor line under the
 * mouse. Each paint pulls the samples from the owning ProfilePlot and stores the plot-area size in
 * cWidth and cHeight. The mouse handlers use that stored size to map the cursor x to a point of
 * the plot's current chain and highlight that pixel on the image canvas.
 */
package org.elrito.tools;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JComponent;

import org.elrito.img.op.seg.ChainPoint;

public class ProfileLineView extends JComponent {
	/**
	 * Colour bar drawn 15 pixels wide right of the plot; when set, the plot area loses those 15
	 * pixels.
	 */
	private BufferedImage lut;
	private int min = 0;
	private int max = 255;
	/**
	 * Plot-area size written by paintComponent and read by the mouse handler; both stay 0 until
	 * the first paint.
	 */
	private int cWidth;
	private int cHeight;
	/**
	 * Cursor x in pixels, or -1 when no cursor line should be drawn.
	 */
	private int alert = -1;
	private ProfilePlot profilePlot;

	public ProfileLineView(ProfilePlot profilePlot) {
		this.profilePlot = profilePlot;
		setPreferredSize(new Dimension(350,190));
		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
	}
	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		int x=e.getX();
		int y=e.getY();
		if (x<=cWidth || y<= cHeight) {
			alert = x;
			repaint();

			ArrayList<ChainPoint> roi = profilePlot.getCurrentROI();
			if (roi != null){
				// Inverts the x placement used in paintComponent, where sample i sits at
				// i*(cWidth-20)/n; e.g. cWidth=335 and 100 points give 3.15 px per point, so x=63
				// maps to index 20.
				int index = (int) (x / ((double) (cWidth-20) / (double) roi.size()));
				if (index >= 0 && index < roi.size()) {
					ChainPoint cp = roi.get(index);
					profilePlot.getImageFrame().getImageCanvas().setHighlightedPosition(new Point(cp.x, cp.y));
				}

			}
		}
	}
	
	@Override
	protected void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		// Leaving the component removes both the cursor line and the highlighted pixel on the
		// image.
		if (e.getID()==MouseEvent.MOUSE_EXITED) {
			alert = -1;
			repaint();
			profilePlot.getImageFrame().getImageCanvas().setHighlightedPosition(null);
		}
	}
	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2D=(Graphics2D)g;
		Color oldColor=g2D.getColor();
		Stroke oldStroke=g2D.getStroke();

		g2D.setColor(Color.white);
		// The 15 pixels taken off here leave room for the colour bar drawn at cWidth+1.
		cWidth= lut==null?getWidth():getWidth()-15;
		cHeight=getHeight()-21;
		g2D.fillRect(0,0,cWidth,cHeight + 1);
		// Pixels per grey level; a value v is drawn at cHeight - v*canvasHeight, so with
		// cHeight=169 a value of 100 lands near y=102.7.
		float canvasHeight = (float) cHeight / 255f;		
		
		Line2D line = new Line2D.Double();
		g2D.setStroke(new BasicStroke(1f));
		g2D.setColor(new Color(230, 230, 230));
		line.setLine(0,0,cWidth,0); 
		// Light grid every 25 levels from 250 down to 25; level 0 is the bottom edge itself.
		for (int i = 250; i > 0; i-=25) {
			double y = cHeight - canvasHeight * (double) i;
			line.setLine(0, y, cWidth, y);
	        g2D.draw(line);	
		}
		g2D.setColor(Color.yellow);
		line.setLine(0, cHeight - canvasHeight * min, cWidth, cHeight - canvasHeight*min);
		g2D.draw(line);	
		line.setLine(0, cHeight - canvasHeight * max, cWidth, cHeight - canvasHeight*max);
		g2D.draw(line);	
		line.setLine(cWidth, 0, cWidth, cHeight);

		g2D.setColor(Color.black);
		g2D.draw(line);
		
		for (int i = 250; i >= 0; i-=25) {
			int tick = 3;
			// Multiples of 50 (250, 200, … 0) get a 6-pixel tick, the others a 3-pixel tick.
			if (i % 2 == 0)
				tick = 6;
			double y = cHeight - (canvasHeight * (double) i);
			line.setLine( cWidth - tick, y, cWidth, y);
			g2D.draw(line);
		}
		g2D.drawString("255",cWidth-30, 10);
		g2D.drawString("0",cWidth-14,cHeight);
		
		int[] bin = profilePlot.getValues();
		
		if (bin!=null && bin.length>1) {
			float canvasWidth = (float)(cWidth-20)/(float)(bin.length);
			// About ten ticks along the distance axis, but at least one sample apart for short
			// profiles.
			int iter = Math.max(1, bin.length / 10);
			
			line.setLine(0, cHeight + 1, (bin.length -1) * canvasWidth, cHeight + 1);
			g2D.draw(line);
			for (int i = 0; i < bin.length; i+=iter) {
				double x = (double) i * canvasWidth;
				line.setLine(x, cHeight + 1, x, cHeight + 4);
				g2D.draw(line);
			}
			
			g2D.drawString("1",0 , cHeight+15);
			g2D.drawString(""+bin.length, (float) (bin.length -1) * canvasWidth - 12f, cHeight + 15);
			g2D.drawString("Distance (pix)",cWidth / 2 - 40, cHeight + 18);

			// Clip drawing to the plot area above the axis
			g2D.clipRect( 0, 0, getWidth(), cHeight + 1);

			GeneralPath line2 = new GeneralPath();
			// The path uses the same x step as the axis ticks, so the mouse mapping above finds
			// the sample drawn under the cursor.
			line2.moveTo(0, cHeight - (float) bin[0] * canvasHeight);
			for (int i = 1; i < bin.length;i++) {
				line2.lineTo((float) i * canvasWidth, cHeight - (float) bin[i] * canvasHeight);
			}
			
			g2D.setColor(Color.black);
			g2D.draw(line2);
			
			if (alert >=0) {
				g2D.setColor(Color.yellow);
				line.setLine(alert, 0 , alert, cHeight);
				g2D.draw(line);
			}
			if (lut != null)
				g2D.drawImage(lut,cWidth+1, 0, 15,cHeight+1,null);
			g2D.setColor(oldColor);
			g2D.setStroke(oldStroke);
		}
	}

	public void setLut(BufferedImage lut) {
		this.lut = lut;
	}
	
	
	public void setMax(int max) {
		this.max = max;
	}
	public void setMin(int min) {
		this.min = min;
	}
}
