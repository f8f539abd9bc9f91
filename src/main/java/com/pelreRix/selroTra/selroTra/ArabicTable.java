/*
 * Reads glyph tables out of a byte image and uses them to measure and draw strings one pixel at a
 * time into a GlyphBitmap. prepareGlyph must run first, because it sets entryStride, the length of
 * the optional header that every later header read is offset by. The lookup path takes a character
 * through findRange and lookupGlyph to a glyph code. That code picks the advance from the widths
 * table, a start offset from the offsets table and 1-bit rows from the bitmap table. measureString
 * and drawString apply the same rules for unknown characters, stacked marks and the flag bits, so
 * their widths agree.
 */
package com.pelreRix.selroTra.selroTra;

import selroTra.selroTra.Allocator;
import selroTra.selroTra.GlyphRange;
import selroTra.selroTra.selroTra.LayoutStack;

import com.pelreRix.selroTra.ByteUtils;
import com.pelreRix.selroTra.Glyph;
import com.pelreRix.selroTra.GlyphBitmap;
import com.fenreren.pelreRix.DisplaySystem;

/** 
 * ArabicTable is a text layout table.
 * Glyphs in the range U+FE70..U+FE7F are stacked over the characters that
 * follow them (up to U+FEFC) instead of advancing the drawing position.
 */
public class ArabicTable extends TextLayout {

	/**
	 * Byte indexes into the size area at entryStride+2 and the position area at entryStride+10,
	 * one big-endian char per table, read by entryAt.
	 */
	public static final int DATA_TABLE = 0;
	public static final int OFFSETS_TABLE = 2;
	public static final int WIDTHS_TABLE = 4;
	public static final int RANGES_TABLE = 6;

	/**
	 * These match the bytes the code reads: 0 and 1 for the 0xFF marker, 4 for the first count and
	 * 6 plus twice that count for the second count.
	 */
	public static final int MARKER_OFFSET = 0;
	public static final int MARKER_END_OFFSET = 1;
	public static final int KIND_OFFSET = 2;
	public static final int KIND_END_OFFSET = 3;
	public static final int START_WIDTH_OFFSET = 4;
	public static final int STOP_WIDTH_OFFSET = 6;
	public static final int WIDTHS_OFFSET = 6;
	public static final int SHORT_HEADER_SIZE = 8;
	public static final int HEADER_SIZE = 10;

	/**
	 * These deltas are relative to entryStride: flags at -2, fixed width at -1, height at 0,
	 * baseline at +1, then the sizes and positions read by entryAt.
	 */
	public static final int CHAR_FLAGS_DELTA = -2;

	public static final int FIXED_WIDTH_DELTA = -1;
	public static final int HEIGHT_DELTA = 1;
	public static final int DATA_SIZE_DELTA = 2;
	public static final int OFFSETS_SIZE_DELTA = 4;
	public static final int WIDTHS_SIZE_DELTA = 6;
	public static final int RANGES_SIZE_DELTA = 8;
	public static final int DATA_POSITION_DELTA = 10;
	public static final int OFFSETS_POSITION_DELTA = 12;
	public static final int WIDTHS_POSITION_DELTA = 14;
	public static final int RANGES_POSITION_DELTA = 16;


	/**
	 * Header length in bytes, set by prepareGlyph: 10 plus twice both counts when the width header
	 * is present, 1 otherwise. Every other header read depends on it.
	 */
	private byte entryStride;

	/**
	 * @see TextLayout#prepareGlyph
	 */
	@Override
	public void prepareGlyph(final GlyphRange glyph) {
		// Example: a count of 3 at byte 4 and a count of 2 at byte 12 give 6+4=10, so the stride
		// is 20.
		if (hasWidthHeader(glyph)) {
			int isolatedHeaderWordSize = (ByteUtils.readCharBigEndian(glyph, 4)<<1) + (ByteUtils.readCharBigEndian(glyph, 6 + (ByteUtils.readCharBigEndian(glyph, 4)<<1))<<1);
			entryStride = (byte) (HEADER_SIZE + isolatedHeaderWordSize);
		} else {
			// no width header
			entryStride = (byte) 1;
		}
	}

