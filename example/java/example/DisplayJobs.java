package example;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.duik.Device;
import ej.duik.Display;

/**
 * The display natives on a 120x80 colour display: shapes, pixels, offscreens, images and flying
 * images; the screen is written to target/screen.png. Drawn here: the top band (y 0..20), x 0..70
 * of y 24..44, and below y 44 x 0..35 (deformed), 40..55 (doubled image), 60..101.
 */
public class DisplayJobs {

	static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF, GREY = 0xFF606060;
	static final Integer[] RGBW = { RED, GREEN, BLUE, WHITE };

	static Display widget;

	public static void run() throws Exception {
		System.out.println("== display ==");
		widget = new Display(120, 80, 24, 1 << 24, 256, true, true, true);
		new Device(widget);
		int gc = NSystemDisplay.initAndGetNextGraphicsContextId(0);
		System.out.println("gc " + gc + ", depth 1 gives " + NSystemDisplay.initAndGetNextGraphicsContextId(1));
		System.out.println("size " + NSystemDisplay.getWidth(gc) + "x" + NSystemDisplay.getHeight(gc) + ", bpp "
				+ NSystemDisplay.getNbBitsPerPixel(gc) + ", colours " + NSystemDisplay.getNumberOfColors(gc) + ", alpha levels "
				+ NSystemDisplay.getNumberOfAlphaLevels(gc) + ", colour " + NSystemDisplay.isColor(gc) + ", double buffered "
				+ NSystemDisplay.isDoubleBuffered(gc));
		NSystemDisplay.setContrast(gc, 40);
		NSystemDisplay.setBacklight(gc, 80);
		NSystemDisplay.backlightOn(gc, false);
		System.out.print("backlight " + NSystemDisplay.hasBacklight(gc) + ", contrast " + NSystemDisplay.getContrast(gc)
				+ ", backlight off " + NSystemDisplay.getBacklight(gc));
		NSystemDisplay.backlightOn(gc, true);
		System.out.println(", on " + NSystemDisplay.getBacklight(gc));

		shapes(gc);
		pixels(gc);
		int image = images(gc);
		offscreens(gc);
		copies(gc);
		flying(gc, image);
		colours(gc, image);
	}

