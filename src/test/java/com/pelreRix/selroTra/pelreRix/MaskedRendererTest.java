/*
 * Checks drawing with masked offscreens over an 80x20 grey screen. A masked surface keeps a shown
 * or hidden bit per pixel, and readPixel reports it as alpha 0xFF or 0 over the kept RGB. The
 * helper masked builds an orange row with pixel 1 hidden. The cases cover clipped and mirrored
 * copies, getARGB capture, collisions, raw image loading and which colours a pixel draw accepts.
 */
package com.pelreRix.selroTra.pelreRix;

import static com.fenreren.microbsp.microui.natives.NSystemDisplay.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import com.fenreren.display.LcdSystem;
import com.fenreren.microbsp.microui.LCDSystem;
import com.graphics.adapter.DisplayBackend;
import com.pelreRix.selroTra.Glyph;
import com.pelreRix.selroTra.GlyphBitmap;

import ej.duik.Device;
import ej.duik.Display;
import selroTra.selroTra.selroTra.LayoutStack;

public class MaskedRendererTest {

	private static final int ORANGE = 0xFFFF8000;
	private static final int GREY = 0xFF404040;
	private static final int BLUE = 0xFF0000FF;

	@Before
	public void setUp() {
		new Device(new Display(80, 20, 24, 1 << 24, 256, true, true, true));
		DisplayBackend.initialize();
		LcdSystem.setSingleton(new LCDSystem());
		// The grey background tells pixels a copy skipped from ones it wrote.
		for (int y = 0; y < 20; y++) {
			drawHLine(0, 0, y, 80, GREY, true);
		}
	}

	/** A masked offscreen width x 1, orange, with pixel 1 hidden (its pixel stays orange). */
	private static int masked(int width) {
		int id = openOffScreen(0, width, 1, true);
		drawHLine(id, 0, 0, width, ORANGE, true);
		// Alpha 0x80 is not opaque, so it hides pixel 1 and leaves the orange.
		drawPixelIn(id, 1, 0x80FFFFFF);
		return id;
	}

	private static void drawPixelIn(int id, int x, int color) {
		drawHLine(id, x, 0, 1, color, true);
	}

	@Test
	public void maskedOffscreenKeepsItsMaskInTheAlphaByte() {
		int id = openOffScreen(0, 4, 1, true);
		assertEquals(0, readPixel(id, 0, 0));
		drawLine(id, 0, 0, 3, 0, ORANGE, true);
		// Line ends are inclusive: 0 to 3 colours four pixels, and 1 to 2 hides two.
		drawLine(id, 1, 0, 2, 0, 0x80FFFFFF, true);
		assertEquals(ORANGE, readPixel(id, 0, 0));
		assertEquals(0x00FF8000, readPixel(id, 1, 0));
	}

	@Test
	public void drawRegionOfAMaskedImageCopiesItsShownPixelsInTheClip() {
		int id = masked(4);
		flushScreen(0);
		// The clip keeps x 11 and 12; 11 is the hidden pixel, so only 12 turns orange.
		setClipRect(0, 11, 0, 2, 20);
		drawRegion(id, 0, 0, 4, 1, 0, 0, 10, 5, false, true);
		assertEquals(GREY, readPixel(0, 10, 5));
		assertEquals(GREY, readPixel(0, 11, 5));
		assertEquals(ORANGE, readPixel(0, 12, 5));
		assertEquals(GREY, readPixel(0, 13, 5));
		Glyph screen = ((GlyphBitmap) LcdSystem.getDisplaySystem()).glyphs[0];
		// The dirty rows cover only row 5, the one the copy changed.
		assertEquals(5, screen.dirtyTop);
		assertEquals(5, screen.dirtyBottom);
	}

	@Test
	public void getARGBCapturesOnlyShownPixels() {
		int[] argb = { 7, 7, 7, 7 };
		// Offset 1 and scan 3 place the pixels in argb[1..3]; the hidden pixel leaves argb[2] at
		// 7.
		getARGB(masked(3), argb, 1, 3, 0, 0, 3, 1);
		assertArrayEquals(new int[] { 7, ORANGE, 7, ORANGE }, argb);
	}

	@Test
	public void hiddenPixelsNeverCollide() {
		int id = masked(4);
		int dot = openOffScreen(0, 1, 1, true);
		drawPixelIn(dot, 0, BLUE);
		int plain = openOffScreen(0, 1, 1, false);
		// At 2,0 the dot lies on a shown pixel, and at 1,0 on the hidden one.
		assertTrue(collidesWith(id, dot, 0, 0, 4, 1, 0, 0, 1, 1, 2, 0, 0));
		assertFalse(collidesWith(id, dot, 0, 0, 4, 1, 0, 0, 1, 1, 1, 0, 0));
		// An unmasked image over the hidden pixel does not collide in either order; at -1,0, id's
		// pixel 1 lies under plain's pixel 0.
		assertFalse(collidesWith(id, plain, 0, 0, 4, 1, 0, 0, 1, 1, 1, 0, 0));
		assertFalse(collidesWith(plain, id, 0, 0, 1, 1, 0, 0, 4, 1, -1, 0, 0));
		// Mode 1 ignores masks and compares rectangles.
		assertTrue(collidesWith(id, dot, 0, 0, 4, 1, 0, 0, 1, 1, 1, 0, 1));
	}

