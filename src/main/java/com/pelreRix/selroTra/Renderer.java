/*
 * Abstract span operation; each subclass implements drawSpan by calling one of the static
 * GlyphBitmap span routines.
 */
package com.pelreRix.selroTra;

import selroTra.selroTra.Operation;

public abstract class Renderer extends Operation {
    public abstract void drawSpan(GlyphBitmap glyphBitmap, Glyph glyph, int srcX, int srcY, int dstX, int dstY, int width, boolean unused1, boolean unused2, boolean unused3, int height, boolean unused4, int mode);
}
