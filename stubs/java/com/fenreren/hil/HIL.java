package com.fenreren.hil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the simulator host's link to the application. Here the application's arrays are the
 * local ones, so refreshing and flushing them have nothing to copy; resources come from the class
 * path.
 */
public class HIL {

	private static final HIL INSTANCE = new HIL();

	private final List<StopListener> stopListeners = new ArrayList<>();

	public static HIL getInstance() {
		return INSTANCE;
	}

	public void refreshImmortalContent(Object array) {
	}

	public void refreshImmortalContent(Object array, int offset, int length) {
	}

	public void refreshContent(Object array) {
	}

	public void flushContent(Object array) {
	}

	/**
	 * @return the bytes of the class-path resource, or null when there is none
	 */
	public byte[] getResourceContent(String name) {
		String path = name.startsWith("/") ? name.substring(1) : name;
		try (InputStream in = HIL.class.getClassLoader().getResourceAsStream(path)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	public synchronized void addStopListener(StopListener listener) {
		stopListeners.add(listener);
	}

	/**
	 * Stops the application: every stop listener is told.
	 */
	public void stop(boolean hardStop) {
		List<StopListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<>(stopListeners);
		}
		for (StopListener listener : listeners) {
			listener.stop(hardStop);
		}
	}
}
