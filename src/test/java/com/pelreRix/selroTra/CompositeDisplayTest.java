/*
 * Drives NSystemDisplay on a device with two displays. A handle's top four bits pick a bank, one
 * per display, and its low 28 bits the id inside it, so SECOND is bank 1's screen. thrownIndex
 * turns the ArrayIndexOutOfBoundsException for an unknown bank or id into the index it names,
 * which shows how a handle was split.
 */
package com.pelreRix.selroTra;

import static com.fenreren.microbsp.microui.natives.NSystemDisplay.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

import com.fenreren.display.LcdSystem;
import com.fenreren.microbsp.microui.LCDSystem;
import com.fenreren.pelreRix.DisplaySystem;
import com.graphics.adapter.DisplayBackend;
import com.pelreRix.selroTra.pelreRix.MaskedGlyph;

import ej.duik.Device;
import ej.duik.Display;
import selroTra.selroTra.selroTra.LayoutStack;

public class CompositeDisplayTest {

	private static final int SECOND = 0x10000000;

	private final Display first = new Display(40, 30, 24, 1 << 24, 256, true, true, true);
	private final Display second = new Display(20, 10, 24, 1 << 24, 256, true, true, true);
	private DisplaySystem system;

	@Before
	public void setUp() {
		new Device(first, second);
		DisplayBackend.initialize();
		LcdSystem.setSingleton(new LCDSystem());
		system = LcdSystem.getDisplaySystem();
	}

	private static int thrownIndex(Runnable call) {
		try {
			call.run();
		} catch (ArrayIndexOutOfBoundsException e) {
			// The message's second word is the index, as in "Index 8 out of bounds for length 2".
			return Integer.parseInt(e.getMessage().split(" ")[1]);
		}
		throw new AssertionError("no exception");
	}

	@Test
	public void drawsOnTheWidgetOfTheHandlesBank() {
		assertEquals(-1, initAndGetNextGraphicsContextId(0));
		drawRect(0, 1, 1, 5, 5, 0xFFFF0000, true);
		// Bank 1 draws only on the second widget; the offscreen opened through SECOND is copied
		// there too, and the first widget keeps 0 at 10,2.
		drawRect(SECOND, 1, 1, 5, 5, 0xFF00FF00, true);
		int off = openOffScreen(SECOND, 4, 4, false);
		drawRect(off, 0, 0, 4, 4, 0xFF0000FF, true);
		drawRegion(off, 0, 0, 4, 4, 0, SECOND, 10, 2, false, true);
		assertEquals(0xFF00FF00, readPixel(SECOND, 1, 1));
		flushScreen(0);
		flushScreen(SECOND);
		assertEquals(0xFF0000, first.getPixel(1, 1));
		assertEquals(0x00FF00, second.getPixel(1, 1));
		assertEquals(0x0000FF, second.getPixel(10, 2));
		assertEquals(0, first.getPixel(10, 2));
	}

	@Test
	public void createdHandlesKeepTheirBankAndRawCallsUseBankZero() throws Exception {
		int off = openOffScreen(SECOND, 4, 4, false);
		// Every object created through bank 1 carries it: offscreen, link, decoded image and
		// internal image take ids 1 to 4, each ORed with SECOND.
		assertEquals(SECOND | 1, off);
		assertEquals(SECOND | 2, linkOffscreen(off, true));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] encoded = png.toByteArray();
		assertEquals(SECOND | 3, loadImage(SECOND, encoded, 0, encoded.length, 0));
		// The header fields are little-endian, and the last four bytes are the pixel, read in
		// order as 0xFF010203.
		byte[] raw = { 1, 0, 1, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, -1, 1, 2, 3 };
		int internal = system.loadInternalImage(SECOND, LayoutStack.map(raw), raw.length);
		assertEquals(SECOND | 4, internal);
		assertEquals(0xFF010203, readPixel(internal, 0, 0));
		assertTrue(system.hasDisplay(1));
		// Only banks 0 and 1 exist, so display 2 throws with index 2.
		assertEquals(2, thrownIndex(() -> system.hasDisplay(2)));
		int address = LayoutStack.map(new char[] { 'Z', (char) -3 }).getAddress();
		assertEquals('Z', system.readChar(address));
		// The char 0xFFFD comes back from readMemory as -3.
		assertEquals(-3, system.readMemory(address + 2));
	}

	@Test
	public void handleObjectsGoToTheFallbackBank() throws Exception {
		drawRect(0, 0, 0, 2, 2, 0xFFFF0000, true);
		drawRect(SECOND, 0, 0, 2, 2, 0xFF00FF00, true);
		flushScreen(0);
		flushScreen(SECOND);
		// A glyph object from no bank resolves against bank 0, whose screen is red.
		assertEquals(0xFFFF0000, system.mapHandle(new MaskedGlyph(), 0, 0, 1, true));
		drawRect(openOffScreen(0, 3, 3, false), 0, 0, 3, 3, 0xFF0000FF, true);
		// banks is private, so reflection fetches bank 0's entry for id 1.
		Field banks = CompositeDisplay.class.getDeclaredField("banks");
		banks.setAccessible(true);
		Glyph offscreen = ((GlyphBitmap[]) banks.get(system))[0].glyphs[1];
		system.drawHandle(offscreen, 10, 10, 3, 3, true);
		system.mapTo(offscreen, 15, 15);
		// drawHandle at 10,10 and mapTo at 15,15 both put the 3x3 blue offscreen on bank 0's
		// screen.
		assertEquals(0xFF0000FF, readPixel(0, 12, 12));
		assertEquals(0xFF0000FF, readPixel(0, 17, 17));
	}

	@Test
	public void bankIndexIsTheUnsignedTopFourBits() {
		// The bank is read unsigned: 0x80000000 names bank 8, not a negative one.
		assertEquals(8, thrownIndex(() -> getWidth(0x80000000)));
		assertEquals(15, thrownIndex(() -> flushScreen(0xF0000000)));
		assertEquals(2, thrownIndex(() -> drawRect(0x20000000, 0, 0, 1, 1, -1, true)));
	}

	@Test
	public void offsetKeepsTheLow28BitsAndFailuresStayNegative() {
		assertEquals(1, openOffScreen(0, 5, 5, false));
		// Each bank numbers its ids from 1, and the widths 5 and 7 show the two ids stay apart.
		assertEquals(SECOND | 1, openOffScreen(SECOND, 7, 3, false));
		assertEquals(7, getWidth(SECOND | 1));
		assertEquals(5, getWidth(1));
		// 0x1FFFFFFF splits into bank 1 and id 0x0FFFFFFF.
		assertEquals(0x0FFFFFFF, thrownIndex(() -> getHeight(0x1FFFFFFF)));
		// A failure returns plain -2, not ORed with the bank.
		assertEquals(-2, loadImage(SECOND, new byte[] { 1, 2 }, 0, 2, 0));
	}
}
