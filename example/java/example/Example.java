package example;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import com.fenreren.hil.HIL;
import com.fenreren.microbsp.microui.natives.NSystemAlphaNumericDisplay;
import com.fenreren.microbsp.microui.natives.NSystemAudioOut;
import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.microbsp.microui.natives.NSystemInputPump;
import com.fenreren.microbsp.microui.natives.NSystemLedsImpl;

import ej.duik.AlphaNumericDisplay;
import ej.duik.Device;
import ej.duik.Display;
import ej.duik.InputSimulator;
import ej.duik.Led;

/**
 * The host's part, and no more: builds a stand-in device, calls each native family on input it
 * makes and prints what comes back. The screen goes to target/screen.png, the tone to
 * target/tone.wav.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Display screen = new Display(120, 80, 24, 1 << 24, 256, true, true, true);
		AlphaNumericDisplay text = new AlphaNumericDisplay(16, 2, false, 2, true);
		Led led = new Led();
		new Device(screen, text, led, new Led());

		int gc = NSystemDisplay.initAndGetNextGraphicsContextId(0);
		System.out.println("display: " + NSystemDisplay.getWidth(gc) + "x" + NSystemDisplay.getHeight(gc) + ", "
				+ NSystemDisplay.getNbBitsPerPixel(gc) + " bits per pixel");
		NSystemDisplay.drawLine(gc, 4, 4, 40, 30, 0xFFFF0000, true);
		NSystemDisplay.drawRect(gc, 50, 4, 30, 20, 0xFF00FF00, true);
		NSystemDisplay.drawCircle(gc, 100, 14, 10, 0xFF0080FF, true);
		byte[] name = "images/badge.png".getBytes();
		int badge = NSystemDisplay.loadImageStream(gc, name, 0, name.length, 0);
		NSystemDisplay.drawRegion(badge, 0, 0, 8, 8, 0, gc, 8, 44, true, true);
		name = "fonts/small_1bpp.font".getBytes();
		// The value from addInternalFont is shifted into the top byte before it is passed as the
		// font argument to drawChars and charsWidth.
		int font = NSystemDisplay.addInternalFont(name, 0, name.length) << 24;
		char[] chars = "ABCABC".toCharArray();
		NSystemDisplay.drawChars(gc, 40, 50, 0xFFFFFFFF, chars, 0, chars.length, font, true);
		NSystemDisplay.flushScreen(gc);
		System.out.println("display: badge image " + badge + " drawn doubled, text width "
				+ NSystemDisplay.charsWidth(font, chars, 0, chars.length) + ", pixel 50,4 "
				+ String.format("%06X", screen.getPixel(50, 4)));
		writeScreen(screen, new File("target", "screen.png"));

		System.out.println("character display: init " + NSystemAlphaNumericDisplay.init(0, 300));
		chars = "HELLO, DEVICE".toCharArray();
		NSystemAlphaNumericDisplay.drawChars(0, 0, 0, chars, 0, chars.length, false);
		NSystemAlphaNumericDisplay.flushDisplay(0);
		// Each row is printed between bars so that its full width shows, ends included.
		for (String line : text.toLines()) {
			System.out.println("character display: |" + line + "|");
		}

		System.out.println("input: initialize " + NSystemInputPump.initialize());
		// The event is queued before getEvent, so the pump has one to return.
		InputSimulator.sendEvent(42);
		System.out.println("input: event " + NSystemInputPump.getEvent());

		// The print below reads the intensity back twice: once through the native and once from
		// the LED widget that was passed to the device first.
		NSystemLedsImpl.setLedIntensityNative(0, 128);
		System.out.println("leds: " + NSystemLedsImpl.getNbLeds() + ", led 0 intensity "
				+ NSystemLedsImpl.getLedIntensityNative(0) + ", widget " + led.getIntensity());

		System.setProperty("sound.output", "target/tone.wav");
		// This standard Java Sound property names the provider class for the default source data
		// line, so it has to be set before the audio init.
		System.setProperty("javax.sound.sampled.SourceDataLine", "soundstub.StubMixerProvider");
		System.out.println("sound: init " + NSystemAudioOut.init() + ", play note 69 "
				+ NSystemAudioOut.playTone((byte) 69, 0, (byte) 50));
		// Lets the tone sound for 300 ms before it is stopped.
		Thread.sleep(300);
		System.out.println("sound: stop " + NSystemAudioOut.stopTone());
		HIL.getInstance().stop(false);
		System.out.println("sound: written to " + System.getProperty("sound.output"));
	}

	private static void writeScreen(Display screen, File file) throws Exception {
		BufferedImage image = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < screen.getHeight(); y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				// Copies each pixel, as getPixel returns it, into the RGB image one at a time.
				image.setRGB(x, y, screen.getPixel(x, y));
			}
		}
		// Creates the target directory when it is missing, since ImageIO.write does not create
		// directories.
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
		System.out.println("display: written to " + file);
	}
}