	/**
	 * The joining flags are read from the byte placed two bytes before the entry stride.
	 * @see TextLayout#getCharFlags
	 */
	@Override
	public int getCharFlags(final DisplaySystem font, final int glyphIndex) {
		final GlyphRange table = getGlyphAt(glyphIndex);
		int flags;
		if (hasWidthHeader(table)) {
			// The byte is masked so that 0xFF gives 255 and not -1. Without the header, every
			// joining flag reads as set.
			flags = LayoutStack.readByte(table, entryStride - 2) & 0xFF;
		} else {
			flags = 0xFF;
		}
		// This is the byte getFixedWidth reads; any value but 0xFF means a fixed advance, so 0x0100
		// marks fixed-width tables.
		if (LayoutStack.readByte(table, entryStride - 1) != -1) {
			flags |= 0x0100;
		}
		return flags;
	}

	/**
	 * @see TextLayout#getArraySize
	 */
	@Override
	public int getArraySize(final DisplaySystem font, int glyphIndex, final int part) {
		final GlyphRange table = getGlyphAt(glyphIndex);
		if (hasWidthHeader(table)) {
			// Part 0 returns the count at byte 4. Any other part returns the count stored right
			// after that many chars, at 6+2n.
			final int isolatedWidth = ByteUtils.readCharBigEndian(table, 4);
			if (part == 0) {
				return isolatedWidth;
			} else {
				return ByteUtils.readCharBigEndian(table, 6 + (isolatedWidth << 1));
			}
		} else {
			return 0;
		}
	}

	/**
	 * @see TextLayout#getDescriptorAddress
	 */
	@Override
	public int getDescriptorAddress(final DisplaySystem font, int glyphIndex) {
		final GlyphRange table = getGlyphAt(glyphIndex);
		final int isolatedWidth = ByteUtils.readCharBigEndian(table, 4);
		// This skips bytes 0..7 and the n chars of the first array. It does not check for the
		// width header.
		return table.getAddress() + (isolatedWidth << 1) + 2 * 4;
	}

	/**
	 * @see TextLayout#getIdentifiersAddress
	 */
	@Override
	public int getIdentifiersAddress(final DisplaySystem font, int glyphIndex) {
		final GlyphRange table = getGlyphAt(glyphIndex);
		// Returns the address just after the first count at byte 4.
		return table.getAddress() + 2 * 3;
	}

	/**
	 * @see TextLayout#getFontHeight
	 */
	@Override
	public int getFontHeight(final DisplaySystem font, final int glyphIndex) {
		return readFontHeight(loadGlyph(glyphIndex));
	}

	/**
	 * @see TextLayout#getFontBaseline
	 */
	@Override
	public int getFontBaseline(final DisplaySystem font, final int glyphIndex) {
		return readBaseline(loadGlyph(glyphIndex));
	}

	/**
	 * @see TextLayout#measureString
	 */
	@Override
	public int measureString(final DisplaySystem font, int glyphIndex, final GlyphRange data, final int strlen) {
		final GlyphRange table = getGlyphAt(glyphIndex);
		final GlyphRange widthsTable = widthsTable(table);
		// Without a widths table every glyph advances by the fixed width.
		final boolean bFixedWidth = (widthsTable == null);
		final int fixedWidth = getFixedWidth(table);
		int size = 0;
		int firstCode;
		final GlyphRange rangesTable = rangesTable(table);
		final int codeCount = getEntryCount(table);
		int spaceCount = strlen ;

		// Each char is read as two bytes at address+2i, so strlen counts chars and not bytes.
		for (int i = -1; ++i < strlen;) {
			final char c = data.readChar(data.getAddress() + 2 * i);
			final int code = lookupGlyph(c, rangesTable, codeCount);
			// A character outside every range adds the fixed width, or 7 pixels in proportional
			// tables, which is the same width drawString uses for spaces.
			if (code == -1) {
				if (bFixedWidth) {
					size += fixedWidth;
				} else {
					size += 3 + 4 ;
				}
				continue;
			}
			int myWidth;
			if (bFixedWidth) {
				myWidth = fixedWidth;
			} else {
				myWidth = LayoutStack.readByte(widthsTable, code);
			}
			// Does the code fall into the range of glyph char that can
			// stack over the following characters?
			boolean combine = ((c >= 0xFE70) && (c <= 0xFE7F));
			// A mark in U+FE70..U+FE7F absorbs the following chars up to U+FEFC and takes the
			// widest of their advances. It stops after the first char at U+FE80 or above. Example:
			// marks of width 3 and 2 followed by a base of width 6 add 6 once, not 11.
			if (combine) {
				for (int j = i; ++j < strlen;) {
					firstCode = data.readChar(data.getAddress() + 2 * j);
					combine = ((firstCode >= 0xFE70) && (firstCode <= 0xFEFC));
					if (!combine) {
						break;
					}
					if (!bFixedWidth) {
						final int width;
						final int iCode = lookupGlyph((char) firstCode, rangesTable, codeCount);
						if (iCode == (-1)) {
							width = (3 + 4);
						} else {
							width = LayoutStack.readByte(widthsTable, iCode);
						}
						myWidth = (myWidth > width) ? myWidth : width;
					}
					// Moving i to j keeps the outer loop from counting absorbed chars again.
					// spaceCount ends as the number of advances actually added.
					i = j;
					spaceCount--;
					if ((firstCode >= 0xFE80) && (firstCode <= 0xFEFC)) {
						break;
					}
				}
			}
			size += myWidth;
		}
		
		// Bit 0 adds one pixel per counted glyph, matching the extra pixel drawString adds when
		// flags bit 0 widens the strokes. Bit 1 adds height/3, matching the slant offset.
		if ((glyphIndex & 0x01) == 0x01) size += spaceCount;
		if ((glyphIndex & 0x02) == 0x02) size += readFontHeight(table)/3;
		return size;
	}

