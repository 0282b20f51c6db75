package org.elrito.img.seg;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.media.jai.Histogram;
import javax.swing.JPanel;

import org.elrito.graphic.ShowDrawing;

/**
 * Plots one band of a 256-bin histogram as vertical coloured lines and lets the user drag a min
 * and a max slider across it. Slider fields hold panel x positions, so bin index = slider -
 * xOffset; with xOffset 10, bins 0..255 map to x 10..265.
 */
public class HistogramPanel extends JPanel{

    /** Dataset holding the image's histogram information to be displayed */
    private int[] histogramBins;
    private Histogram histogram;
    
    /** Height of the sliders to draw */
    private static final int SLIDER_HEIGHT = 15;
    /** Width of the sliders to draw */
    private static final int SLIDER_WIDTH = 10;
    
    /** x-axis offset where to draw the first pixel in the plot */
    private final int xOffset = SLIDER_WIDTH;
    
    
    /** y-axis offset where to draw the plot */
    private final int yOffset = 20;
    
    /** Shape of the slider to be drawn */
    private Shape sliderShape;

    /** Index of the MIN slider in x position within the plot */
    private int sliderMin = 10;
    
    /** Index of the MAX slider in x position within the plot */
    private int sliderMax = 265;

    /** Colour lookup table used to draw the bins */
    private byte[][] color;
    
    private ChannelHistogramPanel channelHistogramPanel;	

	private boolean inverse;
    
    private float zoom = 1f;
    
    private int histoIndex;
    
