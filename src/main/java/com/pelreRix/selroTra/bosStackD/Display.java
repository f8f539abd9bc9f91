package com.pelreRix.selroTra.bosStackD;

/**
 * Per-pixel access to the surfaces of one display, each known by a handle: handle 0 is what the
 * display shows, the others are opened and closed by the engine. Pixels are 0xRRGGBB; reads
 * answer them opaque, 0xFFRRGGBB.
 */
public interface Display {

	int readPixel(int handle, int x, int y);

	void drawPixelNative(int handle, int x, int y, int rgb);

	void copyPixelNative(int srcHandle, int srcX, int srcY, int dstHandle, int dstX, int dstY);

	/**
	 * @return the new surface's handle
	 */
	int openSurface(int width, int height);

	void closeSurface(int handle);

	int getWidth();

	int getHeight();

	int getNbBitsPerPixel();

	int getNumberOfColors();

	int getNumberOfAlphaLevels();

	boolean isColor();

	boolean isDoubleBuffered();

	boolean hasBacklight();
}
