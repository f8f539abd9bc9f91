/*
 * Forwards audio natives to AudioPlayer under one shared lock: init opens the output line, while
 * playTone and stopTone always return true.
 */
package com.fenreren.microbsp.microui.natives;

public class NSystemAudioOut {
	
	static Object lock=new Object();
	
	public static boolean init() {
		synchronized (lock) {
			return AudioPlayer.initialize();
		}
	}
	
	
	/**
	 * Both byte arguments widen to int with their sign kept.
	 */
	public static boolean playTone(byte freq, int duration, byte volume) {
		synchronized (lock) {
			AudioPlayer.playTone(freq, duration, volume);
		}
		return true;
	}
	
	
	public static boolean stopTone() {
		synchronized (lock) {
			AudioPlayer.stopTone();
		}
		return true;
	}
}
