package org.elrito.tools;

/**
 * Wraps a Unit so that lists and combo boxes display its abbreviation.
 */
public class AbbreviationUnit {

  private Unit unit;
  
  public AbbreviationUnit(Unit unit) {
    this.unit = unit;
  }

  /**
   * Return the abbreviation of the unit.
   * 
   * @return the abbreviation as a string
   */
  @Override
  public String toString() {
    return unit.getAbbreviation();
  }
  
  public Unit getUnit() {
    return unit;
  }
}
