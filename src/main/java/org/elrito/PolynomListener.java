package org.elrito;

/**
 * Listener for the number of line and column for the polynom
 */
public interface PolynomListener
{
	/**
	 * Sets the values for lines and columns number
	 * @param x, number of lines
	 * @param y, number of columns
	 */
	void notifyNumPoints(int x, int y);


	/**
	 * Apply the changement
	 * @param x, value (number of lines), separated with [,] 
	 * @param y, value (number of Columns), separated with [,]
	 */
	void notifyPolynomial(String x, String y);
}
