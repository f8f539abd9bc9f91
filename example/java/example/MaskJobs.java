package example;

import static example.DisplayJobs.hex;

import java.util.Arrays;

import com.fenreren.display.LcdSystem;
import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.pelreRix.selroTra.Glyph;
import com.pelreRix.selroTra.GlyphBitmap;

/**
 * Masked surfaces on the screen DisplayJobs set up (gc 0): 8x8 copies on grey in the free band
 * x 102..119, y 46..73 (two columns, three rows) and in x 36..63, y 64..73 (one row of three).
 * Pixels a mask hides show the grey.
 */
public class MaskJobs {

	private static final int GC = 0;
	private static final int ORANGE = 0xFFFF8000;

	public static void run() throws Exception {
		System.out.println("== masks ==");
		backdrop(102, 46, 18, 28);
		backdrop(36, 64, 28, 10);
		int masked = maskedOffscreen();
		drawMasked(masked);
		copyModes(masked);
		capture(masked);
		collide(masked);
		rawImages();
		NSystemDisplay.closeOffScreen(masked);
	}

	/**
	 * Job 1: an orange 8x8 masked offscreen whose diagonal and top right corner are then drawn in
	 * translucent colours, which clear their mask bits and leave their pixels.
	 */
	private static int maskedOffscreen() {
		int id = NSystemDisplay.openOffScreen(GC, 8, 8, true);
		for (int y = 0; y < 8; y++) {
			NSystemDisplay.drawHLine(id, 0, y, 8, ORANGE, true);
		}
		System.out.println("masked offscreen " + id + " drawn orange: pixel 0,0 " + hex(NSystemDisplay.readPixel(id, 0, 0)));
		NSystemDisplay.drawLine(id, 0, 0, 7, 7, 0x80FFFFFF, true);
		NSystemDisplay.drawHLine(id, 5, 0, 3, 0x00000000, true);
		System.out.println("translucent diagonal and corner: pixel 0,0 " + hex(NSystemDisplay.readPixel(id, 0, 0)) + ", 7,0 "
				+ hex(NSystemDisplay.readPixel(id, 7, 0)) + ", 1,0 " + hex(NSystemDisplay.readPixel(id, 1, 0)));
		return id;
	}

	/**
	 * Job 2: the masked offscreen drawn as it is (the run copier), clipped, mirrored and doubled
	 * (the scaled copy).
	 */
	private static void drawMasked(int masked) {
		Glyph screen = ((GlyphBitmap) LcdSystem.getDisplaySystem()).glyphs[GC];
		NSystemDisplay.flushScreen(GC);
		NSystemDisplay.drawRegion(masked, 0, 0, 8, 8, 0, GC, 103, 47, false, true);
		System.out.println("run copy at 103,47: dirty rows " + screen.dirtyTop + ".." + screen.dirtyBottom + ", pixel 103,47 "
				+ hex(NSystemDisplay.readPixel(GC, 103, 47)) + ", 104,47 " + hex(NSystemDisplay.readPixel(GC, 104, 47)));
		NSystemDisplay.setClipRect(GC, 114, 49, 6, 6);
		NSystemDisplay.drawRegion(masked, 0, 0, 8, 8, 0, GC, 112, 47, false, true);
		NSystemDisplay.setClipRect(GC, 0, 0, 120, 80);
		System.out.println("clipped to 114,49: pixel 113,48 " + hex(NSystemDisplay.readPixel(GC, 113, 48)) + ", 114,49 "
				+ hex(NSystemDisplay.readPixel(GC, 114, 49)) + ", 115,49 " + hex(NSystemDisplay.readPixel(GC, 115, 49)));
		NSystemDisplay.drawRegion(masked, 0, 0, 8, 8, 1, GC, 103, 56, false, true);
		NSystemDisplay.drawRegion(masked, 0, 0, 4, 4, 0, GC, 112, 56, true, true);
		System.out.println("columns mirrored: pixel 110,56 " + hex(NSystemDisplay.readPixel(GC, 110, 56)) + ", 109,56 "
				+ hex(NSystemDisplay.readPixel(GC, 109, 56)) + "; top left doubled: 113,57 "
				+ hex(NSystemDisplay.readPixel(GC, 113, 57)) + ", 114,57 " + hex(NSystemDisplay.readPixel(GC, 114, 57)));
	}