	/**
	 * Job 3: each shape in its colour; a star of lines, one to each octant; a clipped circle and
	 * line inside a grey frame drawn just outside the clip.
	 */
	private static void shapes(int gc) {
		NSystemDisplay.drawHLine(gc, 0, 0, 120, WHITE, true);
		NSystemDisplay.drawVLine(gc, 0, 0, 80, WHITE, true);
		int[] ends = { 21, 2, 21, 7, 21, 11, 21, 15, 21, 20, 16, 20, 12, 20, 8, 20, 3, 20, 3, 15, 3, 11, 3, 7, 3, 2, 8, 2, 12, 2,
				16, 2 };
		for (int i = 0; i < ends.length; i += 2) {
			NSystemDisplay.drawLine(gc, 12, 11, ends[i], ends[i + 1], i % 4 == 0 ? RED : 0xFFFF8080, true);
		}
		System.out.println("line star: pixel 16,9 " + hex(NSystemDisplay.readPixel(gc, 16, 9)) + " (to 21,7), 8,9 "
				+ hex(NSystemDisplay.readPixel(gc, 8, 9)) + " (to 3,7), 12,15 " + hex(NSystemDisplay.readPixel(gc, 12, 15)));
		NSystemDisplay.drawRect(gc, 45, 2, 20, 12, GREEN, true);
		NSystemDisplay.drawCircle(gc, 80, 10, 8, BLUE, true);
		NSystemDisplay.drawEllipse(gc, 92, 2, 24, 14, 0xFFFFFF00, true);
		NSystemDisplay.drawArc(gc, 2, 24, 21, 21, 0, 90, 0xFF00FFFF, true);
		NSystemDisplay.drawArc(gc, 2, 24, 21, 21, 180, 90, 0xFFFF8000, true);
		NSystemDisplay.drawArc(gc, 2, 24, 21, 21, 0, -45, 0xFFFF00FF, true);
		System.out.println("arcs 0+90, 180+90, 0-45 round 12,34: top " + hex(NSystemDisplay.readPixel(gc, 12, 24)) + ", left "
				+ hex(NSystemDisplay.readPixel(gc, 2, 34)) + ", bottom " + hex(NSystemDisplay.readPixel(gc, 12, 44)) + ", right "
				+ hex(NSystemDisplay.readPixel(gc, 22, 34)) + ", at -30 degrees " + hex(NSystemDisplay.readPixel(gc, 21, 39))
				+ ", at -60 " + hex(NSystemDisplay.readPixel(gc, 17, 43)));
		NSystemDisplay.drawRoundRect(gc, 26, 24, 24, 16, 8, 8, 0xFFFF00FF, true);
		NSystemDisplay.drawPolygon(gc, new int[] { 55, 24, 70, 40, 55, 40 }, WHITE, 3, true);

		NSystemDisplay.drawRect(gc, 26, 4, 15, 15, GREY, true);
		NSystemDisplay.setClipRect(gc, 27, 5, 13, 13);
		NSystemDisplay.drawCircle(gc, 33, 11, 7, 0xFFFF8000, true);
		NSystemDisplay.drawLine(gc, 24, 2, 42, 20, GREEN, true);
		NSystemDisplay.drawHLine(gc, 20, 5, 30, 0xFF00FFFF, true);
		NSystemDisplay.drawVLine(gc, 33, 0, 30, WHITE, true);
		NSystemDisplay.drawPixel(gc, 24, 11, true);
		NSystemDisplay.setClipRect(gc, 0, 0, 120, 80);
		System.out.println("clip 27..39 x 5..17, frame outside: hline at left edge 26,5 " + hex(NSystemDisplay.readPixel(gc, 26, 5))
				+ " 27,5 " + hex(NSystemDisplay.readPixel(gc, 27, 5)) + ", right 39,5 " + hex(NSystemDisplay.readPixel(gc, 39, 5))
				+ " 40,5 " + hex(NSystemDisplay.readPixel(gc, 40, 5)) + "; vline at top 33,4 " + hex(NSystemDisplay.readPixel(gc, 33, 4))
				+ " 33,5 " + hex(NSystemDisplay.readPixel(gc, 33, 5)) + ", bottom 33,17 " + hex(NSystemDisplay.readPixel(gc, 33, 17))
				+ " 33,18 " + hex(NSystemDisplay.readPixel(gc, 33, 18)) + "; line 39,17 " + hex(NSystemDisplay.readPixel(gc, 39, 17))
				+ ", pixel 24,11 outside " + hex(NSystemDisplay.readPixel(gc, 24, 11)) + ", circle's left end 26,11 "
				+ hex(NSystemDisplay.readPixel(gc, 26, 11)));
		System.out.println("before flush the widget shows 45,2 " + hex(widget.getPixel(45, 2)));
		NSystemDisplay.flushScreen(gc);
		System.out.println("after flush 45,2 " + hex(widget.getPixel(45, 2)));
	}

	/**
	 * Job 4: translucent pixels blend over black, and read back.
	 */
	private static void pixels(int gc) {
		int[] argb = { 0xFFFF0000, 0x80FFFFFF, 0x00FFFFFF, 0xFF0000FF };
		NSystemDisplay.drawARGB(gc, argb, 100, 70, 2, 2, 0, 2, true);
		int[] back = new int[4];
		NSystemDisplay.getARGB(gc, back, 0, 2, 100, 70, 2, 2);
		System.out.println("drawARGB then getARGB: " + hex(back[0]) + " " + hex(back[1]) + " " + hex(back[2]) + " " + hex(back[3])
				+ ", readPixel 101,70 " + hex(NSystemDisplay.readPixel(gc, 101, 70)));
	}

