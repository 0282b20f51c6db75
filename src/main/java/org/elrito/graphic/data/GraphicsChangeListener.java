/*
 * Callbacks for changes to a set of graphics; each receives the graphic that was added, removed,
 * moved or resized.
 */
package org.elrito.graphic.data;

public interface GraphicsChangeListener
{
    public abstract void handleGraphicAdded(Graphic p);

    public abstract void handleGraphicRemoved(Graphic p);

    public abstract void handleGraphicMoved(Graphic p);

    public abstract void handleGraphicResized(Graphic p);
}
