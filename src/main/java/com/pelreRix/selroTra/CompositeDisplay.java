/*
 * Spreads display operations across an array of GlyphBitmap banks by packing a bank number into
 * the top 4 bits of each int handle and a bank-local offset into the low 28 bits. Most methods
 * split the handle with getBank and getOffset and call the same method on that bank with the
 * offset. When the bank returns a new handle, combine turns it back into a global one. Operations
 * taking a DisplayHandle, plus readChar and readMemory, go straight to the first bank. At most 16
 * banks can be addressed, because the bank number is 4 bits wide.
 */
package com.pelreRix.selroTra;

import selroTra.selroTra.GlyphRange;
import com.fenreren.pelreRix.DisplayHandle;

public class CompositeDisplay extends AbstractDisplay
{
	/**
	 * The position in this array is the bank number stored in handles, so only the first 16
	 * entries are reachable through them.
	 */
	private GlyphBitmap[] banks;
	/**
	 * Always banks[0]; it receives the calls that carry a DisplayHandle instead of an encoded int.
	 */
	private GlyphBitmap fallback;
	
	public static final int OFFSET_MASK = 0x0FFFFFFF;
	/**
	 * Handle 0x30000005 splits into bank 0x30000005 >>> 28 = 3 and offset 0x30000005 & OFFSET_MASK
	 * = 5; combine(3, 5) rebuilds 0x30000005.
	 */
	public static final int BANK_SHIFT = 28;
	
	/**
	 * An empty array throws ArrayIndexOutOfBoundsException here, because banks[0] becomes
	 * fallback.
	 */
	public CompositeDisplay(GlyphBitmap[] banks)
	{
		this.banks = banks;
		this.fallback = banks[0];
	}
	
	@Override
	public boolean hasDisplay(int handle)
	{
		// Unlike the other methods, handle indexes banks directly without decoding, and the chosen
		// bank is always asked about display 0.
		return banks[handle].hasDisplay(0);
	}
	
	@Override
	public int getBankCount()
	{
		return banks.length;
	}

	@Override
	public DisplayHandle getHandle(int value)
	{
		// No DisplayHandle is produced for any value; callers always get null.
		return null;
	}

	@Override
	public final void closeOffScreen(int handle)
	{
		// Typical forwarding: the bank and the offset are decoded from the same handle, and the
		// bank is called with the offset. Methods below follow this pattern unless noted.
		GlyphBitmap bank = getBank(handle);
		int offset = getOffset(handle);
		bank.closeOffScreen(offset);
	}


	@Override
	public void backlightOn(int handle, boolean flag)
	{
		GlyphBitmap bank=getBank(handle);
		int offset=getOffset(handle);
		bank.backlightOn(offset, flag);
	}

	@Override
	public void showFlyingImage(int handle, boolean enabled)
	{
		GlyphBitmap bank = getBank(handle);
		int offset = getOffset(handle);
		bank.showFlyingImage(offset, enabled);
	}

	@Override
	public void drawHandle(DisplayHandle handle, int x, int y, int w, int h, boolean isFront)
	{
		// drawHandle, mapHandle and mapTo take a DisplayHandle, which has no bank bits, so they
		// always use the first bank.
		fallback.drawHandle(handle, x, y, w, h, isFront);
	}

	/**
	 * Does nothing; no bank is forwarded an update.
	 */
	@Override
	public void update()
	{
		
	}

	@Override
	public void flushScreen(int value)
	{
		GlyphBitmap displayBank = getBank(value);
		int offset = getOffset(value);
		displayBank.flushScreen(offset);
	}

	@Override
	public void sync(int offset)
	{
		GlyphBitmap bank = getBank(offset);
		int bankOffset = getOffset(offset);
		bank.sync(bankOffset);
	}

	@Override
	public void closeFlyingImage(int handle)
	{
		GlyphBitmap bank = getBank(handle);
		int offset = getOffset(handle);
		bank.closeFlyingImage(offset);
	}

