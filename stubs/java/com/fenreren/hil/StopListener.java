package com.fenreren.hil;

/**
 * Stand-in for the simulator host's stop listener: told when the host stops the application.
 */
public interface StopListener {

	/**
	 * @param hardStop true when the host stops at once
	 */
	void stop(boolean hardStop);
}
