package com.pelreRix.selroTra;

import selroTra.selroTra.BlitterBase;

public abstract class Blitter extends BlitterBase
{
	/**
	 * Subclasses supply the drawing of one glyph; this class adds no state.
	 */
	public abstract void blit(GlyphBitmap image, Glyph glyph, int yGlyph, int deltaXAtLeft, int xRef,
			int deltaYAtTop, boolean is24Bits, int keyColor);
}
