/*
 * Declares the drawing, query, image, font and flying-image operations that the display natives
 * call with a surface id. LCDSystem builds the implementation: one bank when there is a single
 * display adapter, or a composite with a bank per adapter when there are several.
 * LcdSystem.getDisplaySystem hands it out and returns null until one is registered. Callers open
 * offscreens or load images to get ids, pass those ids to the draw and query methods, and close
 * offscreens when they are done.
 */
package com.fenreren.pelreRix;

import selroTra.selroTra.GlyphRange;

/**
 * The display system behind the display natives. An id names a drawable surface: the screen is 0,
 * offscreens and images get theirs when they are opened or loaded.
 */
public interface DisplaySystem {

	boolean hasDisplay(int id);

	int getWidth(int id);

	int getHeight(int id);

	int getNbBitsPerPixel(int id);

	boolean isColor(int id);

	int getNumberOfColors(int id);

	int getNumberOfAlphaLevels(int id);

	boolean isDoubleBuffered(int id);

	boolean hasBacklight(int id);

	void setContrast(int id, int contrast);

	int getContrast(int id);

	void setBacklight(int id, int backlight);

	int getBacklight(int id);

	void backlightOn(int id, boolean enable);

	int linkOffscreen(int id, boolean attached);

	/**
	 * Returns the id that names the new offscreen in later calls until it is passed to
	 * closeOffScreen.
	 */
	int openOffScreen(int id, int width, int height, boolean withMask);

	void closeOffScreen(int imageId);

	void flushScreen(int id);

	void drawPixel(int id, int x, int y, boolean isMainScreen);

	void drawHLine(int id, int x, int y, int length, int color, boolean isMainScreen);

	void drawVLine(int id, int x, int y, int length, int color, boolean isMainScreen);

	void drawLine(int id, int x1, int y1, int x2, int y2, int color, boolean isMainScreen);

	void drawRect(int id, int x, int y, int width, int height, int color, boolean isMainScreen);

	void drawArc(int id, int x, int y, int width, int height, int startAngle, int arcAngle, int color, boolean isMainScreen);

	void drawEllipse(int id, int x, int y, int width, int height, int color, boolean isMainScreen);

	void drawCircle(int id, int x, int y, int radius, int color, boolean isMainScreen);

	void drawRoundRect(int id, int x, int y, int width, int height, int arcWidth, int arcHeight, int color, boolean isMainScreen);

	/**
	 * The characters arrive as a GlyphRange plus a count, not as an array.
	 */
	void drawChars(int id, int x, int y, int color, GlyphRange chars, int length, int fontHandle, boolean isMainScreen);

	/**
	 * Copies from the srcId surface to the dstId surface, so a single call can draw an image onto
	 * the screen or onto an offscreen.
	 */
	void drawRegion(int srcId, int srcX, int srcY, int width, int height, int transform, int dstId, int dstX, int dstY,
			boolean scaled, boolean clip);

	void copyArea(int id, int srcX, int srcY, int width, int height, int dstX, int dstY, int anchor, boolean isMainScreen);

	void drawPolygon(int id, GlyphRange xyPoints, int color, int nPoints, boolean isMainScreen);

	void drawDeformedImage(int id, int imageId, GlyphRange xyPoints, boolean isMainScreen);

	void drawARGB(int id, GlyphRange argbData, int x, int y, int width, int height, int offset, int scanlength, boolean isMainScreen);

	int readPixel(int id, int x, int y);

	void getARGB(int id, GlyphRange argbData, int offset, int scanlength, int x, int y, int width, int height);

	boolean collidesWith(int id, int x1, int y1, int width1, int height1, int id2, int x2, int y2, int width2,
			int height2, int x3, int y3, int width3);

	int getDisplayColor(int id, int index);

	void setEllipsis(int id, boolean ellipsis);

	void setClipRect(int id, int x, int y, int clipWidth, int clipHeight);

	void setAvailableColor(int id, int index, int color, int fallbackColor);

	/**
	 * Both image loaders return the id of the loaded image, and that id names it as a surface in
	 * the other calls.
	 */
	int loadImage(int id, GlyphRange data, int length, int options);

	int loadInternalImage(int id, GlyphRange data, int length);

	int addInternalFont(GlyphRange font);

	/**
	 * The flying-image calls take the value that openFlyingImage returns, not a surface id.
	 */
	int openFlyingImage(int imageId, int x, int y);

	void closeFlyingImage(int flyingPtr);

	void showFlyingImage(int flyingPtr, boolean enable);

	void changeBackground(int flyingPtr, boolean paintBg);

	void setFlyingImagePosition(int flyingPtr, int x, int y);

	boolean isShownFlyingImage(int flyingPtr);

	/**
	 * The font queries take a font handle rather than a surface id.
	 */
	int getFontStylesAndFilters(int fontHandle);

	int getFontHeight(int fontHandle);

	int getFontBaseline(int fontHandle);

	int getArraySize(int fontHandle, int type);

	int getFontDescriptorAddress(int fontHandle);

	int getFontIdentifiersAddress(int fontHandle);

	/**
	 * @return the signed 16-bit value at the address
	 */
	int readMemory(int address);

	/**
	 * @return the 16-bit character at the address
	 */
	char readChar(int address);

	int charsWidth(int fontHandle, GlyphRange chars, int length);

	int getBankCount();

	/**
	 * Returns the DisplayHandle for a surface id; drawHandle, mapHandle and mapTo take handles
	 * instead of ids.
	 */
	DisplayHandle getHandle(int id);

	void drawHandle(DisplayHandle handle, int x, int y, int width, int height, boolean isMainScreen);

	void update();

	void sync(int id);

	void drawInts(int id, int offset, int[] argb, boolean clip);

	void drawIntsAt(int id, int[] argb, int width, int x, boolean clip);

	void drawCharsAt(int id, int fontHandle, int x, int y, char[] chars, boolean clip);

	int measureText(Object loader, int fontHandle, GlyphRange chars, int length, boolean bold);

	int measure(Object loader, int fontHandle, GlyphRange chars, int length);

	/**
	 * Unlike loadImage, this loader takes a plain byte array with an offset and a length.
	 */
	int loadBytes(int id, byte[] data, int offset, int length, int options);

	int countLines(int id, int width, int lineHeight, boolean wrap);

	int mapHandle(DisplayHandle handle, int x, int y, int count, boolean withAlpha);

	void mapTo(DisplayHandle handle, int x, int y);

	void flushPending();

	int writeChars(int fontHandle, char[] chars);

	Object openResource(GlyphRange path, int length, int offset);
}
