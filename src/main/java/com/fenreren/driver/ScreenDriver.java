package com.fenreren.driver;

/**
 * Driver of one or more character displays. Every call names the display channel it is meant for;
 * a driver of a single display answers for its display whatever the channel.
 */
public interface ScreenDriver {

	/**
	 * Clears the displays, brings their cursors home and drops their scrolls.
	 */
	void reset();

	/**
	 * @param channel display channel number
	 * @return the display width, in columns
	 */
	int getWidth(int channel);

	/**
	 * @param channel display channel number
	 * @return the display height, in lines
	 */
	int getHeight(int channel);

	/**
	 * @param channel display channel number
	 * @return true if the display is color
	 */
	boolean isColor(int channel);

	/**
	 * @param channel display channel number
	 * @return the number of colors supported
	 */
	int getNumberOfColors(int channel);

	/**
	 * @param channel display channel number
	 * @return true if the display supports a backlight
	 */
	boolean hasBacklight(int channel);

	/**
	 * @param channel display channel number
	 * @param value the contrast of the display
	 */
	void setContrast(int channel, int value);

	/**
	 * @param channel display channel number
	 * @return the current contrast
	 */
	int getContrast(int channel);

	/**
	 * @param channel display channel number
	 * @param value the backlight intensity
	 */
	void setBacklight(int channel, int value);

	/**
	 * @param channel display channel number
	 * @return the backlight intensity
	 */
	int getBacklight(int channel);

	/**
	 * @param channel display channel number
	 * @param on true to switch the backlight on
	 */
	void backlightOn(int channel, boolean on);

	/**
	 * @param channel display channel number
	 * @param column cursor column
	 * @param row cursor row
	 */
	void setCursorPosition(int channel, int column, int row);

	/**
	 * @param channel display channel number
	 * @return cursor column
	 */
	int getCursorPositionX(int channel);

	/**
	 * @param channel display channel number
	 * @return cursor row
	 */
	int getCursorPositionY(int channel);

	/**
	 * @param channel display channel number
	 */
	void showCursor(int channel);

	/**
	 * @param channel display channel number
	 */
	void hideCursor(int channel);

	/**
	 * @param channel display channel number
	 */
	void blinkCursor(int channel);

	/**
	 * @param channel display channel number
	 * @param home true to move the cursor home
	 */
	void clear(int channel, boolean home);

	/**
	 * @param channel display channel number
	 * @param colorIndex the color asked for
	 * @return the color the display shows for it
	 */
	int getColor(int channel, int colorIndex);

	/**
	 * @param channel display channel number
	 * @param colorIndex the color of the text
	 */
	void setColor(int channel, int colorIndex);

	/**
	 * @param channel display channel number
	 * @param column column of the first character
	 * @param row row of the first character
	 * @param buffer characters to draw
	 * @param displayOffset index of the first character in buffer
	 * @param length count of characters to draw
	 * @param wrap true to go on at the next line after the last column
	 */
	void drawChars(int channel, int column, int row, char[] buffer, int displayOffset, int length, boolean wrap);

	/**
	 * @param channel display channel number
	 */
	void flushDisplay(int channel);

	/**
	 * @param channel display channel number
	 * @param column initial column of the scrolling window
	 * @param row initial row of the scrolling window
	 * @param nbColumn number of columns of the scrolling window
	 * @param nbRow number of rows of the scrolling window
	 * @param window_w width of the screen
	 * @param window_h height of the screen
	 * @return the scroll id
	 */
	int createScroll(int channel, int column, int row, int nbColumn, int nbRow, int window_w, int window_h);

	/**
	 * @param scrollId the scroll id
	 * @param loop the number of loops to run
	 * @return true if the scroll started
	 */
	boolean startScroll(int scrollId, int loop);

	/**
	 * @param scrollId the scroll id
	 * @param loop unused
	 */
	void stopScroll(int scrollId, int loop);

	/**
	 * @param scrollId the scroll id
	 * @param loop unused
	 */
	void deleteScroll(int scrollId, int loop);

	/**
	 * Moves the text of every started scroll one step.
	 *
	 * @param channel display channel number
	 */
	void moveScrolls(int channel);

	/**
	 * @param channel display channel number
	 * @param scrollId the scroll id
	 * @param buffer text to scroll
	 * @param displayOffset index of the first character in buffer
	 * @param length count of characters
	 * @param wrap true if the text fills every row of the window, false for its first row only
	 * @param backward true to move the text to the right, false to the left
	 * @return true if the scroll exists
	 */
	boolean setData(int channel, int scrollId, char[] buffer, int displayOffset, int length, boolean wrap, boolean backward);

	/**
	 * @param channel display channel number
	 * @param scrollId the scroll id
	 * @param timeToWaitMs the pause between two loops
	 */
	void updateScrollWait(int channel, int scrollId, int timeToWaitMs);
}
