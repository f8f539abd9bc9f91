/*
 * Blitter that passes each blit call, arguments unchanged, to the static GlyphBitmap.blitReverse,
 * acting on the bitmap given in the call.
 */
package com.pelreRix.selroTra;

class ReverseScanRenderer
extends Blitter {
    final GlyphBitmap owner;

    ReverseScanRenderer(GlyphBitmap glyphBitmap) {
        this.owner = glyphBitmap;
    }

    @Override
    public void blit(GlyphBitmap glyphBitmap, Glyph glyph, int x, int y, int width, int height, boolean vertical, int distance) {
        GlyphBitmap.blitReverse(glyphBitmap, glyph, x, y, width, height, vertical, distance);
    }
}
