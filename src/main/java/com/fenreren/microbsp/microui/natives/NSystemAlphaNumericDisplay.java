package com.fenreren.microbsp.microui.natives;

import com.simulation.display.alphanumeric.widget.AlphaNumericTextDisplay;
import com.fenreren.driver.AlphaNumericDriver;
import com.fenreren.driver.DriverRouter;
import com.fenreren.driver.ScreenDriver;
import com.fenreren.hil.HIL;
import com.fenreren.microbsp.microui.Startup;

import ej.duik.AlphaNumericDisplay;
import ej.duik.VisualObject;

/**
 * Natives implementation for the alphanumeric display.
 */
public class NSystemAlphaNumericDisplay {

	/**
	 * Start one scroll operation.
	 */
	public static final int START_SCROLL = 0;

	/**
	 * Stop one scroll operation.
	 */
	public static final int STOP_SCROLL = 1;

	/**
	 * Remove one scroll operation.
	 */
	public static final int DELETE_SCROLL = 2;

	/**
	 * Device represented by this class.
	 */
	public static ScreenDriver displaySystem = null;

	/**
	 * Initialize the native interface, retrieves the display
	 * instances.
	 *
	 * @param displayNumber index of the display to initialize
	 * @param idleTimeout the timeout given to the display driver
	 */
	public static boolean init(int displayNumber, int idleTimeout) {
		// The order returned by getVisualObjects defines which display each displayNumber selects.
		VisualObject[] availableDisplays = Startup.initialize().getVisualObjects(AlphaNumericDisplay.class);
		// Works on a local copy and publishes it only after success, so a failed call leaves the
		// static field as it was.
		ScreenDriver displaySystem = NSystemAlphaNumericDisplay.displaySystem;
		int nbRealDisplay = availableDisplays.length;
		// An index outside the detected displays fails without touching displaySystem.
		if (displayNumber >= 0 && displayNumber < nbRealDisplay) {
			// Handle one or more display
			if (displaySystem == null) {
				// First call
				if (nbRealDisplay == 1) {
					// Easy case : no router
					displaySystem = createDisplaySystem((AlphaNumericDisplay) availableDisplays[0], idleTimeout);
					// A single display means a single channel, so channel 0 is the one flushed.
					displaySystem.reset();
					displaySystem.flushDisplay(0);
				} else {
					// Need to create a display router
					displaySystem = new DriverRouter(nbRealDisplay);
					boolean added = registerDisplay((DriverRouter) displaySystem, availableDisplays, displayNumber, idleTimeout);
					// If failed to register the display
					if (!added) {
						// On a first-call failure the router is dropped and the static field stays
						// null, so the next call builds a new router.
						return false;
					}
				}
			} else {
				// A driver is already present: a router adds the new display
				boolean added = displaySystem instanceof DriverRouter
						&& registerDisplay((DriverRouter) displaySystem, availableDisplays, displayNumber, idleTimeout);
				// If failed to register the display
				if (!added) {
					// The driver of a single display takes no other, as a router's channel takes
					// one driver. On failure the field is left unchanged.
					return false;
				}
			}
			// Save the result
			NSystemAlphaNumericDisplay.displaySystem = displaySystem;
			return true;

		} else {
			return false;
		}

	}
	
	/**
	 * @param channel display channel number
	 * @return the display width
	 */
	public static int getWidth(int channel)
	{
		// Every native below locks on displaySystem, so calls for all channels are serialized
		// through one driver or router. init must have succeeded first: synchronizing on a null
		// field throws NullPointerException.
		synchronized (displaySystem) {
			return displaySystem.getWidth(channel);
		}
	}

	/**
	 * @param channel display channel number
	 * @return the display height
	 */
	public static int getHeight(int channel)
	{
		synchronized (displaySystem) {
			return displaySystem.getHeight(channel);
		}
	}
	
	/**
	 * @param channel display channel number
	 * @return true if the display is color
	 */
	public static boolean isColor(int channel)
	{
		synchronized (displaySystem) {
			return displaySystem.isColor(channel);
		}
	}
	
	/**
	 * @param channel display channel number
	 * @return the number of colors supported
	 */
	public static int getNumberOfColors(int channel)
	{
		synchronized (displaySystem) {
			return displaySystem.getNumberOfColors(channel);
		}
	}
	
	/**
	 * @param channel display channel number
	 * @return true if the display supports a backlight
	 */
	public static boolean hasBacklight(int channel)
	{
		synchronized (displaySystem) {
			return displaySystem.hasBacklight(channel);
		}
	}
	
