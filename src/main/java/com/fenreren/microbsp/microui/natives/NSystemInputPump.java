package com.fenreren.microbsp.microui.natives;

import com.fenreren.microbsp.microui.Startup;

import ej.duik.InputSimulator;

public class NSystemInputPump {
        
	private static Object eventLock=new Object();
	private static Thread pumpThread;
	private static boolean interruptRequested;

	/** 
	 * Initializes the input pump.
	 * @return true if successfully initialized
	 */
	public static boolean initialize() {
		return Startup.initialize()!=null;
	}


	/**
	 * Return next received event. This method waits until a new event is
	 * received or {@link #interrupt()} is called.
	 * 
	 * @return event issued from the input simulator
	 */
	public static int getEvent() {
		synchronized (eventLock) {
			// The waiting thread is recorded under the lock, so interrupt() either sees it or sets
			// the flag that is checked here.
			pumpThread=Thread.currentThread();
			if(interruptRequested) {
			        // An interrupt requested before any thread was waiting is delivered to this
			        // thread before it blocks.
			        pumpThread.interrupt();        
			        interruptRequested=false;
			}
		}
		int e=InputSimulator.getEvent();
		synchronized (eventLock) {
			pumpThread=null;
			// An interrupt that came once the event was taken is kept for the next getEvent.
			interruptRequested=Thread.interrupted();
		}
		return e;
	}

        
	/**
	 * Interrupt the {@link #getEvent()} method which is currently waiting for a
	 * new event. If no event occurs this method should be called to release the
	 * waiting.
	 */
	public static void interrupt() {
		synchronized (eventLock) {
	                try {
	                        // With no waiting thread pumpThread is null; the NullPointerException
	                        // records the request for the next getEvent.
	                        pumpThread.interrupt();
	                }catch(NullPointerException e) {
	                        interruptRequested=true;
	                }
		}
	}
}
