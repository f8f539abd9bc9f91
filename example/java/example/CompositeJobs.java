package example;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import com.fenreren.display.LcdSystem;
import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.pelreRix.DisplayHandle;
import com.fenreren.pelreRix.DisplaySystem;
import com.pelreRix.selroTra.CompositeDisplay;
import com.pelreRix.selroTra.GlyphBitmap;
import com.pelreRix.selroTra.pelreRix.MaskedGlyph;

import ej.duik.Device;
import ej.duik.Display;
import selroTra.selroTra.selroTra.LayoutStack;

/**
 * The composite display: a device with a 64x48 and a 32x24 display widget, one bank each. A handle
 * keeps its bank in the top 4 bits, so 0 is the first screen and 0x10000000 the second.
 */
public class CompositeJobs {

	static final int FIRST = 0, SECOND = 0x10000000;

	public static void run() throws Exception {
		System.out.println("== composite display ==");
		Display first = new Display(64, 48, 24, 1 << 24, 256, true, true, true);
		Display second = new Display(32, 24, 16, 1 << 16, 2, true, false, false);
		new Device(first, second);
		int gc = NSystemDisplay.initAndGetNextGraphicsContextId(0);
		DisplaySystem system = LcdSystem.getDisplaySystem();
		System.out.println("gc " + gc + ", banks " + system.getBankCount() + ", bank 0 " + NSystemDisplay.getWidth(FIRST) + "x"
				+ NSystemDisplay.getHeight(FIRST) + " bpp " + NSystemDisplay.getNbBitsPerPixel(FIRST) + ", bank 1 "
				+ NSystemDisplay.getWidth(SECOND) + "x" + NSystemDisplay.getHeight(SECOND) + " bpp "
				+ NSystemDisplay.getNbBitsPerPixel(SECOND));

		// 1. drawing by handle
		NSystemDisplay.drawRect(FIRST, 2, 2, 20, 10, 0xFFFF0000, true);
		NSystemDisplay.drawRect(SECOND, 2, 2, 20, 10, 0xFF00FF00, true);
		NSystemDisplay.drawCircle(SECOND, 16, 16, 5, 0xFF0000FF, true);
		NSystemDisplay.drawPixel(SECOND, 30, 0, true);
		NSystemDisplay.drawLine(FIRST, 0, 47, 63, 47, 0xFFFFFFFF, true);
		int offFirst = NSystemDisplay.openOffScreen(FIRST, 8, 8, false);
		int offSecond = NSystemDisplay.openOffScreen(SECOND, 6, 6, false);
		NSystemDisplay.drawRect(offFirst, 0, 0, 8, 8, 0xFFFF00FF, true);
		NSystemDisplay.drawRect(offSecond, 0, 0, 6, 6, 0xFFFFFF00, true);
		NSystemDisplay.drawRegion(offFirst, 0, 0, 8, 8, 0, FIRST, 40, 30, false, true);
		NSystemDisplay.drawRegion(offSecond, 0, 0, 6, 6, 0, SECOND, 20, 12, false, true);
		System.out.println("readPixel 2,2: bank 0 " + hex(NSystemDisplay.readPixel(FIRST, 2, 2)) + ", bank 1 "
				+ hex(NSystemDisplay.readPixel(SECOND, 2, 2)) + "; 30,0 bank 1 " + hex(NSystemDisplay.readPixel(SECOND, 30, 0))
				+ "; offscreens " + offFirst + " " + hex(offSecond) + ", sizes " + NSystemDisplay.getWidth(offFirst) + " "
				+ NSystemDisplay.getWidth(offSecond));
		System.out.println("before flush: widget 0 at 2,2 " + hex(first.getPixel(2, 2)) + ", widget 1 at 2,2 "
				+ hex(second.getPixel(2, 2)));
		NSystemDisplay.flushScreen(FIRST);
		NSystemDisplay.flushScreen(SECOND);
		System.out.println("widget 0: 2,2 " + hex(first.getPixel(2, 2)) + ", 40,30 " + hex(first.getPixel(40, 30)) + ", 20,12 "
				+ hex(first.getPixel(20, 12)) + ", 0,47 " + hex(first.getPixel(0, 47)));
		System.out.println("widget 1: 2,2 " + hex(second.getPixel(2, 2)) + ", 20,12 " + hex(second.getPixel(20, 12))
				+ ", 16,11 " + hex(second.getPixel(16, 11)) + ", 30,0 " + hex(second.getPixel(30, 0)));

		// 2. handles that create something keep their bank; the raw calls
		int link = NSystemDisplay.linkOffscreen(offSecond, true);
		BufferedImage png = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		png.setRGB(1, 1, 0x00FF80);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(png, "png", bytes);
		byte[] encoded = bytes.toByteArray();
		int image = NSystemDisplay.loadImage(SECOND, encoded, 0, encoded.length, 0);
		byte[] raw = rawImage();
		int internal = system.loadInternalImage(SECOND, LayoutStack.map(raw), raw.length);
		int internalFirst = system.loadInternalImage(FIRST, LayoutStack.map(raw), raw.length);
		System.out.println("bank 1: offscreen " + hex(offSecond) + ", link " + hex(link) + ", image " + hex(image)
				+ " pixel 1,1 " + hex(NSystemDisplay.readPixel(image, 1, 1)) + ", internal image " + hex(internal)
				+ " pixel 1,0 " + hex(NSystemDisplay.readPixel(internal, 1, 0)) + "; bank 0 internal image " + hex(internalFirst));
		NSystemDisplay.drawRect(link, 1, 1, 4, 4, 0xFF00FFFF, true);
		System.out.println("drawn through the link, offscreen pixel 1,1 " + hex(NSystemDisplay.readPixel(offSecond, 1, 1))
				+ ", bank 0's id 2 (its internal image) width " + NSystemDisplay.getWidth(2));
		char[] text = { 'Z', (char) -3 };
		int address = LayoutStack.map(text).getAddress();
		System.out.println("hasDisplay(1) " + system.hasDisplay(1) + ", hasDisplay(0x10000000) " + thrown(() -> system.hasDisplay(SECOND))
				+ "; at " + hex(address) + " readChar '" + system.readChar(address) + "', readMemory(+2) "
				+ system.readMemory(address + 2));

		// 3. handle objects go to the fallback, bank 0; the composite itself gives none
		System.out.println("getHandle(0x10000001) " + system.getHandle(offSecond));
		MaskedGlyph shown = new MaskedGlyph();
		System.out.println("mapHandle of a new glyph on surface 0, at 0+2,2: " + hex(system.mapHandle(shown, 0, 2, 2, true))
				+ " (widget 0 " + hex(first.getPixel(2, 2)) + ", widget 1 " + hex(second.getPixel(2, 2)) + ")");
		DisplayHandle offscreenOfFirst = bank(system, 0).getHandle(offFirst);
		DisplayHandle offscreenOfSecond = bank(system, 1).getHandle(1);
		system.drawHandle(offscreenOfFirst, 50, 2, 8, 8, true);
		system.mapTo(offscreenOfFirst, 50, 14);
		System.out.println("bank 0's offscreen by drawHandle at 50,2: " + hex(NSystemDisplay.readPixel(FIRST, 50, 2))
				+ ", by mapTo at 50,14 (corner 57,21): " + hex(NSystemDisplay.readPixel(FIRST, 57, 21)) + "; bank 1's offscreen: drawHandle "
				+ thrown(() -> system.drawHandle(offscreenOfSecond, 0, 0, 6, 6, true)) + ", mapTo "
				+ thrown(() -> system.mapTo(offscreenOfSecond, 0, 0)));
	}

	/**
	 * A 2x2 raw image of type 0 without a mask, its header already little-endian: red, green, blue,
	 * white, stored big-endian.
	 */
	static byte[] rawImage() {
		byte[] raw = new byte[32];
		raw[0] = 2;
		raw[2] = 2;
		raw[8] = 16;
		int[] pixels = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF };
		for (int i = 0; i < 16; i++) {
			raw[16 + i] = (byte) (pixels[i / 4] >> (24 - 8 * (i % 4)));
		}
		return raw;
	}

	/**
	 * The bank's own handle objects, which the composite does not hand out.
	 */
	private static GlyphBitmap bank(DisplaySystem system, int index) throws Exception {
		Field banks = CompositeDisplay.class.getDeclaredField("banks");
		banks.setAccessible(true);
		return ((GlyphBitmap[]) banks.get(system))[index];
	}

	private static String thrown(Runnable call) {
		try {
			call.run();
			return "returned";
		} catch (RuntimeException e) {
			return e.toString();
		}
	}

	static String hex(int value) {
		return String.format("%08X", value);
	}
}