	/**
	 * Draws the string, stacking combining glyphs and ending with three dots
	 * when the string has to be truncated.
	 */
	@Override
	public void drawString(final GlyphBitmap bmap, final int glyphIndex, final int flags, int x, int y, final GlyphRange data, final int strlen, final int maxWidth, final boolean bClip) {

		final int savex = x;
		final int savey = y;

		// The Glyph entry supplies the colour, the clip box, the flags and the handle that every
		// setPixel call needs.
		Glyph gInfo = bmap.glyphs[glyphIndex];
		int color = gInfo.color;

		final int iStartingX;
		final int iStartingY;
		final int iPhysicalEndingX;
		final int iPhysicalEndingY;
		
		//set real clipping rectangle..
		if (bClip) {
			iStartingX= gInfo.clipLeft;
			iStartingY= gInfo.clipTop;
			iPhysicalEndingX = gInfo.clipRight;
			iPhysicalEndingY = gInfo.clipBottom;
		} else {
			iStartingX = 0;
			iStartingY = 0;
			iPhysicalEndingX = bmap.getWidth(glyphIndex)-1;
			iPhysicalEndingY = bmap.getHeight(glyphIndex)-1;
		}
		
		//clip string
		if ((x>iPhysicalEndingX) || (y>iPhysicalEndingY) || ((x+maxWidth)<=iStartingX)) {
			return;
		}

		final GlyphRange table = loadGlyph(getFontIndex(flags));
		final GlyphRange widthsTable = widthsTable(table);
		final GlyphRange bitmapTable = bitmapTable(table);
		final GlyphRange offsetsTable = offsetsTable(table);
		final GlyphRange rangesTable = rangesTable(table);
		final int dataCount = getEntryCount(table);
		final int lineCount = readFontHeight(table);
		final int baseline = readBaseline(table);
		final int fixedWidth = getFixedWidth(table);
		// Bit 8 of the glyph flags asks for an ellipsis. The next check turns it off when
		// x+maxWidth stays inside the right edge.
		boolean ellipsis = ByteUtils.hasFlag(gInfo.flags, 8);

		//if first line is draw outside clipping area -> stop
		if ((y + lineCount)<=iStartingY) {
			return;
		}

		//truncation is only needed when the text may pass the right edge
		if ((ellipsis) && ((x+maxWidth)<=iPhysicalEndingX)) {
			ellipsis = false;
		}

		final int myStartPixel = y;
		int myStartX = x;
		// Flags bit 0 thickens each row. Bit 1 slants it by starting height/3 pixels right and
		// stepping left one pixel every 3 rows. With neither, skipCount equals the height, so the
		// only shift comes after the last row and cannot be seen.
		final int preDataRow = ((flags&1)==1)?1:0;
		final int skipCount;
		final int offset;
		if ((flags&2)==2) {
			skipCount=3;
			offset = (lineCount/skipCount);
		} else {
			skipCount=lineCount;
			offset = 0;
		}

		// The space advance is the fixed width in fixed tables and 7 otherwise, the same value
		// measureString uses.
		final int spaceWidth = (widthsTable == null) ? fixedWidth : 7;
		final int handle = gInfo.handle;
		// All rows from y to y+height-1 are prepared before any setPixel.
		bmap.prepareRows(gInfo, y, y + lineCount - 1);
		boolean bTruncated = false;

		for (int i = -1; ++i < strlen;) {
			final char c = data.readChar(data.getAddress() + 2 * i);
			final int code = lookupGlyph(c, rangesTable, dataCount);
			if (code == -1) {
				// space character
				if (!ellipsis || (i == strlen-1) || ((myStartX + 7 + 7) <= iPhysicalEndingX)) {
					bmap.drawBox(glyphIndex, myStartX, myStartPixel, spaceWidth - 2, baseline, 0, true);
					myStartX += spaceWidth;
					if (preDataRow != 0) {
						myStartX++;
					}
					continue;
				}
				bTruncated = true;
				break;
			}

			final int myWidth;
			if (widthsTable == null) {
				myWidth = fixedWidth;
			} else {
				myWidth = LayoutStack.readByte(widthsTable, code);
			}

			// A glyph that would leave less than 7 pixels before the edge is dropped for the dots,
			// unless it is the last char.
			if (ellipsis && (i != strlen-1) && ((myStartX + myWidth + 7) > iPhysicalEndingX)) {
				bTruncated = true;
				break;
			}

			// stackX remembers the pen before centering. After a mark is drawn, the pen goes back
			// there, so the base char that follows draws in the same place.
			int stackX = -1;
			boolean bStacked = false;

			// Does the code fall into the range of glyph char that can
			// stack over the following characters?
			if ((c >= 0xFE70) && (c <= 0xFE7F)) {
				int stackWidth = myWidth;
				for (int j = i; ++j < strlen;) {
					final char next = data.readChar(data.getAddress() + 2 * j);
					if ((next < 0xFE70) || (next > 0xFEFC)) {
						break;
					}
					// The j loop only measures; the absorbed chars are still drawn by later
					// iterations of the outer loop.
					stackX = myStartX;
					bStacked = true;
					if (widthsTable != null) {
						final int width;
						final int iCode = lookupGlyph(next, rangesTable, dataCount);
						if (iCode == (-1)) {
							width = 7;
						} else {
							width = LayoutStack.readByte(widthsTable, iCode);
						}
						stackWidth = (stackWidth > width) ? stackWidth : width;
					}
					if ((next >= 0xFE80) && (next <= 0xFEFC)) {
						break;
					}
				}
				// center the glyph over the widest stacked glyph
				myStartX += (stackWidth - myWidth) >> 1;
			}

			// Each row is myWidth pixels wide and starts on a fresh byte, because bitsLeft is
			// reset at row end. Bits are read most significant first, from the byte offset that
			// the offsets table gives for this code.
			int bitsLeft = 0;
			byte lineData = 0;
			int rowsLeft = lineCount - 1;
			final int dataIndex = code * 2;
			int dataOffset = ByteUtils.readCharBigEndian(offsetsTable, dataIndex);
			int py = myStartPixel;
			int px = myStartX + offset;
			int rowStartX = px;
			int rowEndX = myWidth + (px - 1);
			while (rowsLeft >= 0) {
				if (bitsLeft <= 0) {
					bitsLeft = 8;
					// The OR copies each bit into its right neighbour, so strokes get one pixel
					// wider. This is why the pen advances one extra pixel when bit 0 is set.
					lineData = LayoutStack.readByte(bitmapTable, dataOffset++);
					if (preDataRow != 0) {
						lineData |= (char) (lineData >>> 1);
					}
				}
				// Each pixel is clipped on its own against the box, so glyphs that are partly
				// visible are still drawn.
				if (((lineData & 0x80) == 0x80) && (px >= iStartingX) && (py >= iStartingY) && (px <= iPhysicalEndingX) && (py <= iPhysicalEndingY)) {
					bmap.setPixel(gInfo, handle, px, py, color);
				}
				lineData <<= 1;
				bitsLeft--;
				if (++px > rowEndX) {
					// slant: move the row one pixel left every skipCount rows
					if (rowsLeft % skipCount == 0) {
						rowStartX--;
						rowEndX--;
					}
					// Example of the slant with height 12: the offset is 4, and the rows shift
					// after rowsLeft 9, 6 and 3, so the bottom rows start at offset 1.
					px = rowStartX;
					py++;
					rowsLeft--;
					bitsLeft = 0;
				}
			}

			if (bStacked) {
				myStartX = stackX;
			} else {
				myStartX += myWidth;
				if (preDataRow != 0) {
					myStartX++;
				}
			}

			// Once the pen is past the right edge, no later glyph can show.
			if (myStartX > iPhysicalEndingX) {
				break;
			}
		}

		//draw three dots after the last drawn glyph
		if (bTruncated) {
			// The dots are single pixels one row above the baseline, at pen+1, pen+3 and pen+5,
			// each clipped on its own.
			int dotY = savey + baseline - 1;
			if (dotY <= iPhysicalEndingY && dotY >= iStartingY) {
				int dotX = myStartX;
				if (++dotX <= iPhysicalEndingX) {
					bmap.setPixel(gInfo, handle, dotX, dotY, color);
				}
				dotX += 2;
				if (dotX <= iPhysicalEndingX) {
					bmap.setPixel(gInfo, handle, dotX, dotY, color);
				}
				dotX += 2;
				if (dotX <= iPhysicalEndingX) {
					bmap.setPixel(gInfo, handle, dotX, dotY, color);
				}
			}
		}

		// Flags bit 4 draws a line two rows below the baseline, from the starting x to the final
		// pen position.
		if ((flags & 4) == 4) {
			bmap.drawHorizontalLine(glyphIndex, savex, myStartX-1+offset, savey+baseline+2, 0, bClip, false);
		}

	}

