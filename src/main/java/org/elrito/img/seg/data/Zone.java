/*
 * Describes a named image region as a java.awt.Rectangle bounding box plus a shape type,
 * interleaved polygon points and an angle. The type chooses how the zone becomes an editable
 * graphic, an AWT Shape, a JAI ROIShape or a list of raster chain points; circles use the bounds
 * as the ellipse box and polygons use the points. applyZoneToImage hands the bounding rectangle to
 * the JAI ApplyArea operation unless the zone is empty or matches the whole image.
 */
package org.elrito.img.seg.data;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;

import org.elrito.graphic.RasterizeGraphicsToCoord;
import org.elrito.graphic.data.AbstractDragGraphic;
import org.elrito.graphic.data.CircleArea;
import org.elrito.graphic.data.PolygonArea;
import org.elrito.graphic.data.ProfileArea;
import org.elrito.graphic.data.RectangleArea;
import org.elrito.graphic.measure.Measure2DAnalyse;
import org.elrito.img.op.seg.ChainPoint;

public class Zone extends Rectangle implements Serializable{

	private static final long serialVersionUID = -7865471348419278423L;
	public static final int RECTANGLE=0, CIRCLE=1, POLYGON=2, PROFILE_AREA=3;
	private String name;
	private int type;
	/**
	 * points holds x,y pairs and is read only for POLYGON; the type constructor leaves it null, so
	 * polygons need the points constructor before createShape or rasterizeShape is called.
	 */
	private float[]points;
	/**
	 * angle takes part in equals and hashCode, but none of the shape builders here read it.
	 */
	private double angle;
	
	public Zone(String name, Rectangle r, float[]points){
		super(r.x, r.y, r.width, r.height);
		setName(name);
		this.points=Objects.requireNonNull(points);
		type=POLYGON;
		angle=0;
	}

	/**
	 * Any int is accepted as type; values other than CIRCLE, POLYGON and PROFILE_AREA become a
	 * RectangleArea in createGraphic, and createShape and rasterizeShape also treat PROFILE_AREA
	 * as a rectangle.
	 */
	public Zone(String name, Rectangle r, int type){
		super(r.x, r.y, r.width, r.height);
		setName(name);
		this.type=type;
		angle=0;
	}
	public void setName(String name){
		// requireNonNull keeps name non-null, which equals relies on when it calls name.equals.
		this.name=Objects.requireNonNull(name);
	}	

	public void setAngle(double angle) {
		this.angle=angle;
	}

	public int getType() {
		return type;
	}

	public float[] getPoints() {
		return points;
	}

	public double getAngle() {
		return angle;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString(){
		return name;
	}


	public AbstractDragGraphic createGraphic(){
		AbstractDragGraphic area;
		if(type==CIRCLE){
			area=new CircleArea(this);
		} else if(type==POLYGON) {
			area=new PolygonArea(this);
		} else if(type==PROFILE_AREA) {
			area=new ProfileArea(this);
		} else{
			area=new RectangleArea(this);
		}
		return area;
	}

	public Shape createShape(){
		if(type==CIRCLE){
			return new Ellipse2D.Double(x, y, width, height);
		} else if(type==POLYGON) {
			// points holds interleaved x,y coordinates
			int nbPts=points.length/2;
			int []xpoints=new int[nbPts];
			int []ypoints=new int[nbPts];
			for(int i=0; i<nbPts; i++){
				// k is 2*i; e.g. points {10.7, 20, 30, 40.9} gives xpoints {10, 30} and ypoints
				// {20, 40} because the casts truncate, and an odd trailing value is dropped by the
				// integer division above.
				int k=i<<1;
				xpoints[i]=(int)points[k];
				ypoints[i]=(int)points[k+1];
			}
			return new Polygon(xpoints, ypoints, nbPts);
		} else{
			return new Rectangle(x, y, width, height);
		}
	}

	public ROIShape createROIShape(){
		return Measure2DAnalyse.createROI(createShape());
	}

	public List<ChainPoint> rasterizeShape(){
		if(type==CIRCLE){
			// Centre and radii use integer division, so x=0 with width=5 gives centre 2 and radius
			// 2.
			return RasterizeGraphicsToCoord.rasterizeEllipse(x+(width/2), y+(height/2), width/2, height/2);
		} else if(type==POLYGON) {
			return RasterizeGraphicsToCoord.rasterizePolygon(points);
		} else{
			return RasterizeGraphicsToCoord.rasterizeRectangle(x, y, width, height);
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Rectangle.equals compares the bounds; Double.compare then treats two NaN angles as equal
		// and 0.0 and -0.0 as different, and Arrays.equals accepts two null point arrays.
		if (!super.equals(o)) return false;
		Zone zone = (Zone) o;
		return type == zone.type && java.lang.Double.compare(zone.angle, angle) == 0 && name.equals(zone.name) && Arrays.equals(points, zone.points);
	}
	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal zones give equal hash codes.
		int result = Objects.hash(super.hashCode(), name, type, angle);
		result = 31 * result + Arrays.hashCode(points);
		return result;
	}
	// Applies the zone only when it is valid and differs from the whole image
	public static PlanarImage applyZoneToImage(Zone bound, PlanarImage img){
		// For a 512x512 image, bounds (0,0,512,512) return img itself while (10,10,100,100) go to
		// ApplyArea; a null zone or a zero width or height also returns img unchanged.
		if(bound!=null && bound.width>=1 && bound.height>=1 && (bound.x!=0 || bound.y!=0 || bound.width!=img.getWidth() || bound.height!=img.getHeight())){
			ParameterBlock pb=new ParameterBlock();
			pb.addSource(img);
			pb.add(bound);
			return JAI.create("ApplyArea", pb);
		}	
		return img;
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

	private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