	/**
	 * @param channel display channel number
	 * @param value the contrast of the display
	 */
	public static void setContrast(int channel, int value)
	{
		synchronized (displaySystem) {
			displaySystem.setContrast(channel, value);
		}
	}

	/**
	 * @param channel display channel number
	 * @return the current contrast
	 */
	public static int getContrast(int channel)
	{
		synchronized (displaySystem) {
			return displaySystem.getContrast(channel);
		}
	}

	/**
	 * @param channel display channel number
	 * @param value the backlight intensity
	 */
	public static void setBacklight(int channel, int value)
	{
		synchronized (displaySystem) {
			displaySystem.setBacklight(channel, value);
		}
	}

	/**
	 * @param channel display channel number
	 * @return the backlight intensity
	 */
	public static int getBacklight(int channel)
	{
		synchronized (displaySystem) {
			return displaySystem.getBacklight(channel);
		}
	}

	/**
	 * @param channel display channel number
	 * @param on true to start the backlight
	 */
	public static void backlightOn(int channel, boolean on)
	{
		synchronized (displaySystem) {
			displaySystem.backlightOn(channel, on);
		}
	}
	
	/**
	 * @param channel display channel number
	 * @param column cursor column
	 * @param row cursor row
	 */
	public static void setCursorPosition(int channel, int column, int row)
	{
		synchronized (displaySystem) {
			displaySystem.setCursorPosition(channel, column, row);
		}
	}
	
	/**
	 * @param channel display channel number
	 * @return cursor column
	 */
	public static int getCursorPositionX(int channel)
	{
		synchronized (displaySystem) {
			return displaySystem.getCursorPositionX(channel);
		}
	}
	
	/**
	 * @param channel display channel number
	 * @return cursor row
	 */
	public static int getCursorPositionY(int channel)
	{
		synchronized (displaySystem) {
			return displaySystem.getCursorPositionY(channel);
		}
	}
	
	/**
	 * @param channel display channel number
	 * Shows the cursor.
	 */
	public static void showCursor(int channel)
	{
		synchronized (displaySystem) {
			displaySystem.showCursor(channel);
		}
	}
	
	/**
	 * @param channel display channel number
	 * Hides the cursor.
	 */
	public static void hideCursor(int channel)
	{
		synchronized (displaySystem) {
			displaySystem.hideCursor(channel);
		}
	}
	
	/**
	 * @param channel display channel number
	 * The cursor should blink.
	 */
	public static void blinkCursor(int channel)
	{
		synchronized (displaySystem) {
			displaySystem.blinkCursor(channel);
		}
	}
		
	/**
	 * @param channel display channel number
	 * @param home true to move cursor home
	 * Clears the screen.
	 */
	public static void clear(int channel, boolean home)
	{
		synchronized (displaySystem) {
			displaySystem.clear(channel, home);
		}
	}
	
	/**
	 * @param channel display channel number
	 * @param colorIndex the palette index
	 * @return the color associated
	 */
	public static int getColor(int channel, int colorIndex)
	{
		synchronized (displaySystem) {
			return displaySystem.getColor(channel, colorIndex);
		}
	}

	/**
	 * @param channel display channel number
	 * @param colorIndex the palette index
	 */
	public static void setColor(int channel, int colorIndex)
	{
		synchronized (displaySystem) {
			displaySystem.setColor(channel, colorIndex);
		}
	}

	/**
	 * @param channel display channel number
	 * @param column cursor column
	 * @param row cursor row
	 */
	public static void drawChars(int channel, int column, int row, char[] buffer, int displayOffset, int length, boolean wrap)
	{
		// Make sure that the buffer content will not be moved from the current memory global area during all IO operation.
		HIL.getInstance().refreshImmortalContent(buffer, displayOffset, length);
		// The refresh runs before the lock is taken, so it does not hold up other display calls.
		synchronized (displaySystem) {
			displaySystem.drawChars(channel, column, row, buffer, displayOffset, length, wrap);
		}
	}
	
	/**
	 * @param channel display channel number
	 * Flushes the display buffer if any.
	 */
	public static void flushDisplay(int channel)
	{
		synchronized (displaySystem) {
			displaySystem.flushDisplay(channel);
		}
	}
	
