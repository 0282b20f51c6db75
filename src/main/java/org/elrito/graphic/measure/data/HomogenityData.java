/*
 * Holds one record of a tile's width, height and standard deviation. The values are set once in
 * the constructor, read through getters, and written and read with Java's default serialization.
 */
package org.elrito.graphic.measure.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class HomogenityData implements Serializable
{
	/**
	 * Serialized id
	 */
	private static final long serialVersionUID = -804400903288785997L;
	private int tileX;
	private int tileY; 
	private double stDeviation;
	
	public HomogenityData( int tileWidth, int tileHeight, double stDeviation )
	{
		// The width and height are stored in tileX and tileY, so getTileX and getTileY return the
		// tile's size, not a position.
		this.tileX = tileWidth;
		this.tileY = tileHeight;
		this.stDeviation = stDeviation;
	}

	public double getstDeviation()
	{
		return this.stDeviation;
	}

	/**
	 * @return the tileX
	 */
	public int getTileX()
	{
		return tileX;
	}

	/**
	 * @return the tileY
	 */
	public int getTileY()
	{
		return tileY;
	}

	/* (non-Javadoc)
	 * @see java.io.ObjectInputStream.defaultReadObject()
	 */
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		// No field is transient, so all three values are restored exactly as they were written.
		in.defaultReadObject();
	}
	
	// =================================================================================
	/**
	 *  Method writeObject
	 *  Called by serialization engine
	 */
	private void writeObject( ObjectOutputStream out ) throws IOException
	{
		out.defaultWriteObject();
	}

}
