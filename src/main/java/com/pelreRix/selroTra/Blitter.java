/*
 * Abstract BlitterBase subtype whose one added operation draws a glyph from a GlyphBitmap at a
 * given position and size.
 */
package com.pelreRix.selroTra;

import selroTra.selroTra.BlitterBase;

public abstract class Blitter extends BlitterBase
{
	public abstract void blit(GlyphBitmap bitmap, Glyph glyph, int x, int y, int width,
			int height, boolean vertical, int distance);
}
