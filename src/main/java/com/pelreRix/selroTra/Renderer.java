package com.pelreRix.selroTra;

import selroTra.selroTra.Operation;

public abstract class Renderer extends Operation {
    /**
     * The subclasses shown pass every argument unchanged to a GlyphBitmap routine.
     */
    public abstract void drawSpan(GlyphBitmap glyphBitmap, Glyph glyph, int displayWidth, int displayHeight, int displayX, int displayY, int value, boolean value2, boolean value3, boolean flag, int value4, boolean value5, int n);
}
