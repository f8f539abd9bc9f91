/*
 * Renderer that passes each drawSpan call, with every argument unchanged, to the static
 * GlyphBitmap.drawSpanForward, so it draws on the bitmap given in the call.
 */
package com.pelreRix.selroTra;

class ForwardRenderer
extends Renderer {
    final GlyphBitmap owner;

    ForwardRenderer(GlyphBitmap glyphBitmap) {
        this.owner = glyphBitmap;
    }

    @Override
    public void drawSpan(GlyphBitmap glyphBitmap, Glyph glyph, int srcX, int srcY, int dstX, int dstY, int width, boolean unused1, boolean unused2, boolean unused3, int height, boolean unused4, int mode) {
        GlyphBitmap.drawSpanForward(glyphBitmap, glyph, srcX, srcY, dstX, dstY, width, unused1, unused2, unused3, height, unused4, mode);
    }
}
