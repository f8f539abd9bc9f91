package com.pelreRix.selroTra;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import selroTra.selroTra.Allocator;
import selroTra.selroTra.GlyphRange;
import selroTra.selroTra.selroTra.LayoutStack;

import com.pelreRix.selroTra.bosStackC.pelreRix.HeaderReader;
import com.pelreRix.selroTra.bosStackD.Display;
import com.pelreRix.selroTra.selroTra.TextLayout;
import com.fenreren.pelreRix.DisplayHandle;

/**
 * The software graphics engine over one display. Its glyphs are the drawable surfaces, an id being
 * an index into them: 0 is the screen, drawn into a buffer and pushed to what the display shows at
 * flush, with the visible flying images over it; offscreens and loaded images take the free ids.
 * A glyph's handle is its surface's handle in the display, its colour the current one
 * (0xAARRGGBB), its flags bit 8 the ellipsis flag.
 */
public abstract class GlyphBitmap extends AbstractDisplay {

	/** Fractional bits of the scaled copies' coordinates. */
	private static final int SHIFT = 16;

	public final Display display;
	public final Glyph[] glyphs;

	private final Glyph front;
	private final Renderer forwardRenderer = new ForwardRenderer(this);
	private final Renderer reverseRenderer = new ReverseRenderer(this);
	private final Blitter forwardBlitter = new ForwardScanRenderer(this);
	private final Blitter reverseBlitter = new ReverseScanRenderer(this);
	private final int[] palette = new int[LIMIT_L];
	private final List<int[]> flyingImages = new ArrayList<>();
	private final int[] captureBuffer = new int[1];
	private GlyphRange captureTarget;
	private int contrast;
	private int backlight;
	private boolean backlightEnabled = true;

	/**
	 * Flying image fields: image id, x, y, shown, background painted.
	 */
	private static final int FLY_IMAGE = 0, FLY_X = 1, FLY_Y = 2, FLY_SHOWN = 3, FLY_BACKGROUND = 4;

	public GlyphBitmap(int maxGlyphs, Display display) {
		this.display = display;
		this.glyphs = new Glyph[maxGlyphs];
		int width = display.getWidth();
		int height = display.getHeight();
		front = createGlyph();
		front.initSimple(0, width, height);
		Glyph screen = createGlyph();
		screen.initSimple(display.openSurface(width, height), width, height);
		glyphs[0] = screen;
	}

	/**
	 * @return the format images are loaded in: 2 keeps their transparency as a mask
	 */
	public abstract int getFormat(int renderModeFlags);

	/**
	 * @return the pixel at x, y of the glyph's surface; with alpha, its alpha byte tells whether it
	 *         is shown
	 */
	public abstract int getPixel(DisplayHandle glyph, int handle, int x, int y, boolean withAlpha);

	protected abstract Glyph createGlyph();

	public boolean isValid(int index) {
		return index >= 0 && index < glyphs.length && glyphs[index] != null;
	}

	/**
	 * Closes every offscreen and image; the screen stays.
	 */
	public void dispose() {
		for (int i = glyphs.length; --i > 0;) {
			closeOffScreen(i);
		}
	}

	// ------------------------------------------------------------------ properties

	@Override
	public int getWidth(int id) {
		return glyphs[id].width;
	}

	@Override
	public int getHeight(int id) {
		return glyphs[id].height;
	}

	@Override
	public int getNbBitsPerPixel(int id) {
		return display.getNbBitsPerPixel();
	}

	@Override
	public boolean isColor(int id) {
		return display.isColor();
	}

	@Override
	public int getNumberOfColors(int id) {
		return display.getNumberOfColors();
	}

	@Override
	public int getNumberOfAlphaLevels(int id) {
		return display.getNumberOfAlphaLevels();
	}

	@Override
	public boolean isDoubleBuffered(int id) {
		return display.isDoubleBuffered();
	}

	@Override
	public boolean hasBacklight(int id) {
		return display.hasBacklight();
	}

	@Override
	public void setContrast(int id, int contrast) {
		this.contrast = contrast;
	}

	@Override
	public int getContrast(int id) {
		return contrast;
	}

	@Override
	public void setBacklight(int id, int backlight) {
		this.backlight = backlight;
	}

	/**
	 * @return the backlight, 0 while it is off
	 */
	@Override
	public int getBacklight(int id) {
		return backlightEnabled ? backlight : 0;
	}

	@Override
	public void backlightOn(int id, boolean enable) {
		backlightEnabled = enable;
	}

	@Override
	public int getDisplayColor(int id, int index) {
		return palette[index];
	}

	/**
	 * A display without colours takes the fallback colour.
	 */
	@Override
	public void setAvailableColor(int id, int index, int color, int fallbackColor) {
		palette[index] = isColor(id) ? color : fallbackColor;
	}

	@Override
	public void setEllipsis(int id, boolean ellipsis) {
		glyphs[id].flags = ByteUtils.withFlag(glyphs[id].flags, 8, ellipsis);
	}

