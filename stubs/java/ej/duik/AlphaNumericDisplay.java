package ej.duik;

import java.util.Arrays;

/**
 * Stand-in for the host's character display widget: a grid of characters with a cursor, a
 * backlight and a contrast. A widget built with no arguments has an empty grid and answers 0 or
 * false.
 */
public class AlphaNumericDisplay extends VisualObject {

	private static final char VOID_CHARACTER = ' ';

	private final int nbCols;
	private final int nbLines;
	private final char[] grid;
	private final boolean color;
	private final int numberOfColors;
	private final boolean backlight;
	private int backlightValue;
	private boolean backlightOn = true;
	private int contrast;
	private int cursorX;
	private int cursorY;
	private boolean cursorShown;
	private boolean cursorBlinking;

	public AlphaNumericDisplay() {
		this(0, 0, false, 0, false);
	}

	/**
	 * @param nbCols number of columns of the grid
	 * @param nbLines number of lines of the grid
	 * @param color true for a color display
	 * @param numberOfColors colors the display shows (grey levels for a monochrome display)
	 * @param backlight true if the display has a backlight
	 */
	public AlphaNumericDisplay(int nbCols, int nbLines, boolean color, int numberOfColors, boolean backlight) {
		this.nbCols = nbCols;
		this.nbLines = nbLines;
		this.grid = new char[nbCols * nbLines];
		this.color = color;
		this.numberOfColors = numberOfColors;
		this.backlight = backlight;
		clear();
	}

	public int getNbCols() {
		return nbCols;
	}

	public int getNbLines() {
		return nbLines;
	}

	public boolean isColor() {
		return color;
	}

	public int getNumberOfColors() {
		return numberOfColors;
	}

	/**
	 * @param microUIColor a 0xRRGGBB color
	 * @return the color the display shows for it: the color itself on a color display, the nearest
	 *         of its grey levels on a monochrome one
	 */
	public int getDisplayColor(int microUIColor) {
		if (color) {
			return microUIColor & 0xFFFFFF;
		}
		if (numberOfColors < 2) {
			return 0;
		}
		int grey = (((microUIColor >> 16) & 0xFF) + ((microUIColor >> 8) & 0xFF) + (microUIColor & 0xFF)) / 3;
		int level = (grey * (numberOfColors - 1) + 127) / 255;
		return level * 255 / (numberOfColors - 1) * 0x010101;
	}

	public boolean hasBacklight() {
		return backlight;
	}

	/**
	 * A display without backlight keeps 0.
	 */
	public void setBacklight(int value) {
		if (backlight) {
			backlightValue = value;
		}
	}

	/**
	 * @return the backlight intensity, 0 while the backlight is switched off
	 */
	public int getBacklight() {
		return backlightOn ? backlightValue : 0;
	}

	/**
	 * Switching the backlight off keeps its intensity for when it is switched on again.
	 */
	public void switchBacklight(boolean value) {
		backlightOn = value;
	}

	public void setContrast(int value) {
		contrast = value;
	}

	public int getContrast() {
		return contrast;
	}

	public void setCursorPosition(int x, int y) {
		cursorX = x;
		cursorY = y;
	}

	public int getCursorPositionX() {
		return cursorX;
	}

	public int getCursorPositionY() {
		return cursorY;
	}

	public void showCursor() {
		cursorShown = true;
		cursorBlinking = false;
	}

	public void hideCursor() {
		cursorShown = false;
		cursorBlinking = false;
	}

	public void blinkCursor() {
		cursorShown = true;
		cursorBlinking = true;
	}

	/**
	 * @return "hidden", "shown" or "blinking"
	 */
	public String getCursorState() {
		return cursorBlinking ? "blinking" : cursorShown ? "shown" : "hidden";
	}

	public void drawChar(int x, int y, char c) {
		grid[y * nbCols + x] = c;
	}

	public void drawChars(int offset, int length, char[] data) {
	}

	public void writeString(char[] str) {
	}

	public void getData(char[] dest, int destPos, int srcX, int srcY, int width, int lines) {
	}

	public char getVoidCharacter() {
		return VOID_CHARACTER;
	}

	/**
	 * Fills the grid with the void character; the cursor stays where it is.
	 */
	public void clear() {
		Arrays.fill(grid, VOID_CHARACTER);
	}

	/**
	 * Clears the grid and brings the cursor home, hidden. Backlight and contrast are kept.
	 */
	public void reset() {
		clear();
		setCursorPosition(0, 0);
		hideCursor();
	}

	/**
	 * The grid is what the widget shows, so there is nothing to copy.
	 */
	public void flush() {
	}

	/**
	 * The stand-in shows its grid as soon as it is built: there is no power to switch.
	 */
	public void powerOn() {
	}

	/**
	 * The stand-in holds no host resource to release.
	 */
	public void dispose() {
	}

	/**
	 * @return the grid as text, one string per line
	 */
	public String[] toLines() {
		String[] lines = new String[nbLines];
		for (int y = 0; y < nbLines; y++) {
			lines[y] = new String(grid, y * nbCols, nbCols);
		}
		return lines;
	}
}