    private BasicStroke stroke = new BasicStroke(1.0f);
    private BasicStroke stroke2 = new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,3f,new float[]{3f},0f);
    private Color color1 = Color.black,
				  color2 = Color.black;
	private float factor;

	public HistogramPanel(ChannelHistogramPanel channelHistogramPanel) {
		this.channelHistogramPanel = channelHistogramPanel;
		try {
		    // create the slider
			sliderShape = createSliderShape();
		    jbInit();
		    
		    InternalMouseListener listener = new InternalMouseListener();
		    addMouseListener(listener);
		    addMouseMotionListener(listener);
		    
		}
		catch (Exception e)	{
			e.printStackTrace();
		}
	}
	
    private void jbInit() throws Exception	{
		setPreferredSize(new Dimension(275, 70));
		setBackground(new Color(235,236,210));
    }

    protected void paintComponent(Graphics g)	{
		super.paintComponent(g);
		// Painting is skipped until setHistogramBins has supplied both the bins and the colour
		// table; drawSliders also indexes them.
		if(!(g instanceof Graphics2D)|| histogramBins == null || color == null){
		    return;
		}
	
		Graphics2D g2d = (Graphics2D) g;
	
		Color oldColour = g2d.getColor();
		Stroke oldStroke = g2d.getStroke();
	
		// The scale is kept in a field because drawSliders uses it right after this call to place
		// each dashed line at its bin's bar height.
		factor = this.drawHistogramPane(g2d);
		this.drawSliders(g2d);
	
		g2d.setColor(oldColour);
		g2d.setStroke(oldStroke);
    }

	/**
	 * Returns pixels per count. With a 70 px panel, yOffset 20, zoom 1 and a peak of 500 counts,
	 * scale is 0.1. If every bin is 0 the scale is infinite, and each bar height becomes the int
	 * cast of NaN, which is 0.
	 */
	private float drawHistogramPane(Graphics2D g2d) {
		int maxHistogramCounts = 0;
	
		for (int i = 0; i < histogramBins.length; i++) {
			maxHistogramCounts =Math.max(maxHistogramCounts, histogramBins[i]);
		}

		g2d.setStroke(stroke);
		//draw the histogram plot
		int y1;
		int y2 = getHeight();
		// Zoom above 1 lets tall bars exceed the area; the clamp below cuts them at yOffset so the
		// slider strip stays clear.
		float scale = (float) ((getHeight()-yOffset)*zoom) / maxHistogramCounts;
		int posx;
		// Assumes exactly 256 bins and 256 entries in each colour row; fewer throws
		// ArrayIndexOutOfBounds.
		for (int i = 0; i < 256; i++) {
		    y1 = y2 - (int) (scale * histogramBins[i]);
		    if(y1<yOffset){
				y1 = yOffset;
	    	}
		    if(color != null){
				// Bytes are masked with 0xff because Java bytes are signed; without it, entries
				// from 128 up give negative components and Color throws.
				color1 = new Color(color[0][i]& 0xff, color[1][i]& 0xff, color[2][i]& 0xff);
				g2d.setColor(color1);
		    }
	
		    posx = i+xOffset;
			g2d.drawLine(posx, y1, posx, y2);
		}
		return scale;
	}

	private void drawSliders(Graphics2D g2d) {

		Color treshColor = channelHistogramPanel.getThresholdView().getThresholdColor();
	
		int sliderPos;
		g2d.setColor(treshColor);
		// In inverse mode the selection is the two outer ranges, so the top bar is drawn outside
		// [min, max]. When both sliders coincide the normal branch is used instead.
		if(inverse && sliderMin != sliderMax){
			g2d.fillRect(xOffset, 0, sliderMin-xOffset, 3);
			g2d.fillRect(sliderMax, 0,  265-sliderMax, 3);
		}
		else{
			g2d.fillRect(sliderMin, 0, sliderMax-sliderMin, 3);
		}
		
		for(int i = 0; i < 2; i++) {
		
		    if(i == 0){
		    	sliderPos = sliderMin;
		    }
		    else{
		    	sliderPos = sliderMax;
		    }
		    // The slider shape and its dashed line are drawn at x 0, so the graphics origin is
		    // moved to the slider and must be moved back at the end of each pass. Otherwise the
		    // second slider is offset by the first.
		    g2d.translate(sliderPos, 0.0);
		    g2d.setStroke(stroke);
		
		    // Valid only while the slider lies in [xOffset, 255 + xOffset]; values set through
		    // iniThresholdVal or autoThreshold are not clamped.
		    color2 = new Color(color[0][sliderPos-xOffset]& 0xff, color[1][sliderPos-xOffset]& 0xff, color[2][sliderPos-xOffset]& 0xff);
		    g2d.setColor(color2);
		
		    g2d.fill(sliderShape);
		    g2d.setColor(Color.black);
		    g2d.draw(sliderShape);
	
		    int y1 =  16;
		    int y2 = getHeight() - (int) (factor* histogramBins[sliderPos - xOffset]) - 5;

		    if(y2 < y1){
		    	y2 = y1;
		    }
		
		    g2d.setStroke(stroke2);
		    g2d.setColor(treshColor);
		    g2d.drawLine(0, y1, 0, y2);
		    g2d.translate(-sliderPos, 0.0);
		}
		// Labels are refreshed on every repaint, so they follow drags, zoom and programmatic
		// changes.
		channelHistogramPanel.setDisplayMinMaxLabel(getSliderMin(), getSliderMax());

	}

	/**
	 * Creates the traingle slider shape
	 * @return shape
	 */
	private static Shape createSliderShape() {

		// Triangle with its tip at the bottom (y = SLIDER_HEIGHT) and its base along the top edge.
		// The base spans -5..10 for width 10, so it is not centred on x 0.
		Polygon poly = new Polygon();
	
		poly.addPoint(0, SLIDER_HEIGHT);
		poly.addPoint(-(SLIDER_WIDTH/2 ),0);
		poly.addPoint(SLIDER_WIDTH, 0);
	
		return poly;
	}

    /**
     * Set the histogram dataset to be used on the panel to display.
     */
    public void setHistogramBins(Histogram histogram, int histoIndex, byte[][] colour) {
	this.histogram = histogram;
	// Keeps the Histogram itself as well, so autoThreshold can query per-band thresholds with
	// histoIndex.
	this.histogramBins = histogram.getBins(histoIndex);
	this.histoIndex = histoIndex;
	this.color = colour;
    }
    
    private class InternalMouseListener implements MouseListener, MouseMotionListener {


	/** Currently active slider */
	private int _draggedSliderIndex = 0;

	/**
	 * Flag indicating we are currently dragging with the mouse.
	 */
	private boolean _dragging;
	
	
	/**
	 * Constructor.
	 */
	public InternalMouseListener() {
	    super();
	}
	
	public boolean isDragging() {
	    return _dragging;
	}
	
	public void setDragging(boolean dragging) {
	    _dragging = dragging;
	}
	

	/**
	 * On mouse pressed: Attach the slider under the mouse.
	 */
	public void mousePressed(MouseEvent mouseEvent) {

	    // find the slider under the mouse and attach it
	    setSliderIndex(this.getSliderIndex(mouseEvent.getX(), mouseEvent.getY()));
	}
	private int getSliderIndex(int x, int y){
		// Hit test on the slider strip only. A press within ±5 px of a slider picks 1 (min) or 2
		// (max); 0 means none. Min is tested first, so when the two overlap, min wins.
		if(y<=SLIDER_HEIGHT){
			if(x>=sliderMin-5 && x<=sliderMin+5){
				return 1;
			}
			if(x>=sliderMax-5 && x<= sliderMax+5){
				return 2;
			}
		}
		return 0;
	}

	/**
	 * On mouse released: Detach the thumb from the mouse.
	 */
	public void mouseReleased(MouseEvent mouseEvent) {
	    setDragging(false);
	    setCursor(ShowDrawing.DEFAULT_CURSOR);
	    channelHistogramPanel.getThresholdView().updateThreshold();
	}

	public void mouseClicked(MouseEvent evt){
	    // intentionally left blank
	}
	
	/**
	 * On mouse entered.
	 */
	public void mouseEntered(MouseEvent mouseEvent) {
	    // Entering or leaving the panel clears the attached slider, so a drag that strays outside
	    // moves nothing until the next press.
	    _draggedSliderIndex = 0;
	}
	
	/**
	 * On mouse exited.
	 */
	public void mouseExited(MouseEvent mouseEvent) {
	    _draggedSliderIndex = 0;
	    setCursor(ShowDrawing.DEFAULT_CURSOR);
	}
	
    /**
     * On mouse dragged.
     */
    public void mouseDragged(MouseEvent mouseEvent) {
	setDragging(true);
	
	// Transform screen position into data value
	int pos = mouseEvent.getX();
	
	// Clamps to the plot range so the slider always maps to a bin 0..255.
	if(pos < xOffset){
		pos = xOffset;
	}
	else if(pos>255+xOffset){
		pos = 255+xOffset;		
	}
	
	int index = getDraggedSliderIndex();

	// Pushing one slider past the other drags the other along, which keeps sliderMin <= sliderMax.
	if (index == 1){ // min slider
		if(sliderMax < pos){
			sliderMax = pos;
		}
		sliderMin = pos;	
	}
	else if(index == 2){ // max slider
		if(sliderMin > pos){
			sliderMin = pos;
		}
		sliderMax = pos;		
	}
	repaint();	
    }


	/**
	 * @return Returns the draggedSliderIndex.
	 */
	private int getDraggedSliderIndex() {
	    return _draggedSliderIndex;
	}
	
	/**
	 * On mouse moved.
	 */
	public void mouseMoved(MouseEvent mouseEvent) {
	    // Forwards a move to the drag handler while the dragging flag is still set.
	    if(isDragging()) {
			this.mouseDragged(mouseEvent);
		}
	    if(this.getSliderIndex(mouseEvent.getX(), mouseEvent.getY())>0){		
	    	setCursor(ShowDrawing.HAND_CURSOR);
	    }
	    else{	
	    	setCursor(ShowDrawing.DEFAULT_CURSOR);
	    }
	}
	
	/**
	 * @param sliderIndex The draggedSliderIndex to set.
	 */
	private void setSliderIndex(int sliderIndex) {
	    _draggedSliderIndex = sliderIndex;
	}
}
    
    public int getSliderMin() {
    	return sliderMin-xOffset;
	}
	
	public int getSliderMax() {
		return sliderMax-xOffset;
	}
	
	public void updateZoom(boolean in) {
		if(in){
			// 0.71428573 is about 1/1.4, so zooming in and then out returns almost to the previous
			// zoom.
			zoom*=1.4f;
		}
		else{
			zoom*=0.71428573f;
		}
		repaint();
	}

	public void inversSelection(boolean inv){
		this.inverse = inv;
		repaint();
	}

	public void autoThreshold(){
		if(histogramBins == null )
			return;

		int index = channelHistogramPanel.getThresholdView().getAutoThresholdMethod();
		
		int tresh = 0;
		
		// Method indexes 0..4 choose the JAI histogram threshold; any other value falls back to
		// iterative. Each result array holds one threshold per band.
		switch(index){
		case 0:
	    		tresh = (int) histogram.getIterativeThreshold()[histoIndex];
	    		break;    	    			
	    	case 1:
	    		tresh = (int) histogram.getMaxVarianceThreshold()[histoIndex];
	        	break;
	    	case 2:
	    		tresh = (int) histogram.getMaxEntropyThreshold()[histoIndex];
	    		break;
	    	case 3:
	    		tresh = (int) histogram.getMinErrorThreshold()[histoIndex];
	    		break;
	    	case 4:
	    			tresh = (int) histogram.getMinFuzzinessThreshold()[histoIndex];
	    		break;
	    	 default:
	    		tresh = (int) histogram.getIterativeThreshold()[histoIndex];
	    	        break;
		} 
		
		// The selection becomes [0, threshold] in bin units.
		sliderMax = tresh+xOffset;
		sliderMin = xOffset;
		repaint();
	}

	/**
	 * Min and max are bin values 0..255; xOffset is added to turn them into panel positions.
	 */
	public void iniThresholdVal(int min, int max, boolean inv) {
		this.inverse = inv;
		sliderMax = max+xOffset;
		sliderMin = min+xOffset;
		repaint();
	}

}
