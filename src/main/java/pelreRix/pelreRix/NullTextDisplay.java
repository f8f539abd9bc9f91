/*
 * Alphanumeric display on which every action is a no-op and every query returns 0, false or char
 * 0, so nothing written to it can be read back.
 */
package pelreRix.pelreRix;

import ej.duik.AlphaNumericDisplay;

public class NullTextDisplay extends AlphaNumericDisplay
{
	@Override
	public void blinkCursor()
	{
		
	}

	@Override
	public void dispose()
	{

	}

	@Override
	public void drawChar(int x, int y, char c)
	{

	}

	@Override
	public int getDisplayColor(int microUIColor)
	{
		return 0;
	}

	@Override
	public void drawChars(int offset, int length, char[] data)
	{

	}

	@Override
	public void flush()
	{

	}

	@Override
	public int getBacklight()
	{
		return 0;
	}

	@Override
	public int getContrast()
	{
		return 0;
	}

	public int getHeight()
	{
		return 0;
	}

	@Override
	public int getNumberOfColors()
	{
		return 0;
	}

	public int getWidth()
	{
		return 0;
	}

	@Override
	public boolean hasBacklight()
	{
		return false;
	}

	@Override
	public void hideCursor()
	{

	}

	@Override
	public boolean isColor()
	{
		return false;
	}

	@Override
	public void powerOn()
	{

	}

	@Override
	public void setBacklight(int value)
	{

	}

	@Override
	public void setContrast(int value)
	{

	}

	@Override
	public void setCursorPosition(int x, int y)
	{

	}

	/**
	 * The cursor position reads as 0, 0 even after setCursorPosition.
	 */
	@Override
	public int getCursorPositionX()
	{
		return 0;
	}

	@Override
	public int getCursorPositionY()
	{
		return 0;
	}

	@Override
	public void showCursor()
	{

	}

	@Override
	public void switchBacklight(boolean value)
	{

	}

	public void reset()
	{

	}

	@Override
	public void writeString(char[] str)
	{

	}

	/**
	 * Reports a grid of 0 columns by 0 lines, so callers sizing from getNbCols and getNbLines get
	 * empty sizes.
	 */
	@Override
	public int getNbCols()
	{
		return 0;
	}

	@Override
	public int getNbLines()
	{
		return 0;
	}

	/**
	 * dest is left exactly as passed, whatever range is asked for.
	 */
	@Override
	public void getData(char[] dest, int destPos, int srcX, int srcY, int width, int lines)
	{

	}

	@Override
	public void clear()
	{

	}

	@Override
	public char getVoidCharacter()
	{
		return 0;
	}
}
