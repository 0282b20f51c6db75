/*
 * Holds one named segmentation class: per-channel min and max bounds, a display color, the image
 * it was measured on, an IHS-space flag, optional homogenity measures and its surface as a
 * percentage. recalculate works out that surface again by binarizing the current image with the
 * stored bounds inside a Process job, which writes the result back through setSurface. Instances
 * are saved with default serialization, so all fields are written.
 */
package org.elrito.img.seg.data;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;

import org.elrito.ImageManager;
import org.elrito.graphic.measure.data.HomogenityData;
import org.elrito.img.data.ImageData;
import org.elrito.img.op.factory.BinaryOp;
import org.elrito.img.seg.ColorTreshConfigView;
import org.elrito.tools.DecFormater;
import org.elrito.tools.JmvThread;

public class BackgroundData implements Serializable{

	private static final long serialVersionUID = -6921306159307601963L;
	/**
	 * The bound arrays are stored as passed, not copied, so later edits by the caller change the
	 * bounds that recalculate uses.
	 */
	private double []min, max;
	private String name;
	private Color color;
	private double surface;
	private ImageData imageData;
	private List<HomogenityData> homogenity;
	private boolean ihsMode;
	
	public BackgroundData(String name, Color color, double []min, double []max, ImageData image, boolean ihsMode, double surface){
		this.name=name;
		this.color=color;
		this.min=min;
		this.max=max;
		imageData=image;
		this.ihsMode=ihsMode;
		this.surface=surface;
	}
	
	public double getSurface() {
		return surface;
	}
	public Color getColor() {
		return color;
	}
	public String getName() {
		return name;
	}
	public double[] getMax() {
		return max;
	}
	public double[] getMin() {
		return min;
	}
	@Override
	public String toString() {
		return name+" ("+DecFormater.twoDecimal(surface)+"%)";
	}
	public List<HomogenityData> getAddParameters() {
		return homogenity;
	}
	public PlanarImage getImage(){
		return imageData.getImage();
	}
	public boolean isIHSSpace(){
		return ihsMode;
	}
	public void setAddParameters(List<HomogenityData> addParameters) {
		this.homogenity = addParameters;
	}
	public void setSurface(double surface) {
		this.surface = surface;
	}
	public void setImageData(ImageData image) {
		this.imageData=image;
	}
	public ImageData getImageData() {
		return imageData;
	}
	
	/**
	 * Does nothing when ImageManager reports the image as not computable; the new surface comes
	 * from Process.doProcessing rather than from a return value.
	 */
	public void recalculate(){
		if(ImageManager.isImageComputable(imageData.getImage())){
				new Process().start();
		}
	}
	
	private class Process extends JmvThread{

		public Process(){
			super("Recalculating "+name+"...", true, false);
		}
		
		@Override
		public void doProcessing(){
			// The binary image is measured over a ROI that spans its full bounds, so the whole
			// image counts toward the ratio.
			PlanarImage binary=ColorTreshConfigView.binarizeImage(imageData.getImage(), min, max, ihsMode);
			double ratio = BinaryOp.calculateBinaryImage(binary, new ROIShape(binary.getBounds()), this);
			// -1 means the ratio could not be computed; keep the previous surface
			if(ratio != -1){ 
				// The ratio is scaled to a percentage, e.g. 0.25 becomes 25, which toString then
				// prints through the two-decimal formatter.
				setSurface(ratio*100);
			}
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

	private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
