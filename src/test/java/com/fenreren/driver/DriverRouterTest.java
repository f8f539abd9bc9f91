/*
 * Checks that a router of two channels accepts a driver only on a free channel from 0 to 1, then
 * answers queries for that channel from its driver.
 */
package com.fenreren.driver;

import static org.junit.Assert.*;

import org.junit.Test;

import com.simulation.display.alphanumeric.widget.AlphaNumericTextDisplay;

import ej.duik.AlphaNumericDisplay;

public class DriverRouterTest {

	@Test
	public void refusesChannelsOutOfRangeOrTaken() {
		DriverRouter router = new DriverRouter(2);
		// The display has 4 columns and 1 line, so the width of channel 1 must come back as 4.
		AlphaNumericDriver driver = new AlphaNumericDriver(new AlphaNumericTextDisplay(new AlphaNumericDisplay(4, 1, false, 2, false)), 0);
		assertFalse(router.registerDriver(-1, driver));
		assertFalse(router.registerDriver(2, driver));
		assertTrue(router.registerDriver(1, driver));
		assertFalse(router.registerDriver(1, driver));
		assertEquals(4, router.getWidth(1));
	}
}
