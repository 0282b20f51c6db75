/*
 * Stores the settings of one threshold extraction as an ExtractionTemplate: class color and fill
 * flag, threshold color with low and high bounds and an IHS flag, area limits, border flags, a
 * Zone and whether previous results are deleted. It has the same threshold, area, border and zone
 * fields as GrainSeparationTemplate but none of the cut, contour or shape parameters. Values pass
 * through unchanged, and the name is set only by setName, so it stays null until then.
 */
package org.elrito.img.seg.data;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.elrito.img.seg.ExtractionTemplate;

public class ThresholdTemplate implements Serializable, ExtractionTemplate{

	private static final long serialVersionUID = 237068946810380056L;
	private String name;
	private boolean filled;
	private Color classColor;
	private boolean ihsMode;
	private Color thresholdColor;
	/**
	 * The bound arrays and the border array are stored by reference, so edits made by the caller
	 * after construction show up in this template.
	 */
	private double[]low, high;
	private int minArea, maxArea;
	private boolean []border;
	private Zone area;
	private boolean deleteAllPrevious;

	/**
	 * The parameter named threshColor fills thresholdColor; every value is assigned as given,
	 * without any check.
	 */
	public ThresholdTemplate(Color classColor, boolean filled, boolean ihsMode, Color threshColor, double[]low, double[]high, int minArea, int maxArea,
			boolean []border, Zone area, boolean deleteAllPrevious){
		this.classColor=classColor; this.filled=filled; this.ihsMode=ihsMode; this.thresholdColor=threshColor;
		this.low=low; this.high=high; this.minArea=minArea; this.maxArea=maxArea;
		this.border=border; this.area=area; this.deleteAllPrevious=deleteAllPrevious;
	}
	public void setName(String name){ this.name=name;
	}

	public void setThresholdColor(Color thresholdColor){ this.thresholdColor=thresholdColor;
	}

	public void setMinArea(int minArea){ this.minArea=minArea;
	}

	public void setMaxArea(int maxArea){ this.maxArea=maxArea;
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

	public String getName(){ return name;
	}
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

	public double[]getLow(){ return low;
	}

	public double[]getHigh(){ return high;
	}

	public boolean[]getBorder(){ return border;
	}

	public Zone getArea(){ return area;
	}

	public boolean isDeleteAllPrevious(){ return deleteAllPrevious;
	}

	/**
	 * Default serialization writes every field, including the Zone, which supplies its own
	 * readObject and writeObject.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

	private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
