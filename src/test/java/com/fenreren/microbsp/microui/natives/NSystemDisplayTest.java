/*
 * Exercises the native display calls on a simulated one-display device. setUp builds a Display
 * widget, registers it with a Device, initializes the backend, installs an LCDSystem and gets
 * context 0 for the screen. Each test draws through NSystemDisplay by id. It then checks either
 * the drawing buffer through readPixel, which answers ARGB, or the widget through getPixel, which
 * changes only at flushScreen. Offscreens, links, images and flying images take further ids from
 * the same numbering. assertPixels reads id 0 only.
 */
package com.fenreren.microbsp.microui.natives;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

import com.fenreren.display.LcdSystem;
import com.fenreren.microbsp.microui.LCDSystem;
import com.graphics.adapter.DisplayBackend;
import com.pelreRix.selroTra.GlyphBitmap;

import ej.duik.Device;
import ej.duik.Display;
import pelreRix.pelreRix.NullDisplay;

public class NSystemDisplayTest {

	/**
	 * Every colour is opaque ARGB, so a readPixel result must carry the 0xFF alpha byte to match.
	 */
	static final int W = 40, H = 30, BLACK = 0xFF000000, RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF,
			WHITE = 0xFFFFFFFF, YELLOW = 0xFFFFFF00;
	/** Colour (column + row) mod 4: every row and every column differs. */
	static final int[] BLOCK = new int[16];
	static {
		for (int i = 0; i < 16; i++) {
			// Index i is column i % 4 and row i / 4; for example i = 6 is column 2, row 1, and (2
			// + 1) % 4 = 3 picks WHITE.
			BLOCK[i] = new int[] { RED, GREEN, BLUE, WHITE }[(i % 4 + i / 4) % 4];
		}
	}

	Display widget;
	int gc;

	@Before
	public void setUp() {
		// The five numbers are width, height, bits per pixel, colours and alpha levels, as read
		// back below. The flags come back as colour, not double-buffered, and with a backlight.
		start(widget = new Display(W, H, 16, 65536, 16, true, false, true));
		gc = NSystemDisplay.initAndGetNextGraphicsContextId(0);
	}

	static void start(Display display) {
		new Device(display);
		DisplayBackend.initialize();
		LcdSystem.setSingleton(new LCDSystem());
	}

	@Test
	public void startsWithTheWidgetsProperties() {
		assertEquals(0, gc);
		assertEquals(-1, NSystemDisplay.initAndGetNextGraphicsContextId(1));
		assertArrayEquals(new int[] { W, H, 16, 65536, 16 }, new int[] { NSystemDisplay.getWidth(gc), NSystemDisplay.getHeight(gc),
				NSystemDisplay.getNbBitsPerPixel(gc), NSystemDisplay.getNumberOfColors(gc), NSystemDisplay.getNumberOfAlphaLevels(gc) });
		assertTrue(NSystemDisplay.isColor(gc));
		assertFalse(NSystemDisplay.isDoubleBuffered(gc));
	}

	@Test
	public void nullDisplayAnswersZeroOrFalse() {
		// Restarting with a NullDisplay replaces the widget, so the queries on id 0 answer zero or
		// false.
		start(new NullDisplay());
		assertArrayEquals(new int[5], new int[] { NSystemDisplay.getWidth(0), NSystemDisplay.getHeight(0),
				NSystemDisplay.getNbBitsPerPixel(0), NSystemDisplay.getNumberOfColors(0), NSystemDisplay.getNumberOfAlphaLevels(0) });
		assertFalse(NSystemDisplay.isColor(0) || NSystemDisplay.isDoubleBuffered(0) || NSystemDisplay.hasBacklight(0));
		// without colours, the fallback is kept
		NSystemDisplay.setAvailableColor(0, 3, RED, GREEN);
		assertEquals(GREEN, NSystemDisplay.getDisplayColor(0, 3));
	}

	@Test
	public void backlightAndContrast() {
		assertTrue(NSystemDisplay.hasBacklight(gc));
		NSystemDisplay.setContrast(gc, 40);
		NSystemDisplay.setBacklight(gc, 80);
		assertEquals(40, NSystemDisplay.getContrast(gc));
		assertEquals(80, NSystemDisplay.getBacklight(gc));
		// Off reads back 0, and switching on again restores the earlier level 80.
		NSystemDisplay.backlightOn(gc, false);
		assertEquals(0, NSystemDisplay.getBacklight(gc));
		NSystemDisplay.backlightOn(gc, true);
		assertEquals(80, NSystemDisplay.getBacklight(gc));
	}

