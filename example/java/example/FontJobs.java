package example;

import static example.DisplayJobs.hex;

import java.util.Arrays;

import com.fenreren.display.LcdSystem;
import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.pelreRix.selroTra.GlyphBitmap;
import com.pelreRix.selroTra.selroTra.ArabicTable;
import com.pelreRix.selroTra.selroTra.MetricsTable;
import com.pelreRix.selroTra.selroTra.TextLayout;

import selroTra.selroTra.GlyphRange;
import selroTra.selroTra.selroTra.LayoutStack;

/**
 * The font natives on the screen DisplayJobs set up: fonts loaded from example/resources/fonts
 * (6 rows, baseline 5, letters 4 or 5 pixels wide), queried, measured and drawn in the band
 * x 72..119, y 20..41; then the two other text layouts, each on a font block made here in its own
 * format.
 */
public class FontJobs {

	/** The rows of A and B, one byte a row, leftmost pixel in the top bit. */
	static final int[] AB = { 0x40, 0xA0, 0xE0, 0xA0, 0xA0, 0xC0, 0xA0, 0xC0, 0xA0, 0xC0 };

	public static void run() throws Exception {
		System.out.println("== fonts");
		int gc = 0;
		// 1 bit a pixel: A, B, C, the marks U+FE70 and U+FE71, and U+FE8D
		int slot = load("fonts/small_1bpp.font");
		// 2 bits a pixel: A (levels 1, 2, 3 in columns) and O
		int slot2 = load("fonts/small_2bpp.font");
		int missing = load("fonts/missing.font");
		int third = load("fonts/small_1bpp.font");
		int fourth = load("fonts/small_1bpp.font");
		System.out.println("slots " + slot + " " + slot2 + ", missing " + missing + ", then " + third + " " + fourth
				+ ", full " + load("fonts/small_1bpp.font"));
		int font = slot << 24;
		int font2 = slot2 << 24;

		byte[] descriptor = new byte[NSystemDisplay.getArraySize(font, 1)];
		NSystemDisplay.getFontDescriptor(font, descriptor);
		int[] identifiers = new int[NSystemDisplay.getArraySize(font, 0)];
		NSystemDisplay.getFontIdentifiers(font, identifiers);
		System.out.println("height " + NSystemDisplay.getFontHeight(font) + ", baseline "
				+ NSystemDisplay.getFontBaseline(font) + ", styles " + NSystemDisplay.getFontStylesAndFilters(slot)
				+ ", descriptor " + Arrays.toString(descriptor) + ", identifiers " + Arrays.toString(identifiers));

		System.out.println("width ABC " + width(font, "ABC") + ", bold " + width(font | 1, "ABC") + ", slant "
				+ width(font | 2, "ABC") + ", A B " + width(font, "A B") + ", unknown A?B " + width(font, "A\u0001B")
				+ ", marks FE70 FE71 FE8D " + width(font, "\ufe70\ufe71\ufe8d") + ", bold "
				+ width(font | 1, "\ufe70\ufe71\ufe8d"));

		NSystemDisplay.setEllipsis(gc, false);
		draw(gc, 72, 20, 0xFFFFFFFF, "ABC", font);
		draw(gc, 86, 20, 0xFFFF0000, "ABC", font | 1);
		draw(gc, 104, 20, 0xFF00FF00, "ABC", font | 2);
		draw(gc, 72, 28, 0xFFFFFF00, "AB", font | 4);
		draw(gc, 82, 28, 0xFF00FFFF, "A\u0001B", font);
		NSystemDisplay.setEllipsis(gc, true);
		NSystemDisplay.setClipRect(gc, 99, 0, 21, 80);
		draw(gc, 99, 28, 0xFFFF00FF, "ABCABC", font);
		NSystemDisplay.setClipRect(gc, 0, 0, 120, 80);
		System.out.println("bold A row 2 " + row(86, 22, 4) + " (plain " + row(72, 22, 4) + "), slant A rows 0 and 4 "
				+ row(104, 20, 5) + " " + row(104, 24, 5) + ", underline " + row(72, 35, 9) + ", box " + row(86, 28, 6)
				+ ", ellipsis row " + row(99, 32, 21));
		for (int y = 37; y < 42; y++) {
			NSystemDisplay.drawHLine(gc, 72, y, 9, 0xFF0000FF, true);
		}
		draw(gc, 72, 37, 0xFFFFFFFF, "AO", font2);
		System.out.println("2-bit A on blue: " + hex(NSystemDisplay.readPixel(gc, 72, 37)) + " "
				+ hex(NSystemDisplay.readPixel(gc, 73, 37)) + " " + hex(NSystemDisplay.readPixel(gc, 74, 37)) + " "
				+ hex(NSystemDisplay.readPixel(gc, 75, 37)));
		draw(gc, 110, 37, 0xFFFFFFFF, "\ufe70\ufe71\ufe8d", font);
		System.out.println("marks FE70 FE71 over FE8D, rows 0 to 2: " + row(110, 37, 3) + " " + row(110, 38, 3) + " "
				+ row(110, 39, 3));

		// MetricsTable: header of 14, chars, widths (spacing byte 0xFF: proportional), offsets in rows
		byte[] metrics = block(new int[] { 0, 0, 2, 0xFF, 5, 5, 3, 12, 0, 0, 2, 0, 0, 0, 'A', 'B', 4, 4, 0, 0, 1, 0 });
		show(new MetricsTable(), metrics, 84, 0xFFFF8000);
		// ArabicTable: fixed byte 0xFF (widths table), rows, height, big-endian table lengths and
		// starts (bitmaps, offsets, widths, code ranges), then the tables
		byte[] arabic = block(new int[] { 0xFF, 5, 5, 0, 10, 0, 4, 0, 2, 0, 6, 0, 31, 0, 27, 0, 25, 0, 19, 0, 'A', 0, 'B',
				0, 0, 4, 4, 0, 0, 0, 5 });
		show(new ArabicTable(), arabic, 98, 0xFF80FF80);
	}

