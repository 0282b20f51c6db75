package org.elrito.graphic.data;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.io.IOException;

/**
 * 
 * Une classe qui represente un rond
 */
public class CircleGraphic extends AbstractDragGraphic implements Cloneable {

  /**
   * Pour la serialization
   */
  private static final long serialVersionUID = 2177515931189780201L;
  
  protected int x, y, width, height;

  /**
   * @param lineThickness l'epaisseur de la ligne
   * @param paint la couleur des bords
   * @param fill si l'interieur est rempli
   */
  public CircleGraphic(float lineThickness, Color paint, boolean fill) {
    super();
    this.lineThickness = lineThickness;
    setPaint(paint);
    setFill(fill);
    
    // Mise a jour de la gestion des traits
    updateStroke();
  }
  
  /**
   * Determine si le shape de cet objet intersecte le rectangle donne en parametre
   * @see org.elrito.graphic.data.AbstractDragGraphic#intersects(java.awt.Rectangle)
   */
   @Override
   public boolean intersects(Rectangle r) {
     // If the outline test fails, the filled ellipse is also tested. A rectangle lying wholly
     // inside the circle still counts as a hit.
     if (!super.intersects(r)) {
       return getFillShape().intersects(r);
     } else {
       return true;
     }
   }
   
   /*
    * Fonction qui tente de replacer notre rectangle comme ca doit etre, tenant compte des limites (non)
    * @see org.elrito.graphic.data.AbstractDragGraphic#resizeOnDrawing(int, int, int)
    */
   @Override
   protected int resizeOnDrawing(int part, int deltaX, int deltaY) {
     
     // On echange les points
     Point p = needToMoveCanvas(deltaX, deltaY);
     
     // When the canvas must move, the corrected deltas replace the requested ones for both the
     // superclass move and the bounds adjustment below.
     if (p != null) {
       deltaX = p.x;
       deltaY = p.y;
       super.move(part, deltaX, deltaY);
     }
     
     // On adapte les limites en deplacant les bords
     Rectangle r = new Rectangle(x, y, width, height);
     // The bounds are adjusted on a copy, and all four fields are written back from it. The value
     // from adjustBoundsForResize is returned unchanged.
     int accept = adjustBoundsForResize(r, part, deltaX, deltaY);
     x = r.x;
     y = r.y;
     width = r.width;
     height = r.height;
     
     // On deplace vraiment les points
     updateShapeOnDrawing();
     return accept;
   }
   
   /**
    * Permet de deplacer cette chiasse d'objet.
    * De modifier son etat en fait (Ne pas dupliquer...)
    * 
    * @param part quelle partie a ete attrapee
    * @param deltaX le delta en X du deplacement
    * @param deltaY le delta en Y du deplacement
    */
   @Override
  public void move(int part, int deltaX, int deltaY) {

     // On echange les points
     Point p = needToMoveCanvas(deltaX, deltaY);
     if (p != null) {
       deltaX = p.x;
       deltaY = p.y;
       super.move(part, deltaX, deltaY);
     }

     // on adapte
     x = x + deltaX;
     y = y + deltaY;
     
     // On applique
     updateShapeOnDrawing();
     
   }
   
   /**
    * Fonction qui redessine la forme de l'objet
    * @see org.elrito.graphic.data.AbstractDragGraphic#updateShapeOnDrawing()
    */
   @Override
  protected void updateShapeOnDrawing() {
     setShape(new Ellipse2D.Double(x, y, width, height));
     // The fill shape is the same ellipse object as the outline, so both always share the same
     // bounds.
     setFillShape(getShape());
   }
   
   /**
    * Un autre moyen de positionner les points
    * @param r le rectangle servant a les definir
    */
   public void setPoints(Rectangle r) {
     x = r.x;
     y = r.y;
     width = r.width;
     height = r.height;
     updateShapeOnDrawing();
   }

   /**
    * @see org.elrito.graphic.data.Graphic#clone(int, int)
    */
   @Override
  public Graphic clone(int i, int j) {
     CircleGraphic retour;
     try {
       retour = (CircleGraphic)super.clone();
     } catch(CloneNotSupportedException ex) {
       return null;
     }
     // The copy starts as a 1×1 circle at (i,j). The stroke and shape are rebuilt so the copy
     // holds a new ellipse rather than the original's.
     retour.x = i;
     retour.y = j;
     retour.width = 1;
     retour.height = 1;
     retour.updateStroke();
     retour.updateShapeOnDrawing();
     return retour;
   }
   
   /**
    * Lecture de l'objet propre a cette classe, puis reconstruction
    * des traits et de la forme.
    * 
    * @param in l'entree pour la serialization
    * @throws IOException 
    * @throws ClassNotFoundException 
    */
   private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
     in.defaultReadObject();    
     // The stroke and ellipse are rebuilt from the restored line thickness and bounds, after the
     // fields have been read.
     updateStroke();
     updateShapeOnDrawing();
   }
   
   /**
    * Ecriture de l'objet propre a cette classe
    * 
    * @param out la sortie pour la serialization
    * @throws IOException 
    */
   private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
     out.defaultWriteObject();
   }
  
}
