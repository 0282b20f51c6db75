/*
 * Stores the settings of one grain-separation extraction as an ExtractionTemplate. These are the
 * class color and fill flag, the threshold color with low and high bounds and an IHS flag, area
 * limits, cut, inter-particle, contour and custom-shape parameters, tolerances, border flags, a
 * Zone and the delete-previous flag. Values come in through the constructor or setters and getters
 * return them unchanged; no field is checked or derived here. The name is not a constructor
 * argument, so getName and toString return null until setName is called. Instances are written and
 * read with default serialization.
 */
package org.elrito.img.seg.data;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.elrito.graphic.data.Graphic;
import org.elrito.img.seg.ExtractionTemplate;

public class GrainSeparationTemplate implements Serializable, ExtractionTemplate{

	private static final long serialVersionUID = -2327314879358341187L;
	private String name;
	private boolean filled;
	private Color classColor;
	private boolean ihsMode;
	private Color thresholdColor;
	/**
	 * low and high are the threshold bounds kept alongside thresholdColor; both arrays are stored
	 * by reference, so a caller editing them afterwards changes the template.
	 */
	private double[]low, high;
	private int minArea, maxArea;
	private int cutLength;
	private double cutAngle;
	private int interParticleSize;
	private int coutourApproximation;
	/**
	 * border, like the bound arrays, is held by reference rather than copied.
	 */
	private boolean []border;
	private Zone area;
	private boolean deleteAllPrevious;
	/**
	 * customShape is kept as the given Graphic; its own type decides whether default serialization
	 * of the template succeeds.
	 */
	private Graphic customShape;
	private int excentricityTolerance;
	private int shapeTolerance;

	/**
	 * Takes every setting except the name in one call; the parameter order differs from the field
	 * order, with customShape and the two tolerances placed before border, area and
	 * deleteAllPrevious.
	 */
	public GrainSeparationTemplate(Color classColor, boolean filled, boolean ihsMode, Color thresholdColor, double[]low, double[]high, int minArea, int maxArea, 
			int cutLength, double cutAngle, int interParticleSize, int coutourApproximation, Graphic customShape, int excentricityTolerance, int shapeTolerance,
			boolean []border, Zone area, boolean deleteAllPrevious){
		this.classColor=classColor; this.filled=filled; this.ihsMode=ihsMode; this.thresholdColor=thresholdColor;
		this.low=low; this.high=high; this.minArea=minArea; this.maxArea=maxArea; this.cutLength=cutLength; this.cutAngle=cutAngle;
		this.interParticleSize=interParticleSize; this.coutourApproximation=coutourApproximation; this.customShape=customShape;
		this.excentricityTolerance=excentricityTolerance; this.shapeTolerance=shapeTolerance; this.border=border; this.area=area;
		this.deleteAllPrevious=deleteAllPrevious;
	}
	public void setName(String name){ this.name=name;
	}

	public void setThresholdColor(Color threshColor){ thresholdColor=threshColor;
	}
	public void setLow(double[]low){ this.low=low;
	}
	public void setIhsMode(boolean ihsMode){ this.ihsMode=ihsMode;
	}
	public void setHigh(double[]high){ this.high=high;
	}
	public void setFilled(boolean filled){ this.filled=filled;
	}
	public void setClassColor(Color classColor){ this.classColor=classColor;
	}
	public void setBorder(boolean []border){ this.border=border;
	}
	public void setArea(Zone area){ this.area=area;
	}
	public void setDeleteAllPrevious(boolean deleteAllPrevious){ this.deleteAllPrevious=deleteAllPrevious;
	}
	public void setInterParticleSize(int interParticleSize){ this.interParticleSize=interParticleSize;
	}
	public void setCutLength(int cutLength){ this.cutLength=cutLength;
	}
	public void setCutAngle(double cutAngle){ this.cutAngle=cutAngle;
	}
	public void setCoutourApproximation(int coutourApproximation){ this.coutourApproximation=coutourApproximation;
	}
	public void setCustomShape(Graphic customShape){ this.customShape=customShape;
	}
	public void setExcentricityTolerance(int excentricityTolerance){ this.excentricityTolerance=excentricityTolerance;
	}
	public void setMaxArea(int maxArea){ this.maxArea=maxArea;
	}
	public void setShapeTolerance(int shapeTolerance){ this.shapeTolerance=shapeTolerance;
	}
	public void setMinArea(int minArea){ this.minArea=minArea;
	}
	public String getName(){ return name;
	}
	/**
	 * Returns the raw name, so a template that never had setName called shows as null.
	 */
	@Override
	public String toString(){ return name;
	}
	public boolean isFilled(){ return filled;
	}
	public Color getClassColor(){ return classColor;
	}
	public boolean isIhsMode(){ return ihsMode;
	}
	public Color getThresholdColor(){ return thresholdColor;
	}
	public int getMinArea(){ return minArea;
	}
	public int getMaxArea(){ return maxArea;
	}
	public double[] getLow(){ return low;
	}
	public double[] getHigh(){ return high;
	}
	public boolean[] getBorder(){ return border;
	}
	public Zone getArea(){ return area;
	}
	public boolean isDeleteAllPrevious(){ return deleteAllPrevious;
	}
	public int getInterParticleSize(){ return interParticleSize;
	}
	public int getCutLength(){ return cutLength;
	}
	public double getCutAngle(){ return cutAngle;
	}
	public int getCoutourApproximation(){ return coutourApproximation;
	}
	public Graphic getCustomShape(){ return customShape;
	}
	public int getExcentricityTolerance(){ return excentricityTolerance;
	}
	public int getShapeTolerance(){ return shapeTolerance;
	}

	/**
	 * Default serialization covers all fields, including the arrays, the Zone and the custom
	 * shape.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

	private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
