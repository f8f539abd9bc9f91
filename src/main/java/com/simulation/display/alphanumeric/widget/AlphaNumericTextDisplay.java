package com.simulation.display.alphanumeric.widget;

import ej.duik.AlphaNumericDisplay;

/**
 * The character display as the driver sees it: a grid of columns and lines on a host widget.
 */
public class AlphaNumericTextDisplay {

	private final AlphaNumericDisplay display;

	/**
	 * @param display the host widget showing the characters
	 */
	public AlphaNumericTextDisplay(AlphaNumericDisplay display) {
		this.display = display;
	}

	/**
	 * @return the number of columns
	 */
	public int getWidth() {
		return display.getNbCols();
	}

	/**
	 * @return the number of lines
	 */
	public int getHeight() {
		return display.getNbLines();
	}

	public boolean isColor() {
		return display.isColor();
	}

	public int getNumberOfColors() {
		return display.getNumberOfColors();
	}

	/**
	 * @param color a 0xRRGGBB color
	 * @return the color the widget shows for it
	 */
	public int getDisplayColor(int color) {
		return display.getDisplayColor(color);
	}

	public boolean hasBacklight() {
		return display.hasBacklight();
	}

	public void setBacklight(int value) {
		display.setBacklight(value);
	}

	public int getBacklight() {
		return display.getBacklight();
	}

	public void switchBacklight(boolean on) {
		display.switchBacklight(on);
	}

	public void setContrast(int value) {
		display.setContrast(value);
	}

	public int getContrast() {
		return display.getContrast();
	}

	public void setCursorPosition(int column, int row) {
		display.setCursorPosition(column, row);
	}

	public int getCursorColumn() {
		return display.getCursorPositionX();
	}

	public int getCursorRow() {
		return display.getCursorPositionY();
	}

	public void showCursor() {
		display.showCursor();
	}

	public void hideCursor() {
		display.hideCursor();
	}

	public void blinkCursor() {
		display.blinkCursor();
	}

	/**
	 * Puts one character in the grid; the cursor does not move.
	 */
	public void drawChar(int column, int row, char c) {
		display.drawChar(column, row, c);
	}

	/**
	 * @return the character of an empty cell
	 */
	public char getVoidCharacter() {
		return display.getVoidCharacter();
	}

	/**
	 * Empties the grid; the cursor stays where it is.
	 */
	public void clear() {
		display.clear();
	}

	/**
	 * Shows what was drawn.
	 */
	public void flush() {
		display.flush();
	}

	/**
	 * Empties the grid and brings the cursor home.
	 */
	public void reset() {
		display.reset();
	}
}