	@Override
	public void setClipRect(int id, int x, int y, int clipWidth, int clipHeight) {
		Glyph glyph = glyphs[id];
		glyph.clipLeft = (short) ByteUtils.max(x, 0);
		glyph.clipTop = (short) ByteUtils.max(y, 0);
		glyph.clipRight = (short) ByteUtils.min(x + clipWidth - 1, glyph.width - 1);
		glyph.clipBottom = (short) ByteUtils.min(y + clipHeight - 1, glyph.height - 1);
	}

	// ------------------------------------------------------------------ surfaces

	private int freeIndex() {
		for (int i = 1; i < glyphs.length; i++) {
			if (glyphs[i] == null) {
				return i;
			}
		}
		return CODE_MINUS_TWO;
	}

	/**
	 * @return the offscreen's id, or -2 when none can be made
	 */
	@Override
	public int openOffScreen(int id, int width, int height, boolean withMask) {
		int index = freeIndex();
		if (index < 0) {
			return index;
		}
		Glyph glyph = createGlyph();
		int handle = display.openSurface(width, height);
		if (!glyph.initWithFlag(handle, width, height, withMask)) {
			display.closeSurface(handle);
			return CODE_MINUS_TWO;
		}
		glyphs[index] = glyph;
		return index;
	}

	/**
	 * @return a second id drawing on the same surface as id
	 */
	@Override
	public int linkOffscreen(int id, boolean attached) {
		int index = freeIndex();
		if (index >= 0) {
			Glyph glyph = createGlyph();
			glyphs[id].copyTo(glyph, attached);
			glyphs[index] = glyph;
		}
		return index;
	}

	/**
	 * Drops the id; its surface is closed unless the id is a link to another's.
	 */
	@Override
	public void closeOffScreen(int imageId) {
		if (imageId == 0 || !isValid(imageId)) {
			return;
		}
		Glyph glyph = glyphs[imageId];
		if (!ByteUtils.hasFlag(glyph.flags, 2)) {
			display.closeSurface(glyph.handle);
		}
		glyph.release();
		glyphs[imageId] = null;
	}

