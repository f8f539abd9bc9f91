package com.fenreren.microbsp.microui.natives;

import com.fenreren.hil.HIL;
import com.fenreren.hil.StopListener;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Single tone-generator thread. playTone and stopTone set the state and note fields, and run()
 * reads them.
 */
public class AudioPlayer extends Thread implements StopListener {
	
	// ----------------------------------------------------------------------
	// Attributes
	// ----------------------------------------------------------------------
	
	public int currentNote;
	public int currentDuration;
	public int currentAmplitude;
	private volatile int state;
	
	// Sound states
	public static final int WAITING = 0;
	public static final int PLAYING = 1;
	public static final int CHANGING_NOTE = 2;
	public static final int STOPPING = 3;
	
	// Maximum time in milliseconds to sleep while waiting for a new tone
	public static final int WAITING_DELAY = 1000;
	
	/**
	 * Even length keeps each two-byte sample whole, so the full-buffer check matches exactly at
	 * the end. 2730 bytes hold 1365 samples.
	 */
	private byte[] buffer = new byte[2730];	// temporary buffer
	
	private int bufferPosition = 0;

	private static SourceDataLine sourceLine;
	private static AudioPlayer instance;
	
	public static final int SAMPLE_RATE = 44100;
	private static final int SAMPLE_SIZE_BYTES = 2;			// 2 bytes / sample => 16 bits
	private static final int SAMPLE_SIZE_BITS = SAMPLE_SIZE_BYTES * 8;
	private static final double MAX_AMPLITUDE = (double)0x7FFF;
	private static final int BUFFER_SIZE = 4096;

	// ----------------------------------------------------------------------
	// Static methods
	// ----------------------------------------------------------------------

	/**
	 * Plays a note of selected frequency, duration and amplitude.
	 */
	public static synchronized void playTone(int note, int duration, int amp)
	{
		AudioPlayer player = AudioPlayer.getAudioPlayer();
		player.currentAmplitude = amp;
		player.currentNote = note;
		player.currentDuration = duration;
		// The note fields are written before the state change, so the thread reads the new note.
		// CHANGING_NOTE makes playNote return and run() restart with the new fields, also when a
		// stopTone has set WAITING that the thread has not seen yet.
		if (player.state == PLAYING) {
			player.state = CHANGING_NOTE;
		}
		else if (player.state == WAITING) {
			player.state = CHANGING_NOTE;
			// Cuts short the sleep in waitUntilNewEvent so the note starts without waiting up to
			// WAITING_DELAY.
			player.interrupt();
		}
	}
	
	/**
	 * @return the unique AudioPlayer instance
	 */
	public static AudioPlayer getAudioPlayer()
	{
		// Not synchronized itself. playTone and stopTone reach it while holding the class lock.
		if (instance == null) {
			instance = new AudioPlayer();
			instance.start();
		}
		return instance;
	}
	
	/**
	 * Interrupts any currently playing tone.
	 */
	public static synchronized void stopTone()
	{
		AudioPlayer player = AudioPlayer.getAudioPlayer();
		player.state = WAITING;
	}
	
	/**
	 * Releases the AudioPlayer instance and associated resources.
	 */
	public static synchronized void killAudioPlayer()
	{
		if (instance != null) {
			instance.state = STOPPING;
			instance.interrupt();
			// Relies on initialize() having opened sourceLine.
			sourceLine.stop();
			sourceLine.flush();
			sourceLine.close();
		}
	}
	
	/**
	 * Opens and starts the mono 16-bit output line.
	 * @return false if the line is unavailable
	 */
	public static boolean initialize()
	{
		// Signed little-endian, matching the low-byte-first writes in playNote.
		AudioFormat audioFormat = new AudioFormat(SAMPLE_RATE, SAMPLE_SIZE_BITS,
				1, true, false);
		DataLine.Info SourceDataLineInfo = new DataLine.Info(SourceDataLine.class, audioFormat);
		try {
			sourceLine = (SourceDataLine) AudioSystem.getLine(SourceDataLineInfo);
			// 8192 bytes is 4096 mono 16-bit samples, about 93 ms at 44100 Hz.
			sourceLine.open(audioFormat, BUFFER_SIZE * 2);
		} catch (LineUnavailableException e) {
			return false;
		}
		sourceLine.start();
		return true;
	}
	
	/**
	 * Initialization.
	 */
	private AudioPlayer()
	{
		super("AudioThread");
		state = WAITING;
		// Lets the HIL stop event release the line through stop(boolean).
		HIL.getInstance().addStopListener(this);
	}
	
	/**
	 * Sound generation thread main loop.
	 */
	@Override
	public void run()
	{
		while (state != STOPPING) {
			// Under the lock of playTone and stopTone, so a stop just made is not overwritten.
			synchronized (AudioPlayer.class) {
				if (state == CHANGING_NOTE) {
					state = PLAYING;
				}
			}
			if (state == PLAYING) {
				playNote(currentNote, currentDuration, currentAmplitude);
			}
			if (state == WAITING) {
				waitUntilNewEvent();
			}
		}
	}
	
	/**
	 * Waits until a new note arrives.
	 */
	public void waitUntilNewEvent()
	{
		// Discards samples still queued in the line, so a stopped tone ends at once.
		sourceLine.flush();
		try {
			Thread.sleep(WAITING_DELAY);
		} catch (InterruptedException e1) {
			/* Do nothing. */
		}
	}
	
	/**
	 * Generates a sine wave signal from a sequence of samples.
	 * @param noteNumber the selected note
	 * @param duration in milliseconds, 0 for an endless note
	 * @param ad 0-100 amplitude
	 */
	public void playNote(int noteNumber, int duration, int ad)
	{
		// exp(n / 17.3123) equals 2^(n/12), so frequency doubles every 12 notes. Note 69 gives
		// about 440 Hz.
		double frequency = 8.176 * Math.exp((double)noteNumber / 17.31234049066755);

		boolean infinite = (duration == 0);
		int stepsNoteTone;
		if (infinite)
			stepsNoteTone = SAMPLE_RATE;
		else
			stepsNoteTone = (SAMPLE_RATE * duration) / 1000;
		// Produces stepsNoteTone + 1 samples. For example, 500 ms gives 22050 steps.
		for (int loop = 0; loop <= stepsNoteTone || infinite; loop++) {
			// Checked per sample, so a stop or a new note takes effect promptly. Unsent bytes stay
			// in buffer and are written ahead of the next note.
			if (state != PLAYING) {
				return;
			}
			double angle = (double)loop * frequency * (2.0 * Math.PI / (double)SAMPLE_RATE);
			// With ad at 100 the peaks reach ±32767.
			double value = MAX_AMPLITUDE * (ad * Math.sin(angle) / 100);
	
			short s = (short)value;
			buffer[bufferPosition++] = (byte)s;
			buffer[bufferPosition++] = (byte)(s >> 8);
			
			if (bufferPosition >= buffer.length) {
				sourceLine.write(buffer, 0, buffer.length);
				bufferPosition = 0;
			}			
		}
		// Writes the final, partly filled buffer.
		if (bufferPosition > 0) {
			sourceLine.write(buffer, 0, bufferPosition);
			bufferPosition = 0;
		}				
		// Under the lock of playTone, so a note asked for just now is not overwritten.
		synchronized (AudioPlayer.class) {
			if (state == PLAYING) {
				state = WAITING;
			}
		}
	}
	

	/**
	 * hardStop is ignored. Both kinds of stop release the player.
	 */
	@Override
	public void stop(boolean hardStop) {
		killAudioPlayer();
	}

}