	/**
	 * Both bytes read as -1 only when each is 0xFF.
	 */
	private boolean hasWidthHeader(final GlyphRange table) {
		return LayoutStack.readByte(table, 0) == -1 &&
				LayoutStack.readByte(table, 1) == -1 ;
	}

	/**
	 * p1 is a table's byte size and p2 its offset from the start of the table. Both are big-endian
	 * chars at the index passed in.
	 */
	private GlyphRange entryAt(final GlyphRange table, final int index) {
		int addr = table.getAddress();
		int p1 = ByteUtils.readCharBigEndian(table, entryStride + 2 + index);
		int p2 = ByteUtils.readCharBigEndian(table, entryStride + 10 + index);
		return new GlyphRange(addr + p2, addr + p2 + p1, Allocator.getInstance());
	}

	/**
	 * Example: a record with first 0x0621, last 0x063A and offset 5 maps 0x0625 to 4+5=9.
	 */
	private int lookupGlyph(final char code, final GlyphRange table, final int elementCount)
	{
		final int pos = findRange(code, table, elementCount);
		if (pos == -1) {
			return -1;
		}
		// Each 6-byte range record holds the first char, the last char and then the glyph offset,
		// at +0, +2 and +4.
		final int firstCode = ByteUtils.readCharBigEndian(table, pos);
		final int offset = ByteUtils.readCharBigEndian(table, pos + 4);
		return (code - firstCode) + offset;
	}