	@Test
	public void drawsShapesInTheirColoursAndFlushesThem() {
		// The third argument is a length: x 1 with length 5 lights x 1 to 5, leaving x 6 black;
		// drawVLine works the same downwards.
		NSystemDisplay.drawHLine(gc, 1, 1, 5, RED, true);
		// drawPixel takes no colour and is checked as RED, the colour of the call before.
		NSystemDisplay.drawPixel(gc, 1, 3, true);
		NSystemDisplay.drawVLine(gc, 8, 1, 4, GREEN, true);
		NSystemDisplay.drawLine(gc, 10, 1, 14, 5, BLUE, true);
		// Width 5 and height 4 put the outline from 16,1 to 20,4, and only the outline is drawn.
		NSystemDisplay.drawRect(gc, 16, 1, 5, 4, RED, true);
		// The box spans 26..37 by 1..10; the edge midpoints are blue, while the corner 26,1 stays
		// black under the 8x8 rounding.
		NSystemDisplay.drawRoundRect(gc, 26, 1, 12, 10, 8, 8, BLUE, true);
		NSystemDisplay.drawEllipse(gc, 1, 10, 11, 7, GREEN, true);
		NSystemDisplay.drawCircle(gc, 20, 14, 4, BLUE, true);
		// The outline closes back to the first point, so 26,24 on the closing edge is green.
		NSystemDisplay.drawPolygon(gc, new int[] { 26, 20, 34, 20, 26, 28 }, GREEN, 3, true);
		assertPixels(RED, 1, 1, 5, 1, 1, 3, 16, 1, 20, 4);
		assertPixels(GREEN, 8, 1, 8, 4, 11, 13, 6, 10, 1, 13, 6, 16, 26, 20, 34, 20, 26, 28, 30, 24, 26, 24);
		assertPixels(BLUE, 10, 1, 12, 3, 14, 5, 31, 1, 26, 5, 37, 6, 31, 10, 24, 14, 20, 10, 16, 14, 20, 18);
		// past the line's end, inside the rectangle, the round corner, the centres
		assertPixels(BLACK, 6, 1, 17, 2, 26, 1, 6, 13, 20, 14);
		// Drawing changes only the buffer; the flush copies it to the widget without the alpha
		// byte.
		assertEquals(0, widget.getPixel(1, 1));
		NSystemDisplay.flushScreen(gc);
		assertEquals(0xFF0000, widget.getPixel(1, 1));
	}

	@Test
	public void readsAndBlendsPixels() {
		NSystemDisplay.drawHLine(gc, 0, 0, 2, RED, true);
		// After the array come x, y, width, height, offset and scan length. Half-white over RED
		// gives 0xFFFF8080, and alpha 0 leaves RED. Half-blue over black gives 0xFF000080.
		NSystemDisplay.drawARGB(gc, new int[] { 0x80FFFFFF, 0x00FFFFFF, 0x800000FF, BLUE }, 0, 0, 2, 2, 0, 2, true);
		assertEquals(0xFFFF8080, NSystemDisplay.readPixel(gc, 0, 0));
		int[] back = new int[6];
		// Offset 1 with scan length 3 puts row 0 in back[1..2] and row 1 in back[4..5]; back[0]
		// and back[3] keep 0.
		NSystemDisplay.getARGB(gc, back, 1, 3, 0, 0, 2, 2);
		assertArrayEquals(new int[] { 0, 0xFFFF8080, RED, 0, 0xFF000080, BLUE }, back);
	}

