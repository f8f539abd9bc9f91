package example;

import com.fenreren.microbsp.microui.natives.NSystemAlphaNumericDisplay;

import ej.duik.AlphaNumericDisplay;
import ej.duik.Device;

/**
 * Drives two character displays through their natives: start, properties, cursor and text, and
 * scrolling.
 */
public class TextDisplayJobs {

	public static void run() {
		AlphaNumericDisplay small = new AlphaNumericDisplay(8, 2, false, 2, true);
		AlphaNumericDisplay large = new AlphaNumericDisplay(16, 3, true, 1 << 24, false);
		new Device(small, large);

		System.out.println("== start");
		System.out.println("init(0) " + NSystemAlphaNumericDisplay.init(0, 300));
		System.out.println("init(1) " + NSystemAlphaNumericDisplay.init(1, 300));
		System.out.println("init(2) " + NSystemAlphaNumericDisplay.init(2, 300));
		System.out.println("init(1) again " + NSystemAlphaNumericDisplay.init(1, 300));

		System.out.println("== properties");
		for (int channel = 0; channel < 2; channel++) {
			NSystemAlphaNumericDisplay.setContrast(channel, 40 + channel);
			NSystemAlphaNumericDisplay.setBacklight(channel, 80);
			System.out.println("channel " + channel + ": " + NSystemAlphaNumericDisplay.getWidth(channel) + "x"
					+ NSystemAlphaNumericDisplay.getHeight(channel) + " color " + NSystemAlphaNumericDisplay.isColor(channel)
					+ " colors " + NSystemAlphaNumericDisplay.getNumberOfColors(channel) + " backlight "
					+ NSystemAlphaNumericDisplay.hasBacklight(channel) + " " + NSystemAlphaNumericDisplay.getBacklight(channel)
					+ " contrast " + NSystemAlphaNumericDisplay.getContrast(channel));
		}
		NSystemAlphaNumericDisplay.backlightOn(0, false);
		System.out.println("backlight off " + NSystemAlphaNumericDisplay.getBacklight(0));
		NSystemAlphaNumericDisplay.backlightOn(0, true);
		System.out.println("backlight on " + NSystemAlphaNumericDisplay.getBacklight(0));

		System.out.println("== cursor and text");
		NSystemAlphaNumericDisplay.setCursorPosition(0, 3, 1);
		System.out.println("cursor " + NSystemAlphaNumericDisplay.getCursorPositionX(0) + ","
				+ NSystemAlphaNumericDisplay.getCursorPositionY(0));
		NSystemAlphaNumericDisplay.showCursor(0);
		System.out.println("cursor " + small.getCursorState());
		NSystemAlphaNumericDisplay.blinkCursor(0);
		System.out.println("cursor " + small.getCursorState());
		NSystemAlphaNumericDisplay.hideCursor(0);
		System.out.println("cursor " + small.getCursorState());
		char[] text = "HELLO WORLD".toCharArray();
		NSystemAlphaNumericDisplay.drawChars(0, 4, 0, text, 0, text.length, false);
		print("no wrap", small);
		NSystemAlphaNumericDisplay.drawChars(0, 4, 0, text, 0, text.length, true);
		print("wrap", small);
		NSystemAlphaNumericDisplay.clear(0, false);
		System.out.println("clear: cursor " + NSystemAlphaNumericDisplay.getCursorPositionX(0));
		NSystemAlphaNumericDisplay.clear(0, true);
		System.out.println("clear home: cursor " + NSystemAlphaNumericDisplay.getCursorPositionX(0));
		NSystemAlphaNumericDisplay.setColor(1, 0x00FF00);
		System.out.println("color 0x808080: mono " + Integer.toHexString(NSystemAlphaNumericDisplay.getColor(0, 0x808080))
				+ ", color " + Integer.toHexString(NSystemAlphaNumericDisplay.getColor(1, 0x808080)));
		NSystemAlphaNumericDisplay.flushDisplay(0);

		System.out.println("== scrolling");
		int forward = NSystemAlphaNumericDisplay.createScroll(1, 0, 0, 6, 1, 16, 3);
		int backward = NSystemAlphaNumericDisplay.createScroll(1, 0, 2, 6, 1, 16, 3);
		System.out.println("scroll ids " + forward + " " + backward);
		char[] news = "NEWS!".toCharArray();
		NSystemAlphaNumericDisplay.setData(1, forward, news, 0, news.length, false, false);
		NSystemAlphaNumericDisplay.setData(1, backward, news, 0, news.length, false, true);
		NSystemAlphaNumericDisplay.updateScrollWait(1, forward, 0);
		System.out.println("start " + NSystemAlphaNumericDisplay.updateScroll(forward, 1, NSystemAlphaNumericDisplay.START_SCROLL)
				+ " " + NSystemAlphaNumericDisplay.updateScroll(backward, 2, NSystemAlphaNumericDisplay.START_SCROLL));
		print("set", large);
		NSystemAlphaNumericDisplay.moveScrolls(1);
		print("one step", large);
		for (int i = 0; i < 5; i++) {
			NSystemAlphaNumericDisplay.moveScrolls(1);
		}
		print("one loop: forward done, backward pausing 300 ms", large);
		NSystemAlphaNumericDisplay.moveScrolls(1);
		print("during the pause", large);
		NSystemAlphaNumericDisplay.updateScroll(backward, 0, NSystemAlphaNumericDisplay.STOP_SCROLL);
		NSystemAlphaNumericDisplay.updateScroll(forward, 0, NSystemAlphaNumericDisplay.DELETE_SCROLL);
		System.out.println("restart deleted " + NSystemAlphaNumericDisplay.updateScroll(forward, 1, NSystemAlphaNumericDisplay.START_SCROLL));
	}

	private static void print(String title, AlphaNumericDisplay display) {
		System.out.println(title + ":");
		for (String line : display.toLines()) {
			System.out.println("  |" + line + "|");
		}
	}
}
