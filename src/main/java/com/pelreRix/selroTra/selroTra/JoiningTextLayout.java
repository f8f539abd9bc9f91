/*
 * Measures and draws strings of 16-bit chars, using one font block chosen by the top byte of the
 * code or flags argument. Both paths reserve slots on the LayoutStack and let the subclass's
 * computeGlyphSlots split the block into tables. Each char is then found by binary search in the
 * char table, and its advance comes from the widths table, or from the fixed width when that table
 * is null. Chars in U+FE70..U+FE7F are merged with the chars in U+FE70..U+FEFC that follow them.
 * Low flag bits add bold, a per-row offset and a line below the text. Measuring and drawing
 * release their LayoutStack mark on every return path.
 */
package com.pelreRix.selroTra.selroTra;

import selroTra.selroTra.GlyphRange;
import selroTra.selroTra.selroTra.LayoutStack;

import com.pelreRix.selroTra.ByteUtils;
import com.pelreRix.selroTra.Glyph;
import com.pelreRix.selroTra.GlyphBitmap;
import com.fenreren.pelreRix.DisplaySystem;

/**
 * Measures and draws strings from a font block that computeGlyphSlots splits into char, width,
 * offset, identifiers and descriptor tables.
 */
public abstract class JoiningTextLayout extends TextLayout {

    /**
     * Indices into the five-slot array that computeGlyphSlots fills. SLOT_WIDTHS and SLOT_OFFSETS
     * may be null, which means every glyph uses the fixed width.
     */
    protected static final int SLOT_CHARS = 0;
    protected static final int SLOT_WIDTHS = 1;
    protected static final int SLOT_OFFSETS = 2;
    protected static final int SLOT_IDENTIFIERS = 3;
    protected static final int SLOT_DESCRIPTOR = 4;

    @Override
    public void prepareGlyph(GlyphRange glyph) {}

    @Override
    public int getFontHeight(DisplaySystem display, int codePoint) {
        return readFontHeight(display, getGlyphAt(codePoint));
    }

    @Override
    public int getFontBaseline(DisplaySystem display, int codePoint) {
        return readBaseline(display, getGlyphAt(codePoint));
    }

    /**
     * Sums the advances of length chars read from glyph, taking the font block from the top byte
     * of codePoint. Spaces and tabs use the fixed width, four times for a tab, when the widths
     * table is null; otherwise they use the block's space and tab advances. Unknown chars count
     * the fixed width, or 7 when widths come from the table.
     */
    @Override
    public int measureString(DisplaySystem display, int codePoint, GlyphRange glyph, int length) {
        int mark = LayoutStack.mark();
        GlyphRange glyphInfo = getGlyphAt(codePoint);
        int stride = getGlyphStride(display, glyphInfo);
        int spacingUnit = getSpacingUnit(display, glyphInfo);
        GlyphRange[] slots = (GlyphRange[]) LayoutStack.allocate(new GlyphRange[5]);
        computeGlyphSlots(display, glyphInfo, slots);
        GlyphRange charTable = slots[SLOT_CHARS];
        GlyphRange widthTable = slots[SLOT_WIDTHS];
        boolean uniformWidth = widthTable == null;
        int defaultWidth = getFixedWidth(display, glyphInfo);
        int totalWidth = 0;
        int skipCount = length;
        int i = -1;
        while (++i < length) {
            char ch = glyph.readChar((i << 1) + glyph.getAddress());
            if (ch == SPACE_CHAR) {
                totalWidth += uniformWidth ? defaultWidth : getSpaceAdvance(display, glyphInfo);
                continue;
            }
            if (ch == TAB_CHAR) {
                totalWidth += uniformWidth ? 4 * defaultWidth : getTabAdvance(display, glyphInfo);
                continue;
            }
            int idx = findGlyphIndex(display, charTable, ch, stride, spacingUnit);
            if (idx < 0) {
                if (uniformWidth) {
                    totalWidth += defaultWidth;
                } else {
                    totalWidth += 7;
                }
                continue;
            }
            int advance;
            if (uniformWidth) {
                advance = defaultWidth;
            } else {
                advance = readAdvance(display, glyphInfo, widthTable, idx);
            }
            // A presentation form and the marks following it take the width of the widest one.
            if (ch >= '\ufe70' && ch <= '\ufe7f') {
                // Example: FE7E, FE70, FE8D with advances 3, 2 and 8 count as one cell of width 8.
                // The scan stops after FE8D because it lies in FE80..FEFC, and i jumps to it, so
                // the outer loop skips the merged chars.
                int j = i;
                while (++j < length) {
                    char next = glyph.readChar((j << 1) + glyph.getAddress());
                    if (next < '\ufe70' || next > '\ufefc') {
                        break;
                    }
                    if (!uniformWidth) {
                        int ni = findGlyphIndex(display, charTable, next, stride, spacingUnit);
                        int adv = ni < 0 ? 7 : readAdvance(display, glyphInfo, widthTable, ni);
                        advance = advance > adv ? advance : adv;
                    }
                    // skipCount ends as the number of cells counted, one less for each char merged
                    // into the cell before it.
                    skipCount--;
                    i = j;
                    if (next >= '\ufe80' && next <= '\ufefc') break;
                }
            }
            totalWidth += advance;
        }
        // Bit 0, which drawString treats as bold, adds one pixel per cell, or just 1 when widths
        // are uniform. Bit 1 adds a third of the height, for example 4 for height 12, matching the
        // row offset drawString applies.
        if ((codePoint & 1) == 1) {
            totalWidth += uniformWidth ? 1 : skipCount;
        }
        if ((codePoint & 2) == 2) {
            totalWidth += readFontHeight(display, glyphInfo) / 3;
        }
        return LayoutStack.releaseAndReturn(totalWidth, mark);
    }

