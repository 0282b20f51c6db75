/*
 * A stack of HullVertex points headed at index 0: SetVertex pushes onto the end, SetHead inserts
 * before all others, getHead reads the first.
 */
package org.elrito.graphic.measure;

import java.util.Stack;

public class VertexList extends Stack {

    public HullVertex getHead() {
        return (HullVertex) get(0);
    }

    public void SetVertex(int x, int y) {
        this.push(new HullVertex(x, y));
    }

    public void SetVertex(HullVertex vertex) {
        this.push(vertex);
    }

    public void SetHead(HullVertex vertex) {
        this.insertElementAt(vertex, 0);
    }

}
