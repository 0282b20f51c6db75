/*
 * Holds the points of a chain as a Vector and treats it as a cycle: the index and neighbour
 * helpers wrap from the last element to the first. It builds two caches lazily: the bounding
 * rectangle on the first getBounds, and a (y, x)-sorted copy on the first contains. Later edits to
 * the list do not refresh either cache. calculateBounds recomputes the rectangle, but the sorted
 * copy is never rebuilt.
 */
package org.elrito.img.op.seg;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

public class AreaChainList extends Vector<ChainPoint>{

    private Rectangle bounds = null;
    private ArrayList<ChainPoint> sortByY = null;
    
    public AreaChainList(){    
    }
    
    public AreaChainList(int initialCapacity){
        super(initialCapacity);
    }
    
    public AreaChainList(Collection<? extends ChainPoint> c){
        super(c);
    }
    
    /**
     * Bounds are inclusive of the extreme points. For example, points with x from 2 to 5 give x =
     * 2 and width = 4.
     */
    public void calculateBounds(){
        int xmin=Integer.MAX_VALUE, xmax=Integer.MIN_VALUE;
        int ymin=Integer.MAX_VALUE, ymax=Integer.MIN_VALUE;
        
        for (ChainPoint pt : this){
            if (pt.x < xmin)
                xmin = pt.x;
            if (pt.x > xmax)
                xmax = pt.x;
            if (pt.y < ymin)
                ymin = pt.y;
            if (pt.y > ymax)
                ymax = pt.y;
        }
        bounds = new Rectangle(xmin,ymin,xmax-xmin+1,ymax-ymin+1);
    }
    
    /**
     * Rotates the list so the element at index becomes first. For example, [a,b,c,d] with index 2
     * becomes [c,d,a,b]. An index of 0 or one out of range leaves the list as it is. The bumped
     * modCount makes open iterators fail fast. The new array is exactly elementCount long.
     */
    public void setToFirstElement(int index){
        if (index > 0 && index < elementCount){
            modCount++;
            Object[] tempData = elementData;
            elementData = new Object[elementCount];
            int length = elementCount-index;
            System.arraycopy(tempData, index, elementData, 0, length);
            System.arraycopy(tempData, 0, elementData, length, index);
        }    
    }
    
    /**
     * Index 0 wraps to the last element. An out-of-range result gives -1: index 9 in a list of 5
     * stays 8 and fails, and index 0 in an empty list gives -1.
     */
    public int getPreviousIndex(int index){
        if(index == 0)
            index = elementCount-1;
        else 
            --index;
        if(index >= 0 && index < elementCount)
            return index;
        return -1;
    }
    
    /**
     * The last index wraps to 0. Index 10 in a list of 5 becomes 11 and gives -1.
     */
    public int getNextIndex(int index){
        if(index == elementCount-1)
            index = 0;
        else 
            ++index;
        if(index >= 0 && index < elementCount)
            return index;
        return -1;
    }
    
    /**
     * Uses the same wrapping as getPreviousIndex, but returns the element, or null where that
     * method returns -1.
     */
    public ChainPoint getPrevious(int index){
        if(index == 0)
            index = elementCount-1;
        else 
            --index;
        if(index >= 0 && index < elementCount)
            return (ChainPoint)elementData[index];
        return null;
    }
    
    public ChainPoint getNext(int index){
        if(index == elementCount-1)
            index = 0;
        else 
            ++index;
        if(index >= 0 && index < elementCount)
            return (ChainPoint)elementData[index];
        return null;
    }
    
    public Rectangle getBounds(){
        if(bounds == null)
            calculateBounds();
        return bounds;
    }
    
    /**
     * getBounds runs first because contains reads the bounds field directly.
     */
    private void sortForContain(){
        getBounds();
        sortByY = new ArrayList<ChainPoint>(this);
        Collections.sort(sortByY);
    }
    
    /**
     * Flattens the points to x0, y0, x1, y1, and so on, so point i sits at 2i and 2i+1. Three
     * points give six entries.
     */
    public Integer[] getIntegerTab(){
        Integer[] tab = new Integer[this.size()*2];
        for (int i=0; i< this.size();i++){
            ChainPoint pt=this.get(i);
            int index = (i<<1);
            tab[index]=pt.x;
            tab[index+1]=pt.y;
        }
        return tab;
    }
    
    public boolean contains(int x, int y){
        if(sortByY == null)
            sortForContain();
        // The rectangle test rejects far-off points before the search.
        if(x >= bounds.x && y >= bounds.y && x <= bounds.x+bounds.width && y <= bounds.y+bounds.height) {
            int max = elementCount-1;
            int min = 0;
            // A binary search over the (y, x) order of ChainPoint's natural ordering. The loop
            // stops once min and max are adjacent; those two elements are compared afterwards.
            while(max-min > 1){
                int half = (max-min)/2+min;
                ChainPoint pt = sortByY.get(half);
                if(y < pt.y)
                    max = half;
                else if(y > pt.y)
                    min = half;
                else{
                    if(x < pt.x)
                        max = half;
                    else if(x > pt.x)
                        min = half;
                    else
                        return true;
                }
            }
            // The search narrows to a window of at most two elements and scans it. A one-point
            // list skips the loop and checks element 0 here.
            for(int i = min; i <= max; i++){
                ChainPoint pt = sortByY.get(i);
                if(pt.x == x && pt.y == y)
                    return true;
            }
        }
        return false;
   }
}
