package org.elrito.tools;

/**
 * The Enum DirectionMap.
 */
public enum DirectionMap {

	/** The zero. */
	ZERO(Math.sin(0), Math.cos(0)),
	
	/** The one. */
	ONE(Math.sin(Math.PI / 4), Math.cos(Math.PI / 4)),
	
	/** The two. */
	TWO(Math.sin(Math.PI / 2), Math.cos(Math.PI / 2)),
	
	/** The three. */
	THREE(Math.sin(3 * Math.PI / 4), Math.cos(3 * Math.PI / 4)), 
	
	/** The four. */
	FOUR(Math.sin(Math.PI), Math.cos(Math.PI)), 
	
	/** The five. */
	FIVE(Math.sin(5 * Math.PI / 4), Math.cos(5 * Math.PI / 4)), 
	
	/** The six. */
	SIX(Math.sin(3 * Math.PI / 2), Math.cos(3 * Math.PI / 2)), 
	
	/** The seven. */
	SEVEN(Math.sin(7 * Math.PI / 4), Math.cos(7 * Math.PI / 4));

	/** The sinus. */
	private final double sinus;
	
	/** The cosinus. */
	private final double cosinus;

	/**
	 * Instantiates a new direction map.
	 *
	 * @param sinus the sinus
	 * @param cosinus the cosinus
	 */
	private DirectionMap(double sinus, double cosinus) {
		this.sinus = sinus;
		this.cosinus = cosinus;
	}

	/**
	 * Gets the sinus.
	 *
	 * @return the sinus
	 */
	public double getSinus() {
		return sinus;
	}

	/**
	 * Gets the cosinus.
	 *
	 * @return the cosinus
	 */
	public double getCosinus() {
		return cosinus;
	}

	/**
	 * Gets the direction.
	 *
	 * @param id the id
	 * @return the direction
	 */
	public static DirectionMap getDirection(int id) {
		// Id n maps to the angle n*PI/4 radians. For example, 2 gives sinus 1.0 and a cosinus near
		// 6.1e-17, not exactly 0.
		switch (id) {
			case 0:
				return DirectionMap.ZERO;
			case 1:
				return DirectionMap.ONE;
			case 2:
				return DirectionMap.TWO;
			case 3:
				return DirectionMap.THREE;
			case 4:
				return DirectionMap.FOUR;
			case 5:
				return DirectionMap.FIVE;
			case 6:
				return DirectionMap.SIX;
			case 7:
				return DirectionMap.SEVEN;
		}
		// Any id outside 0..7, negatives included, yields null, so callers must check the result.
		return null;
	}
}