	/**
	 * Job 2, the copy modes of the scaled copy: 1 a plain offscreen mirrored on the screen, 2 into
	 * a masked offscreen, 4 the masked offscreen into a masked one (mode 3 is the mirrored copy
	 * above); the masked results are then drawn on the screen.
	 */
	private static void copyModes(int masked) {
		int plain = NSystemDisplay.openOffScreen(GC, 8, 8, false);
		for (int y = 0; y < 8; y++) {
			NSystemDisplay.drawHLine(plain, 0, y, 8 - y, 0xFF2040FF, true);
		}
		NSystemDisplay.drawRegion(plain, 0, 0, 8, 8, 1, GC, 37, 65, false, true);
		System.out.println("mode 1, plain mirrored: pixel 44,72 " + hex(NSystemDisplay.readPixel(GC, 44, 72)) + ", 37,72 "
				+ hex(NSystemDisplay.readPixel(GC, 37, 72)));
		int second = NSystemDisplay.openOffScreen(GC, 8, 8, true);
		NSystemDisplay.drawRegion(plain, 0, 0, 8, 8, 2, second, 0, 0, false, true);
		System.out.println("mode 2, plain into masked, rows mirrored: pixel 7,0 " + hex(NSystemDisplay.readPixel(second, 7, 0))
				+ ", 7,7 " + hex(NSystemDisplay.readPixel(second, 7, 7)));
		int fourth = NSystemDisplay.openOffScreen(GC, 8, 8, true);
		NSystemDisplay.drawRegion(masked, 0, 0, 8, 8, 2, fourth, 0, 0, false, true);
		System.out.println("mode 4, masked into masked, rows mirrored: pixel 0,7 " + hex(NSystemDisplay.readPixel(fourth, 0, 7))
				+ ", 1,7 " + hex(NSystemDisplay.readPixel(fourth, 1, 7)));
		NSystemDisplay.drawRegion(second, 0, 0, 8, 8, 0, GC, 46, 65, false, true);
		NSystemDisplay.drawRegion(fourth, 0, 0, 8, 8, 0, GC, 55, 65, false, true);
		NSystemDisplay.closeOffScreen(fourth);
		NSystemDisplay.closeOffScreen(second);
		NSystemDisplay.closeOffScreen(plain);
	}

	/**
	 * Job 3: getARGB of the masked offscreen's top row leaves the array as it was where the mask
	 * hides the pixel.
	 */
	private static void capture(int masked) {
		int[] row = new int[8];
		Arrays.fill(row, 0x12345678);
		NSystemDisplay.getARGB(masked, row, 0, 8, 0, 0, 8, 1);
		StringBuilder text = new StringBuilder("getARGB of the top row:");
		for (int argb : row) {
			text.append(' ').append(hex(argb));
		}
		System.out.println(text);
	}

	/**
	 * Job 4: a masked one-pixel dot collides with the masked offscreen over a shown pixel, not over
	 * a hidden one unless the rectangles alone are tested.
	 */
	private static void collide(int masked) {
		int dot = NSystemDisplay.openOffScreen(GC, 1, 1, true);
		NSystemDisplay.drawHLine(dot, 0, 0, 1, 0xFFFFFFFF, true);
		System.out.println("dot over shown 1,0: " + NSystemDisplay.collidesWith(masked, dot, 0, 0, 8, 8, 0, 0, 1, 1, 1, 0, 0)
				+ ", over hidden 2,2: " + NSystemDisplay.collidesWith(masked, dot, 0, 0, 8, 8, 0, 0, 1, 1, 2, 2, 0)
				+ ", over hidden 2,2 in mode 1: " + NSystemDisplay.collidesWith(masked, dot, 0, 0, 8, 8, 0, 0, 1, 1, 2, 2, 1));
		NSystemDisplay.closeOffScreen(dot);
	}

	/**
	 * Job 5: raw internal images, a type 0 with a diamond mask (the pixels it hides are white) and
	 * a deflated type 1 of yellow and green squares.
	 */
	private static void rawImages() {
		byte[] name = "images/diamond".getBytes();
		int diamond = NSystemDisplay.loadImageStream(GC, name, 0, name.length, -1);
		System.out.println("raw diamond " + diamond + ": pixel 0,0 " + hex(NSystemDisplay.readPixel(diamond, 0, 0)) + ", 3,0 "
				+ hex(NSystemDisplay.readPixel(diamond, 3, 0)) + ", 7,4 " + hex(NSystemDisplay.readPixel(diamond, 7, 4)));
		NSystemDisplay.drawRegion(diamond, 0, 0, 8, 8, 0, GC, 103, 65, false, true);
		name = "images/checks_raw".getBytes();
		int checks = NSystemDisplay.loadImageStream(GC, name, 0, name.length, -1);
		System.out.println("raw deflated checks " + checks + ": pixel 0,0 " + hex(NSystemDisplay.readPixel(checks, 0, 0))
				+ ", 2,0 " + hex(NSystemDisplay.readPixel(checks, 2, 0)) + ", 7,7 " + hex(NSystemDisplay.readPixel(checks, 7, 7)));
		NSystemDisplay.drawRegion(checks, 0, 0, 8, 8, 0, GC, 112, 65, false, true);
		NSystemDisplay.closeOffScreen(checks);
		NSystemDisplay.closeOffScreen(diamond);
	}

	private static void backdrop(int x, int y, int width, int height) {
		for (int row = y; row < y + height; row++) {
			NSystemDisplay.drawHLine(GC, x, row, width, 0xFF404040, true);
		}
	}
}
