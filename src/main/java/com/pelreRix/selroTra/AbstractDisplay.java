/*
 * Base display that routes font and text queries to the shared TextLayout instance, passing itself
 * as the display, and sends resource opening to ResourceCache. Glyph ranges added with
 * addInternalFont are held in that same TextLayout until flushPending clears them.
 * CompositeDisplay builds on it with per-bank drawing.
 */
package com.pelreRix.selroTra;

import selroTra.selroTra.GlyphRange;
import selroTra.selroTra.selroTra.LayoutStack;
import com.pelreRix.selroTra.selroTra.TextLayout;
import com.pelreRix.selroTra.bosStackC.ResourceCache;
import com.fenreren.pelreRix.DisplaySystem;

public abstract class AbstractDisplay implements DisplayConstants, Flags, DisplaySystem
{
	/**
	 * Channel masks for a 32-bit ARGB value: alpha in the top byte, then red, green and blue; for
	 * example, 0x80FF0000 & RED_MASK is 0x00FF0000.
	 */
	public static final int ALPHA_MASK = 0xFF000000;
	public static final int RED_MASK = 0x00FF0000;
	public static final int GREEN_MASK = 0x0000FF00;
	public static final int BLUE_MASK = 0x000000FF; 
	
	public static final int LAYER_ZERO = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int STATE_FOUR = 4;
	public static final int MODE_ZERO = 0;
	public static final int LAYER_ONE = 1;
	public static final int LAYER_TWO = 2;
	public static final int LAYER_THREE = 3;
	public static final int LAYER_FOUR = 4;
	public static final int LAYER_FIVE = 5;
	public static final int SHIFT_16 = 16;
	public static final int SHIFT_32 = 32;
	public static final int NO_VALUE = -1;
	public static final int MASK_15 = 15;
	public static final int MASK_48 = 48;
	public static final int CODE_MINUS_TWO = -2;
	public static final int CODE_MINUS_FIVE = -5;
	public static final int CODE_MINUS_THREE = -3;
	
	@Override
	public boolean hasDisplay(int id)
	{
		// id is ignored; every call empties the resource cache and reports success.
		ResourceCache.clear();
		return true;
	}
	
	@Override
	public void flushPending()
	{
		TextLayout.getInstance().clearGlyphs();
	}
	
	@Override
	public int addInternalFont(GlyphRange font)
	{
		return TextLayout.getInstance().addGlyph(font);
	}
	
	@Override
	public int writeChars(int fontHandle, char[] chars)
	{
		// Wraps the chars in a GlyphRange through LayoutStack.toRange and measures the whole
		// array, so the result equals charsWidth over chars.length characters.
		return charsWidth(fontHandle, LayoutStack.toRange(chars), chars.length);
	}
	
	@Override
	public int charsWidth(int fontHandle, GlyphRange chars, int length)
	{
		return TextLayout.getInstance().measureString(this, fontHandle, chars, length);
	}
	
	@Override
	public int getFontStylesAndFilters(int fontHandle)
	{
		return TextLayout.getInstance().getCharFlags(this, fontHandle);
	}
	
	@Override
	public int getArraySize(int fontHandle, int type)
	{
		return TextLayout.getInstance().getArraySize(this, fontHandle, type);
	}
	
	@Override
	public int getFontDescriptorAddress(int fontHandle)
	{
		return TextLayout.getInstance().getDescriptorAddress(this, fontHandle);
	}
	
	@Override
	public int getFontIdentifiersAddress(int fontHandle)
	{
		return TextLayout.getInstance().getIdentifiersAddress(this, fontHandle);
	}
	
	@Override
	public int getFontBaseline(int fontHandle)
	{
		return TextLayout.getInstance().getFontBaseline(this, fontHandle);
	}
	
	@Override
	public int getFontHeight(int fontHandle)
	{
		return TextLayout.getInstance().getFontHeight(this, fontHandle);
	}
	
	@Override
	public Object openResource(GlyphRange path, int length, int offset)
	{
		// path, length and offset reach ResourceCache unchanged.
		return ResourceCache.open(path, length, offset);
	}
}
