/*
 * Blitter that passes each blit call, arguments unchanged, to the static GlyphBitmap.blitForward,
 * acting on the bitmap given in the call.
 */
package com.pelreRix.selroTra;

class ForwardScanRenderer
extends Blitter {
    final GlyphBitmap owner;

    ForwardScanRenderer(GlyphBitmap glyphBitmap) {
        this.owner = glyphBitmap;
    }

    @Override
    public void blit(GlyphBitmap glyphBitmap, Glyph glyph, int x, int y, int width, int height, boolean vertical, int distance) {
        GlyphBitmap.blitForward(glyphBitmap, glyph, x, y, width, height, vertical, distance);
    }
}