	/**
	 * elementCount is a byte length, so the scan starts at the last 6-byte record and goes
	 * backwards. When ranges overlap, the later record wins.
	 */
	private int findRange(final char code, final GlyphRange table, final int elementCount) {
		int pos = elementCount-6;
		while (pos >= 0) {
			final char first = ByteUtils.readCharBigEndian(table, pos);
			final char last = ByteUtils.readCharBigEndian(table, pos + 2);
			if (code>=first && code<=last) {
				return pos;
			}
			pos -= 6;
		}
		return -1;
	}

	/**
	 * This reads the same char as the ranges table size, so the count is that table's byte length,
	 * which is what findRange expects.
	 */
	private int getEntryCount(final GlyphRange table) {
		return ByteUtils.readCharBigEndian(table, entryStride + 8);
	}

	private GlyphRange bitmapTable(final GlyphRange table) {
		return entryAt(table, DATA_TABLE);
	}

	private GlyphRange offsetsTable(final GlyphRange table) {
		return entryAt(table, OFFSETS_TABLE);
	}

	/**
	 * A fixed-width byte of -1 (0xFF) marks a proportional table. Any other value means there is
	 * no widths table at all.
	 */
	private GlyphRange widthsTable(final GlyphRange table) {
		if (getFixedWidth(table) != -1) {
			return null;
		} else {
			return entryAt(table, WIDTHS_TABLE);
		}
	}

	private GlyphRange rangesTable(final GlyphRange table) {
		return entryAt(table, RANGES_TABLE);
	}

	/**
	 * The byte is read signed so that 0xFF comes back as -1, the proportional marker.
	 */
	private int getFixedWidth(final GlyphRange table) {
		return LayoutStack.readByte(table, entryStride - 1);
	}

	/**
	 * Height and baseline are masked to 0..255.
	 */
	private int readFontHeight(final GlyphRange table) {
		return LayoutStack.readByte(table, entryStride) & 0xFF;
	}

	private int readBaseline(final GlyphRange table) {
		return LayoutStack.readByte(table, entryStride + 1) & 0xFF;
	}

}