    /**
     * Draws text into bitmap entry glyphHandle from x, y in the entry's colour, taking the font
     * block from the top byte of flags. Bit 0 thickens glyphs by one column, bit 1 offsets rows,
     * and bit 2 draws a line below the text. isComplex uses the entry's stored clip rectangle;
     * otherwise the whole bitmap is the clip. When truncation is on, drawing stops before a char
     * would cross the clip and leaves three dots.
     */
    @Override
    public void drawString(GlyphBitmap bitmap, int glyphHandle, int flags, int x, int y, GlyphRange text, int textLen, int maxWidth, boolean isComplex) {
        int stackMark = LayoutStack.mark();
        int startX = x;
        int startY = y;
        Glyph entry = bitmap.glyphs[glyphHandle];
        int fgColor = entry.color;
        short clipLeft, clipTop;
        int clipRight, clipBottom;
        if (isComplex) {
            clipLeft = entry.clipLeft;
            clipRight = entry.clipRight;
            clipTop = entry.clipTop;
            clipBottom = entry.clipBottom;
        } else {
            clipLeft = 0;
            clipRight = bitmap.getWidth(glyphHandle) - 1;
            clipTop = 0;
            clipBottom = bitmap.getHeight(glyphHandle) - 1;
        }
        // Returns at once when the start lies right of or below the clip, or when all of maxWidth
        // lies left of it, and releases the stack mark on each of these returns.
        if (x > clipRight || y > clipBottom) {
            LayoutStack.release(stackMark);
            return;
        }
        if (x + maxWidth <= clipLeft) {
            LayoutStack.release(stackMark);
            return;
        }
        GlyphRange glyphInfo = getGlyphAt(flags);
        int stride = getGlyphStride(bitmap, glyphInfo);
        int spacingUnit = getSpacingUnit(bitmap, glyphInfo);
        boolean compact = isCompact(bitmap, glyphInfo);
        GlyphRange[] slots = (GlyphRange[]) LayoutStack.allocate(new GlyphRange[5]);
        int slotBase = computeGlyphSlots(bitmap, glyphInfo, slots);
        GlyphRange charTable = slots[SLOT_CHARS];
        GlyphRange widthTable = slots[SLOT_WIDTHS];
        GlyphRange offsetTable = slots[SLOT_OFFSETS];
        int glyphH = readFontHeight(bitmap, glyphInfo);
        int glyphRight = readBaseline(bitmap, glyphInfo);
        int defaultWidth = getFixedWidth(bitmap, glyphInfo);
        // Entry flag 0x08 turns on truncation. It is switched off below when x + maxWidth - 1
        // already fits within clipRight.
        boolean needsClip = ByteUtils.hasFlag(entry.flags, 0x08);
        int bitsPerPixel = getBitsPerUnit(bitmap, glyphInfo);
        int linePixels = 8 / bitsPerPixel;
        int lineStride = 0;
        byte mask8 = 0;
        int mask = 0;
        // Pixels are packed most significant first, 8 / bitsPerPixel per byte. mask8 picks the top
        // pixel, for example 0xFF80 >> 1 & 0xFF = 0xC0 for 2 bits, and mask is the largest alpha
        // value, 3 for 2 bits. The 1-bit branch uses -128, which is the byte 0x80.
        if (bitsPerPixel != 1) {
            lineStride = bitmap.getBlendOffset(glyphHandle, bitsPerPixel);
            mask8 = (byte) (0xFF80 >> bitsPerPixel - 1 & 0xFF);
            mask = (1 << bitsPerPixel) - 1;
        } else {
            mask8 = -128;
            mask = 1;
        }
        // The glyph height is known only after the block is loaded, so the test for text wholly
        // above the clip comes here.
        if (y + glyphH <= clipTop) {
            LayoutStack.release(stackMark);
            return;
        }
        if (needsClip && x + maxWidth - 1 <= clipRight) {
            needsClip = false;
        }
        int rowStart = y;
        int hx = x;
        int carryPixel = 0;
        boolean bold = (flags & 1) == 1;
        boolean stretch = (flags & 2) == 2;
        // With bit 1 set, each row starts glyphH / 3 pixels right of the pen and moves one pixel
        // left at each row end where rowsLeft is a multiple of 3. Without it, stretchStart stays
        // 0.
        int stretchLen = glyphH;
        int stretchStart = 0;
        if (stretch) {
            stretchLen = 3;
            stretchStart = glyphH / stretchLen;
        }
        // A missing glyph advances by the fixed width, or by 7 when an offsets table exists.
        int itemStride = offsetTable == null ? defaultWidth : 7;
        int handle = entry.handle;
        // Bytes per glyph when bitmaps are stored at fixed size and indexed directly, computed as
        // the aligned row width times glyphH, shifted right by 3. It is 0 when the offsets table
        // gives each glyph's position.
        int glyphRowSize = offsetTable == null ? ByteUtils.alignUp(defaultWidth, 8) * glyphH >> 3 : 0;
        bitmap.prepareRows(entry, y, y + glyphH - 1);
        boolean overflowFlag = false;
        int bitPos = -1;
        while (++bitPos < textLen) {
            char ch = text.readChar((bitPos << 1) + text.getAddress());
            if (ch == SPACE_CHAR) {
                int spaceW = getSpaceAdvance(bitmap, glyphInfo);
                // needsLineBreak stops the loop with overflowFlag set only when truncating, when
                // this is not the last char, and when the char plus 7 reserved pixels would pass
                // clipRight.
                overflowFlag = needsLineBreak(needsClip, bitPos, textLen, hx, spaceW, clipRight);
                if (!overflowFlag) {
                    hx += spaceW;
                    continue;
                }
                break;
            }
            if (ch == TAB_CHAR) {
                int tabW = getTabAdvance(bitmap, glyphInfo);
                overflowFlag = needsLineBreak(needsClip, bitPos, textLen, hx, tabW, clipRight);
                if (!overflowFlag) {
                    hx += tabW;
                    continue;
                }
                break;
            }
            int glyphIdx = findGlyphIndex(bitmap, charTable, ch, stride, spacingUnit);
            if (glyphIdx < 0) {
                overflowFlag = needsLineBreak(needsClip, bitPos, textLen, hx, 7, clipRight);
                if (!overflowFlag) {
                    bitmap.drawBox(glyphHandle, hx, rowStart, itemStride - 2, glyphRight, 0, true);
                    hx += itemStride;
                    if (bold) {
                        hx++;
                    }
                    continue;
                }
                break;
            }
            int advance;
            if (widthTable == null) {
                advance = defaultWidth;
            } else {
                advance = readAdvance(bitmap, glyphInfo, widthTable, glyphIdx);
            }
            overflowFlag = needsLineBreak(needsClip, bitPos, textLen, hx, advance, clipRight);
            if (overflowFlag) {
                break;
            }
            boolean appendGlyph = false;
            int savedX = -1;
            // A presentation form followed by marks is centred within the widest of them.
            if (ch >= '\ufe70' && ch <= '\ufe7f') {
                int ai = bitPos;
                int maxAdvance = advance;
                // Unlike in measureString, bitPos is not advanced here, so the following chars are
                // still drawn by later iterations.
                while (++ai < textLen) {
                    char next = text.readChar((ai << 1) + text.getAddress());
                    if (next < '\ufe70' || next > '\ufefc') {
                        break;
                    }
                    // savedX is the pen position before centring, so after this glyph the pen
                    // returns there and the next char is drawn from the same x.
                    savedX = hx;
                    appendGlyph = true;
                    if (widthTable != null) {
                        int ni = findGlyphIndex(bitmap, charTable, next, stride, spacingUnit);
                        int adv = ni < 0 ? 7 : readAdvance(bitmap, glyphInfo, widthTable, ni);
                        maxAdvance = maxAdvance > adv ? maxAdvance : adv;
                    }
                    if (next >= '\ufe80' && next <= '\ufefc') break;
                }
                // Centring shift is (maxAdvance - advance) >> 1; for example, (8 - 3) >> 1 = 2.
                hx += maxAdvance - advance >> 1;
            }
            int bitBuf = 0;
            byte pixels = 0;
            int rowsLeft = glyphH - 1;
            int advStart = advance;
            // advLimit is the last column of this glyph's row, and rx runs from hx + stretchStart
            // up to it.
            int advLimit = advStart + (hx + stretchStart - 1);
            int glyphDataOffset;
            // glyphDataOffset is relative to the block. slotBase, the block size from
            // computeGlyphSlots, places the glyph bitmaps after the tables.
            if (widthTable == null) {
                glyphDataOffset = slotBase + glyphRowSize * glyphIdx;
            } else {
                int offset;
                // Compact blocks store a 4-byte offset per glyph; other blocks store a 16-bit
                // value scaled by glyphH, for example 5 * 12 = 60 bytes for height 12.
                if (compact) {
                    offset = bitmap.readInt(offsetTable.getAddress() + (glyphIdx << 2));
                } else {
                    offset = bitmap.readChar(offsetTable.getAddress() + (glyphIdx << 1)) * glyphH;
                }
                glyphDataOffset = slotBase + offset;
            }
            int ry = rowStart;
            int rx = hx + stretchStart;
            int rowStartX = rx;
            byte prevPixels = 0;
            while (rowsLeft >= 0) {
                // A new byte is fetched when the current one is used up or a row begins, so every
                // row starts on a byte boundary.
                if (bitBuf <= 0) {
                    bitBuf = linePixels;
                    byte previous = prevPixels;
                    prevPixels = LayoutStack.readByte(glyphInfo, glyphDataOffset++);
                    pixels = prevPixels;
                    // Bold: each pixel also covers its right neighbour, carrying over from the previous byte.
                    if (bold) {
                        byte shifted = (byte) (pixels >>> bitsPerPixel);
                        int carry = previous << 8 - bitsPerPixel;
                        pixels = (byte) (pixels | shifted | carry & mask8);
                    }
                }
                // A zero top pixel is skipped, a value equal to mask8 is drawn in the solid
                // foreground colour, and any value between is blended with the existing pixel. The
                // blend uses alpha = value >>> (8 - bitsPerPixel); for example, 0x80 at 2 bits
                // gives 2 out of 3.
                int pixelBit = pixels & mask8;
                int maskedBit = pixelBit;
                if (pixelBit != 0
                        && rx >= clipLeft && ry >= clipTop
                        && rx <= clipRight && ry <= clipBottom) {
                    int color;
                    if (maskedBit == mask8) {
                        color = fgColor;
                    } else {
                        int alpha = (pixels & 0xFF) & mask8;
                        alpha >>>= 8 - bitsPerPixel;
                        color = blendColor(fgColor,
                                bitmap.getPixel(entry, handle, rx, ry, false),
                                alpha, mask, lineStride);
                    }
                    bitmap.setPixel(entry, handle, rx, ry, color);
                }
                rx++;
                // Past the last column, bold adds one extra column per row before the row ends.
                // Ending a row applies the row offset step and resets the byte buffer, the carried
                // byte and the bold column.
                if (rx > advLimit) {
                    if (bold && carryPixel == 0) {
                        carryPixel = 1;
                        if (bitBuf != 1) {
                            pixels = (byte) (pixels << bitsPerPixel);
                        }
                    } else {
                        if (stretch && rowsLeft % stretchLen == 0) {
                            rowStartX--;
                            advLimit--;
                        }
                        rx = rowStartX;
                        ry++;
                        rowsLeft--;
                        bitBuf = 0;
                        prevPixels = 0;
                        carryPixel = 0;
                    }
                } else {
                    pixels = (byte) (pixels << bitsPerPixel);
                    bitBuf--;
                }
            }
            // After a merged mark the pen goes back to savedX. Otherwise it advances, plus one
            // pixel for bold when widths come from the table.
            if (appendGlyph) {
                hx = savedX;
            } else {
                hx += advance;
                if (widthTable != null && bold) {
                    hx++;
                }
            }
            if (hx > clipRight) {
                break;
            }
        }
        if (overflowFlag) {
            // Three dots two pixels apart on row startY + glyphRight - 1, starting one pixel right
            // of the pen, each skipped if past clipRight. The pen then moves 7, the room that
            // needsLineBreak reserved.
            int ellRow = startY + glyphRight - 1;
            if (ellRow <= clipBottom && ellRow >= clipTop) {
                int dx = hx;
                if (++dx <= clipRight) {
                    bitmap.setPixel(entry, handle, dx, ellRow, fgColor);
                }
                dx += 2;
                if (dx <= clipRight) {
                    bitmap.setPixel(entry, handle, dx, ellRow, fgColor);
                }
                dx += 2;
                if (dx <= clipRight) {
                    bitmap.setPixel(entry, handle, dx, ellRow, fgColor);
                }
            }
            hx += 7;
        }
        // Bit 2 draws a horizontal line from startX to the pen, widened by the row offset, two
        // rows below the readBaseline row.
        if ((flags & 4) == 4) {
            bitmap.drawHorizontalLine(glyphHandle, startX, hx - 1 + stretchStart,
                    startY + glyphRight + 2, 0, isComplex, false);
        }
        LayoutStack.release(stackMark);
    }