	@Test
	public void drawsOffscreensOnTheScreen() {
		// The plain offscreen takes id 1, the masked one id 2, whose pixels start hidden with
		// alpha 0.
		int off = NSystemDisplay.openOffScreen(gc, 2, 2, false);
		int masked = NSystemDisplay.openOffScreen(gc, 2, 2, true);
		assertEquals(2, masked);
		assertEquals(0, NSystemDisplay.readPixel(masked, 0, 0) >>> 24);
		NSystemDisplay.drawARGB(off, new int[] { RED, GREEN, BLUE, WHITE }, 0, 0, 2, 2, 0, 2, true);
		// The link draws into off's pixels, so its yellow stays in off after the link is closed.
		int link = NSystemDisplay.linkOffscreen(off, true);
		NSystemDisplay.drawHLine(link, 0, 0, 1, YELLOW, true);
		NSystemDisplay.closeOffScreen(link);
		assertEquals(YELLOW, NSystemDisplay.readPixel(off, 0, 0));
		NSystemDisplay.drawRegion(off, 0, 0, 2, 2, 0, gc, 5, 6, false, true);
		assertPixels(YELLOW, 5, 6);
		assertPixels(WHITE, 6, 7);
		// columns mirrored, doubled
		NSystemDisplay.drawRegion(off, 0, 0, 2, 2, 1, gc, 20, 6, true, true);
		// Mirrored, row 0's column 1 (GREEN) comes first and, doubled, fills 20..21 by 6..7.
		// Column 0 (YELLOW) follows at 22..23, and row 1 fills rows 8..9.
		assertPixels(GREEN, 20, 6, 21, 7);
		assertPixels(YELLOW, 22, 6, 23, 7);
		assertPixels(WHITE, 20, 9);
		// onto a 4x4 square: each pixel 2x2
		NSystemDisplay.drawDeformedImage(gc, off, new int[] { 10, 10, 14, 10, 14, 14, 10, 14 }, true);
		assertPixels(YELLOW, 11, 11);
		assertPixels(GREEN, 12, 10);
		assertPixels(BLUE, 10, 12);
		assertPixels(WHITE, 13, 13);
		// The far corner stays black, so the square's pixels run 10..13 each way.
		assertPixels(BLACK, 14, 14);
		NSystemDisplay.closeOffScreen(off);
		// Closing off frees id 1 for the next offscreen.
		assertEquals(off, NSystemDisplay.openOffScreen(gc, 1, 1, false));
	}

	@Test
	public void loadsImages() throws Exception {
		BufferedImage png = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		png.setRGB(0, 0, 0xFF123456);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(png, "png", bytes);
		// The PNG sits 3 bytes into the array, so loadImage must honour the offset and length.
		byte[] data = new byte[bytes.size() + 3];
		System.arraycopy(bytes.toByteArray(), 0, data, 3, bytes.size());
		int image = NSystemDisplay.loadImage(gc, data, 3, bytes.size(), 0);
		assertEquals(2, NSystemDisplay.getWidth(image));
		assertEquals(0xFF123456, NSystemDisplay.readPixel(image, 0, 0));
		assertEquals(0, NSystemDisplay.readPixel(image, 1, 0) >>> 24);
		int badge = stream("images/badge.png", 0);
		assertEquals(8, NSystemDisplay.getHeight(badge));
		assertEquals(WHITE, NSystemDisplay.readPixel(badge, 4, 4));
	}

	@Test
	public void flyingImagesAreDrawnOverTheScreenAtFlush() {
		NSystemDisplay.drawHLine(gc, 0, 0, W, RED, true);
		int image = NSystemDisplay.openOffScreen(gc, 2, 1, true);
		NSystemDisplay.drawHLine(image, 0, 0, 1, BLUE, true);
		int flying = NSystemDisplay.openFlyingImage(image, 4, 0);
		assertFalse(NSystemDisplay.isShownFlyingImage(flying));
		NSystemDisplay.showFlyingImage(flying, true);
		NSystemDisplay.flushScreen(gc);
		assertTrue(NSystemDisplay.isShownFlyingImage(flying));
		// With the default background setting, the hidden pixel 5 comes out as 0 instead of the
		// red below.
		assertArrayEquals(new int[] { 0xFF0000, 0xFF, 0 }, shown(3, 3));
		NSystemDisplay.changeBackground(flying, false);
		NSystemDisplay.setFlyingImagePosition(flying, 10, 0);
		NSystemDisplay.flushScreen(gc);
		// After the move the old spot shows red again, and with the background off the hidden
		// pixel 11 lets the red through.
		assertArrayEquals(new int[] { 0xFF0000, 0xFF0000 }, shown(4, 2));
		assertArrayEquals(new int[] { 0xFF, 0xFF0000 }, shown(10, 2));
		NSystemDisplay.showFlyingImage(flying, false);
		NSystemDisplay.flushScreen(gc);
		assertEquals(0xFF0000, widget.getPixel(10, 0));
		NSystemDisplay.showFlyingImage(flying, true);
		// Closing a shown flying image removes it from later flushes.
		NSystemDisplay.closeFlyingImage(flying);
		NSystemDisplay.flushScreen(gc);
		assertFalse(NSystemDisplay.isShownFlyingImage(flying));
		assertEquals(0xFF0000, widget.getPixel(10, 0));
	}

