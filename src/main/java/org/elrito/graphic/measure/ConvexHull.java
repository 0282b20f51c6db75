/*
 * Builds a convex hull with a Graham scan over a VertexList; RunHull must be called before getTop.
 * FindLowest removes the extreme point and makes it the head. sort then orders the remaining
 * vertices by their turn around the head, marking one point of each collinear pair. Squash drops
 * the marked points, and Graham pushes and pops vertices on the top stack that getTop returns.
 */
package org.elrito.graphic.measure;


public class ConvexHull
{

  /**
   * Becomes nonzero after any collinear comparison during the sort; it is used only as a flag to
   * run Squash.
   */
  private int ndelete = 0;
  private VertexList list;
  private VertexList top;
  private HullVertex head;

  public ConvexHull(VertexList vl)
  {
    list = vl;
  }

  public void RunHull()
  {
    FindLowest();
    // Sorts from index 1, so the vertex at index 0 stays in place.
    sort(1, list.size()-1);
    if(ndelete > 0)
    {
     Squash();
    }
    Graham();
  }


  private void Graham()
  {
    HullVertex vTop = list.getHead();
    HullVertex v1 = vTop;
    HullVertex v2 = (HullVertex)list.get(1);
    top = new VertexList();
    top.SetHead(v1);
    top.SetVertex(v2);

    int i = 2;

    if(list.size() > 2){
     while(i < list.size())
     {
      HullVertex v3 = (HullVertex)list.get(i);
      int listSize = top.size();
      HullVertex vTopPrev = (HullVertex)top.get(listSize-1);
      HullVertex vTopPrevPrev;
      if(listSize < 3)
      {
       vTopPrevPrev = top.getHead();
      }else
      {
       vTopPrevPrev = (HullVertex)top.get(listSize-2);
      }
       // Keeps v3 if Left accepts the turn formed with the two top stack vertices. Otherwise it
       // pops the top, or skips v3 when only two vertices remain, so the head and the first point
       // always stay.
       if( vTop.v.Left(vTopPrev.v, vTopPrevPrev.v, v3.v) )
         {
          top.SetVertex(v3);
          i++;
         }else{
                if(top.size() > 2)
                {
                 top.pop();
                }else
                {
                 i++;
                }
         }
     }
   }
  }



  private void Squash()
  {

     for(int i = list.size()-1; i>=0; i--)
     {
      HullVertex v = (HullVertex)list.get(i);
      if(v.mark == true)
      {

       list.remove(v);
      }
     }
     list.trimToSize();
  }


  /**
   * Quicksort with the element at hi0 as pivot; elements for which compare returns 1 or 0 move to
   * the left part.
   */
  private void sort(int lo0, int hi0)
  {
         int lo = lo0;
         int hi = hi0 - 1;

         if ( lo >= hi0 )
         {
             return;
         }

         HullVertex mid = (HullVertex)list.get(hi0);

         while( lo <= hi )
         {
              while( ( lo <= hi ) && (moveDown(lo,mid)))
              {
                  ++lo;
              }

              while( ( lo <= hi ) && (moveUp(hi, mid)))
              {
                  --hi;
              }

              if( lo < hi )
              {
                  Swap(lo, hi);
              }
         }

         Swap( lo, hi0 );

         sort(lo0, lo - 1 );

         sort( lo + 1, hi0 );
  }



  private boolean moveUp(int hi, HullVertex mid)
  {
   int val = compare(list.get(hi), mid);
   return (val == -1 || val == 0);
  }

  private boolean moveDown(int lo, HullVertex mid)
  {
  int val = compare(list.get(lo), mid);
   return(val == 1 || val == 0);
  }


  private void Swap(int a, int b)
  {

      Object T = list.set(b, list.get(a));
      list.set(a, T);
  }



  private int compare( Object L, Object R )
  {
    HullVertex pi = (HullVertex)L;
    HullVertex pj = (HullVertex)R;
    int area = head.v.AreaSign( head.v, pi.v, pj.v );

    if( area > 0 )
      return -1;
    else
    if( area < 0 )
      return 1;
      // Collinear points: the one closer to the head is marked for removal
      int x = Math.abs(pi.v.x - head.v.x) - Math.abs(pj.v.x - head.v.x);
      int y = Math.abs(pi.v.y - head.v.y) -  Math.abs(pj.v.y - head.v.y);
      ndelete++;

      // The collinear point nearer the head in x or y is marked and ordered first. Identical
      // positions return 0 and mark whichever of the two sits at the lower list index.
      if(x < 0 || y < 0)
       {
        pi.mark = true;
        return -1;
       }
      else if(x > 0 || y > 0)
       {
        pj.mark = true;
        return 1;
       }else
       {
        int posPi = list.indexOf(pi);
        int posPj = list.indexOf(pj);
        if(posPi > posPj)
         pj.mark = true;
        else
         pi.mark = true;
        return 0;
       }

   }

  private void FindLowest()
   {
    HullVertex v1 = list.getHead();
    int x = v1.v.x;
    int y = v1.v.y;
    int posTop = list.indexOf(v1);
    int pos = posTop;


    int i = list.size()-1;
    while(i>=0)
     {
      HullVertex v2 = (HullVertex)list.get(i);
      // Picks the point with the largest y, breaking ties by the largest x.
      if( y < v2.v.y || (y <= v2.v.y && x < v2.v.x))
      {
       x = v2.v.x;
       y = v2.v.y;
       pos = i;
      }
      i--;
     }

    head = (HullVertex)list.remove(pos);
    list.SetHead(head);
 }

  /**
   * Null until RunHull has run.
   */
  public VertexList getTop()
   {
    return top;
   }
}
