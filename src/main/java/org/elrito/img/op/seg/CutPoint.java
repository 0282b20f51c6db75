/*
 * Holds one candidate cut position: fixed integer coordinates plus an angle, a direction, enable
 * and hole flags, a distance that starts at Double.MAX_VALUE, and the PolygonalPoint it came from.
 * getPolygon lazily builds and caches a five-vertex SearchPolygon that reaches bridgeLength back
 * from the point, opposite its direction, and clearPolygon drops that cache.
 */
package org.elrito.img.op.seg;

import java.awt.Polygon;
import java.awt.Rectangle;

import org.elrito.tools.SearchPolygon;

public class CutPoint {
    public static final double DIR4=Math.PI;
    public static final double DIR6=Math.PI*3d/2d;
    public static final double SEARCH_ANGLE=0.1*Math.PI;
    public final int x;
    public final int y;
    private double angle;
    private double direction;
    private boolean enable;
    private boolean hole;
    private double dist=Double.MAX_VALUE;
    private PolygonalPoint parent;
    private Polygon polygon;
    public CutPoint(int x,int y,double angle,double direction,boolean hole,PolygonalPoint pt) {
      this.x=x;
      this.y=y;
      this.angle=angle;
      this.direction=direction;
      enable=true;
      this.hole=hole;
      this.parent=pt;
    }
    public double getAngle() {
        return angle;
    }
    public double getDirection() {
        return direction;
    }
    public boolean isEnable() {
      return enable;
    }
    public boolean isHole() {
      return hole;
    }
    public double getDist() {
      return dist;
    }
    /**
     * Two CutPoints are equal when their coordinates match, whatever their other fields; any other
     * object falls back to Object identity.
     */
    @Override
    public boolean equals(Object obj) {
      if(obj instanceof CutPoint) {
        CutPoint pt=(CutPoint)obj;
        return (x==pt.x && y==pt.y );
      }
      return super.equals(obj);
    }
    public PolygonalPoint getParent() {
        return parent;
    }
   
   
    
    /**
     * The cached polygon keeps the bridgeLength of the first call after construction or
     * clearPolygon; later lengths are ignored.
     */
    public Polygon getPolygon(float bridgeLength) {
        if(polygon==null) 
            polygon=getAreaAround(bridgeLength);
        return polygon;
    }
    /**
     * clear polygon to minimise memory use.
     */
    public void clearPolygon() {
        polygon=null;
    }
    /**
     * Y is subtracted because image rows grow downward. At (0,0) with direction 0 and bridgeLength
     * 20, the base half-width is 5 and the offset is (5,0), giving vertices (5,5), (-14,11),
     * (-20,0), (-14,-11) and (5,-5): a wedge spread by SEARCH_ANGLE to either side.
     */
    private SearchPolygon getAreaAround(float bridgeLength) {
        SearchPolygon polygon=new SearchPolygon(5);
        
        double dir=direction;
        // mini line in the parent direction
        int x= (int)(5*Math.cos(dir));
        int y= (int)(5*Math.sin(dir));
        
        // Adding DIR6 (three quarters of a turn) points the base to one side; subtracting PI below
        // points it to the other.
        dir+=CutPoint.DIR6;
        float base=bridgeLength*0.25f;
        int x1=this.x+ (int)(base*Math.cos(dir))+x;
        int y1=this.y- (int)(base*Math.sin(dir))-y;
        polygon.addPoint(x1, y1,0);
        
        dir-=Math.PI;
        int x3=this.x+ (int)(base*Math.cos(dir))+x;
        int y3=this.y- (int)(base*Math.sin(dir))-y;
        
        dir=direction+Math.PI+SEARCH_ANGLE;
        polygon.addPoint(x1+ (int)(bridgeLength*Math.cos(dir)),
        		y1- (int)(bridgeLength*Math.sin(dir)),1);
        dir=direction+Math.PI;
        polygon.addPoint(this.x+ (int)(bridgeLength*Math.cos(dir)),
        		this.y- (int)(bridgeLength*Math.sin(dir)),2);
        
        dir=direction+Math.PI-SEARCH_ANGLE;
        polygon.addPoint(x3+ (int)(bridgeLength*Math.cos(dir)),
        		y3- (int)(bridgeLength*Math.sin(dir)),3);
        polygon.addPoint(x3,y3,4);
        return polygon;
        
    }
    public boolean isInSurface(Rectangle surface) {
        return surface.contains(x, y);
    }

    
    // setters of the point values.
    
    public void setEnable(boolean enable) {
        this.enable = enable;
    }
    public void setHole(boolean hole) {
        this.hole = hole;
    }
    public void setDist(double dist) {
        this.dist = dist;
    }


    
    
}
