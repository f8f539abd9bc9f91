/*
 * Tests the static natives of NSystemAlphaNumericDisplay against two widgets on one Device:
 * channel 0 is the small display, channel 1 the large one. Each test starts and queries the
 * channels through init, then checks properties, cursor, text, wrapping and scrolls by reading the
 * widgets' lines and state. A last test swaps in a null display to check that the natives answer
 * zero.
 */
package com.fenreren.microbsp.microui.natives;

import static com.fenreren.microbsp.microui.natives.NSystemAlphaNumericDisplay.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import ej.duik.AlphaNumericDisplay;
import ej.duik.Device;
import pelreRix.pelreRix.NullTextDisplay;

public class NSystemAlphaNumericDisplayTest {

	/**
	 * 4 columns, 2 lines, monochrome, 2 colors, with a backlight; the large one has 8 columns, 3
	 * lines, 256 colors and no backlight.
	 */
	private final AlphaNumericDisplay small = new AlphaNumericDisplay(4, 2, false, 2, true);
	private final AlphaNumericDisplay large = new AlphaNumericDisplay(8, 3, true, 256, false);

	@Before
	public void setUp() {
		// Clearing the shared display system lets each test's init calls succeed again; otherwise
		// a channel started in one test would refuse init in the next.
		displaySystem = null;
		new Device(small, large);
	}

	private void start() {
		assertTrue(init(0, 0));
		assertTrue(init(1, 0));
	}

	private static void draw(int channel, int column, int row, String text, boolean wrap) {
		drawChars(channel, column, row, text.toCharArray(), 0, text.length(), wrap);
	}

	@Test
	public void startsEachDisplayOnceAndRefusesUnknownOnes() {
		// Channel 1 can start before channel 0; channels 2 and -1 are out of range, and a second
		// init of channel 1 is refused.
		assertTrue(init(1, 0));
		assertFalse(init(2, 0));
		assertFalse(init(-1, 0));
		assertFalse(init(1, 0));
		assertTrue(init(0, 0));
		assertEquals(8, getWidth(1));
		assertEquals(2, getHeight(0));
	}

	@Test
	public void propertiesBacklightAndContrast() {
		start();
		assertFalse(isColor(0));
		assertEquals(256, getNumberOfColors(1));
		setContrast(1, 30);
		assertEquals(30, getContrast(1));
		setBacklight(0, 70);
		// Switching the backlight off reads as 0, and switching it back on restores the 70 set
		// before.
		backlightOn(0, false);
		assertEquals(0, getBacklight(0));
		backlightOn(0, true);
		assertEquals(70, getBacklight(0));
		assertFalse(hasBacklight(1));
		// The large display has no backlight, so the set is ignored and the read stays 0.
		setBacklight(1, 70);
		assertEquals(0, getBacklight(1));
		assertEquals(0xFFFFFF, getColor(0, 0xC0C0C0));
		assertEquals(0x123456, getColor(1, 0x123456));
	}

	@Test
	public void cursorAndText() {
		start();
		setCursorPosition(1, 5, 2);
		draw(1, 1, 1, "HI", false);
		flushDisplay(1);
		assertArrayEquals(new String[] { "        ", " HI     ", "        " }, large.toLines());
		assertEquals(5, getCursorPositionX(1));
		// clear with false empties the grid and keeps the cursor; clear with true also sends it
		// back to column 0.
		clear(1, false);
		assertEquals(2, getCursorPositionY(1));
		assertEquals("        ", large.toLines()[1]);
		clear(1, true);
		assertEquals(0, getCursorPositionX(1));
		blinkCursor(1);
		assertEquals("blinking", large.getCursorState());
	}

	@Test
	public void wrapGoesOnAtTheNextLineAndStopsAfterTheLastOne() {
		start();
		draw(0, 2, 0, "ABCDEFGHI", false);
		assertArrayEquals(new String[] { "  AB", "    " }, small.toLines());
		draw(0, 2, 0, "ABCDEFGHI", true);
		assertArrayEquals(new String[] { "  AB", "CDEF" }, small.toLines());
	}

	@Test
	public void scrollMovesItsTextOnItsChannel() {
		start();
		int forward = createScroll(1, 0, 0, 3, 1, 8, 3);
		int backward = createScroll(1, 0, 1, 3, 1, 8, 3);
		// Offset 1 skips the x, so both scrolls hold ABC; after one move the forward one reads BCA
		// and the backward one CAB.
		assertTrue(setData(1, forward, "xABC".toCharArray(), 1, 3, false, false));
		assertTrue(setData(1, backward, "ABC".toCharArray(), 0, 3, false, true));
		assertTrue(updateScroll(forward, 5, START_SCROLL));
		assertTrue(updateScroll(backward, 5, START_SCROLL));
		moveScrolls(1);
		assertArrayEquals(new String[] { "BCA     ", "CAB     ", "        " }, large.toLines());
		updateScroll(forward, 0, STOP_SCROLL);
		updateScroll(backward, 0, DELETE_SCROLL);
		moveScrolls(1);
		assertEquals("BCA     ", large.toLines()[0]);
		assertEquals("CAB     ", large.toLines()[1]);
		// A deleted scroll refuses both start and new data, and the stopped one refuses a start
		// with 0 loops.
		assertFalse(updateScroll(backward, 1, START_SCROLL));
		assertFalse(setData(1, backward, "A".toCharArray(), 0, 1, false, false));
		assertFalse(updateScroll(forward, 0, START_SCROLL));
	}

	@Test
	public void loopsCountDownAndPauseBetweenLoops() {
		start();
		int counted = createScroll(0, 0, 0, 3, 1, 4, 2);
		int paused = createScroll(0, 0, 1, 3, 1, 4, 2);
		for (int id : new int[] { counted, paused }) {
			setData(0, id, "AB".toCharArray(), 0, 2, false, false);
			updateScroll(id, 2, START_SCROLL);
		}
		// With a 60000 wait, the paused scroll still shows AB after seven moves, while the counted
		// one moves on and ends back on AB.
		updateScrollWait(0, paused, 60000);
		for (int i = 0; i < 4; i++) {
			moveScrolls(0);
		}
		assertArrayEquals(new String[] { "B A ", "AB  " }, small.toLines());
		for (int i = 0; i < 3; i++) {
			moveScrolls(0);
		}
		assertArrayEquals(new String[] { "AB  ", "AB  " }, small.toLines());
	}

	@Test
	public void nullDisplayAnswersZero() {
		// Drawing on the null display must not fail, and every query answers 0 or false.
		new Device(new NullTextDisplay());
		assertTrue(init(0, 0));
		draw(0, 0, 0, "A", true);
		assertEquals(0, getWidth(0) + getHeight(0) + getNumberOfColors(0) + getContrast(0) + getBacklight(0)
				+ getCursorPositionX(0) + getColor(0, 0xFFFFFF));
		assertFalse(isColor(0) || hasBacklight(0));
	}
}