	/**
	 * @param channel display channel number
	 * Creates the scroll area.
	 * @param column initial column of the scrolling window
	 * @param row initial row of the scrolling window
	 * @param nbColumn number of columns of the scrolling window
	 * @param nbRow number of rows of the scrolling window
	 * @param window_w width of the screen
	 * @param window_h height of the screen
	 * 
	 * @return the scroll id
	 */
	public static int createScroll(int channel, int column, int row, int nbColumn, int nbRow, int window_w, int window_h)
	{
		synchronized (displaySystem) {
			// The returned id is what updateScroll and setData expect later as scrollId.
			return displaySystem.createScroll(channel, column, row, nbColumn, nbRow, window_w, window_h);
		}		
	}

	/**
	 * Updates the indicated scroll operation
	 * 
	 * @param scrollId the scroll id.
	 * @param loop the number of loops
	 * @param operation to perform on the indicated scroll : start, stop or remove
	 * 
	 * @return the start result for the start operation, true otherwise.
	 */
    public static boolean updateScroll(int scrollId, int loop, int operation)
	{
		// All scroll operations share the display lock.
		synchronized (displaySystem) {
			// Only START_SCROLL passes the driver's result back. Stop, delete and any unknown
			// operation code return true.
			switch (operation) {
			case START_SCROLL:
				return displaySystem.startScroll(scrollId, loop);
			case STOP_SCROLL:
				displaySystem.stopScroll(scrollId, loop);
				break;
			case DELETE_SCROLL:
				displaySystem.deleteScroll(scrollId, loop);
				break;
			}
		}
		return true;
	}
	
	/**
	 * @param channel display channel number
	 * Moves the scrolls.
	 */
	public static void moveScrolls(int channel)
	{
		synchronized (displaySystem) {
			displaySystem.moveScrolls(channel);
		}
	}


	/**
	 * @param channel display channel number
	 * @param scrollID scroll instance identifier
	 * Updates the scroll data buffer.
	 * @param buffer text to display
	 * @param displayOffset display offset
	 * @param length count of character to display
	 * @param wrap true if characters have to be wrapped
	 * @param backward backward flag passed to the driver

	 * @return the result of the driver
	 */
	public static boolean setData(int channel, int scrollID, char[] buffer, int displayOffset, int length, boolean wrap, boolean backward)
	{
		// Make sure that the buffer content will not be moved from the current memory global area during all IO operation.
		HIL.getInstance().refreshImmortalContent(buffer, displayOffset, length);
		synchronized (displaySystem) {
			// The buffer was refreshed before locking, matching drawChars.
			return displaySystem.setData(channel, scrollID, buffer, displayOffset, length, wrap, backward);
		}
	}
	
	/**
	 * @param channel display channel number
	 * @param scrollID scroll instance identifier
	 * @param timeToWaitMs the amount time to wait between loops.
	 * Set and update the waiting time that scroller take to pause between
	 * each scroll loop.
	 */
	public static void updateScrollWait(int channel, int scrollID, int timeToWaitMs)
	{	
		synchronized (displaySystem) {
			displaySystem.updateScrollWait(channel, scrollID, timeToWaitMs);
		}
	}
	
	/**
	 * Create the display.
	 * @param display the display to use
	 * @param timeout the timeout to use for this display
	 * @return the driver of the display
	 */
	private static AlphaNumericDriver createDisplaySystem(AlphaNumericDisplay display, int timeout) {
		// Each display gets its own text widget and driver. The timeout goes to the driver.
		AlphaNumericTextDisplay textDisplay = new AlphaNumericTextDisplay(display);
		return new AlphaNumericDriver(textDisplay, timeout);
	}

	/**
	 * Create and register the display in the given router.
	 * @param router the router to register the driver in 
	 * @param availableDisplays the available displays
	 * @param displayNumber the display number to use
	 * @param idleTimeout the timeout of the display
	 * @return true if the driver has been register, false otherwise
	 */
	private static boolean registerDisplay(DriverRouter router, VisualObject[] availableDisplays,
			int displayNumber, int idleTimeout) {
		// displayNumber serves both as the index into availableDisplays and as the router channel.
		AlphaNumericDriver display = createDisplaySystem((AlphaNumericDisplay) availableDisplays[displayNumber], idleTimeout);
		if (router.registerDriver(displayNumber, display)) {
			// Reset and flush run only after the router accepts the driver. A rejected driver is
			// discarded without being initialized.
			display.reset();
			display.flushDisplay(displayNumber);
			return true;
		}
		return false;
	}
	
}
