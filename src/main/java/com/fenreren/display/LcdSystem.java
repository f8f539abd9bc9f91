package com.fenreren.display;

import com.fenreren.pelreRix.DisplaySystem;

/**
 * Holds the display system the natives use.
 */
public abstract class LcdSystem {

	private static LcdSystem singleton;

	private final DisplaySystem displaySystem;

	protected LcdSystem(DisplaySystem displaySystem) {
		this.displaySystem = displaySystem;
	}

	public static void setSingleton(LcdSystem lcdSystem) {
		singleton = lcdSystem;
	}

	/**
	 * @return the registered display system, or null before one is registered
	 */
	public static DisplaySystem getDisplaySystem() {
		return singleton == null ? null : singleton.displaySystem;
	}
}
