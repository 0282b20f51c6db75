package org.elrito.img.op.seg;

/** 
 * Used to hold the image data corresponding to the pixels of the bottom and right tile boundary 
 * The consumption of memory is minimized
 * 
 * <p><b>Specification :</b>
 * <br>Each tile compatible with algorithm should have a corresponding connector including information from 
 * adjacent tiles.
 * <br>So two byte vectors are stored at each tile :<ul>
 * <li> a first storing the border below the tile (bottom border)
 * <li> a second for storing the border to the right of the tile (right border)</ul>
 *
 *
 */
public class ByteUntiledOpConnector extends AbstractUntiledOpConnector
{
   //----------------------------------------------------------------------------
   
   /** The bottom border line of the tile */
   private byte[] bottom;
   
   /** The right border line of the tile */
   private byte[] right;
   
   //----------------------------------------------------------------------------
   
   /**
    * @param width Length of the bottom line
    * @param height Length of the right line
    */
   public ByteUntiledOpConnector(int width, int height)
   {
      // One byte per border pixel, so identifiers stored here are limited to 0..255.
      bottom = new byte[width];
      right = new byte[height];
   }
   
   //----------------------------------------------------------------------------

   /**
    * Returns the value of the bottom right pixel
    */
   @Override
   public int getBottomRightPixel() {return bottom[bottom.length - 1] & 0xff;}

   //----------------------------------------------------------------------------

   /**
    * Returns the value of the bottom left pixel 
    * @see org.elrito.img.op.seg.AbstractUntiledOpConnector#getBottomLeftPixel()
    */
   @Override
   public int getBottomLeftPixel() {return bottom[0] & 0xff;}
   
   //----------------------------------------------------------------------------

   /**
    * Returns the value of the top right pixel 
    * @see org.elrito.img.op.seg.AbstractUntiledOpConnector#getTopRightPixel()
    */
   @Override
   public int getTopRightPixel() {return right[0] & 0xff;}
   
   //----------------------------------------------------------------------------

   /**
    * @see org.elrito.img.op.seg.AbstractUntiledOpConnector#getByteBottomLine()
    */
   @Override
   public byte[] getByteBottomLine() {return bottom;}
   
   //----------------------------------------------------------------------------

   /**
    * @see org.elrito.img.op.seg.AbstractUntiledOpConnector#getByteRightLine()
    */
   @Override
   public byte[] getByteRightLine() {return right;}
   
   //----------------------------------------------------------------------------

   /**
    * Converts the bottom line to boolean
    * @see org.elrito.img.op.seg.AbstractUntiledOpConnector#getBinaryBottomLine()
    */
   @Override
   public boolean[] getBinaryBottomLine() {return convertByteToBinary(bottom);}
  
   //----------------------------------------------------------------------------   
   
   
   /**
    * Converts the right line to boolean
    * @see org.elrito.img.op.seg.AbstractUntiledOpConnector#getBinaryRightLine()
    */
   @Override
   public boolean[] getBinaryRightLine() {return convertByteToBinary(right);}
   
   //----------------------------------------------------------------------------   
   
   
   /**
    * Converts the bottom line to int
    * @see org.elrito.img.op.seg.AbstractUntiledOpConnector#getIntBottomLine()
    */
   @Override
   public int[] getIntBottomLine() {return convertByteToInteger(bottom);}

   //----------------------------------------------------------------------------   
   
   
   /**
    * Converts the right line to int
    * @see org.elrito.img.op.seg.AbstractUntiledOpConnector#getIntRightLine()
    */
   @Override
   public int[] getIntRightLine() {return convertByteToInteger(right);}

   //----------------------------------------------------------------------------   


   /**
    * Converts the bottom line to short
    * @see org.elrito.img.op.seg.AbstractUntiledOpConnector#getShortBottomLine()
    */
   @Override
   public short[] getShortBottomLine() {return convertByteToShort(bottom);}
   
   //----------------------------------------------------------------------------   
   
   
   /**
    * Converts the right line to short
    * @see org.elrito.img.op.seg.AbstractUntiledOpConnector#getShortRightLine()
    */
   @Override
   public short[] getShortRightLine() {return convertByteToShort(right);}
}
