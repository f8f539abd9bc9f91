package com.fenreren.driver;

/**
 * Driver of several displays: each channel has its own driver, and every call goes to the driver
 * of its channel.
 * <p>
 * A scroll id given out by the router carries its channel in the bits from {@link #CHANNEL_SHIFT}
 * up and the id given by the channel's driver in the bits below. The ids of channel 0 are therefore
 * the driver's own ids.
 */
public class DriverRouter implements ScreenDriver {

	/**
	 * Position of the channel in a scroll id.
	 */
	public static final int CHANNEL_SHIFT = 16;

	/**
	 * Bits of a scroll id that hold the driver's own id.
	 */
	private static final int DRIVER_ID_MASK = (1 << CHANNEL_SHIFT) - 1;

	private final ScreenDriver[] drivers;

	/**
	 * @param nbChannels number of channels, numbered from 0
	 */
	public DriverRouter(int nbChannels) {
		drivers = new ScreenDriver[nbChannels];
	}

	/**
	 * @param channel the channel of the driver
	 * @param driver the driver
	 * @return false if the channel does not exist or already has a driver
	 */
	public boolean registerDriver(int channel, ScreenDriver driver) {
		if (channel < 0 || channel >= drivers.length || drivers[channel] != null) {
			return false;
		}
		drivers[channel] = driver;
		return true;
	}

	/**
	 * Resets every registered driver.
	 */
	@Override
	public void reset() {
		for (ScreenDriver driver : drivers) {
			if (driver != null) {
				driver.reset();
			}
		}
	}

	@Override
	public int getWidth(int channel) {
		return drivers[channel].getWidth(channel);
	}

	@Override
	public int getHeight(int channel) {
		return drivers[channel].getHeight(channel);
	}

	@Override
	public boolean isColor(int channel) {
		return drivers[channel].isColor(channel);
	}

	@Override
	public int getNumberOfColors(int channel) {
		return drivers[channel].getNumberOfColors(channel);
	}

	@Override
	public boolean hasBacklight(int channel) {
		return drivers[channel].hasBacklight(channel);
	}

	@Override
	public void setContrast(int channel, int value) {
		drivers[channel].setContrast(channel, value);
	}

	@Override
	public int getContrast(int channel) {
		return drivers[channel].getContrast(channel);
	}

	@Override
	public void setBacklight(int channel, int value) {
		drivers[channel].setBacklight(channel, value);
	}

	@Override
	public int getBacklight(int channel) {
		return drivers[channel].getBacklight(channel);
	}

	@Override
	public void backlightOn(int channel, boolean on) {
		drivers[channel].backlightOn(channel, on);
	}

	@Override
	public void setCursorPosition(int channel, int column, int row) {
		drivers[channel].setCursorPosition(channel, column, row);
	}

	@Override
	public int getCursorPositionX(int channel) {
		return drivers[channel].getCursorPositionX(channel);
	}

	@Override
	public int getCursorPositionY(int channel) {
		return drivers[channel].getCursorPositionY(channel);
	}

	@Override
	public void showCursor(int channel) {
		drivers[channel].showCursor(channel);
	}

	@Override
	public void hideCursor(int channel) {
		drivers[channel].hideCursor(channel);
	}

	@Override
	public void blinkCursor(int channel) {
		drivers[channel].blinkCursor(channel);
	}

	@Override
	public void clear(int channel, boolean home) {
		drivers[channel].clear(channel, home);
	}

	@Override
	public int getColor(int channel, int colorIndex) {
		return drivers[channel].getColor(channel, colorIndex);
	}

	@Override
	public void setColor(int channel, int colorIndex) {
		drivers[channel].setColor(channel, colorIndex);
	}

	@Override
	public void drawChars(int channel, int column, int row, char[] buffer, int displayOffset, int length, boolean wrap) {
		drivers[channel].drawChars(channel, column, row, buffer, displayOffset, length, wrap);
	}

	@Override
	public void flushDisplay(int channel) {
		drivers[channel].flushDisplay(channel);
	}

	/**
	 * @return the driver's id with the channel in its top bits
	 */
	@Override
	public int createScroll(int channel, int column, int row, int nbColumn, int nbRow, int window_w, int window_h) {
		int driverId = drivers[channel].createScroll(channel, column, row, nbColumn, nbRow, window_w, window_h);
		return (channel << CHANNEL_SHIFT) | driverId;
	}

	@Override
	public boolean startScroll(int scrollId, int loop) {
		return drivers[scrollId >>> CHANNEL_SHIFT].startScroll(scrollId & DRIVER_ID_MASK, loop);
	}

	@Override
	public void stopScroll(int scrollId, int loop) {
		drivers[scrollId >>> CHANNEL_SHIFT].stopScroll(scrollId & DRIVER_ID_MASK, loop);
	}

	@Override
	public void deleteScroll(int scrollId, int loop) {
		drivers[scrollId >>> CHANNEL_SHIFT].deleteScroll(scrollId & DRIVER_ID_MASK, loop);
	}

	@Override
	public void moveScrolls(int channel) {
		drivers[channel].moveScrolls(channel);
	}

	@Override
	public boolean setData(int channel, int scrollId, char[] buffer, int displayOffset, int length, boolean wrap, boolean backward) {
		return drivers[channel].setData(channel, scrollId & DRIVER_ID_MASK, buffer, displayOffset, length, wrap, backward);
	}

	@Override
	public void updateScrollWait(int channel, int scrollId, int timeToWaitMs) {
		drivers[channel].updateScrollWait(channel, scrollId & DRIVER_ID_MASK, timeToWaitMs);
	}
}
