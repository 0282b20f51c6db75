package org.elrito.graphic.data;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.io.IOException;

import org.elrito.img.seg.data.Zone;

/**
 * Une zone ronde sur laquelle travailler
 */
public class CircleArea extends CircleGraphic implements WorkingArea {

  /**
   * Pour la serialization
   */
  private static final long serialVersionUID = -7310940888551935235L;
  
  private String name;
  
  /**
   * Une suite de deplacement ...
   */
  protected class CircleAreaDragSequence extends DefaultDragSequence {
    
    /**
     * Creation de l'objet
     */
    public CircleAreaDragSequence(boolean keyboard, int part) {
      super(keyboard, part);
    }
   
    /**
     * Gestion de la completion de drag sequence
     * @see org.elrito.graphic.data.AbstractDragGraphic$DefaultDragSequence#completeDrag(java.awt.event.MouseEvent)
     */
    @Override
    public boolean completeDrag(java.awt.event.MouseEvent event) {
      // Exceptions from fireAddAction are swallowed, so a failing add action never stops the
      // superclass from completing the drag.
      if (createPoints) {
        try {
          fireAddAction();
        } catch(Exception e) {
          // L'action est juste sense, pas aboutir
        }
      }
      return super.completeDrag(event);
    }
    
  }

  /**
   * @param name le nom de la zone
   */
  public CircleArea(String name) {
    // The outline is one unit thick, white and unfilled. paint() below draws its own border and
    // does not use this colour.
    super(1, Color.WHITE, false);
    this.name = name;
  }

  /**
   * @param z une zone de travail 
   */
  public CircleArea(Zone z) {
    super(1, Color.WHITE, false);
    // The bounds are copied field by field from the zone. Without the shape rebuild that follows,
    // the ellipse would stay at its default and not match the new bounds.
    this.name = z.toString();
    x = z.x;
    y = z.y;
    width = z.width;
    height = z.height;
    updateShapeOnDrawing();
  }

  /**
   * @see org.elrito.graphic.data.WorkingArea#showProperties()
   */
  @Override
  public void showProperties() {
    // Il n'y a rien à afficher
  }

  /**
   * @see org.elrito.graphic.data.CircleGraphic#paint(java.awt.Graphics2D)
   */
  @Override
  public void paint(Graphics2D g) {
    
    // Memorisation de l'ancienne valeur
    Color oldColor = g.getColor();
    Stroke oldStroke = g.getStroke();
    
    // Definition des bords
    g.setPaint(Color.YELLOW);
    // Dashes and gaps are both 5 units. The second pass uses phase 5, so its magenta dashes fill
    // the gaps left by the yellow pass. The border shows alternating yellow and magenta segments.
    float dash[] = { 5.0f };
    g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dash, 0.0f));
    g.draw(getShape());
    
    g.setColor(Color.MAGENTA);
    g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dash, 5.0f));
    g.draw(getShape());

    // Repartition de l'ancienne valeur
    g.setColor(oldColor);
    // The caller's colour and stroke are put back so later painting on the same Graphics2D is not
    // dashed.
    g.setStroke(oldStroke);
    
  }
  
  /**
   * Fonction redefinie car notre geste est un poil special
   * 
   * @param evt le point de depart du griffonage
   * @param part ou on est attrape
   * @return le geste
   */
  @Override
  protected DragSequence createResizeDrag(MouseEvent evt, int part) {
    // A null event means the resize was started from the keyboard, not the mouse.
    return new CircleAreaDragSequence(evt == null, part);
  }

  /**
   * @see org.elrito.graphic.data.WorkingArea#getName()
   */
  public String getName() {
    return name;
  }

  /**
   * @see org.elrito.graphic.data.WorkingArea#getType()
   */
  public int getType() {
    return 1;
  }
  
  /**
   * @see org.elrito.graphic.data.WorkingArea#toString()
   */
  @Override
  public String toString() {
    return name;
  }

  /**
   * Changement du nom
   * @param s le nouveau nom
   */
  public void setName(String s) {
    name = s;
  }
  /**
   * Lecture de l'objet propre a cette classe
   * @param in le flux d'entree
   * @throws IOException si la serialization foire
   * @throws ClassNotFoundException 
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException,
    ClassNotFoundException {
    // Only this class's own fields are read here. The superclass readObject has already rebuilt
    // the stroke and shape.
    in.defaultReadObject();
  }

  /**
   * Ecriture de l'objet propre a cette classe
   * @param out la sortied
   * @throws IOException si la serialization foire
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    out.defaultWriteObject();
  }

}