	private static int load(String name) {
		byte[] path = name.getBytes();
		return NSystemDisplay.addInternalFont(path, 0, path.length);
	}

	private static int width(int font, String text) {
		return NSystemDisplay.charsWidth(font, text.toCharArray(), 0, text.length());
	}

	private static void draw(int gc, int x, int y, int color, String text, int font) {
		NSystemDisplay.drawChars(gc, x, y, color, text.toCharArray(), 0, text.length(), font, true);
	}

	/**
	 * @return the row of the screen from x, '#' for a lit pixel
	 */
	private static String row(int x, int y, int length) {
		StringBuilder row = new StringBuilder();
		for (int i = 0; i < length; i++) {
			row.append((NSystemDisplay.readPixel(0, x + i, y) & 0xFFFFFF) != 0 ? '#' : '.');
		}
		return row.toString();
	}

	/**
	 * @return the header and tables followed by the bitmaps of A and B
	 */
	private static byte[] block(int[] tables) {
		byte[] block = new byte[tables.length + AB.length];
		for (int i = 0; i < block.length; i++) {
			block[i] = (byte) (i < tables.length ? tables[i] : AB[i - tables.length]);
		}
		return block;
	}

	/**
	 * Measures and draws "BA" at x, y 37 with the layout, its only font being the block.
	 */
	private static void show(TextLayout layout, byte[] block, int x, int color) {
		GlyphBitmap bitmap = (GlyphBitmap) LcdSystem.getDisplaySystem();
		layout.setGlyphCount(1);
		int font = layout.addGlyph(LayoutStack.map(block)) << 24;
		GlyphRange text = LayoutStack.toRange("BA");
		int width = layout.measureString(bitmap, font, text, 2);
		bitmap.glyphs[0].state = color;
		layout.drawString(bitmap, 0, font, x, 37, text, 2, width, true);
		System.out.println(layout.getClass().getSimpleName() + ": width BA " + width + ", bold "
				+ layout.measureString(bitmap, font | 1, text, 2) + ", drawn " + row(x, 39, width));
	}
}