	/**
	 * Job 6: an encoded image made here (blue squares on transparent ones), a PNG resource, a raw
	 * resource (big-endian, swapped on loading) and a missing one.
	 */
	private static int images(int gc) throws Exception {
		BufferedImage png = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 64; i++) {
			png.setRGB(i % 8, i / 8, (i % 8 + i / 8) % 2 == 0 ? 0xFF0080FF : 0x00000000);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(png, "png", bytes);
		byte[] encoded = bytes.toByteArray();
		int image = NSystemDisplay.loadImage(gc, encoded, 0, encoded.length, 0);
		NSystemDisplay.drawRegion(image, 0, 0, 8, 8, 0, gc, 40, 46, true, true);
		int badge = stream(gc, "images/badge.png", 0);
		NSystemDisplay.drawRegion(badge, 0, 0, 8, 8, 0, gc, 84, 72, false, true);
		int raw = stream(gc, "images/gradient", -1);
		NSystemDisplay.drawRegion(raw, 0, 0, 8, 8, 0, gc, 93, 72, false, true);
		int named = stream(gc, "images/gradient_raw", -1);
		System.out.println("image " + image + " " + NSystemDisplay.getWidth(image) + "x" + NSystemDisplay.getHeight(image)
				+ ", pixels 0,0 " + hex(NSystemDisplay.readPixel(image, 0, 0)) + " 1,0 " + hex(NSystemDisplay.readPixel(image, 1, 0)));
		System.out.println("resource badge.png " + badge + " " + NSystemDisplay.getWidth(badge) + "x"
				+ NSystemDisplay.getHeight(badge) + ", corner " + hex(NSystemDisplay.readPixel(badge, 0, 0)) + ", centre "
				+ hex(NSystemDisplay.readPixel(badge, 4, 4)) + ", ring " + hex(NSystemDisplay.readPixel(badge, 4, 0)));
		System.out.println("raw gradient " + raw + " " + NSystemDisplay.getWidth(raw) + "x" + NSystemDisplay.getHeight(raw)
				+ ", pixels 0,0 " + hex(NSystemDisplay.readPixel(raw, 0, 0)) + " 7,0 " + hex(NSystemDisplay.readPixel(raw, 7, 0))
				+ " 0,7 " + hex(NSystemDisplay.readPixel(raw, 0, 7)) + "; named with _raw " + named + ", 7,7 "
				+ hex(NSystemDisplay.readPixel(named, 7, 7)));
		System.out.println("missing image " + stream(gc, "images/missing.png", 0) + ", missing raw "
				+ stream(gc, "images/missing", -1) + ", undecodable bytes " + NSystemDisplay.loadImage(gc, new byte[8], 0, 8, 0));
		NSystemDisplay.closeOffScreen(named);
		NSystemDisplay.closeOffScreen(raw);
		NSystemDisplay.closeOffScreen(badge);
		return image;
	}

	private static int stream(int gc, String name, int options) {
		byte[] path = name.getBytes();
		return NSystemDisplay.loadImageStream(gc, path, 0, path.length, options);
	}