	@Override
	public boolean collidesWith(int index, int indexImage, int imageOffsetX, int glyphOffsetX, int glyphOffsetY, int rangeFrom, int rangeTo, int rectStart, int rectEnd, int glyphAdvance, int rectWidth, int rectHeight, int mode)
	{
		GlyphBitmap bank = getBank(index);
		int offset = getOffset(index);
		return bank.collidesWith(offset, indexImage, imageOffsetX, glyphOffsetX, glyphOffsetY, rangeFrom, rangeTo, rectStart, rectEnd, glyphAdvance, rectWidth, rectHeight, mode);
	}

	@Override
	public void drawRoundRect(int handle, int startIndex, int length, int foldValue, int yOffset, int width, int height, int scanWidth, boolean flag0)
	{
		GlyphBitmap bank = getBank(handle);
		int offset = getOffset(handle);
		bank.drawRoundRect(offset, startIndex, length, foldValue, yOffset, width, height, scanWidth, flag0);
	}

	@Override
	public void drawArc(int handle, int rectW, int rectH, int x1, int bitOffset1, int srcY, int dstRect, int alphaInit, boolean orientation)
	{
		GlyphBitmap bank = getBank(handle);
		int offset = getOffset(handle);
		bank.drawArc(offset, rectW, rectH, x1, bitOffset1, srcY, dstRect, alphaInit, orientation);
	}

	@Override
	public void drawARGB(int fontHandle, GlyphRange range, int width, int pitch, int advanceX, int internalCounter, int bitOffset, int rangeCounter, boolean flag) {
		GlyphBitmap glyphBitmap = this.getBank(fontHandle);
		int glyphBitmapIndex = this.getOffset(fontHandle);

		glyphBitmap.drawARGB(glyphBitmapIndex, range, width, pitch, advanceX,
				internalCounter, bitOffset, rangeCounter, flag
		);
	}

	@Override
	public void drawHLine(int index, int offset2, int imageOffsetX, int rectHeight2, int count, boolean flag) {
		GlyphBitmap bank = getBank(index);

		bank.drawHLine(
				getOffset(index),
				offset2,
				imageOffsetX,
				rectHeight2,
				count,
				flag
		);
	}

	@Override
	public void drawInts(int index, int startIndex, int[] image, boolean useClip)
	{
		GlyphBitmap bank = getBank(index);
		int offset = getOffset(index);

		// startIndex is also reduced to its offset, so its own bank bits are dropped and it is
		// resolved inside the bank chosen by index.
		bank.drawInts(
				offset,
				getOffset(startIndex),
				image,
				useClip
		);
	}

	@Override
	public void drawDeformedImage(int index, int startIndex, GlyphRange customImage, boolean useClip){
		GlyphBitmap displayBitmap = getBank(index);

		// As in drawInts, startIndex keeps only its low 28 bits and is read in index's bank.
		displayBitmap.drawDeformedImage(
				getOffset(index),
				getOffset(startIndex),
				customImage,
				useClip
		);
	}

	@Override
	public void drawRect(int index, int child, int imageOffsetX, int rectHeight2, int count, int rangeFrom2, boolean thickness) {
		GlyphBitmap bank = getBank(index);

		bank.drawRect(
				getOffset(index),
				child,
				imageOffsetX,
				rectHeight2,
				count,
				rangeFrom2,
				thickness
		);
	}

	@Override
	public void drawCircle(int rectY, int child,int scanningInterval,int imageWidth,int l, boolean rectMoveAndResize) {
		GlyphBitmap displayBitmap = getBank(rectY);
		int rectX1 = getOffset(rectY);

		displayBitmap.drawCircle(
				rectX1,
				child,
				scanningInterval,
				imageWidth,
				l,
				rectMoveAndResize
		);
	}

	@Override
	public int measureText(Object imageLoader,int offset,GlyphRange originalArray,int isSNI,boolean imageOffsetX){
		int value1=getBankIndex(offset);
		GlyphBitmap bank=getBank(offset);

		int value = bank.measureText(imageLoader,
				getOffset(offset),
				originalArray,
				isSNI,
				imageOffsetX
		);

		// The bank's result goes back to the caller tagged with the bank of offset: bank 2 and a
		// result of 7 give 0x20000007. A later call with that value reaches the same bank.
		return combine(
				value1,
				value
		);
	}

