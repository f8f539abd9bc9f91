/*
 * Mutable cell record filled through set; isValid always reports true, and reset and release
 * change nothing.
 */
package com.pelreRix.selroTra;

public class TextCell implements Flags
{
	public int x;
	public int y;
	public int width;
	public char foreground;
	public char background;
	
	public short offsetX;
	public short offsetY;
	public short skip;
	public short style;
	public boolean active;
	
	public static final int EMPTY = -1;
	
	public boolean isValid()
	{
		return true;
	}
	
	public void reset()
	{
		
	}
	
	/**
	 * foreground and background keep only their low 16 bits, so 0x12345 becomes 0x2345. style,
	 * skip and both offsets reset to 0, while active is left as it was.
	 */
	public void set(int x, int y, int width, int foreground, int background)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.foreground = (char)foreground;
		this.background = (char)background;
		this.style = 0;
		this.skip =0;
		this.offsetY =0;
		this.offsetX = 0;
	}

	public void release()
	{
		
	}
	
}
