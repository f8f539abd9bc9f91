package example;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import com.fenreren.hil.HIL;
import com.fenreren.microbsp.microui.natives.AudioPlayer;
import com.fenreren.microbsp.microui.natives.NSystemAudioOut;
import com.fenreren.microbsp.microui.natives.NSystemInputPump;
import com.fenreren.microbsp.microui.natives.NSystemLedsImpl;

import ej.duik.Device;
import ej.duik.InputSimulator;
import ej.duik.Led;

/**
 * The input pump, the LEDs and the tones, through their natives. It runs once per process: the LED
 * count is taken once, and the tone player is released at the end.
 */
public class IoJobs {

	public static void run() {
		new Device(new Led(), new Led(), new Led());

		System.out.println("input initialize: " + NSystemInputPump.initialize());
		new Thread(() -> {
			for (int event = 1; event <= 3; event++) {
				InputSimulator.sendEvent(event);
			}
		}).start();
		for (int i = 0; i < 3; i++) {
			System.out.println("input event: " + NSystemInputPump.getEvent());
		}
		new Thread(() -> {
			pause(100);
			NSystemInputPump.interrupt();
		}).start();
		System.out.println("input event, interrupted while waiting: " + NSystemInputPump.getEvent());
		NSystemInputPump.interrupt();
		System.out.println("input event, interrupted before waiting: " + NSystemInputPump.getEvent());
		InputSimulator.sendEvent(4);
		System.out.println("input event after that: " + NSystemInputPump.getEvent());

		int leds = NSystemLedsImpl.getNbLeds();
		System.out.println("leds: " + leds);
		for (int led = 0; led < leds; led++) {
			NSystemLedsImpl.setLedIntensityNative(led, led * 100);
			System.out.println("led " + led + " intensity: " + NSystemLedsImpl.getLedIntensityNative(led));
		}

		// Tones go to the stand-in sound device, which writes what it plays to this WAV file.
		if (System.getProperty("sound.output") == null) {
			System.setProperty("sound.output", "target/tone.wav");
		}
		System.setProperty("javax.sound.sampled.SourceDataLine", "soundstub.StubMixerProvider");
		System.out.println("sound init: " + NSystemAudioOut.init());
		System.out.println("play note 69: " + NSystemAudioOut.playTone((byte) 69, 0, (byte) 50));
		pause(300);
		System.out.println("play note 81: " + NSystemAudioOut.playTone((byte) 81, 0, (byte) 50));
		pause(300);
		System.out.println("stop tone: " + NSystemAudioOut.stopTone());
		HIL.getInstance().stop(false);
		File wav = new File(System.getProperty("sound.output"));
		byte[] samples;
		try {
			samples = AudioSystem.getAudioInputStream(wav).readAllBytes();
		} catch (IOException | UnsupportedAudioFileException e) {
			throw new IllegalStateException(e);
		}
		int count = samples.length / 2;
		int window = AudioPlayer.SAMPLE_RATE / 10;
		System.out.printf("%s: %.2f s played, first note %.1f Hz, last note %.1f Hz%n", wav,
				(double) count / AudioPlayer.SAMPLE_RATE, frequency(samples, 0, window),
				frequency(samples, count - window, window));
	}

	/**
	 * @return the frequency of the 16-bit little-endian samples [first, first + count), from the
	 *         span between their first and last rising zero crossings
	 */
	public static double frequency(byte[] samples, int first, int count) {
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

	private static void pause(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