	@Override
	public void drawEllipse(int fontHandle,int rectX2,int rectHeight2,int imageOffsetX,int rectY2, int isFixedSpacing, boolean mode){
		GlyphBitmap bank = getBank(fontHandle);

		bank.drawEllipse(
				getOffset(fontHandle),
				rectX2,
				rectHeight2,
				imageOffsetX,
				rectY2,
				isFixedSpacing,
				mode
		);
	}

	@Override
	public void drawPixel(int index, int offset2, int rg2, boolean mode)
	{
		GlyphBitmap bank = getBank(index);
		int offset = getOffset(index);
		bank.drawPixel(offset, offset2, rg2, mode);
	}

	@Override
	public void drawIntsAt(int index, int[] image, int imageWidth, int imageOffsetX, boolean useClip)
	{
		GlyphBitmap bank = getBank(index);
		int offset = getOffset(index);
		bank.drawIntsAt(offset, image, imageWidth, imageOffsetX, useClip);
	}

	@Override
	public void drawPolygon(int cx, GlyphRange originalArray, int box, int cy, boolean inverted){
		// cx carries the encoded handle here, and bank2 is its bank-local offset, passed as the
		// first argument.
		GlyphBitmap bank1 = getBank(cx);
		int bank2 = getOffset(cx);

		bank1.drawPolygon(
				bank2,
				originalArray,
				box,
				cy,
				inverted
		);
	}

	@Override
	public void drawLine(int context, int startIndex2, int repeatCount, int imageWidth, int rel, int height, boolean mode) {
		GlyphBitmap bank = getBank(context);

		bank.drawLine(
				getOffset(context),
				startIndex2,
				repeatCount,
				imageWidth,
				rel,
				height,
				mode
		);
	}

	@Override
	public void drawRegion(int topLayerId, int matrixWidth, int matrixHeight, int pixelDepth, int colorFormat, int rowPadding,
						 int maxAlphaValue, int width, int height, boolean firstLayerHasAlpha, boolean secondLayerHasAlpha) {
		// maxAlphaValue is passed with its top 4 bits cleared, the same decoding applied to
		// handles.
		this.getBank(topLayerId).drawRegion(
				this.getOffset(topLayerId),
				matrixWidth,
				matrixHeight,
				pixelDepth,
				colorFormat,
				rowPadding,
				this.getOffset(maxAlphaValue),
				width,
				height,
				firstLayerHasAlpha,
				secondLayerHasAlpha
		);
	}

	@Override
	public void copyArea(int x1, int numRows, int scrollAmount, int remainingRows, int col, int maxColumns, int width, int height, boolean mode) {
		this.getBank(x1).copyArea(
				this.getOffset(x1),
				numRows,
				scrollAmount,
				remainingRows,
				col,
				maxColumns,
				width,
				height,
				mode
		);
	}

	@Override
	public void drawCharsAt(int context,  int xOffset, int baseX, int baseY, char[] chars, boolean isVertical)
	{
		GlyphBitmap bitmap = getBank(context);
		int offset = getOffset(context);
		bitmap.drawCharsAt(offset, xOffset, baseX, baseY, chars, isVertical);
	}

	@Override
	public void drawChars(int index, int offset2, int rgbBytesPerPixel, int startIndex, GlyphRange glyphRange, int advanceX, int rgbBytesPerPixel2, boolean mode)
	{
		GlyphBitmap bank = getBank(index);
		int offset = getOffset(index);
		bank.drawChars(offset, offset2, rgbBytesPerPixel, startIndex, glyphRange, advanceX, rgbBytesPerPixel2, mode);
	}

	@Override
	public void drawVLine(int rowStart, int rowEnd, int offset, int zIndex, int scaleFactor0, boolean isEnabled) {
		this.getBank(rowStart).drawVLine(
				this.getOffset(rowStart),
				rowEnd,
				offset,
				zIndex,
				scaleFactor0,
				isEnabled
		);
	}

	@Override
	public void getARGB(int index, GlyphRange range, int scaleX, int scaleY, int clipH, int clipW, int offsetX, int offsetY){
		GlyphBitmap bitmap = getBank(index);
		bitmap.getARGB(getOffset(index), range, scaleX, scaleY, clipH, clipW,offsetX, offsetY);
	}
	
	@Override
	public int getWidth(int index)
	{
		return getBank(index).getWidth(getOffset(index));
	}

