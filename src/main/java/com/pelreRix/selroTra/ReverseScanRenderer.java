package com.pelreRix.selroTra;

/**
 * Blitter bound to blitReverse; it draws into the passed bitmap, and owner is not read here.
 */
class ReverseScanRenderer
extends Blitter {
    final GlyphBitmap owner;

    ReverseScanRenderer(GlyphBitmap glyphBitmap) {
        this.owner = glyphBitmap;
    }

    @Override
    public void blit(GlyphBitmap glyphBitmap, Glyph glyph, int x, int y, int width, int height, boolean value, int mode) {
        GlyphBitmap.blitReverse(glyphBitmap, glyph, x, y, width, height, value, mode);
    }
}
