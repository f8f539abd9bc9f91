package com.fenreren.microbsp.microui.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.Thread.State;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioSystem;

import org.junit.Test;

import com.fenreren.hil.HIL;

import ej.duik.Device;
import ej.duik.Display;
import ej.duik.InputSimulator;
import ej.duik.Led;

public class IoNativesTest {

	@Test
	public void inputEventsComeInOrderAndInterruptReleasesTheWait() throws Exception {
		new Device();
		assertTrue(NSystemInputPump.initialize());
		new Thread(() -> {
			InputSimulator.sendEvent(7);
			InputSimulator.sendEvent(8);
		}).start();
		assertEquals(7, NSystemInputPump.getEvent());
		assertEquals(8, NSystemInputPump.getEvent());

		AtomicInteger event = new AtomicInteger(-1);
		Thread waiter = new Thread(() -> event.set(NSystemInputPump.getEvent()));
		waiter.start();
		while (waiter.getState() != State.WAITING) {
			Thread.sleep(1);
		}
		NSystemInputPump.interrupt();
		waiter.join(1000);
		assertEquals(0, event.get());
	}

	@Test
	public void interruptAskedBeforeWaitingEndsOnlyTheNextGetEvent() {
		NSystemInputPump.interrupt();
		assertEquals(0, NSystemInputPump.getEvent());
		InputSimulator.sendEvent(5);
		assertEquals(5, NSystemInputPump.getEvent());
	}

	@Test
	public void ledsAreTheDeviceLedWidgets() {
		NSystemLedsImpl.ledCount = -1;
		new Device(new Led(), new Display(), new Led());
		assertEquals(2, NSystemLedsImpl.getNbLeds());
		NSystemLedsImpl.setLedIntensityNative(1, 200);
		assertEquals(200, NSystemLedsImpl.getLedIntensityNative(1));
		assertEquals(0, NSystemLedsImpl.getLedIntensityNative(0));
	}

	/**
	 * The player runs once per JVM, so the tone job and its rules are checked on one run: each
	 * note of duration 0 plays until the next call, at the note's frequency.
	 */
	@Test
	public void tonesOfDurationZeroPlayTheirNoteUntilReplacedOrStopped() throws Exception {
		File wav = File.createTempFile("tone", ".wav");
		wav.deleteOnExit();
		System.setProperty("sound.output", wav.getPath());
		System.setProperty("javax.sound.sampled.SourceDataLine", "soundstub.StubMixerProvider");
		assertTrue(NSystemAudioOut.init());
		assertTrue(NSystemAudioOut.playTone((byte) 69, 0, (byte) 50));
		Thread.sleep(300);
		assertTrue(NSystemAudioOut.playTone((byte) 81, 0, (byte) 50));
		Thread.sleep(300);
		// a stop and a new note at once: the new note plays
		assertTrue(NSystemAudioOut.stopTone());
		assertTrue(NSystemAudioOut.playTone((byte) 93, 0, (byte) 50));
		Thread.sleep(300);
		assertTrue(NSystemAudioOut.stopTone());
		Thread.sleep(300);
		HIL.getInstance().stop(false);

		byte[] samples = AudioSystem.getAudioInputStream(wav).readAllBytes();
		int count = samples.length / 2;
		int window = AudioPlayer.SAMPLE_RATE / 10;
		assertEquals(440, frequency(samples, 0, window), 1);
		assertEquals(880, frequency(samples, 5 * window, window), 1);
		assertEquals(1760, frequency(samples, count - window, window), 2);
		// Played from the first call to the last stopTone, and nothing in the 0.3 s after it.
		double seconds = (double) count / AudioPlayer.SAMPLE_RATE;
		assertTrue(seconds + " s", seconds > 0.8 && seconds < 1.1);
	}

	/**
	 * @return the frequency of the 16-bit little-endian samples [first, first + count), from the
	 *         span between their first and last rising zero crossings
	 */
	private static double frequency(byte[] samples, int first, int count) {
		int firstRise = -1;
		int lastRise = -1;
		int rises = 0;
		for (int i = first + 1; i < first + count; i++) {
			if (sample(samples, i - 1) < 0 && sample(samples, i) >= 0) {
				if (firstRise < 0) {
					firstRise = i;
				}
				lastRise = i;
				rises++;
			}
		}
		return (rises - 1) * (double) AudioPlayer.SAMPLE_RATE / (lastRise - firstRise);
	}

	private static short sample(byte[] samples, int index) {
		return (short) ((samples[2 * index] & 0xFF) | (samples[2 * index + 1] << 8));
	}
}
