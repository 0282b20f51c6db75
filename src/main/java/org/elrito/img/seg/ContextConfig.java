/*
 * Holds a named context setting (a background plus dilate and progression values), set once in the
 * constructor with no setters; toString returns the name, so lists display it.
 */
package org.elrito.img.seg;

import org.elrito.img.seg.data.BackgroundData;

public class ContextConfig
{
	private String name;
	private BackgroundData background;
	private int dilate;
	private int progression;

	public ContextConfig(String name, BackgroundData background, int dilate, int progression)
	{
		this.name = name;
		this.background = background;
		this.dilate = dilate;
		this.progression = progression;
	}


	public String toString()
	{
		return name;
	}


	public BackgroundData getBackground()
	{
		return background;
	}

	public int getDilate()
	{
		return dilate;
	}

	public int getProgression()
	{
		return progression;
	}

}
