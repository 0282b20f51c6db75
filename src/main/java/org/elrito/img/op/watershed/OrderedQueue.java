/*
 * Holds image points in a bucket queue with one first-in first-out list per grey level, from 0 to
 * deep-1, served lowest level first. remove climbs through the lists in order. A point added at or
 * below the level being served joins the current list, so a passed level is never revisited.
 */
package org.elrito.img.op.watershed;

import java.util.ArrayList;
import java.util.LinkedList;

public class OrderedQueue {
    private LinkedList<SimplePoint> priorityQueue[];
    private int minLevel;
    private ArrayList<LinkedList> stack;
    private LinkedList<SimplePoint> curLevel;

// Number of priority levels of the queue
    public OrderedQueue(int deep) { 
        priorityQueue = new LinkedList[deep];
        stack = new ArrayList(deep);
        for (int i = 0; i<deep; i++)
           priorityQueue[i] = new LinkedList<SimplePoint>();   
        // The stack holds levels deep-1 down to 1, so removing from its end yields level 1, then
        // 2, and so on.
        for (int i = deep-1; i >0; i--)
            stack.add(priorityQueue[i]);
        curLevel = priorityQueue[0];
        minLevel = stack.size();
    }
    
    public void addPoint(int x, int y, int level, int marker) {
        if (level<getCurrentLevel())
            curLevel.addLast(new SimplePoint(x,y,marker));            
        else 
            priorityQueue[level].addLast(new SimplePoint(x,y,marker));
    }
    
    public SimplePoint remove() {
        while (curLevel.isEmpty()) {
            if (minLevel <= 0)
                return null;
            curLevel = stack.remove(--minLevel);
        }
        return  curLevel.removeFirst();
    }
    
    public int getCurrentLevel(){
        // Gives the served list's index plus one: 1 at start, 256 once a 256-level queue has
        // reached its last list.
        return priorityQueue.length - minLevel;
    }
}
