/*
 * A class-bound selection whose outline is rebuilt as a GeneralPath from a start point and a
 * Freeman chain code. Depending on two transient flags, it can use its convex hull instead, or add
 * its inner contours as extra subpaths. When filled, it paints with its own paint. Otherwise it
 * draws the outline with the two colours of its TempClassLayer. The flags are transient, so after
 * deserialization both are false and the plain contour is used.
 */
package org.elrito.graphic.data;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.elrito.graphic.measure.ConvexHullManager;
import org.elrito.graphic.measure.data.Contour;

/***
 * Free hand selection graphic with custom paint,
 * optionally drawn as its convex hull or with its holes
 */

public class FreeHandSelection extends ClassGraphic
{
    private static final long serialVersionUID = 616699910751711487L;    
    private transient boolean convex;
    private transient boolean hole;
    
    public FreeHandSelection(int idClass, Color color, Contour contour,
        List<Contour> contourInBlob){
        super(idClass, color, contour, contourInBlob);
    }

    @Override
    public void paint(Graphics2D g2d) {
        if(getFill()) {
            g2d.setPaint(getPaint());
            g2d.fill(getFillShape());
            }
        else {
            // Requires the layer to be a TempClassLayer. The outline is first drawn in colour 1
            // with whatever stroke g2d already holds; colour 2 is then set for the stroked draw
            // below.
            g2d.setPaint(((TempClassLayer)layer).getColor1());
            g2d.draw(getFillShape());
            g2d.setPaint(((TempClassLayer)layer).getColor2());
            }
        
        g2d.setStroke(getStroke());
        // This draw uses the selection's own stroke, in the paint chosen above: the fill paint, or
        // colour 2 for an outline.
        g2d.draw(getFillShape());
    }    
    
    @Override
    public void updateShapeOnDrawing(boolean paintLayer) {
        generalPath = new GeneralPath();
        Contour cont = null;
        // The hull is used only when the whole layer is being repainted; otherwise the plain
        // contour is built even while convex is set.
        if(convex && paintLayer) cont = getConvexContour(false);
        else cont = getContour();
        
        //-- first all global contour
        int ind;
        int xdir= (int)cont.getCoordx();
        int ydir= (int)cont.getCoordy();                    
        generalPath.moveTo(xdir,ydir);
        if(cont.getCodeFreeman() != null && cont.getCodeFreeman().length !=0) {
            byte[] code=cont.getCodeFreeman();
           
            // A vertex is added only where the next code differs, so a straight run becomes one
            // segment. For codes [a,a,b,b], vertices are added only after step 1, and the last
            // step is never applied; closePath returns to the start.
            for (int i=0;i<code.length-1;i++) {
               ind=(int)code[i];
               xdir+=DIRX[ind];
               ydir+=DIRY[ind];

               if(code[i+1] != ind)
                   generalPath.lineTo(xdir,ydir);
               }         
        }
        else {  
            // With no chain code the path would hold only a start point, so a half-pixel segment
            // gives a single-pixel contour some extent.
            generalPath.lineTo(xdir+0.5f, ydir+0.5f);
        }
        
        generalPath.closePath();                       
                    
        // Inner contours are added only when hole is set and the hull is not in use. Each becomes
        // its own closed subpath with a vertex at every chain step.
        if(contourInBlob != null && !convex) {
            if(hole) {
               for(int i=0; i<contourInBlob.size();i++) {
                   Contour cont2 = contourInBlob.get(i);
                   generalPath.moveTo(cont2.getCoordx(), cont2.getCoordy());
                
                   xdir=(int)cont2.getCoordx();
                   ydir=(int)cont2.getCoordy();                    
                   if(cont2.getCodeFreeman() != null) {
                        byte[] code=cont2.getCodeFreeman();
                        for(int oriInd : code) {
                            xdir+=DIRX[oriInd];
                            ydir+=DIRY[oriInd];
                            generalPath.lineTo(xdir,ydir);
                        }
                   } 
           
                   generalPath.closePath();
                   }   
               }    
            }    
                              
            setShape(generalPath);
            // updateShape runs only on a full-layer rebuild, so the plain shape is set without the
            // shape update.
            if(paintLayer) updateShape();
    }
    
    //--- Convexe Contour ---------------------------------------------------------------//
    public Contour getConvexContour(boolean allParams) {
        // A new hull manager is built on each call, so the hull is computed again every time from
        // the current graphic.
        ConvexHullManager hull = new ConvexHullManager(this);
        Contour cont= hull.getContour(allParams);
        return cont;
    }
    
    //--- Getters / Setters -------------------------------------------------------------//
    public boolean isConvex() {
        return convex;
    }
    
    public boolean isHole() {
        return hole;
    }
    
    public void setConvex(boolean convex) {
        this.convex = convex;
        // The shape is rebuilt at once and includes the layer update.
        updateShapeOnDrawing(true);
    }
   
    public void setHole(boolean hole) {
        // The shape is not rebuilt here, so the new hole setting appears at the next
        // updateShapeOnDrawing.
        this.hole = hole;
    }
    
    //--- Methods for processing the serialization -------------------------------------//   
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