	@Test
	public void rawImagesLoadWithTheirMaskOrInflated() {
		byte[] name = "images/diamond".getBytes();
		int diamond = loadImageStream(0, name, 0, name.length, -1);
		// The diamond's hidden pixels read alpha 0 over white.
		assertEquals(0x00FFFFFF, readPixel(diamond, 2, 0));
		assertEquals(0xFF7420C0, readPixel(diamond, 3, 0));
		assertEquals(0x00FFFFFF, readPixel(diamond, 7, 7));
		assertEquals(0xFFE490C0, readPixel(diamond, 7, 4));
		name = "images/checks_raw".getBytes();
		int checks = loadImageStream(0, name, 0, name.length, -1);
		assertEquals(0xFFFFD000, readPixel(checks, 1, 1));
		assertEquals(0xFF00A040, readPixel(checks, 0, 7));
		assertEquals(0xFFFFD000, readPixel(checks, 7, 7));

		// type 0 without a mask, 1x1, as the native leaves it: header little-endian, pixel not
		byte[] plain = { 1, 0, 1, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0x10, 0x12, 0x34, 0x56 };
		int id = LcdSystem.getDisplaySystem().loadInternalImage(0, LayoutStack.map(plain), plain.length);
		// The image has no mask, so alpha reads 0xFF whatever the first pixel byte holds.
		assertEquals(0xFF123456, readPixel(id, 0, 0));
	}

	/** Mode 1 neither side masked, 2 the destination, 3 the source, 4 both; columns mirrored. */
	@Test
	public void scaledCopiesKeepTheMasksOfBothSides() {
		int plain = openOffScreen(0, 4, 1, false);
		drawPixelIn(plain, 0, BLUE);
		int source = masked(4);
		int second = openOffScreen(0, 4, 1, true);
		int fourth = openOffScreen(0, 4, 1, true);
		// Mirrored columns: screen x 0 gets plain's black pixel 3, and x 3 gets its blue pixel 0.
		drawRegion(plain, 0, 0, 4, 1, 1, 0, 0, 0, false, true);
		// Three mirrored columns fill second's 0..2 and show them; pixel 3 is never written and
		// stays 0.
		drawRegion(plain, 0, 0, 3, 1, 1, second, 0, 0, false, true);
		// The source's hidden pixel 1 lands at x 2, which keeps GREY.
		drawRegion(source, 0, 0, 4, 1, 1, 0, 0, 1, false, true);
		// With both sides masked, fourth's x 2 receives the hidden pixel and stays hidden.
		drawRegion(source, 0, 0, 4, 1, 1, fourth, 0, 0, false, true);
		assertEquals(0xFF000000, readPixel(0, 0, 0));
		assertEquals(BLUE, readPixel(0, 3, 0));
		assertEquals(0xFF000000, readPixel(second, 0, 0));
		assertEquals(BLUE, readPixel(second, 2, 0));
		assertEquals(0, readPixel(second, 3, 0));
		assertEquals(ORANGE, readPixel(0, 0, 1));
		assertEquals(GREY, readPixel(0, 2, 1));
		assertEquals(ORANGE, readPixel(fourth, 3, 0));
		assertEquals(0, readPixel(fourth, 2, 0));
	}

	@Test
	public void runCopierSkipsClearBitsAcrossWordEnds() {
		int id = openOffScreen(0, 80, 1, true);
		drawHLine(id, 0, 0, 80, ORANGE, true);
		// Colour 0 hides 28 to 67, a run across the word ends after bits 31 and 63, and pixel 70
		// alone inside the third word.
		drawHLine(id, 28, 0, 40, 0, true);
		drawHLine(id, 70, 0, 1, 0, true);
		drawRegion(id, 0, 0, 80, 1, 0, 0, 0, 3, false, true);
		int[] row = new int[80];
		getARGB(0, row, 0, 80, 0, 3, 80, 1);
		for (int x = 0; x < 80; x++) {
			// The copy skips each hidden run and writes orange again from 68 on, except at 70.
			assertEquals(x >= 28 && x < 68 || x == 70 ? GREY : ORANGE, row[x]);
		}
	}

	/** Only alpha 255 draws; on a masked surface other alphas clear the bit and keep the pixel. */
	@Test
	public void setPixelDrawsOnlyOpaqueColours() {
		int id = masked(3);
		// Alpha 0xFE is not opaque, so pixels 0 and 2 turn hidden and keep their orange.
		drawPixelIn(id, 0, 0xFE0000FF);
		drawPixelIn(id, 2, 0x000000FF);
		assertEquals(0x00FF8000, readPixel(id, 0, 0));
		assertEquals(0x00FF8000, readPixel(id, 2, 0));
		// An opaque colour draws the hidden pixel 1 and shows it again.
		drawPixelIn(id, 1, BLUE);
		assertEquals(BLUE, readPixel(id, 1, 0));
		// On the unmasked screen a non-opaque colour draws nothing, and the grey stays.
		drawHLine(0, 0, 0, 1, 0xFE0000FF, true);
		assertEquals(GREY, readPixel(0, 0, 0));
	}
}
