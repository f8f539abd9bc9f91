package com.pelreRix.selroTra.selroTra;

import static com.fenreren.microbsp.microui.natives.NSystemDisplay.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.fenreren.display.LcdSystem;
import com.fenreren.microbsp.microui.LCDSystem;
import com.graphics.adapter.DisplayBackend;
import com.pelreRix.selroTra.GlyphBitmap;

import ej.duik.Device;
import ej.duik.Display;
import selroTra.selroTra.GlyphRange;
import selroTra.selroTra.selroTra.LayoutStack;

/**
 * The fonts: small_1bpp has A, B (4 wide), C (5), U+FE70 (1), U+FE71 (3), U+FE8D (2),
 * 6 rows, baseline 5; small_2bpp has A with levels 1, 2, 3 in its columns.
 */
public class FontTextTest {

	private static final int RED = 0xFFFF0000;
	/** The rows of A and B, one byte a row. */
	private static final int[] AB = { 0x40, 0xA0, 0xE0, 0xA0, 0xA0, 0xC0, 0xA0, 0xC0, 0xA0, 0xC0 };

	private int font;

	@Before
	public void setUp() {
		new Device(new Display(40, 20, 24, 1 << 24, 256, true, false, false));
		DisplayBackend.initialize();
		LcdSystem.setSingleton(new LCDSystem());
		font = load("fonts/small_1bpp.font") << 24;
	}

	private static int load(String name) {
		return addInternalFont(name.getBytes(), 0, name.length());
	}

	private static int width(int font, String text) {
		return charsWidth(font, text.toCharArray(), 0, text.length());
	}

	private static void draw(int x, int y, int font, String text) {
		drawChars(0, x, y, RED, text.toCharArray(), 0, text.length(), font, true);
	}

	/** Rows of the screen, '#' for a lit pixel, joined by '|'. */
	private static String rows(int x, int y, int width, int height) {
		StringBuilder rows = new StringBuilder();
		for (int row = y; row < y + height; row++) {
			rows.append(row > y ? "|" : "");
			for (int column = x; column < x + width; column++) {
				rows.append(readPixel(0, column, row) != 0xFF000000 ? '#' : '.');
			}
		}
		return rows.toString();
	}

	@Test
	public void fontsTakeTheHighestFreeSlotUntilNoneIsLeft() {
		assertEquals(3 << 24, font);
		assertEquals(-1, load("fonts/missing.font"));
		assertEquals(2, load("fonts/small_2bpp.font"));
		assertEquals(1, load("fonts/small_1bpp.font"));
		assertEquals(0, load("fonts/small_1bpp.font"));
		assertEquals(-3, load("fonts/small_1bpp.font"));
	}

	@Test
	public void fontQueriesAnswerFromTheHeader() {
		assertEquals(6, getFontHeight(font));
		assertEquals(5, getFontBaseline(font));
		assertEquals(3, getFontStylesAndFilters(font));
		byte[] descriptor = new byte[getArraySize(font, 1)];
		getFontDescriptor(font, descriptor);
		assertArrayEquals(new byte[] { 0x11, 0x22, 0x33 }, descriptor);
		int[] identifiers = new int[getArraySize(font, 0)];
		getFontIdentifiers(font, identifiers);
		assertArrayEquals(new int[] { 1, 2 }, identifiers);
	}

	@Test
	public void charsWidthAddsBoldSlantAndUnknownCharacters() {
		assertEquals(13, width(font, "ABC"));
		assertEquals(16, width(font | 1, "ABC"));
		assertEquals(15, width(font | 2, "ABC"));
		assertEquals(15, width(font, "A\u0001B"));
	}

	@Test
	public void drawCharsDrawsStylesBoxesAndBlendedPixels() {
		draw(0, 0, font, "A");
		assertEquals(".#..|#.#.|###.|#.#.|#.#.|....", rows(0, 0, 4, 6));
		assertEquals(RED, readPixel(0, 1, 0));
		draw(5, 0, font | 1, "A");
		assertEquals(".##.|####", rows(5, 0, 4, 2));
		// bold adds a column past the glyph's last one
		draw(30, 0, font | 1, "\ufe8d");
		assertEquals(".##.", rows(30, 1, 4, 1));
		draw(10, 0, font | 2, "A");
		assertEquals("...#.|..#.#|..###|.#.#.", rows(10, 0, 5, 4));
		draw(0, 8, font | 4, "AB");
		assertEquals("########.", rows(0, 15, 9, 1));
		draw(10, 8, font, "\u0001");
		assertEquals("#####.|#...#.", rows(10, 8, 6, 2));
		assertEquals("#####.|......", rows(10, 12, 6, 2));
		drawChars(0, 20, 0, 0xFFFFFFFF, "A".toCharArray(), 0, 1, load("fonts/small_2bpp.font") << 24, true);
		assertEquals(0xFF555555, readPixel(0, 20, 0));
		assertEquals(0xFFAAAAAA, readPixel(0, 21, 0));
		assertEquals(0xFFFFFFFF, readPixel(0, 22, 0));
	}