    /**
     * Keeps colorA's top byte and blends each of the three lower 8-bit channels.
     */
    private int blendColor(int colorA, int colorB, int alpha, int maskBits, int offset) {
        return (colorA & 0xFF000000)
                | blendChannel(colorA, colorB, alpha, maskBits, offset, 16) << 16
                | blendChannel(colorA, colorB, alpha, maskBits, offset, 8) << 8
                | blendChannel(colorA, colorB, alpha, maskBits, offset, 0);
    }

    /**
     * Weights a by alpha / maskBits and b by the remainder, adds offset, then clamps to 0..255.
     * For a = 255, b = 0, alpha 2, maskBits 3 and offset 0, the result is 510 / 3 + 0 = 170.
     */
    private int blendChannel(int a, int b, int alpha, int maskBits, int offset, int shift) {
        int ca = a >> shift & 0xFF;
        int cb = b >> shift & 0xFF;
        int result = ca * alpha / maskBits + cb * (maskBits - alpha) / maskBits + offset;
        if (result < 0) {
            result = 0;
        } else if (result > 255) {
            result = 255;
        }
        return result;
    }

    // Binary search over the sorted character table; negative results mean not found.
    private int findGlyphIndex(DisplaySystem display, GlyphRange table, char ch, int count, int spacing) {
        // lo, hi and mid are byte offsets into the table, with spacing bytes per entry, and the
        // first and last entries are tested before bisecting. The return value is -1 below the
        // first entry or for an empty table, -2 above the last entry, and -3 when the char is
        // absent in between.
        int lo = 0;
        int hi = 0;
        int mid;
        char midChar = getCharAt(display, table, lo, spacing);
        if (midChar == ch) {
            return lo;
        }
        if (ch < midChar || count == 0) {
            return -1;
        }
        hi = (count - 1) * spacing;
        midChar = getCharAt(display, table, hi, spacing);
        if (midChar == ch) {
            // For two-byte entries the byte offset is halved to give an index, so offset 8 is
            // entry 4.
            return spacing == 2 ? hi >> 1 : hi;
        }
        if (ch > midChar) {
            return -2;
        }
        // Example with one-byte codes a c e g i and ch d: mid 2 holds e, so hi becomes 2; mid 1
        // holds c, so lo becomes 1; then lo + 1 == hi and -3 is returned.
        do {
            mid = (hi - lo >> 1) + lo;
            if (spacing == 2) {
                // For two-byte entries, mid is passed through alignUp(mid, 2) before the read.
                mid = ByteUtils.alignUp(mid, 2);
            }
            midChar = getCharAt(display, table, mid, spacing);
            if (midChar == ch) {
                return spacing == 2 ? mid >> 1 : mid;
            }
            if (ch < midChar) {
                hi = mid;
            } else {
                lo = mid;
            }
        } while (lo + spacing != hi);
        return -3;
    }

