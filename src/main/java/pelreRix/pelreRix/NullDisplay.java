/*
 * Display whose queries all report 0 or false and whose actions, image loading and extension setup
 * included, do nothing.
 */
package pelreRix.pelreRix;

import ej.duik.Display;
import ej.duik.Offscreen;

public class NullDisplay extends Display
{
	
	public int getPixelFormat(int id)
	{
		return 0;
	}

	@Override
	public int getAlphaLevel()
	{
		return 0;
	}

	@Override
	public int getNbBitsPerPixel()
	{
		return 0;
	}

	@Override
	public int getNumberOfColors()
	{
		return 0;
	}

	@Override
	public boolean isColor()
	{
		return false;
	}

	@Override
	public boolean isDoubleBuffered()
	{
		return false;
	}

	public void loadImmutableImage(Offscreen image, int imageAddr, int size, byte[] data)
	{
		
	}

	/**
	 * Both color conversions return 0 for every input, so a round trip turns any color into 0.
	 */
	public int displayColorToMicroUIColor(int displayColor)
	{
		return 0;
	}

	public int microUIColorToDisplayColor(int microUIColor)
	{
		return 0;
	}

	public void configureDisplayUserExtensions()
	{
		
	}
	

}
