/*
 * Static entry points that forward display, drawing, image, font and flying-image requests to the
 * display system returned by LcdSystem, each inside a block locked on that display system object.
 * Java arrays handed in (chars, points, pixels, image and font bytes) are usually refreshed
 * through HIL first, then mapped by LayoutStack into a GlyphRange address window that the display
 * system reads. Arrays the display system fills are flushed back through HIL afterwards, and some
 * mappings are released with unmap once the lock is left. initAndGetNextGraphicsContextId creates
 * the display system on first use, and every other method locks on getDisplaySystem() directly, so
 * it must already be non-null when they run.
 */
package com.fenreren.microbsp.microui.natives;

import selroTra.selroTra.selroTra.LayoutStack;
import selroTra.selroTra.GlyphRange;

import com.pelreRix.selroTra.CompositeDisplay;
import com.pelreRix.selroTra.GlyphBitmap;
import com.graphics.adapter.DisplayAdapter;
import com.graphics.adapter.DisplayBackend;
import com.fenreren.display.LcdSystem;
import com.fenreren.pelreRix.DisplaySystem;
import com.fenreren.hil.HIL;
import com.fenreren.microbsp.microui.LCDSystem;
import com.fenreren.microbsp.microui.Startup;
import com.fenreren.microbsp.microui.Tools;

/**
 * Provides native entries for the {@link DisplaySystem} feature.
 *
 * @see DisplaySystem
 */
public class NSystemDisplay {

	/**
	 * Extension of binary raw files.
	 */
	public static final String IMAGE_BINARY_EXT = "_raw";
	
	/** Loads an internal raw image; the raw extension is added if missing. */
	public static final int IMAGE_INTERNAL = -1;
	/** Creation failed. */
	public static final int IMAGE_OUT_OF_MEMEORY = -2;
	/** Provided resource not found. */
	public static final int IMAGE_INVALID_PATH = -4;
	
	/**
	 * Initializes the display system if needed.
	 * 
	 * @param depth the requested graphics context
	 * @return the graphics context identifier, or -1 if none is available
	 */
	public static int initAndGetNextGraphicsContextId(int depth) {
	
		
		// Setup runs only while no display system exists: Startup and the display backend are
		// initialized before the LCDSystem singleton is set.
		if(getDisplaySystem() == null) {
			Startup.initialize();
			initializeDisplayBackend();
			LcdSystem.setSingleton(new LCDSystem());
		}
		
		// A CompositeDisplay, any depth other than 0, or a display system reporting no display at
		// that depth all yield -1.
		if(getDisplaySystem() instanceof CompositeDisplay) {
			return -1;
		}
		if(depth != 0) {
			return -1;
		}
		if (!getDisplaySystem().hasDisplay(depth)) {
			return -1;
		}
 
		
		// The depth is placed in the top four bits of the id; only depth 0 gets here, so the
		// result is always 0 << 28 = 0.
		int nextId = depth << 28;
				
		return nextId;
	}
	
