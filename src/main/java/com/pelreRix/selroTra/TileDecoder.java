package com.pelreRix.selroTra;

import selroTra.selroTra.GlyphRange;

public class TileDecoder implements DisplayConstants {
    /**
     * Forwards all arguments unchanged to TileDecoderSupport.decode.
     */
    public static void decode(GlyphBitmap bitmap, int tileId, GlyphRange data, int expectedSize, boolean decompressed) {
        com.pelreRix.selroTra.bosStackE.TileDecoderSupport.decode(bitmap, tileId, data, expectedSize, decompressed);
    }
}