	@Test
	public void coloursEllipsisAndCollisions() {
		NSystemDisplay.setAvailableColor(gc, 255, RED, GREEN);
		assertEquals(RED, NSystemDisplay.getDisplayColor(gc, 255));
		NSystemDisplay.setEllipsis(gc, true);
		assertEquals(8, ((GlyphBitmap) LcdSystem.getDisplaySystem()).glyphs[gc].flags & 8);
		// a: shown pixel, hidden pixel; b: one shown pixel
		int a = NSystemDisplay.openOffScreen(gc, 2, 1, true);
		int b = NSystemDisplay.openOffScreen(gc, 1, 1, true);
		NSystemDisplay.drawHLine(a, 0, 0, 1, RED, true);
		NSystemDisplay.drawHLine(b, 0, 0, 1, RED, true);
		// After the two regions come b's position relative to a and a mode; b lies on a's shown
		// pixel at 0,0, past a at 2,0 and below it at 0,1.
		assertTrue(NSystemDisplay.collidesWith(a, b, 0, 0, 2, 1, 0, 0, 1, 1, 0, 0, 0));
		assertFalse(NSystemDisplay.collidesWith(a, b, 0, 0, 2, 1, 0, 0, 1, 1, 2, 0, 0));
		assertFalse(NSystemDisplay.collidesWith(a, b, 0, 0, 2, 1, 0, 0, 1, 1, 0, 1, 0));
		// over the hidden pixel: only the rectangles meet
		assertFalse(NSystemDisplay.collidesWith(a, b, 0, 0, 2, 1, 0, 0, 1, 1, 1, 0, 0));
		// Mode 1 leaves the masks out, so the overlapping rectangles alone collide.
		assertTrue(NSystemDisplay.collidesWith(a, b, 0, 0, 2, 1, 0, 0, 1, 1, 1, 0, 1));
	}

	@Test
	public void clipsAtEachEdge() {
		NSystemDisplay.setClipRect(gc, 5, 6, 10, 8);
		fill(gc, RED);
		assertClipped(RED);
		int off = NSystemDisplay.openOffScreen(gc, W, H, false);
		fill(off, GREEN);
		NSystemDisplay.drawRegion(off, 0, 0, W, H, 0, gc, 0, 0, false, true);
		assertClipped(GREEN);
		fill(off, BLUE);
		// Half the offscreen, doubled, covers the whole screen, so the scaled copy is clipped too.
		NSystemDisplay.drawRegion(off, 0, 0, W / 2, H / 2, 0, gc, 0, 0, true, true);
		assertClipped(BLUE);
	}

	/** Inside the clip 5..14 x 6..13 at each corner, black just outside each edge. */
	void assertClipped(int color) {
		assertPixels(color, 5, 6, 14, 6, 5, 13, 14, 13);
		assertPixels(BLACK, 4, 6, 5, 5, 15, 13, 14, 14);
	}

	@Test(timeout = 5000)
	public void drawsLinesInEveryOctant() {
		// Each end lies 6 along its long axis, so every line has 7 pixels, both ends included.
		int[][] ends = { { 6, 2 }, { 2, 6 }, { -2, 6 }, { -6, 2 }, { -6, -2 }, { -2, -6 }, { 2, -6 }, { 6, -2 } };
		for (int[] end : ends) {
			fill(gc, BLACK);
			NSystemDisplay.drawLine(gc, 10, 10, 10 + end[0], 10 + end[1], RED, true);
			int lit = 0;
			for (int i = 0; i < W * H; i++) {
				lit += NSystemDisplay.readPixel(gc, i % W, i / W) == RED ? 1 : 0;
			}
			assertEquals(7, lit);
			// one pixel a step along the long axis, the nearest to the line (a third off at most)
			for (int t = 0; t <= 6; t++) {
				// For end 6,2 at t = 1 this expects 11,10, since 2/6 rounds to 0.
				assertPixels(RED, 10 + Math.round(t * end[0] / 6f), 10 + Math.round(t * end[1] / 6f));
			}
		}
	}

