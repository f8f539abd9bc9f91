/*
 * Reports how many LEDs the simulated Device has and sets or reads each LED's intensity, with the
 * count overridable by a property.
 */
package com.fenreren.microbsp.microui.natives;

import com.fenreren.microbsp.microui.Properties;

import ej.duik.Device;
import ej.duik.Led;

public class NSystemLedsImpl {
	
	/**
	 * -1 marks the count as not yet taken; the first getNbLeds call caches it, and it then only
	 * serves as the property's default.
	 */
	static int ledCount=-1;
	
	public static int getNbLeds() {
		if(ledCount==-1) {
			ledCount=Device.getDevice().getVisualObjects(Led.class).length;
		}
		return Properties.get("com.fenreren.microbsp.microui.io.leds", ledCount);
	}
	
	public static void setLedIntensityNative(int index,
			int value) {
		((Led)Device.getDevice().getVisualObject(Led.class,index)).setIntensity(value);
	}
	
	public static int getLedIntensityNative(int led) {
		return ((Led)Device.getDevice().getVisualObject(Led.class,led)).getIntensity();
	}
}
