package com.fenreren.microbsp.microui;

/**
 * Reads the simulator's integer settings from the Java system properties.
 */
public class Properties {

	/**
	 * @return the property as an int, or defaultValue when it is not set or not a number
	 */
	public static int get(String key, int defaultValue) {
		return Integer.getInteger(key, defaultValue);
	}
}
