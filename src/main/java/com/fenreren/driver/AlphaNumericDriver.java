package com.fenreren.driver;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import com.simulation.display.alphanumeric.widget.AlphaNumericTextDisplay;

/**
 * Driver of one character display. The channel given to each call is not used: the driver has a
 * single display.
 * <p>
 * Text is drawn from a given column and row without moving the cursor. Without wrap it stops at the
 * last column; with wrap it goes on at column 0 of the next line, and it stops after the last column
 * of the last line, so it never overwrites the top lines.
 * <p>
 * A scroll is a window of the display showing part of a text. The text runs round the window as a
 * ring (padded with void characters when it is shorter than the window): each call to
 * {@link #moveScrolls(int)} moves the text of every started scroll one character, to the left
 * (forward) or to the right (backward). A loop ends when the text has gone round once and is back at
 * its start; the scroll then pauses for its wait time before the next loop, and stops when no loop
 * is left. The host calls {@link #moveScrolls(int)}: the driver starts no thread.
 */
public class AlphaNumericDriver implements ScreenDriver {

	/**
	 * A scrolling window and its text.
	 */
	private static class Scroll {
		final int column;
		final int row;
		final int nbColumn;
		final int nbRow;
		char[] text = new char[0];
		boolean wrap;
		boolean backward;
		// Length of the ring: the text, padded to the cells that show it.
		int ringLength;
		// Index in the ring of the character in the window's first cell.
		int position;
		boolean started;
		int loopsLeft;
		int wait;
		// Time (System.currentTimeMillis) before which the next loop may not start.
		long nextLoopTime;

		Scroll(int column, int row, int nbColumn, int nbRow, int wait) {
			this.column = column;
			this.row = row;
			this.nbColumn = nbColumn;
			this.nbRow = nbRow;
			this.wait = wait;
			this.ringLength = nbColumn;
		}

		/**
		 * @return the number of cells showing the text: the whole window with wrap, its first row
		 *         without
		 */
		int shownCells() {
			return wrap ? nbColumn * nbRow : nbColumn;
		}
	}

	private final AlphaNumericTextDisplay textDisplay;
	private final int idleTimeout;
	private final Map<Integer, Scroll> scrolls = new LinkedHashMap<>();
	private int nextScrollId;

	/**
	 * @param textDisplay the display to drive
	 * @param idleTimeout the default pause between two loops of a scroll, in milliseconds
	 */
	public AlphaNumericDriver(AlphaNumericTextDisplay textDisplay, int idleTimeout) {
		this.textDisplay = textDisplay;
		this.idleTimeout = idleTimeout;
	}

	@Override
	public void reset() {
		scrolls.clear();
		textDisplay.reset();
	}

	@Override
	public int getWidth(int channel) {
		return textDisplay.getWidth();
	}

	@Override
	public int getHeight(int channel) {
		return textDisplay.getHeight();
	}

	@Override
	public boolean isColor(int channel) {
		return textDisplay.isColor();
	}

	@Override
	public int getNumberOfColors(int channel) {
		return textDisplay.getNumberOfColors();
	}

	@Override
	public boolean hasBacklight(int channel) {
		return textDisplay.hasBacklight();
	}

	@Override
	public void setContrast(int channel, int value) {
		textDisplay.setContrast(value);
	}

	@Override
	public int getContrast(int channel) {
		return textDisplay.getContrast();
	}

	@Override
	public void setBacklight(int channel, int value) {
		textDisplay.setBacklight(value);
	}

	@Override
	public int getBacklight(int channel) {
		return textDisplay.getBacklight();
	}

	@Override
	public void backlightOn(int channel, boolean on) {
		textDisplay.switchBacklight(on);
	}

	@Override
	public void setCursorPosition(int channel, int column, int row) {
		textDisplay.setCursorPosition(column, row);
	}

	@Override
	public int getCursorPositionX(int channel) {
		return textDisplay.getCursorColumn();
	}

	@Override
	public int getCursorPositionY(int channel) {
		return textDisplay.getCursorRow();
	}

	@Override
	public void showCursor(int channel) {
		textDisplay.showCursor();
	}

	@Override
	public void hideCursor(int channel) {
		textDisplay.hideCursor();
	}

	@Override
	public void blinkCursor(int channel) {
		textDisplay.blinkCursor();
	}

	@Override
	public void clear(int channel, boolean home) {
		textDisplay.clear();
		if (home) {
			textDisplay.setCursorPosition(0, 0);
		}
	}

