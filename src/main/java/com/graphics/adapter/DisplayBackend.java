package com.graphics.adapter;

import com.fenreren.microbsp.microui.Startup;

import ej.duik.VisualObject;

/**
 * Makes the engine's displays over the device's display widgets.
 */
public class DisplayBackend {

	private static DisplayAdapter[] adapters;

	/**
	 * Makes one adapter per display widget of the started device, in the device's order.
	 */
	public static void initialize() {
		VisualObject[] widgets = Startup.initialize().getVisualObjects(ej.duik.Display.class);
		adapters = new DisplayAdapter[widgets.length];
		for (int i = 0; i < widgets.length; i++) {
			adapters[i] = new DisplayAdapter((ej.duik.Display) widgets[i]);
		}
	}

	public static DisplayAdapter[] getAdapters() {
		return adapters;
	}
}
