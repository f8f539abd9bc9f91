package ej.duik;

/**
 * Stand-in for the host's display widget: the pixels shown on the front panel and the properties
 * the widget was built with. A display built with no arguments has no pixels and answers 0 or false.
 */
public class Display extends VisualObject {

	private final Offscreen shown;
	private final int nbBitsPerPixel;
	private final int numberOfColors;
	private final int alphaLevel;
	private final boolean color;
	private final boolean doubleBuffered;
	private final boolean backlight;

	public Display() {
		this(0, 0, 0, 0, 0, false, false, false);
	}

	public Display(int width, int height, int nbBitsPerPixel, int numberOfColors, int alphaLevel,
			boolean color, boolean doubleBuffered, boolean backlight) {
		this.shown = new Offscreen(width, height);
		this.nbBitsPerPixel = nbBitsPerPixel;
		this.numberOfColors = numberOfColors;
		this.alphaLevel = alphaLevel;
		this.color = color;
		this.doubleBuffered = doubleBuffered;
		this.backlight = backlight;
	}

	public int getWidth() {
		return shown.getWidth();
	}

	public int getHeight() {
		return shown.getHeight();
	}

	public int getNbBitsPerPixel() {
		return nbBitsPerPixel;
	}

	public int getNumberOfColors() {
		return numberOfColors;
	}

	public int getAlphaLevel() {
		return alphaLevel;
	}

	public boolean isColor() {
		return color;
	}

	public boolean isDoubleBuffered() {
		return doubleBuffered;
	}

	public boolean hasBacklight() {
		return backlight;
	}

	/**
	 * @return the shown 0xRRGGBB pixel
	 */
	public int getPixel(int x, int y) {
		return shown.getPixel(x, y);
	}

	public void setPixel(int x, int y, int rgb) {
		shown.setPixel(x, y, rgb);
	}
}
