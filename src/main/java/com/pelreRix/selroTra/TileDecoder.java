/*
 * Static entry point that passes a bitmap, tile id, data range, expected size and decompressed
 * flag unchanged to TileDecoderSupport.decode.
 */
package com.pelreRix.selroTra;

import selroTra.selroTra.GlyphRange;

public class TileDecoder implements DisplayConstants {
    public static void decode(GlyphBitmap bitmap, int id, GlyphRange data, int expectedSize, boolean decompressed) {
        com.pelreRix.selroTra.bosStackE.TileDecoderSupport.decode(bitmap, id, data, expectedSize, decompressed);
    }
}
