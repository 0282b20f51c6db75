package org.elrito.img.seg;

/**
 * Base for background image jobs that report progress as position against getSize.
 */
public abstract class ImageProcessingTask extends Thread{
	/** A position in the image being processed */
	protected double position; 
	
	public abstract void run() ;
	
	/**
	 * @return - the size of the image which is being processed
	 */
	public abstract double getSize();
	
	/**
	 * @return Returns the position.
	 */
	public double getPosition() {
		return this.position;
	}
	
	public abstract boolean hasFinished();
}