	@Test
	public void drawsArcsFromTheStartAngleCounterclockwise() {
		// centre 10,10, radius 10
		NSystemDisplay.drawArc(gc, 0, 0, 21, 21, 0, 90, RED, true);
		NSystemDisplay.drawArc(gc, 0, 0, 21, 21, 180, 90, GREEN, true);
		assertPixels(RED, 20, 10, 17, 3, 10, 0);
		assertPixels(GREEN, 0, 10, 3, 17, 10, 20);
		assertPixels(BLACK, 3, 3, 17, 17);
		// A negative arc turns clockwise, from 20,10 down to 10,20.
		NSystemDisplay.drawArc(gc, 0, 0, 21, 21, 0, -90, BLUE, true);
		assertPixels(BLUE, 20, 10, 17, 17, 10, 20);
		assertPixels(RED, 10, 0);
	}

	@Test
	public void overlappingCopiesDoNotSmear() {
		int[][] moves = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 }, { 1, 1 }, { -1, -1 }, { 1, -1 }, { -1, 1 } };
		for (int[] move : moves) {
			NSystemDisplay.drawARGB(gc, BLOCK, 10, 10, 4, 4, 0, 4, true);
			// BLOCK differs in every row and column, so a copy that reread pixels it had already
			// overwritten would repeat one and fail.
			NSystemDisplay.copyAreaNative(gc, 10, 10, 4, 4, 10 + move[0], 10 + move[1], 0, true);
			int[] moved = new int[16];
			NSystemDisplay.getARGB(gc, moved, 0, 4, 10 + move[0], 10 + move[1], 4, 4);
			assertArrayEquals(BLOCK, moved);
		}
	}

	@Test
	public void rawImagesHaveTheirHeaderSwappedButNotTheirPixels() {
		// src/test/resources/images/gradient_raw: 8x8, pixel x, y = 0xFF, x * 32 + 31, y * 32 + 31, 0x80
		int raw = stream("images/gradient", -1);
		assertEquals(8, NSystemDisplay.getWidth(raw));
		assertEquals(8, NSystemDisplay.getHeight(raw));
		// The four bytes come back in file order; for pixel 7,0 that is 0xFF, 7 * 32 + 31 = 0xFF,
		// 0x1F and 0x80.
		assertEquals(0xFF1F1F80, NSystemDisplay.readPixel(raw, 0, 0));
		assertEquals(0xFFFF1F80, NSystemDisplay.readPixel(raw, 7, 0));
		assertEquals(0xFF1FFF80, NSystemDisplay.readPixel(raw, 0, 7));
		assertEquals(0xFFFFFF80, NSystemDisplay.readPixel(stream("images/gradient_raw", -1), 7, 7));
	}

	@Test
	public void errorReturns() {
		// -4 marks a missing resource, and -2 marks bytes that decode to no image.
		assertEquals(-4, stream("images/none.png", 0));
		assertEquals(-4, stream("images/none", -1));
		assertEquals(-2, NSystemDisplay.loadImage(gc, new byte[8], 0, 8, 0));
		for (int i = 1; i < 64; i++) {
			// Ids 1 to 63 come in order; after that the next offscreen, link and image each get
			// -2.
			assertEquals(i, NSystemDisplay.openOffScreen(gc, 1, 1, false));
		}
		assertEquals(-2, NSystemDisplay.openOffScreen(gc, 1, 1, false));
		assertEquals(-2, NSystemDisplay.linkOffscreen(1, true));
		assertEquals(-2, stream("images/gradient", -1));
	}

	int stream(String name, int options) {
		byte[] path = name.getBytes();
		return NSystemDisplay.loadImageStream(gc, path, 0, path.length, options);
	}

	static void fill(int id, int color) {
		for (int y = 0; y < H; y++) {
			NSystemDisplay.drawHLine(id, 0, y, W, color, true);
		}
	}

	/** @return what the widget shows of row 0 from x */
	int[] shown(int x, int count) {
		int[] rgb = new int[count];
		for (int i = 0; i < count; i++) {
			rgb[i] = widget.getPixel(x + i, 0);
		}
		return rgb;
	}

	/** @param xy x and y of each pixel, interleaved */
	static void assertPixels(int color, int... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			// Comparing hex strings makes a failure print both colours in hex beside the
			// coordinates.
			assertEquals("pixel " + xy[i] + "," + xy[i + 1], Integer.toHexString(color),
					Integer.toHexString(NSystemDisplay.readPixel(0, xy[i], xy[i + 1])));
		}
	}
}