	/**
	 * The color is a 0xRRGGBB value; the display answers the color it shows for it.
	 */
	@Override
	public int getColor(int channel, int colorIndex) {
		return textDisplay.getDisplayColor(colorIndex);
	}

	@Override
	public void setColor(int channel, int colorIndex) {
		// The widget has no text color: it shows its characters in its own color.
	}

	@Override
	public void drawChars(int channel, int column, int row, char[] buffer, int displayOffset, int length, boolean wrap) {
		for (int i = 0; i < length; i++) {
			if (column == textDisplay.getWidth()) {
				// Past the last column: go on at the next line, unless there is no wrap or no line left.
				if (!wrap || row + 1 == textDisplay.getHeight()) {
					return;
				}
				column = 0;
				row++;
			}
			textDisplay.drawChar(column++, row, buffer[displayOffset + i]);
		}
	}

	@Override
	public void flushDisplay(int channel) {
		textDisplay.flush();
	}

	/**
	 * The scroll ids of a driver are numbered from 0 up. The screen size given is not used: the
	 * driver knows its display.
	 */
	@Override
	public int createScroll(int channel, int column, int row, int nbColumn, int nbRow, int window_w, int window_h) {
		int scrollId = nextScrollId++;
		scrolls.put(scrollId, new Scroll(column, row, nbColumn, nbRow, idleTimeout));
		return scrollId;
	}

	/**
	 * @return false if the scroll does not exist or there is no loop to run
	 */
	@Override
	public boolean startScroll(int scrollId, int loop) {
		Scroll scroll = scrolls.get(scrollId);
		if (scroll == null || loop <= 0) {
			return false;
		}
		scroll.started = true;
		scroll.loopsLeft = loop;
		scroll.nextLoopTime = 0;
		return true;
	}

	/**
	 * The text stays where it is.
	 */
	@Override
	public void stopScroll(int scrollId, int loop) {
		Scroll scroll = scrolls.get(scrollId);
		if (scroll != null) {
			scroll.started = false;
		}
	}

	/**
	 * The window keeps the text it shows.
	 */
	@Override
	public void deleteScroll(int scrollId, int loop) {
		scrolls.remove(scrollId);
	}

	@Override
	public void moveScrolls(int channel) {
		long now = System.currentTimeMillis();
		boolean moved = false;
		for (Scroll scroll : scrolls.values()) {
			if (scroll.started && now >= scroll.nextLoopTime) {
				int step = scroll.backward ? scroll.ringLength - 1 : 1;
				scroll.position = (scroll.position + step) % scroll.ringLength;
				drawScroll(scroll);
				moved = true;
				if (scroll.position == 0) {
					// The text has gone round once.
					scroll.loopsLeft--;
					scroll.started = scroll.loopsLeft > 0;
					scroll.nextLoopTime = now + scroll.wait;
				}
			}
		}
		if (moved) {
			textDisplay.flush();
		}
	}

	/**
	 * Shows the text from its start.
	 */
	@Override
	public boolean setData(int channel, int scrollId, char[] buffer, int displayOffset, int length, boolean wrap, boolean backward) {
		Scroll scroll = scrolls.get(scrollId);
		if (scroll == null) {
			return false;
		}
		scroll.text = Arrays.copyOfRange(buffer, displayOffset, displayOffset + length);
		scroll.wrap = wrap;
		scroll.backward = backward;
		scroll.ringLength = Math.max(length, scroll.shownCells());
		scroll.position = 0;
		drawScroll(scroll);
		return true;
	}

	/**
	 * The new wait applies from the next loop.
	 */
	@Override
	public void updateScrollWait(int channel, int scrollId, int timeToWaitMs) {
		Scroll scroll = scrolls.get(scrollId);
		if (scroll != null) {
			scroll.wait = timeToWaitMs;
		}
	}

	/**
	 * Draws the window of the scroll from its position in the ring.
	 */
	private void drawScroll(Scroll scroll) {
		char voidCharacter = textDisplay.getVoidCharacter();
		int shownCells = scroll.shownCells();
		for (int r = 0; r < scroll.nbRow; r++) {
			for (int c = 0; c < scroll.nbColumn; c++) {
				int cell = r * scroll.nbColumn + c;
				char character = voidCharacter;
				if (cell < shownCells) {
					int index = (scroll.position + cell) % scroll.ringLength;
					if (index < scroll.text.length) {
						character = scroll.text[index];
					}
				}
				textDisplay.drawChar(scroll.column + c, scroll.row + r, character);
			}
		}
	}
}