	/**
	 * Job 5: an offscreen drawn into, also through a link to it, put on the screen as it is,
	 * mirrored and deformed; a diagonal overlapping copy (reverse) and a vertical move (blit).
	 */
	private static void offscreens(int gc) {
		int off = NSystemDisplay.openOffScreen(gc, 20, 10, false);
		NSystemDisplay.drawRect(off, 0, 0, 20, 10, GREEN, true);
		NSystemDisplay.drawLine(off, 0, 0, 19, 9, RED, true);
		int link = NSystemDisplay.linkOffscreen(off, true);
		NSystemDisplay.drawVLine(link, 17, 1, 3, 0xFFFFFF00, true);
		NSystemDisplay.closeOffScreen(link);
		System.out.println("offscreen " + off + ", link " + link + ", drawn through the link then closed: pixel 17,2 "
				+ hex(NSystemDisplay.readPixel(off, 17, 2)));
		NSystemDisplay.drawRegion(off, 0, 0, 20, 10, 0, gc, 60, 50, false, true);
		NSystemDisplay.drawRegion(off, 0, 0, 20, 10, 1, gc, 82, 50, false, true);
		System.out.println("region pixel 60,50 " + hex(NSystemDisplay.readPixel(gc, 60, 50)) + ", mirrored 101,50 "
				+ hex(NSystemDisplay.readPixel(gc, 101, 50)));
		NSystemDisplay.copyAreaNative(gc, 60, 50, 20, 10, 64, 54, 0, true);
		NSystemDisplay.copyAreaNative(gc, 82, 50, 20, 10, 82, 62, 0, true);
		System.out.println("diagonal copy by 4,4: 64,54 " + hex(NSystemDisplay.readPixel(gc, 64, 54)) + " 73,63 "
				+ hex(NSystemDisplay.readPixel(gc, 73, 63)) + "; moved down by 12: 101,62 " + hex(NSystemDisplay.readPixel(gc, 101, 62)));
		NSystemDisplay.drawDeformedImage(gc, off, new int[] { 2, 50, 30, 46, 34, 70, 4, 74 }, true);
		System.out.println("deformed: top left corner 2,50 " + hex(NSystemDisplay.readPixel(gc, 2, 50)) + ", top right 29,47 "
				+ hex(NSystemDisplay.readPixel(gc, 29, 47)));
		NSystemDisplay.closeOffScreen(off);
		int again = NSystemDisplay.openOffScreen(gc, 4, 4, false);
		int masked = NSystemDisplay.openOffScreen(gc, 4, 4, true);
		System.out.println("closed, next offscreen " + again + ", masked " + masked + " pixel 0,0 "
				+ hex(NSystemDisplay.readPixel(masked, 0, 0)));
		NSystemDisplay.closeOffScreen(masked);
		NSystemDisplay.closeOffScreen(again);
	}

	/**
	 * Job 5: overlapping copies along each way, each of a 4x4 block in x 64..78, y 64..75, whose rows and
	 * columns all differ (colour (column + row) mod 4), which smears if copied in the wrong order.
	 */
	private static void copies(int gc) {
		int[] block = new int[16];
		for (int i = 0; i < 16; i++) {
			block[i] = RGBW[(i % 4 + i / 4) % 4];
		}
		NSystemDisplay.drawARGB(gc, block, 64, 64, 4, 4, 0, 4, true);
		NSystemDisplay.copyAreaNative(gc, 64, 64, 4, 4, 66, 64, 0, true);
		NSystemDisplay.drawARGB(gc, block, 73, 64, 4, 4, 0, 4, true);
		NSystemDisplay.copyAreaNative(gc, 73, 64, 4, 4, 71, 64, 0, true);
		NSystemDisplay.drawARGB(gc, block, 64, 72, 4, 4, 0, 4, true);
		NSystemDisplay.copyAreaNative(gc, 64, 72, 4, 4, 64, 70, 0, true);
		NSystemDisplay.drawARGB(gc, block, 69, 70, 4, 4, 0, 4, true);
		NSystemDisplay.copyAreaNative(gc, 69, 70, 4, 4, 69, 72, 0, true);
		NSystemDisplay.drawARGB(gc, block, 75, 71, 4, 4, 0, 4, true);
		NSystemDisplay.copyAreaNative(gc, 75, 71, 4, 4, 74, 70, 0, true);
		System.out.println("copyArea, first row or column: right by 2 " + line(gc, 64, 64, 1, 0) + ", left by 2 "
				+ line(gc, 71, 64, 1, 0) + ", up by 2 " + line(gc, 64, 70, 0, 1) + ", down by 2 " + line(gc, 69, 70, 0, 1)
				+ ", up-left by 1 " + line(gc, 74, 70, 0, 1));
	}

