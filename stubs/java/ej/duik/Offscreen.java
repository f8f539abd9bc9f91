package ej.duik;

/**
 * Stand-in for the host's offscreen image: a buffer of 0xRRGGBB pixels.
 */
public class Offscreen {

	private final int width;
	private final int height;
	private final int[] pixels;

	public Offscreen(int width, int height) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPixel(int x, int y) {
		return pixels[y * width + x];
	}

	public void setPixel(int x, int y, int rgb) {
		pixels[y * width + x] = rgb & 0xFFFFFF;
	}
}
