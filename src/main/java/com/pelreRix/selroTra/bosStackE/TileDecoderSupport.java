package com.pelreRix.selroTra.bosStackE;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import com.pelreRix.selroTra.ByteUtils;
import com.pelreRix.selroTra.Glyph;
import com.pelreRix.selroTra.GlyphBitmap;

import selroTra.selroTra.GlyphRange;
import selroTra.selroTra.selroTra.LayoutStack;

/**
 * Writes the pixels of a raw image into its glyph: big-endian 0xAARRGGBB ints, row after row,
 * deflated unless stored as they are.
 */
public class TileDecoderSupport {

	/**
	 * @param id the image's id in the bitmap
	 * @param data the pixel bytes, from its address to its end
	 * @param expectedSize the size of the pixels in bytes
	 * @param decompressed true when the data is stored as it is, false when it is deflated
	 */
	public static void decode(GlyphBitmap bitmap, int id, GlyphRange data, int expectedSize, boolean decompressed) {
		GlyphRange pixels = data;
		byte[] inflated = null;
		if (!decompressed) {
			byte[] packed = data.readBytes(data.getAddress(), data.getEnd() - data.getAddress());
			inflated = new byte[expectedSize];
			Inflater inflater = new Inflater();
			inflater.setInput(packed);
			try {
				inflater.inflate(inflated);
			} catch (DataFormatException e) {
				// a damaged image keeps the pixels inflated before the damage
			}
			inflater.end();
			pixels = LayoutStack.map(inflated);
		}
		Glyph glyph = bitmap.glyphs[id];
		int width = glyph.width;
		for (int i = 0; i < width * glyph.height && (i << 2) + 3 < expectedSize; i++) {
			bitmap.display.drawPixelNative(glyph.handle, i % width, i / width, ByteUtils.readIntOrdered(pixels, i << 2, false));
		}
		if (inflated != null) {
			LayoutStack.unmap(inflated);
		}
	}
}