    private boolean needsLineBreak(boolean needsClip, int i, int total, int x, int adv, int clip) {
        // The 7 reserved pixels hold the dots drawn after the loop. For example, with x 90, adv 4
        // and clip 99, 90 + 4 + 6 = 100 > 99, so the method returns true.
        return needsClip && i != total - 1 && x + adv + 7 - 1 > clip;
    }

    protected char getCharAt(DisplaySystem display, GlyphRange range, int offset, int spacing) {
        // Spacing 1 reads an unsigned byte at offset within the range; any other spacing reads a
        // 16-bit char at the range address plus offset.
        if (spacing == 1) {
            return (char) ByteUtils.readUnsignedByte(range, offset);
        }
        return display.readChar(range.getAddress() + offset);
    }

    /**
     * Default depth of one bit per pixel; ArabicTextLayout derives the depth from its header
     * flags.
     */
    protected int getBitsPerUnit(DisplaySystem display, GlyphRange range) {
        return 1;
    }

    protected abstract int readFontHeight(DisplaySystem display, GlyphRange glyph);

    protected abstract int getTabAdvance(DisplaySystem display, GlyphRange glyph);

    protected abstract int getSpaceAdvance(DisplaySystem display, GlyphRange glyph);

    protected abstract int computeGlyphSlots(DisplaySystem display, GlyphRange glyph, GlyphRange[] slots);

    protected abstract int getGlyphStride(DisplaySystem display, GlyphRange glyph);

    protected abstract int getSpacingUnit(DisplaySystem display, GlyphRange glyph);

    protected abstract int getFixedWidth(DisplaySystem display, GlyphRange glyph);

    protected abstract int readAdvance(DisplaySystem display, GlyphRange glyph, GlyphRange tableRef, int index);

    protected abstract boolean isCompact(DisplaySystem display, GlyphRange glyph);

    protected abstract int readBaseline(DisplaySystem display, GlyphRange glyph);

}
