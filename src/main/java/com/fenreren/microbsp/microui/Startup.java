package com.fenreren.microbsp.microui;

import ej.duik.Device;

/**
 * Gives the natives the device that the simulator host started.
 */
public class Startup {

	/**
	 * @return the host's device, or null while the host has not started one
	 */
	public static Device initialize() {
		return Device.getDevice();
	}
}
