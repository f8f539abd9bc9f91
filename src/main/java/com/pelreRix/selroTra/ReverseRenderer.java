package com.pelreRix.selroTra;

/**
 * Renderer bound to drawSpanReverse; it draws into the glyphBitmap argument, while owner is stored
 * but not read here.
 */
class ReverseRenderer
extends Renderer {
    final GlyphBitmap owner;

    ReverseRenderer(GlyphBitmap glyphBitmap) {
        this.owner = glyphBitmap;
    }

    @Override
    public void drawSpan(GlyphBitmap glyphBitmap, Glyph glyph, int displayWidth, int displayHeight, int displayX, int displayY, int value, boolean value2, boolean value3, boolean flag, int value4, boolean value5, int n) {
        GlyphBitmap.drawSpanReverse(glyphBitmap, glyph, displayWidth, displayHeight, displayX, displayY, value, value2, value3, flag, value4, value5, n);
    }
}
