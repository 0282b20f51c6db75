/*
 * Named working area that also reports a numeric type code.
 */
package org.elrito.graphic.data;

public interface WorkingArea
{
    public String getName();

    public void setName(String name);

    public int getType();
}

// End of WorkingArea.java
