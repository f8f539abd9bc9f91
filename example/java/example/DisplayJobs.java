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
 * images; the screen is written to target/screen.png.
 */
public class DisplayJobs {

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

		NSystemDisplay.drawHLine(gc, 0, 0, 120, 0xFFFFFFFF, true);
		NSystemDisplay.drawVLine(gc, 0, 0, 80, 0xFFFFFFFF, true);
		NSystemDisplay.drawLine(gc, 2, 2, 40, 20, 0xFFFF0000, true);
		NSystemDisplay.drawRect(gc, 45, 2, 20, 12, 0xFF00FF00, true);
		NSystemDisplay.drawCircle(gc, 80, 10, 8, 0xFF0000FF, true);
		NSystemDisplay.drawEllipse(gc, 92, 2, 24, 14, 0xFFFFFF00, true);
		NSystemDisplay.drawArc(gc, 2, 24, 20, 20, 0, 90, 0xFF00FFFF, true);
		NSystemDisplay.drawRoundRect(gc, 26, 24, 24, 16, 8, 8, 0xFFFF00FF, true);
		NSystemDisplay.drawPolygon(gc, new int[] { 55, 24, 70, 40, 55, 40 }, 0xFFFFFFFF, 3, true);
		NSystemDisplay.setClipRect(gc, 0, 0, 110, 80);
		NSystemDisplay.drawHLine(gc, 100, 44, 20, 0xFFFF8000, true);
		NSystemDisplay.drawPixel(gc, 115, 45, true);
		System.out.println("clipped line: pixel 105,44 " + hex(NSystemDisplay.readPixel(gc, 105, 44)) + ", 112,44 "
				+ hex(NSystemDisplay.readPixel(gc, 112, 44)));
		NSystemDisplay.setClipRect(gc, 0, 0, 120, 80);

		int[] argb = { 0xFFFF0000, 0x80FFFFFF, 0x00FFFFFF, 0xFF0000FF };
		NSystemDisplay.drawARGB(gc, argb, 100, 70, 2, 2, 0, 2, true);
		int[] back = new int[4];
		NSystemDisplay.getARGB(gc, back, 0, 2, 100, 70, 2, 2);
		System.out.println("drawARGB then getARGB: " + hex(back[0]) + " " + hex(back[1]) + " " + hex(back[2]) + " " + hex(back[3]));

		int off = NSystemDisplay.openOffScreen(gc, 20, 10, false);
		NSystemDisplay.drawRect(off, 0, 0, 20, 10, 0xFF00FF00, true);
		NSystemDisplay.drawLine(off, 0, 0, 19, 9, 0xFFFF0000, true);
		NSystemDisplay.drawRegion(off, 0, 0, 20, 10, 0, gc, 60, 50, false, true);
		NSystemDisplay.drawRegion(off, 0, 0, 20, 10, 1, gc, 82, 50, false, true);
		NSystemDisplay.copyAreaNative(gc, 60, 50, 20, 10, 64, 54, 0, true);
		NSystemDisplay.copyAreaNative(gc, 82, 50, 20, 10, 82, 62, 0, true);
		int link = NSystemDisplay.linkOffscreen(off, true);
		System.out.println("offscreen " + off + ", link " + link + ", region pixel 60,50 " + hex(NSystemDisplay.readPixel(gc, 60, 50)));
		NSystemDisplay.drawDeformedImage(gc, off, new int[] { 2, 50, 30, 46, 34, 70, 4, 74 }, true);
		NSystemDisplay.closeOffScreen(link);
		NSystemDisplay.closeOffScreen(off);

		BufferedImage png = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 64; i++) {
			png.setRGB(i % 8, i / 8, (i % 8 + i / 8) % 2 == 0 ? 0xFF0080FF : 0x00000000);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(png, "png", bytes);
		byte[] encoded = bytes.toByteArray();
		int image = NSystemDisplay.loadImage(gc, encoded, 0, encoded.length, 0);
		NSystemDisplay.drawRegion(image, 0, 0, 8, 8, 0, gc, 40, 46, true, true);
		byte[] path = "images/missing.png".getBytes();
		System.out.println("image " + image + ", missing image " + NSystemDisplay.loadImageStream(gc, path, 0, path.length, 0));

		int flying = NSystemDisplay.openFlyingImage(image, 110, 2);
		NSystemDisplay.showFlyingImage(flying, true);
		NSystemDisplay.changeBackground(flying, false);
		NSystemDisplay.setFlyingImagePosition(flying, 108, 30);
		NSystemDisplay.flushScreen(gc);
		System.out.println("flying shown " + NSystemDisplay.isShownFlyingImage(flying) + ", shown pixel 108,30 "
				+ hex(widget.getPixel(108, 30)) + ", 109,30 " + hex(widget.getPixel(109, 30)));
		NSystemDisplay.closeFlyingImage(flying);

		NSystemDisplay.setAvailableColor(gc, 1, 0x123456, 0);
		NSystemDisplay.setEllipsis(gc, true);
		int other = NSystemDisplay.openOffScreen(gc, 8, 8, true);
		NSystemDisplay.drawRect(other, 0, 0, 8, 8, 0xFFFFFFFF, true);
		System.out.println("colour 1 " + hex(NSystemDisplay.getDisplayColor(gc, 1)) + ", collides "
				+ NSystemDisplay.collidesWith(image, other, 0, 0, 8, 8, 0, 0, 8, 8, 3, 3, 0) + ", apart "
				+ NSystemDisplay.collidesWith(image, other, 0, 0, 8, 8, 0, 0, 8, 8, 9, 0, 0));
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