	/**
	 * Loads an encoded image (PNG, BMP...); its transparent pixels are masked out when the format
	 * keeps them.
	 *
	 * @return the image's id, or -2 when it cannot be decoded or stored
	 */
	@Override
	public int loadImage(int id, GlyphRange data, int length, int options) {
		byte[] bytes = data.readBytes(data.getAddress(), length);
		BufferedImage image;
		try {
			image = ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
			image = null;
		}
		int index = freeIndex();
		if (image == null || index < 0) {
			return CODE_MINUS_TWO;
		}
		boolean masked = image.getColorModel().hasAlpha() && getFormat(options) == 2;
		Glyph glyph = createGlyph();
		int width = image.getWidth();
		int height = image.getHeight();
		int handle = display.openSurface(width, height);
		glyph.initWithFlag(handle, width, height, masked);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (masked) {
					setPixel(glyph, handle, x, y, image.getRGB(x, y));
				} else {
					display.drawPixelNative(handle, x, y, image.getRGB(x, y));
				}
			}
		}
		glyphs[index] = glyph;
		return index;
	}

	/**
	 * Loads a raw image: a 16-byte header (width and height shorts, type byte, mask byte, two
	 * ints), then for type 0 the pixels (big-endian 0xAARRGGBB, as long as the first int) and the
	 * mask (as long as the second), for type 1 from byte 12 the pixels deflated (as long as the
	 * first int).
	 *
	 * @return the image's id, or -2 when it cannot be stored or its type is unknown
	 */
	@Override
	public int loadInternalImage(int id, GlyphRange data, int length) {
		int index = freeIndex();
		HeaderReader header = new HeaderReader(data.getAddress());
		int type = header.readByte(4);
		if (index < 0 || type < 0 || type > 1) {
			return CODE_MINUS_TWO;
		}
		int width = header.readShort(0);
		int height = header.readShort(2);
		Glyph glyph = createGlyph();
		glyph.loadFrom(display.openSurface(width, height), data);
		glyphs[index] = glyph;
		int start = data.getAddress() + (type == 0 ? 16 : 12);
		GlyphRange pixels = new GlyphRange(start, start + header.readInt(8), Allocator.getInstance());
		TileDecoder.decode(this, index, pixels, width * height * 4, type == 0);
		return index;
	}

	// ------------------------------------------------------------------ pixels

	/**
	 * True when x, y lies in the glyph's clip rectangle, or with clip false, in its surface.
	 */
	private static boolean inside(Glyph glyph, int x, int y, boolean clip) {
		if (clip) {
			return x >= glyph.clipLeft && x <= glyph.clipRight && y >= glyph.clipTop && y <= glyph.clipBottom;
		}
		return x >= 0 && y >= 0 && x < glyph.width && y < glyph.height;
	}

	/**
	 * Draws the colour when x, y lies in the clip rectangle, or with clip false, in the surface.
	 *
	 * @param blend true to blend a translucent colour into an unmasked surface
	 */
	private void plot(Glyph glyph, int x, int y, int argb, boolean clip, boolean blend) {
		if (inside(glyph, x, y, clip)) {
			if (blend && argb >>> 24 != 255 && isUnmasked(glyph)) {
				blendPixel(glyph, x, y, 255, argb, false);
			} else {
				setPixel(glyph, glyph.handle, x, y, argb);
			}
			prepareRows(glyph, y, y);
		}
	}

	/**
	 * Draws the colour at x, y of the glyph's surface.
	 */
	public abstract void setPixel(Glyph glyph, int handle, int x, int y, int argb);

	/**
	 * Mixes the colour into the pixel by its alpha, scaled by opacity (0..255).
	 *
	 * @param clip true to leave pixels outside the destination's clip rectangle
	 */
	protected void blendPixel(Glyph destination, int x, int y, int opacity, int argb, boolean clip) {
		int alpha = (argb >>> 24) * opacity / 255;
		if (alpha == 0 || !inside(destination, x, y, clip)) {
			return;
		}
		int under = display.readPixel(destination.handle, x, y);
		int mixed = 0;
		for (int shift = 0; shift < 24; shift += 8) {
			int channel = ((argb >> shift & 0xFF) * alpha + (under >> shift & 0xFF) * (255 - alpha)) / 255;
			mixed |= channel << shift;
		}
		display.drawPixelNative(destination.handle, x, y, mixed);
	}

	/**
	 * Widens the glyph's changed rows over top..bottom.
	 */
	public void prepareRows(Glyph glyph, int top, int bottom) {
		glyph.dirtyTop = (short) ByteUtils.max(0, ByteUtils.min(glyph.dirtyTop, top));
		glyph.dirtyBottom = (short) ByteUtils.min(glyph.height - 1, ByteUtils.max(glyph.dirtyBottom, bottom));
	}

	/**
	 * @return the offset added to each blended channel of a text pixel; the surfaces keep 8 bits a
	 *         channel, so none is needed
	 */
	public int getBlendOffset(int id, int bitsPerPixel) {
		return 0;
	}

	@Override
	public void drawPixel(int id, int x, int y, boolean isMainScreen) {
		plot(glyphs[id], x, y, glyphs[id].color, true, false);
	}

	@Override
	public int readPixel(int id, int x, int y) {
		Glyph glyph = glyphs[id];
		return inside(glyph, x, y, false) ? getPixel(glyph, glyph.handle, x, y, true) : 0;
	}

	@Override
	public void drawARGB(int id, GlyphRange argbData, int x, int y, int width, int height, int offset, int scanlength,
			boolean isMainScreen) {
		Glyph glyph = glyphs[id];
		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				int argb = argbData.readInt(argbData.getAddress() + ((offset + row * scanlength + column) << 2));
				plot(glyph, x + column, y + row, argb, true, true);
			}
		}
	}

	/**
	 * Copies the pixels of the rectangle into the array as opaque 0xAARRGGBB; on a masked surface
	 * only the pixels shown are copied.
	 */
	@Override
	public void getARGB(int id, GlyphRange argbData, int offset, int scanlength, int x, int y, int width, int height) {
		Glyph glyph = glyphs[id];
		int mode = getCopyMode(glyph, glyph);
		captureTarget = argbData;
		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				if (inside(glyph, x + column, y + row, false)) {
					capturePixel(glyph.handle, x + column, y + row, offset + row * scanlength + column, captureBuffer, mode, false);
				}
			}
		}
	}

	/**
	 * Captures one pixel at the array index given.
	 *
	 * @param mode the copy mode of the surface onto itself
	 * @param unused passed on to flushBuffer
	 */
	protected abstract void capturePixel(int handle, int x, int y, int index, int[] buffer, int mode, boolean unused);

	protected void storeBufferPixel(int index, int argb) {
		captureBuffer[0] = argb;
	}

	/**
	 * Writes the stored pixel, read back from the buffer, at the index of the array being filled.
	 *
	 * @param unused not used by this engine
	 */
	protected void flushBuffer(int index, GlyphRange buffer, boolean unused) {
		captureTarget.writeInt(captureTarget.getAddress() + (index << 2), buffer.readInt(buffer.getAddress()));
	}

	// ------------------------------------------------------------------ shapes

	@Override
	public void drawHLine(int id, int x, int y, int length, int color, boolean isMainScreen) {
		glyphs[id].color = color;
		drawHorizontalLine(id, x, x + length - 1, y, 0, true, false);
	}

	/**
	 * Draws from x1 to x2 on row y in the current colour.
	 *
	 * @param clip false to draw in the whole surface, not only its clip
	 */
	public void drawHorizontalLine(int id, int x1, int x2, int y, int extraRows, boolean clip, boolean dotted) {
		Glyph glyph = glyphs[id];
		for (int x = x1; x <= x2; x++) {
			plot(glyph, x, y, glyph.color, clip, false);
		}
	}

	@Override
	public void drawVLine(int id, int x, int y, int length, int color, boolean isMainScreen) {
		glyphs[id].color = color;
		for (int i = 0; i < length; i++) {
			plot(glyphs[id], x, y + i, color, true, false);
		}
	}

	@Override
	public void drawLine(int id, int x1, int y1, int x2, int y2, int color, boolean isMainScreen) {
		glyphs[id].color = color;
		line(glyphs[id], x1, y1, x2, y2);
	}

	private void line(Glyph glyph, int x1, int y1, int x2, int y2) {
		int dx = Math.abs(x2 - x1);
		int dy = -Math.abs(y2 - y1);
		int stepX = x1 < x2 ? 1 : -1;
		int stepY = y1 < y2 ? 1 : -1;
		int error = dx + dy;
		while (true) {
			plot(glyph, x1, y1, glyph.color, true, false);
			if (x1 == x2 && y1 == y2) {
				return;
			}
			int doubled = 2 * error;
			if (doubled >= dy) {
				error += dy;
				x1 += stepX;
			}
			if (doubled <= dx) {
				error += dx;
				y1 += stepY;
			}
		}
	}

	@Override
	public void drawRect(int id, int x, int y, int width, int height, int color, boolean isMainScreen) {
		glyphs[id].color = color;
		drawBox(id, x, y, width, height, 0, true);
	}

	/**
	 * Draws the outline of the box in the current colour, in the clip.
	 */
	public void drawBox(int id, int x, int y, int width, int height, int fill, boolean clip) {
		Glyph glyph = glyphs[id];
		for (int row = y; row < y + height; row++) {
			boolean edge = row == y || row == y + height - 1;
			for (int column = x; column < x + width; column += edge ? 1 : ByteUtils.max(width - 1, 1)) {
				plot(glyph, column, row, glyph.color, true, false);
			}
		}
	}

	/**
	 * Angles are in degrees, counterclockwise from three o'clock; a negative arc turns clockwise.
	 */
	@Override
	public void drawArc(int id, int x, int y, int width, int height, int startAngle, int arcAngle, int color,
			boolean isMainScreen) {
		glyphs[id].color = color;
		arc(glyphs[id], x, y, width, height, startAngle, arcAngle);
	}

	private void arc(Glyph glyph, int x, int y, int width, int height, int startAngle, int arcAngle) {
		double radiusX = (width - 1) / 2.0;
		double radiusY = (height - 1) / 2.0;
		double start = Math.toRadians(startAngle);
		double sweep = Math.toRadians(arcAngle);
		int steps = (int) Math.ceil(Math.abs(sweep) * (ByteUtils.max(width, height) + 1)) + 1;
		for (int i = 0; i <= steps; i++) {
			double angle = start + sweep * i / steps;
			plot(glyph, (int) Math.round(x + radiusX + radiusX * Math.cos(angle)),
					(int) Math.round(y + radiusY - radiusY * Math.sin(angle)), glyph.color, true, false);
		}
	}

	@Override
	public void drawEllipse(int id, int x, int y, int width, int height, int color, boolean isMainScreen) {
		drawArc(id, x, y, width, height, 0, 360, color, isMainScreen);
	}

	/**
	 * The circle is centred on x, y.
	 */
	@Override
	public void drawCircle(int id, int x, int y, int radius, int color, boolean isMainScreen) {
		drawArc(id, x - radius, y - radius, 2 * radius + 1, 2 * radius + 1, 0, 360, color, isMainScreen);
	}

	@Override
	public void drawRoundRect(int id, int x, int y, int width, int height, int arcWidth, int arcHeight, int color,
			boolean isMainScreen) {
		Glyph glyph = glyphs[id];
		glyph.color = color;
		int right = x + width - 1;
		int bottom = y + height - 1;
		int halfWidth = arcWidth / 2;
		int halfHeight = arcHeight / 2;
		line(glyph, x + halfWidth, y, right - halfWidth, y);
		line(glyph, x + halfWidth, bottom, right - halfWidth, bottom);
		line(glyph, x, y + halfHeight, x, bottom - halfHeight);
		line(glyph, right, y + halfHeight, right, bottom - halfHeight);
		arc(glyph, right - arcWidth + 1, y, arcWidth, arcHeight, 0, 90);
		arc(glyph, x, y, arcWidth, arcHeight, 90, 90);
		arc(glyph, x, bottom - arcHeight + 1, arcWidth, arcHeight, 180, 90);
		arc(glyph, right - arcWidth + 1, bottom - arcHeight + 1, arcWidth, arcHeight, 270, 90);
	}

	/**
	 * Draws the closed outline through the points, x and y interleaved in the array.
	 */
	@Override
	public void drawPolygon(int id, GlyphRange xyPoints, int color, int nPoints, boolean isMainScreen) {
		Glyph glyph = glyphs[id];
		glyph.color = color;
		int address = xyPoints.getAddress();
		for (int i = 0; i < nPoints; i++) {
			int next = (i + 1) % nPoints;
			line(glyph, xyPoints.readInt(address + 8 * i), xyPoints.readInt(address + 8 * i + 4),
					xyPoints.readInt(address + 8 * next), xyPoints.readInt(address + 8 * next + 4));
		}
	}

	// ------------------------------------------------------------------ copies

	/**
	 * Trims a copy of width x height from sx, sy of the source to dx, dy so that it reads inside
	 * the source and writes inside left..right, top..bottom.
	 *
	 * @return sx, sy, width, height, dx, dy, or null when nothing is left
	 */
	private static int[] trimCopy(Glyph source, int sx, int sy, int width, int height, int dx, int dy, int left,
			int top, int right, int bottom) {
		int cut = ByteUtils.max(ByteUtils.max(-sx, left - dx), 0);
		sx += cut;
		dx += cut;
		width -= cut;
		cut = ByteUtils.max(ByteUtils.max(-sy, top - dy), 0);
		sy += cut;
		dy += cut;
		height -= cut;
		width = ByteUtils.min(width, ByteUtils.min(source.width - sx, right + 1 - dx));
		height = ByteUtils.min(height, ByteUtils.min(source.height - sy, bottom + 1 - dy));
		return width <= 0 || height <= 0 ? null : new int[] { sx, sy, width, height, dx, dy };
	}

	/**
	 * Copies a rectangle of the surface to another place of it. A move along one axis is a blit;
	 * a copy that overlaps its source lower down runs bottom-up.
	 */
	@Override
	public void copyArea(int id, int srcX, int srcY, int width, int height, int dstX, int dstY, int anchor,
			boolean isMainScreen) {
		Glyph glyph = glyphs[id];
		int[] copy = trimCopy(glyph, srcX, srcY, width, height, dstX, dstY, glyph.clipLeft, glyph.clipTop,
				glyph.clipRight, glyph.clipBottom);
		if (copy == null) {
			return;
		}
		int distanceX = copy[4] - copy[0];
		int distanceY = copy[5] - copy[1];
		prepareRows(glyph, copy[5], copy[5] + copy[3] - 1);
		if (distanceX == 0 || distanceY == 0) {
			int distance = distanceX + distanceY;
			(distance > 0 ? reverseBlitter : forwardBlitter).blit(this, glyph, copy[0], copy[1], copy[2], copy[3],
					distanceX == 0, distance);
		} else {
			boolean overlap = Math.abs(distanceX) < copy[2] && Math.abs(distanceY) < copy[3];
			(overlap && distanceY > 0 ? reverseRenderer : forwardRenderer).drawSpan(this, glyph, copy[0], copy[1],
					copy[4], copy[5], copy[2], false, false, false, copy[3], false, getCopyMode(glyph, glyph));
		}
	}

	/**
	 * Copies the rectangle of the glyph's surface from srcX, srcY to dstX, dstY row by row, top
	 * down, with the copy mode given; the four flags are not used by these spans.
	 */
	static void drawSpanForward(GlyphBitmap bitmap, Glyph glyph, int srcX, int srcY, int dstX, int dstY, int width,
			boolean unused1, boolean unused2, boolean unused3, int height, boolean unused4, int mode) {
		for (int row = 0; row < height; row++) {
			bitmap.copyRow(glyph, srcX, srcY + row, dstX, dstY + row, width, mode);
		}
	}

	/**
	 * As drawSpanForward, bottom up.
	 */
	static void drawSpanReverse(GlyphBitmap bitmap, Glyph glyph, int srcX, int srcY, int dstX, int dstY, int width,
			boolean unused1, boolean unused2, boolean unused3, int height, boolean unused4, int mode) {
		for (int row = height; --row >= 0;) {
			bitmap.copyRow(glyph, srcX, srcY + row, dstX, dstY + row, width, mode);
		}
	}

	private void copyRow(Glyph glyph, int srcX, int srcY, int dstX, int dstY, int width, int mode) {
		for (int column = 0; column < width; column++) {
			copyPixel(glyph.handle, srcX + column, srcY, glyph.handle, dstX + column, dstY, mode);
		}
	}

	/**
	 * Moves the rectangle of the glyph's surface by distance along one axis, first pixels first:
	 * right for a move towards the origin.
	 */
	static void blitForward(GlyphBitmap bitmap, Glyph glyph, int x, int y, int width, int height, boolean vertical,
			int distance) {
		int mode = bitmap.getCopyMode(glyph, glyph);
		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				bitmap.blitPixel(glyph, x + column, y + row, vertical, distance, mode);
			}
		}
	}

	/**
	 * As blitForward, last pixels first: right for a move away from the origin.
	 */
	static void blitReverse(GlyphBitmap bitmap, Glyph glyph, int x, int y, int width, int height, boolean vertical,
			int distance) {
		int mode = bitmap.getCopyMode(glyph, glyph);
		for (int row = height; --row >= 0;) {
			for (int column = width; --column >= 0;) {
				bitmap.blitPixel(glyph, x + column, y + row, vertical, distance, mode);
			}
		}
	}

	private void blitPixel(Glyph glyph, int x, int y, boolean vertical, int distance, int mode) {
		copyPixel(glyph.handle, x, y, glyph.handle, vertical ? x : x + distance, vertical ? y + distance : y, mode);
	}

	/**
	 * Copies one pixel from the first handle and coordinates to the last ones.
	 *
	 * @param mode the copy mode of getCopyMode
	 */
	protected void copyPixel(int srcHandle, int srcX, int srcY, int dstHandle, int dstX, int dstY, int mode) {
		display.copyPixelNative(srcHandle, srcX, srcY, dstHandle, dstX, dstY);
	}

	/**
	 * @return 1 when neither surface keeps a mask
	 */
	protected abstract int getCopyMode(Glyph src, Glyph dst);

	/**
	 * @param whole true when every pixel of the source is copied as it is
	 * @return 1 to copy as it is, 2 to blend
	 */
	protected abstract int getReadMode(Glyph src, boolean whole);

	/**
	 * Reads one source pixel and writes it to the destination by the read mode.
	 */
	protected void copyGlyphPixel(Glyph source, int srcHandle, int srcX, int srcY, Glyph destination, int dstHandle,
			int dstX, int dstY, int opacity, int mode, boolean clip) {
		if (mode == 1) {
			display.copyPixelNative(srcHandle, srcX, srcY, dstHandle, dstX, dstY);
		} else {
			blendPixel(destination, dstX, dstY, opacity, display.readPixel(srcHandle, srcX, srcY), clip);
		}
	}

	protected abstract boolean isUnmasked(Glyph glyph);

	/**
	 * Copies a rectangle of the source image into the destination at dstX, dstY.
	 *
	 * @param clip true to draw only in the destination's clip rectangle
	 */
	protected void drawRegionDirect(int srcId, int srcX, int srcY, int width, int height, int dstId, int dstX, int dstY,
			boolean clip) {
		Glyph source = glyphs[srcId];
		Glyph destination = glyphs[dstId];
		int[] copy = clip
				? trimCopy(source, srcX, srcY, width, height, dstX, dstY, destination.clipLeft, destination.clipTop,
						destination.clipRight, destination.clipBottom)
				: trimCopy(source, srcX, srcY, width, height, dstX, dstY, 0, 0, destination.width - 1, destination.height - 1);
		if (copy == null) {
			return;
		}
		prepareRows(destination, copy[5], copy[5] + copy[3] - 1);
		int mode = getCopyMode(source, destination);
		boolean backwards = source.handle == destination.handle
				&& (copy[5] > copy[1] || copy[5] == copy[1] && copy[4] > copy[0]);
		for (int i = 0; i < copy[2] * copy[3]; i++) {
			int row = backwards ? copy[3] - 1 - i / copy[2] : i / copy[2];
			int column = backwards ? copy[2] - 1 - i % copy[2] : i % copy[2];
			copyPixel(source.handle, copy[0] + column, copy[1] + row, destination.handle, copy[4] + column,
					copy[5] + row, mode);
		}
	}

	/**
	 * The scaled path: bit 0 of the transform mirrors the columns, bit 1 the rows.
	 */
	protected void drawRegionTransformed(int srcId, int srcX, int srcY, int width, int height, int transform, int dstId,
			int dstX, int dstY, boolean doubled, boolean clip) {
		Glyph source = glyphs[srcId];
		Glyph destination = glyphs[dstId];
		int scale = doubled ? 2 : 1;
		int[] copy = trimCopy(source, srcX, srcY, width, height, 0, 0, 0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
		if (copy == null) {
			return;
		}
		boolean mirrorX = (transform & 1) != 0;
		boolean mirrorY = (transform & 2) != 0;
		// where the kept part of the source lands once mirrored and scaled
		int x0 = dstX + scale * (mirrorX ? srcX + width - copy[0] - copy[2] : copy[0] - srcX);
		int y0 = dstY + scale * (mirrorY ? srcY + height - copy[1] - copy[3] : copy[1] - srcY);
		int minX = ByteUtils.max(x0, clip ? destination.clipLeft : 0);
		int minY = ByteUtils.max(y0, clip ? destination.clipTop : 0);
		int maxX = ByteUtils.min(x0 + copy[2] * scale - 1, clip ? destination.clipRight : destination.width - 1);
		int maxY = ByteUtils.min(y0 + copy[3] * scale - 1, clip ? destination.clipBottom : destination.height - 1);
		if (minX > maxX || minY > maxY) {
			return;
		}
		prepareRows(destination, minY, maxY);
		int stepX = (mirrorX ? -1 : 1) * (1 << SHIFT) / scale;
		int stepY = (mirrorY ? -1 : 1) * (1 << SHIFT) / scale;
		int baseX = mirrorX ? ((copy[0] + copy[2]) << SHIFT) - 1 : copy[0] << SHIFT;
		int baseY = mirrorY ? ((copy[1] + copy[3]) << SHIFT) - 1 : copy[1] << SHIFT;
		copyScaled(srcId, dstId, destination.handle, baseX + (maxX + 1 - x0) * stepX, baseY + (maxY + 1 - y0) * stepY,
				minX, minY, maxX, maxY, stepX, stepY, SHIFT);
	}

	/**
	 * Copies into minX..maxX, minY..maxY of the destination, walking from the maxima down; the
	 * source coordinates are fixed-point with shift fraction bits, stepped before each sample.
	 */
	protected void copyScaled(int srcIndex, int dstIndex, int dstHandle, int startX, int startY, int minX, int minY,
			int maxX, int maxY, int stepX, int stepY, int shift) {
		int srcHandle = glyphs[srcIndex].handle;
		int y = startY;
		for (int dstY = maxY; dstY >= minY; dstY--) {
			y -= stepY;
			int x = startX;
			for (int dstX = maxX; dstX >= minX; dstX--) {
				x -= stepX;
				display.copyPixelNative(srcHandle, x >> shift, y >> shift, dstHandle, dstX, dstY);
			}
		}
	}

	/**
	 * Maps the image onto the quadrilateral of the four points (x and y interleaved, clockwise from
	 * the image's top left corner), sampling each image pixel twice along each axis.
	 */
	@Override
	public void drawDeformedImage(int id, int imageId, GlyphRange xyPoints, boolean isMainScreen) {
		Glyph destination = glyphs[id];
		Glyph image = glyphs[imageId];
		int[] points = new int[8];
		for (int i = 0; i < 8; i++) {
			points[i] = xyPoints.readInt(xyPoints.getAddress() + 4 * i);
		}
		int mode = getCopyMode(image, destination);
		int samplesX = 2 * image.width;
		int samplesY = 2 * image.height;
		for (int j = 0; j < samplesY; j++) {
			double v = (j + 0.5) / samplesY;
			for (int i = 0; i < samplesX; i++) {
				double u = (i + 0.5) / samplesX;
				// bilinear between the corners: top left, top right, bottom right, bottom left
				double x = (1 - v) * ((1 - u) * points[0] + u * points[2]) + v * ((1 - u) * points[6] + u * points[4]);
				double y = (1 - v) * ((1 - u) * points[1] + u * points[3]) + v * ((1 - u) * points[7] + u * points[5]);
				int dstX = (int) Math.floor(x);
				int dstY = (int) Math.floor(y);
				if (inside(destination, dstX, dstY, true)) {
					copyPixel(image.handle, i / 2, j / 2, destination.handle, dstX, dstY, mode);
					prepareRows(destination, dstY, dstY);
				}
			}
		}
	}

	/**
	 * Tells whether region 1 of image 1 (x1, y1, width1, height1) and region 2 of image 2, placed
	 * dx, dy from region 1, share a pixel shown in both. Mode 1 tests the rectangles only, and so do
	 * images without masks.
	 */
	@Override
	public boolean collidesWith(int id, int id2, int x1, int y1, int width1, int height1, int x2, int y2, int width2,
			int height2, int dx, int dy, int mode) {
		Glyph first = glyphs[id];
		Glyph second = glyphs[id2];
		width1 = ByteUtils.min(width1, first.width - x1);
		height1 = ByteUtils.min(height1, first.height - y1);
		width2 = ByteUtils.min(width2, second.width - x2);
		height2 = ByteUtils.min(height2, second.height - y2);
		int left = ByteUtils.max(0, dx);
		int top = ByteUtils.max(0, dy);
		int right = ByteUtils.min(width1, dx + width2);
		int bottom = ByteUtils.min(height1, dy + height2);
		if (left >= right || top >= bottom) {
			return false;
		}
		if (mode == 1 || !hasMask(first, second)) {
			return true;
		}
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				if (isVisible(getPixel(first, first.handle, x1 + x, y1 + y, true),
						getPixel(second, second.handle, x2 + x - dx, y2 + y - dy, true), first, second)) {
					return true;
				}
			}
		}
		return false;
	}

	protected abstract boolean hasMask(Glyph src, Glyph dst);

	/**
	 * @return true when the pixels of both colours are shown
	 */
	protected abstract boolean isVisible(int src, int dst, Glyph glyph, Glyph destination);

	// ------------------------------------------------------------------ flush and flying images

	/**
	 * Pushes the screen to what the display shows, with the shown flying images over it.
	 */
	@Override
	public void flushScreen(int id) {
		Glyph screen = glyphs[0];
		for (int y = 0; y < screen.height; y++) {
			for (int x = 0; x < screen.width; x++) {
				display.copyPixelNative(screen.handle, x, y, 0, x, y);
			}
		}
		screen.resetDirty();
		for (int[] flying : flyingImages) {
			if (flying != null && flying[FLY_SHOWN] != 0 && isValid(flying[FLY_IMAGE])) {
				Glyph image = glyphs[flying[FLY_IMAGE]];
				int mode = getReadMode(image, flying[FLY_BACKGROUND] != 0 || isUnmasked(image));
				for (int y = 0; y < image.height; y++) {
					for (int x = 0; x < image.width; x++) {
						if (inside(front, flying[FLY_X] + x, flying[FLY_Y] + y, false)) {
							copyGlyphPixel(image, image.handle, x, y, front, 0, flying[FLY_X] + x, flying[FLY_Y] + y,
									255, mode, false);
						}
					}
				}
			}
		}
	}

	/**
	 * @return the flying image's pointer; it is hidden, and paints its background
	 */
	@Override
	public int openFlyingImage(int imageId, int x, int y) {
		flyingImages.add(new int[] { imageId, x, y, 0, 1 });
		return flyingImages.size() - 1;
	}

	@Override
	public void closeFlyingImage(int flyingPtr) {
		flyingImages.set(flyingPtr, null);
	}

	@Override
	public void showFlyingImage(int flyingPtr, boolean enable) {
		flyingImages.get(flyingPtr)[FLY_SHOWN] = enable ? 1 : 0;
	}

	/**
	 * Without its background, only the pixels an image's mask shows are drawn.
	 */
	@Override
	public void changeBackground(int flyingPtr, boolean paintBg) {
		flyingImages.get(flyingPtr)[FLY_BACKGROUND] = paintBg ? 1 : 0;
	}

	@Override
	public void setFlyingImagePosition(int flyingPtr, int x, int y) {
		flyingImages.get(flyingPtr)[FLY_X] = x;
		flyingImages.get(flyingPtr)[FLY_Y] = y;
	}

	@Override
	public boolean isShownFlyingImage(int flyingPtr) {
		int[] flying = flyingImages.get(flyingPtr);
		return flying != null && flying[FLY_SHOWN] != 0;
	}

	// ------------------------------------------------------------------ text and memory

	/**
	 * Draws the characters in the font and colour given; with the ellipsis flag, text running past
	 * the clip ends in three dots.
	 */
	@Override
	public void drawChars(int id, int x, int y, int color, GlyphRange chars, int length, int fontHandle,
			boolean isMainScreen) {
		glyphs[id].color = color;
		drawText(id, fontHandle, x, y, chars, length, true);
	}

	/**
	 * Draws the characters in the font and the current colour, measured first.
	 */
	private void drawText(int id, int fontHandle, int x, int y, GlyphRange chars, int length, boolean clip) {
		TextLayout layout = TextLayout.getInstance();
		layout.drawString(this, id, fontHandle, x, y, chars, length, layout.measureString(this, fontHandle, chars, length),
				clip);
	}

	@Override
	public int readMemory(int address) {
		return Allocator.getInstance().readShort(address);
	}

	@Override
	public char readChar(int address) {
		return Allocator.getInstance().readChar(address);
	}

	public int readInt(int address) {
		return Allocator.getInstance().readInt(address);
	}

	// ------------------------------------------------------------------ calls no native makes

	@Override
	public int getBankCount() {
		return 1;
	}

	@Override
	public DisplayHandle getHandle(int id) {
		return glyphs[id];
	}

	private int indexOf(DisplayHandle handle) {
		for (int i = 0; i < glyphs.length; i++) {
			if (glyphs[i] == handle) {
				return i;
			}
		}
		return NO_VALUE;
	}

	/**
	 * Draws the top left width x height of the handle's surface on the screen at x, y.
	 */
	@Override
	public void drawHandle(DisplayHandle handle, int x, int y, int width, int height, boolean isMainScreen) {
		drawRegionDirect(indexOf(handle), 0, 0, width, height, 0, x, y, true);
	}

	/**
	 * Draws the whole of the handle's surface on the screen at x, y.
	 */
	@Override
	public void mapTo(DisplayHandle handle, int x, int y) {
		Glyph glyph = (Glyph) handle;
		drawHandle(handle, x, y, glyph.width, glyph.height, true);
	}

	/**
	 * @return the pixel at x + count, y of the handle's surface
	 */
	@Override
	public int mapHandle(DisplayHandle handle, int x, int y, int count, boolean withAlpha) {
		return getPixel(handle, handle.getValue(), x + count, y, withAlpha);
	}

	@Override
	public void update() {
		flushScreen(0);
	}

	@Override
	public void sync(int id) {
		flushScreen(id);
	}

	/**
	 * Draws the pixels over the surface row after row, from pixel index start.
	 */
	@Override
	public void drawInts(int id, int start, int[] argb, boolean clip) {
		Glyph glyph = glyphs[id];
		for (int i = 0; i < argb.length; i++) {
			plot(glyph, (start + i) % glyph.width, (start + i) / glyph.width, argb[i], clip, true);
		}
	}

	/**
	 * Draws the pixels as rows of width at x of the top row.
	 */
	@Override
	public void drawIntsAt(int id, int[] argb, int width, int x, boolean clip) {
		drawARGB(id, LayoutStack.map(argb), x, 0, width, argb.length / width, 0, width, clip);
	}

	/**
	 * Draws the characters in the font and the current colour.
	 */
	@Override
	public void drawCharsAt(int id, int fontHandle, int x, int y, char[] chars, boolean clip) {
		drawText(id, fontHandle, x, y, LayoutStack.map(chars), chars.length, clip);
	}

	@Override
	public int measureText(Object loader, int fontHandle, GlyphRange chars, int length, boolean bold) {
		return measure(loader, bold ? fontHandle | 1 : fontHandle, chars, length);
	}

	@Override
	public int measure(Object loader, int fontHandle, GlyphRange chars, int length) {
		return TextLayout.getInstance().measureString(this, fontHandle, chars, length);
	}

	@Override
	public int loadBytes(int id, byte[] data, int offset, int length, int options) {
		int address = LayoutStack.map(data).getAddress() + offset;
		return loadImage(id, new GlyphRange(address, address + length, Allocator.getInstance()), length, options);
	}

	/**
	 * @return the lines of lineHeight a text textWidth wide takes in the surface, wrapped at its
	 *         width
	 */
	@Override
	public int countLines(int id, int textWidth, int lineHeight, boolean wrap) {
		Glyph glyph = glyphs[id];
		return wrap ? ByteUtils.min((textWidth + glyph.width - 1) / glyph.width, glyph.height / lineHeight) : 1;
	}
}