	@Override
	public char readChar(int index)
	{
		// readChar and readMemory ignore bank bits: index is passed whole to the first bank.
		return getBank(0).readChar(index);
	}

	@Override
	public int getHeight(int index)
	{
		return getBank(index).getHeight(getOffset(index));
	}
	
	@Override
	public int getDisplayColor(int index, int x)
	{
		return getBank(index).getDisplayColor(getOffset(index), x);
	}

	@Override
	public int getNbBitsPerPixel(int index)
	{
		return getBank(index).getNbBitsPerPixel(getOffset(index));
	}

	@Override
	public int readMemory(int index)
	{
		return getBank(0).readMemory(index);
	}

	@Override
	public int getNumberOfAlphaLevels(int index)
	{
		return getBank(index).getNumberOfAlphaLevels(getOffset(index));
	}

	@Override
	public int getContrast(int index)
	{
		return getBank(index).getContrast(getOffset(index));
	}

	@Override
	public int getBacklight(int index)
	{
		return getBank(index).getBacklight(getOffset(index));
	}
	
	@Override
	public int getNumberOfColors(int index)
	{
		return getBank(index).getNumberOfColors(getOffset(index));
	}

	@Override
	public boolean isColor(int index)
	{
		return getBank(index).isColor(getOffset(index));
	}
	
	@Override
	public boolean isDoubleBuffered(int index)
	{
		return getBank(index).isDoubleBuffered(getOffset(index));
	}

	@Override
	public boolean hasBacklight(int index)
	{
		return getBank(index).hasBacklight(getOffset(index));
	}

	@Override
	public boolean isShownFlyingImage(int index)
	{
		return getBank(index).isShownFlyingImage(getOffset(index));
	}

	@Override
	public int linkOffscreen(int size, boolean isReadOnly)
	{
		GlyphBitmap bank=getBank(size);
		int offset=getOffset(size);
		int value = bank.linkOffscreen(offset, isReadOnly);
		// Returns a global handle made from the bank of size and the bank's result, as in
		// measureText.
		int resultValue = combine(
				getBankIndex(size),
				value);
		return  resultValue;
	}

	@Override
	public int loadBytes(int rect3, byte[] cell, int range, int quark, int offsetX)
	{
		GlyphBitmap bitmap = getBank(rect3);

		int value = bitmap.loadBytes(
				getOffset(rect3),
				cell,
				range,
				quark,
				offsetX
		);

		int bankIndex = getBankIndex(rect3);

		return combine(bankIndex,value);
	}

	@Override
	public int loadImage(int index, GlyphRange range, int offset2, int isPaused)
	{
		GlyphBitmap glyphBitmap = getBank(index);

		int offset = getOffset(index);

		int result = glyphBitmap.loadImage(offset,range,offset2,isPaused);

		// Load, measure and open methods that hand back a value rebuild it with combine so it
		// routes back to the bank that produced it.
		int bankIndex = getBankIndex(index);
		return combine(bankIndex,result);
	}

	@Override
	public int loadInternalImage(int rect4, GlyphRange range, int offset2)
	{
		GlyphBitmap bitmap = getBank(rect4);

		int offset = getOffset(rect4);

		int value = bitmap.loadInternalImage(offset,range,offset2);

		int someValue = getBankIndex(rect4);

		return combine(someValue,value);
	}

	@Override
	public int openFlyingImage(int index, int offset2, int offset3)
	{
		GlyphBitmap bank = getBank(index);
		int offset1 = getOffset(index);
		// offset2 and offset3 are reduced to bank-local offsets, and the result is returned as the
		// bank gave it, without combine.
		int result = bank.openFlyingImage(offset1,getOffset(offset2),getOffset(offset3));
		return result;
	}

	@Override
	public int measure(Object cx, int cy, GlyphRange range, int spacing)
	{
		// cx passes through untouched; cy is the parameter that carries the encoded handle.
		GlyphBitmap glyphBitmap = getBank(cy);

		int value = glyphBitmap.measure(
				cx,
				getOffset(cy),
				range,
				spacing
		);

		int bankIndex = getBankIndex(cy);

		return combine(bankIndex,value);
	}