	/**
	 * @return the colours of 6 pixels from x, y in steps of dx, dy: R, G, B, W, or . for others
	 */
	private static String line(int gc, int x, int y, int dx, int dy) {
		StringBuilder colours = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			int index = java.util.Arrays.asList(RGBW).indexOf(NSystemDisplay.readPixel(gc, x + i * dx, y + i * dy));
			colours.append(index < 0 ? '.' : "RGBW".charAt(index));
		}
		return colours.toString();
	}

	/**
	 * Job 7: the image flies with its background at 0,0 over the white top line, then without it at
	 * 100,0, where the screen shows through its transparent squares; it stays shown there.
	 */
	private static void flying(int gc, int image) {
		int flying = NSystemDisplay.openFlyingImage(image, 0, 0);
		System.out.print("flying shown " + NSystemDisplay.isShownFlyingImage(flying));
		NSystemDisplay.showFlyingImage(flying, true);
		NSystemDisplay.flushScreen(gc);
		System.out.println(", then " + NSystemDisplay.isShownFlyingImage(flying) + ": with background 0,0 " + hex(widget.getPixel(0, 0))
				+ " 1,0 " + hex(widget.getPixel(1, 0)));
		NSystemDisplay.changeBackground(flying, false);
		NSystemDisplay.setFlyingImagePosition(flying, 100, 0);
		NSystemDisplay.flushScreen(gc);
		System.out.println("moved to 100,0 without background: 100,0 " + hex(widget.getPixel(100, 0)) + " 101,0 "
				+ hex(widget.getPixel(101, 0)) + ", old place 1,0 " + hex(widget.getPixel(1, 0)));
		int second = NSystemDisplay.openFlyingImage(image, 60, 2);
		NSystemDisplay.showFlyingImage(second, true);
		NSystemDisplay.showFlyingImage(second, false);
		NSystemDisplay.flushScreen(gc);
		System.out.print("hidden one: shown " + NSystemDisplay.isShownFlyingImage(second) + ", 60,2 " + hex(widget.getPixel(60, 2)));
		NSystemDisplay.closeFlyingImage(second);
		System.out.println(", closed: shown " + NSystemDisplay.isShownFlyingImage(second));
	}

	/**
	 * Job 8: a palette colour, the ellipsis flag, and the image colliding with a masked offscreen.
	 */
	private static void colours(int gc, int image) {
		NSystemDisplay.setAvailableColor(gc, 1, 0x123456, 0);
		NSystemDisplay.setEllipsis(gc, true);
		int other = NSystemDisplay.openOffScreen(gc, 8, 8, true);
		NSystemDisplay.drawRect(other, 0, 0, 8, 8, WHITE, true);
		System.out.println("colour 1 " + hex(NSystemDisplay.getDisplayColor(gc, 1)) + ", collides "
				+ NSystemDisplay.collidesWith(image, other, 0, 0, 8, 8, 0, 0, 8, 8, 3, 3, 0) + ", apart "
				+ NSystemDisplay.collidesWith(image, other, 0, 0, 8, 8, 0, 0, 8, 8, 9, 0, 0)
				+ ", over a transparent square " + NSystemDisplay.collidesWith(image, other, 0, 0, 8, 8, 0, 0, 1, 1, 1, 0, 0)
				+ ", rectangles only " + NSystemDisplay.collidesWith(image, other, 0, 0, 8, 8, 0, 0, 1, 1, 1, 0, 1));
		NSystemDisplay.closeOffScreen(other);
	}

	/**
	 * Flushes the screen and writes what the widget shows.
	 */
	static void writeScreen(String name) throws Exception {
		NSystemDisplay.flushScreen(0);
		BufferedImage screen = new BufferedImage(widget.getWidth(), widget.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < widget.getHeight(); y++) {
			for (int x = 0; x < widget.getWidth(); x++) {
				screen.setRGB(x, y, widget.getPixel(x, y));
			}
		}
		File file = new File("target", name);
		file.getParentFile().mkdirs();
		ImageIO.write(screen, "png", file);
		System.out.println("screen written to " + file);
	}

	static String hex(int value) {
		return String.format("%08X", value);
	}
}