	/**
	 * This and the other one-line forwarders lock the display system object, so a query cannot
	 * interleave with a draw from another thread as long as getDisplaySystem() keeps returning the
	 * same object.
	 */
	public static int getHeight(int id) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().getHeight(id);
		}
	}
	
	public static int getWidth(int id) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().getWidth(id);
		}
	}
	
	public static int getNbBitsPerPixel(int id) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().getNbBitsPerPixel(id);
		}
	}
	
	public static boolean isColor(int id) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().isColor(id);
		}
	}
	
	public static int getNumberOfColors(int id) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().getNumberOfColors(id);
		}
	}
	
	public static int getNumberOfAlphaLevels(int id) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().getNumberOfAlphaLevels(id);
		}
	}
	
	public static boolean isDoubleBuffered(int id) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().isDoubleBuffered(id);
		}
	}
	
	public static boolean hasBacklight(int id) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().hasBacklight(id);
		}
	}
	
	public static void setContrast(int id, int contrast) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().setContrast(id, contrast);
		}
	}
	
	public static int getContrast(int id) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().getContrast(id);
		}
	}
	
	public static void setBacklight(int id, int backlight) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().setBacklight(id, backlight);
		}
	}
	
	public static int getBacklight(int id) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().getBacklight(id);
		}
	}
	
	public static void backlightOn(int id, boolean enable) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().backlightOn(id, enable);
		}
	}
	
	public static int linkOffscreen(int id, boolean attached) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().linkOffscreen(id, attached);
		}
	}
	
	/**
	 * Creates an offscreen image. Clients of the image then receive a unique
	 * identifier for handling this image.
	 * 
	 * @param width    of the image
	 * @param height   of the image
	 * @param withMask indicates support of transparency
	 * @return handle identifying this image.
	 */
	public static int openOffScreen(int id, int width, int height, boolean withMask) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().openOffScreen(id, width, height, withMask);
		}
	}
	
	public static void closeOffScreen(int imageId) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().closeOffScreen(imageId);
		}
	}

	/**
	 * Changes the pixels after draw operations.
	 */
	public static void flushScreen(int id) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().flushScreen(id);
		}
	}
	
	public static void drawPixel(int id, int x, int y, boolean isMainScreen) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().drawPixel(id, x, y, isMainScreen);
		}
	}
	
	public static void drawHLine(int id, int x, int y, int length, int color, boolean isMainScreen) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().drawHLine(id, x, y, length, color, isMainScreen);
		}
	}
	

	public static void drawVLine(int id, int x, int y, int length, int color, boolean isMainScreen) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().drawVLine(id, x, y, length, color, isMainScreen);
		}
	}

	public static void drawLine(int id, int x1, int y1, int x2, int y2, int color, boolean isMainScreen) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().drawLine(id, x1, y1, x2, y2, color, isMainScreen);
		}
	}

	public static void drawRect(int id, int x, int y, int width, int height, int color, boolean isMainScreen) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().drawRect(id, x, y, width, height, color, isMainScreen);
		}
	}

	public static void drawArc(int id, int x, int y, int width, int height, int startAngle, int arcAngle, int color, boolean isMainScreen) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().drawArc(id, x, y, width, height, startAngle, arcAngle, color, isMainScreen);
		}
	}

	public static void drawEllipse(int id, int x, int y, int width, int height, int color, boolean isMainScreen) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().drawEllipse(id, x, y, width, height, color, isMainScreen);
		}
	}
	
	public static void drawCircle(int id, int x, int y, int radius, int color, boolean isMainScreen) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().drawCircle(id, x, y, radius, color, isMainScreen);
		}
	}

	public static void drawRoundRect(int id, int x, int y, int width, int height, int arcWidth, int arcHeight, int color, boolean isMainScreen) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().drawRoundRect(id, x, y, width, height, arcWidth, arcHeight, color, isMainScreen);
		}
	}

	public static void drawChars(int id, int x, int y, int color, char[] string, int start, int length, int anchor, boolean isMainScreen) {
		// Only chars start..start+length-1 are refreshed, while the whole array is mapped and the
		// window is cut out of it by address.
		HIL.getInstance().refreshImmortalContent(string, start, length);
		GlyphRange glyphRange = LayoutStack.map(string);
		// chars are 2 bytes wide
		int addr = glyphRange.getAddress() + (start << 1);
		synchronized (getDisplaySystem()) {
			getDisplaySystem().drawChars(id, x, y, color, new GlyphRange(addr, addr + 2 * length - 1, glyphRange),
					length, anchor, isMainScreen);
		}
	}

	public static void drawRegion(int id, int x, int y, int width, int height, int x_src, int y_src,
							   int width_src, int height_src, boolean isMainScreen, boolean isAppResource) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().drawRegion(id, x, y, width, height, x_src, y_src, width_src, height_src, isMainScreen, isAppResource);
		}
	}

	public static void copyAreaNative(int id, int x_src, int y_src, int width, int height,
								int x_dest, int y_dest, int flags, boolean isMainScreen) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().copyArea(id, x_src, y_src, width, height, x_dest, y_dest, flags, isMainScreen);
		}
	}

	public static void drawPolygon(int id, int[] xPoints, int yPoints, int nPoints, boolean isMainScreen) {
		// Only xPoints is refreshed and mapped; the mapping is released after the lock is left,
		// once the display system has finished reading it.
		HIL.getInstance().refreshImmortalContent(xPoints);
		GlyphRange glyphRange = LayoutStack.map(xPoints);
		synchronized (getDisplaySystem()) {
			getDisplaySystem().drawPolygon(id, glyphRange, yPoints, nPoints, isMainScreen);
		}
		LayoutStack.unmap(xPoints);
	}

	public static void drawDeformedImage(int id, int n, int[] xyPoints, boolean isMainScreen) {
		HIL.getInstance().refreshImmortalContent(xyPoints);
		GlyphRange glyphRange = LayoutStack.map(xyPoints);
		synchronized (getDisplaySystem()) {
			getDisplaySystem().drawDeformedImage(id, n, glyphRange, isMainScreen);
		}
		LayoutStack.unmap(xyPoints);
	}

	public static void drawARGB(int id, int[] argbData, int x, int y, int width, int height, int offset,
			int scanlength, boolean isMainScreen) {
		// Pixel data is refreshed with refreshContent rather than refreshImmortalContent, then
		// kept mapped only for the duration of the draw.
		HIL.getInstance().refreshContent(argbData);
		GlyphRange glyphRange = LayoutStack.map(argbData);
		synchronized (getDisplaySystem()) {
			getDisplaySystem().drawARGB(id, glyphRange, x, y, width, height, offset, scanlength, isMainScreen);
		}
		LayoutStack.unmap(argbData);
	}

	public static int readPixel(int id, int offset, int data) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().readPixel(id, offset, data);
		}
	}

	public static void getARGB(int id, int []rgbData, int offset, int scanlength,
			int x, int y, int width, int height) {
		// The array is an output here, so it is mapped without a refresh; the display system
		// writes into it, and flushContent must run before unmap so the written pixels reach the
		// Java array.
		GlyphRange glyphRange = LayoutStack.map(rgbData);
		synchronized (getDisplaySystem()) {
			getDisplaySystem().getARGB(id, glyphRange, offset,
					scanlength, x, y, width, height);
		}
		HIL.getInstance().flushContent(rgbData);
		LayoutStack.unmap(rgbData);
	}

	public static boolean collidesWith(int id, int x1, int y1, int width1, int height1,
			int x2, int y2, int width2, int height2, int x3, int y3, int width3, int height3) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().collidesWith(id, x1, y1, width1, height1, x2, y2, width2, height2,
					x3, y3, width3, height3);
		}
	}

	public static int getDisplayColor(int id, int index) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().getDisplayColor(id, index);
		}
	}

	public static void setEllipsis(int id, boolean ellipsis) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().setEllipsis(id, ellipsis);
		}
	}

	public static void setClipRect(int id, int x, int y, int clipWidth, int clipHeight) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().setClipRect(id, x, y, clipWidth, clipHeight);
		}
	}

	public static void setAvailableColor(int id, int index, int color, int fallbackColor) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().setAvailableColor(id, index, color, fallbackColor);
		}
	}

	/**
	 * Loads an image from the given data.
	 */
	public static int loadImage(int id, byte[] data, int imageDataOffset, int length, int options) {			
		GlyphRange glyphRange = LayoutStack.map(data);
		// The window starts imageDataOffset bytes into the mapped array and its end is inclusive:
		// offset 16 and length 100 on base 2000 give 2016 to 2115.
		int addr = glyphRange.getAddress() + imageDataOffset;
		synchronized (getDisplaySystem()) {			
				return getDisplaySystem().loadImage(id, new GlyphRange(addr, addr + length - 1, glyphRange), length, options);
		}

	}

	/**
	 * Load icon in java application mode: read image from resources.
	 * @param id
	 * @param path the path bytes
	 * @param offset
	 * @param length
	 * @param options loading options, or {@link #IMAGE_INTERNAL} to load an internal raw image
	 * @return identifier allocated for the image, or a negative error code.
	 */
	public static int loadImageStream(int id, byte[] path, int offset, int length, int options) {	

		//refetch new path
		HIL.getInstance().refreshImmortalContent(path, offset, length);
		// The path bytes are decoded with the platform default charset after the refresh, so the
		// latest bytes are read.
		String location = new String(path, offset, length);

		// Any options value other than IMAGE_INTERNAL loads the whole resource with those options;
		// a missing resource gives IMAGE_INVALID_PATH.
		if (options != IMAGE_INTERNAL) {
			byte[] content = HIL.getInstance().getResourceContent(location);
			if(content == null) {
				return IMAGE_INVALID_PATH;
			}
			synchronized (getDisplaySystem()) {			
				GlyphRange glyphRange = LayoutStack.map(content);
				return getDisplaySystem().loadImage(id, glyphRange, content.length, options);
			}
		} else {
			
			// add extension
			int extIndex = location.lastIndexOf(IMAGE_BINARY_EXT);
			// The suffix is appended unless the location already ends with it: "logo" becomes
			// "logo_raw", "logo_raw" stays, and "a_raw_b" becomes "a_raw_b_raw" because its last
			// "_raw" is not at the end.
			if (!(extIndex != -1 && extIndex== location.length() - IMAGE_BINARY_EXT.length())) {
				location = location + IMAGE_BINARY_EXT;
			}
			byte[] internalContent = HIL.getInstance().getResourceContent(location);
			
			if (internalContent == null) {
				return IMAGE_INVALID_PATH;
			}
			
			// With a CompositeDisplay, a found raw resource is not loaded and IMAGE_INTERNAL is
			// returned as is.
			if (getDisplaySystem() instanceof CompositeDisplay) {
				return IMAGE_INTERNAL;
				
			} else {
				// If there is a conversion to perform
				boolean toFix = ((DisplayAdapter)((GlyphBitmap) getDisplaySystem()).display).isBigEndian;
				// The header rewrite runs only when the display is not big-endian, and it changes
				// the resource array in place before it is mapped.
				if (!toFix) {
					/**
					 * The display is not big-endian: swap the byte order of the
					 * header shorts and ints, and of the image data when present.
					 */
					int n = 0;
					int tmp;

					// first short
					Tools.setChar(internalContent, Tools.getChar(internalContent, n, toFix), n, !toFix);
					n+=2;
					// second short
					Tools.setChar(internalContent, Tools.getChar(internalContent, n, toFix), n, !toFix);
					n+=2;

					// 5th byte => image type
					int type = internalContent[n];
					// header ints start at offset 8
					n+=4;
					switch (type) {
					case 0:
					{
						// Type 0 header: the int at offset 8 gives imageLength and the int at
						// offset 12 gives the pixel data size in bytes; both values are taken as
						// read before being rewritten.
						tmp = Tools.getInt(internalContent, n, toFix);
						Tools.setInt(internalContent, tmp, n, !toFix);
						final int imageLength = tmp;
						n+=4;

						// image is already simply stored as array of int's
						tmp = Tools.getInt(internalContent, n, toFix);
						Tools.setInt(internalContent, tmp, n, !toFix);
						n+=4;

						// A data size of 0 leaves the pixel data unchanged; otherwise it starts at
						// offset 16 + imageLength.
						if(tmp!=0) {
							// The integer division leaves any trailing 1 to 3 bytes untouched;
							// imageLength 40 and a size of 64 rewrite 16 ints at offsets 56, 60,
							// up to 116.
							int imageSize = tmp / 4;
							// image data follows the header and the first block
							n += imageLength;
							for (int i=0 ; i<imageSize ; i++) {
								final int imageCount= i<<2;
								tmp = Tools.getInt(internalContent, n+imageCount, toFix);
								Tools.setInt(internalContent, tmp, n+imageCount, !toFix);
							}
						}
					} 
					break;
					case 1:
					{
						// get data prefix
						tmp = Tools.getInt(internalContent, n, toFix);
						Tools.setInt(internalContent, tmp, n, !toFix);
					}
					break;
					default:
						break;
					}
				}
				
				// The full array length, header included, is passed along with the mapping of the
				// whole array.
				int len = internalContent.length;
				GlyphRange glyphRange = LayoutStack.map(internalContent);
				synchronized (getDisplaySystem()) {
					return getDisplaySystem().loadInternalImage(id, glyphRange, len);
				}
			}
		}
	}

	/**
	 * Loads a font from the resource named by the given bytes.
	 * 
	 * @return the font handle, or -1 if the resource is not found
	 */
	public static int addInternalFont(byte[] data, int offset, int length) {
		// we refresh the font path in memory
		HIL.getInstance().refreshImmortalContent(data, offset, length);
		// The font path bytes are decoded with the platform default charset; a missing resource
		// gives -1 and nothing is mapped.
		byte[] fontData = HIL.getInstance().getResourceContent(new String(data, offset, length));
		if (fontData == null) {
			return -1;
		}
		else {
			synchronized (getDisplaySystem()) {
				return getDisplaySystem().addInternalFont(
						LayoutStack.map(fontData));
			}
		}
	}
	/**
	 * Opens a flying image.
	 * 
	 * @return the allocated flying image 
	 */
	public static int openFlyingImage(int id, int x, int y) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().openFlyingImage(id, x, y);
		}
	}
	
	public static void closeFlyingImage(int flyingPtr) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().closeFlyingImage(flyingPtr);
		}
	}
	/**
	 * Shows or hides the flying image.
	 * 
	 * @param flyingPtr the allocated flying image
	 */
	public static void showFlyingImage(int flyingPtr, boolean enable) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().showFlyingImage(flyingPtr, enable);
		}
	}
	/**
	 * Define if the flying image paints its background.
	 * 
	 * @param flyingPtr the allocated flying image
	 * @param paintBg the background is painted if <code>true</code>
	 */
	public static void changeBackground(int flyingPtr, boolean paintBg) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().changeBackground(flyingPtr, paintBg);
		}
	}
	public static void setFlyingImagePosition(int flyingPtr, int x, int y) {
		synchronized (getDisplaySystem()) {
			getDisplaySystem().setFlyingImagePosition(flyingPtr, x, y);
		}
	}
	public static boolean isShownFlyingImage(int flyingPtr) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().isShownFlyingImage(flyingPtr);
		}
	}

	public static int getFontStylesAndFilters(int fontHandle) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().getFontStylesAndFilters(fontHandle);
		}
	}
	public static int getFontHeight(int fontHandle) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().getFontHeight(fontHandle);
		}
	}
	public static int getFontBaseline(int fontHandle) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().getFontBaseline(fontHandle);
		}
	}
	public static int getArraySize(int fontHandle, int type) {
		synchronized (getDisplaySystem()) {
			return getDisplaySystem().getArraySize(fontHandle, type);
		}
	}
	public static void getFontDescriptor(int fontHandle, byte[] fontDescriptorImage) {

		synchronized (getDisplaySystem()) {	
			// Byte j of the descriptor is read from fdAddr + 2 * j and truncated to a byte, so
			// index 3 reads fdAddr + 6; an empty array reads nothing but is still flushed.
			int fdAddr = getDisplaySystem().getFontDescriptorAddress(fontHandle);
			int j = fontDescriptorImage.length;
			while (--j >= 0) {
				fontDescriptorImage[j] = (byte) getDisplaySystem().readMemory((fdAddr + (j << 1)));
			}
			// The flush runs inside the lock here, while getFontIdentifiers flushes after leaving
			// it.
			HIL.getInstance().flushContent(fontDescriptorImage);
		}
	}
	public static void getFontIdentifiers(int fontHandle, int[] arrayCharactersGlyphs) {

		synchronized (getDisplaySystem()) {
			// The same two-byte stride is used, but each value is stored as a full int.
			int fiAddr = getDisplaySystem().getFontIdentifiersAddress(fontHandle);
			int j = arrayCharactersGlyphs.length;
			while (--j >= 0) {
				arrayCharactersGlyphs[j] = getDisplaySystem().readMemory((fiAddr + (j << 1)));
			}
		}
		
		HIL.getInstance().flushContent(arrayCharactersGlyphs);
		
	}
		
	public static int charsWidth(int id, char[] ch, int offset, int length) {

			HIL.getInstance().refreshImmortalContent(ch, offset, length);
			GlyphRange glyphRange = LayoutStack.map(ch);
			// The window arithmetic matches drawChars: offset 2 and length 5 on base 500 give 504
			// to 513.
			int addr = glyphRange.getAddress() + (offset << 1);
			synchronized (getDisplaySystem()) {
				return getDisplaySystem().charsWidth(id, new GlyphRange(addr, addr + 2 * length - 1, glyphRange), length);
			}
	}
	
	/**
	 * Returns the current display system.
	 */
	private static DisplaySystem getDisplaySystem(){
		// The display system is fetched on every call and never cached here, so the singleton
		// installed during initialization is seen by all later calls.
		return LcdSystem.getDisplaySystem();
	}
	
	private static void initializeDisplayBackend() {
		DisplayBackend.initialize();
	}
}