	@Override
	public int openOffScreen(int baseIndex,int row,int dimension2, boolean includeWhitespace) {
		int contextBank = this.getBankIndex(baseIndex);

		GlyphBitmap bitmap = this.getBank(baseIndex);

		int imageIndex = bitmap.openOffScreen(
				this.getOffset(baseIndex),
				row,
				dimension2,
				includeWhitespace
		);

		return this.combine(
				contextBank,
				imageIndex
		);
	}

	@Override
	public int countLines(int bitmapIndex, int col, int dimension2, boolean value2) {
		GlyphBitmap bitmap = this.getBank(bitmapIndex);

		// The count is returned as the bank gives it, without combine.
		int imageIndex = bitmap.countLines(
				this.getOffset(bitmapIndex),
				col,
				dimension2,
				value2
		);

		return imageIndex;
	}

	@Override
	public int readPixel(int index, int offset2, int offset3)
	{
		GlyphBitmap bank = getBank(index);
		int offset = getOffset(index);
		return bank.readPixel(offset, offset2,offset3);
	}

	@Override
	public int mapHandle(DisplayHandle indexImage, int imageOffsetX, int rectHeight2, int count, boolean useOfbCopy)
	{
		return fallback.mapHandle(indexImage, imageOffsetX, rectHeight2, count, useOfbCopy);
	}

	@Override
	public void setAvailableColor(int index, int offset, int width, int flag)
	{
		GlyphBitmap bitmap = getBank(index);
		int value = getOffset(index);
		bitmap.setAvailableColor(value, offset, width, flag);
	}

	@Override
	public void setContrast(int index, int offset)
	{
		GlyphBitmap glyphBitmap = getBank(index);
		int offset1 = getOffset(index);
		glyphBitmap.setContrast(offset1,offset);
	}

	@Override
	public void setClipRect(int index, int offsetScaleX, int offsetScaleY, int vectorWidth,int vectorHeight){
		GlyphBitmap glyphBitmap=getBank(index);
		int offset=getOffset(index);

		glyphBitmap.setClipRect(
				offset,
				offsetScaleX,
				offsetScaleY,
				vectorWidth,
				vectorHeight
		);
	}

	@Override
	public void setBacklight(int index, int color)
	{
		GlyphBitmap bank = getBank(index);
		int offset = getOffset(index);
		bank.setBacklight(offset, color);
	}

	@Override
	public void changeBackground(int bitmapIndex, boolean vertical)
	{
		GlyphBitmap bitmap = getBank(bitmapIndex);
		int index = getOffset(bitmapIndex);
		bitmap.changeBackground(index, vertical);
	}

	@Override
	public void mapTo(DisplayHandle handle, int rectX, int rectY)
	{
		fallback.mapTo(handle, rectX, rectY);
	}
	
	@Override
	public void setFlyingImagePosition(int cacheIndex, int offset, int index)
	{
		GlyphBitmap bitmapBank = getBank(cacheIndex);
		int handle = getOffset(cacheIndex);

		bitmapBank.setFlyingImagePosition(
				handle,
				offset,
				index
		);
	}

	@Override
	public void setEllipsis(int bitmapIndex, boolean visible)
	{
		GlyphBitmap bitmap = getBank(bitmapIndex);
		int offset = getOffset(bitmapIndex);
		bitmap.setEllipsis(offset, visible);
	}
	
	/**
	 * An encoded bank number of banks.length or more throws ArrayIndexOutOfBoundsException.
	 */
	private GlyphBitmap getBank(int index)
	{
		return banks[getBankIndex(index)];
	}

	/**
	 * The unsigned shift keeps the bank number in 0 to 15 even when the top bit is set: 0xF0000000
	 * gives 15, not -1.
	 */
	private int getBankIndex(int index)
	{
		return index >>> BANK_SHIFT;
	}

	private int getOffset(int index)
	{
		return index & OFFSET_MASK;
	}

	/**
	 * offset is not masked, so only values from 0 to 0x0FFFFFFF leave index intact; for example,
	 * combine(1, 0x10000000) yields 0x10000000, which reads back as bank 1, offset 0.
	 */
	private int combine(int index, int offset)
	{
		return (index << BANK_SHIFT) | offset;
	}
}