	@Test
	public void metricsAndArabicTablesMeasureAndDrawTheirBlocks() {
		int[] metrics = { 0, 0, 2, 0xFF, 5, 5, 3, 12, 0, 0, 2, 0, 0, 0, 'A', 'B', 4, 4, 0, 0, 1, 0 };
		int[] arabic = { 0xFF, 5, 5, 0, 10, 0, 4, 0, 2, 0, 6, 0, 31, 0, 27, 0, 25, 0, 19, 0, 'A', 0, 'B', 0, 0, 4, 4, 0,
				0, 0, 5 };
		assertEquals(8, show(new MetricsTable(), metrics, 0));
		assertEquals(8, show(new ArabicTable(), arabic, 10));
		// glyph bitmaps from offset 0x8000 on
		int[] far = Arrays.copyOf(arabic, arabic.length + 0x8000);
		far[27] = far[29] = 0x80;
		assertEquals(8, show(new ArabicTable(), far, 20));
		assertEquals("##..###...##..###...##..###.", rows(0, 2, 28, 1));
	}

	private static int show(TextLayout layout, int[] tables, int x) {
		byte[] block = new byte[tables.length + AB.length];
		for (int i = 0; i < block.length; i++) {
			block[i] = (byte) (i < tables.length ? tables[i] : AB[i - tables.length]);
		}
		GlyphBitmap bitmap = (GlyphBitmap) LcdSystem.getDisplaySystem();
		layout.setGlyphCount(2);
		int font = layout.addGlyph(LayoutStack.map(block)) << 24;
		assertEquals(layout instanceof MetricsTable ? 0 : 0xFF, layout.getCharFlags(bitmap, font));
		GlyphRange text = LayoutStack.toRange("BA");
		int width = layout.measureString(bitmap, font, text, 2);
		bitmap.glyphs[0].color = RED;
		layout.drawString(bitmap, 0, font, x, 0, text, 2, width, true);
		return width;
	}

	@Test
	public void arabicTableWidthHeaderListsTakeTwoBytesAnEntry() {
		ArabicTable table = new ArabicTable();
		table.setGlyphCount(2);
		byte[] block = { -1, -1, 0, 0, 0, 2, 1, 1, 2, 2, 0, 3, 0, 0, 0, 0, 0, 0, 5, -1 };
		GlyphRange range = LayoutStack.map(block);
		int font = table.addGlyph(range) << 24;
		assertEquals(2, table.getArraySize(null, font, 0));
		assertEquals(3, table.getArraySize(null, font, 1));
		assertEquals(range.getAddress() + 12, table.getDescriptorAddress(null, font));
		assertEquals(5, table.getCharFlags(null, font));
	}

	@Test
	public void glyphLookupFindsTheFirstTheLastAndThoseBetweenOnly() {
		assertEquals(4, width(font, "A"));
		assertEquals(2, width(font, "\ufe8d"));
		assertEquals(5, width(font, "C"));
		assertEquals(1, width(font, "\ufe70"));
		assertEquals(7, width(font, "@"));
		assertEquals(7, width(font, "\uffff"));
		assertEquals(7, width(font, "D"));
	}

	@Test
	public void marksMergeWithTheFollowingCharactersUpToTheFirstBaseForm() {
		assertEquals(3, width(font, "\ufe70\ufe71\ufe8d"));
		assertEquals(4, width(font | 1, "\ufe70\ufe71\ufe8d"));
		assertEquals(2 + 3, width(font, "\ufe70\ufe8d\ufe71"));
		assertEquals(1 + 4, width(font, "\ufe70A"));
		draw(0, 0, font, "\ufe70\ufe71\ufe8d");
		assertEquals("###|.#.", rows(0, 0, 3, 2));
	}

	@Test
	public void glyphRowsAreClippedPixelByPixel() {
		setClipRect(0, 1, 1, 2, 3);
		draw(0, 0, font, "A");
		assertEquals("....|..#.|.##.|..#.|....", rows(0, 0, 4, 5));
	}

	@Test
	public void withEllipsisTextPastTheClipIsCutForThreeDots() {
		setClipRect(0, 0, 0, 21, 20);
		draw(0, 0, font, "ABCABC");
		setEllipsis(0, true);
		draw(0, 6, font, "ABCABC");
		draw(0, 12, font, "ABCAB");
		String plain = "#.#.##...###.#.#.##..";
		assertEquals(plain, rows(0, 4, 21, 1));
		assertEquals("#.#.##...###..#.#.#..", rows(0, 10, 21, 1));
		// a text that fits is not cut, nor is the last character
		assertEquals(plain, rows(0, 16, 21, 1));
		setClipRect(0, 22, 0, 12, 20);
		draw(22, 0, font, "A\t");
		assertEquals("#.#.........", rows(22, 4, 12, 1));
	}
}
