package ej.duik;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the host's input widgets: the events they send wait in a queue, in order, until the
 * application takes them.
 */
public class InputSimulator {

	private static final BlockingQueue<Integer> events = new LinkedBlockingQueue<>();

	/**
	 * Sends an event, as a widget of the front panel does when it is used.
	 */
	public static void sendEvent(int event) {
		events.add(event);
	}

	/**
	 * Waits until an event is sent.
	 * 
	 * @return the oldest event not yet taken, or 0 when the waiting thread is interrupted
	 */
	public static int getEvent() {
		try {
			return events.take();
		} catch (InterruptedException e) {
			return 0;
		}
	}
}
