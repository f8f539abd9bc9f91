/*
 * Reads one font block's header and lays out its tables for the joining layout code in the
 * superclass. Each accessor first resolves the block with getGlyphAt and then reads a header field
 * whose location depends on FLAG_BIT6: long-form blocks keep 16-bit metrics from header offset 10
 * onward, and short-form blocks go through FieldReader. computeGlyphSlots turns the header counts
 * into the start and end of each table. The address getters run it on LayoutStack memory that they
 * release before returning. Other header flag bits choose the pixel depth, the width of char codes
 * and the size of glyph offsets.
 */
package com.pelreRix.selroTra.selroTra;

import selroTra.selroTra.Allocator;
import selroTra.selroTra.GlyphRange;
import selroTra.selroTra.selroTra.LayoutStack;

import com.pelreRix.selroTra.ByteUtils;
import com.fenreren.pelreRix.DisplaySystem;

/**
 * Arabic font layout. Header values come in two encodings chosen by FLAG_BIT6: long form reads
 * 16-bit chars at header offset 10 + n, short form reads unsigned bytes through FieldReader
 * fields.
 */
public class ArabicTextLayout extends JoiningTextLayout {

    /**
     * Masks over the value from readFlags: BIT6 selects long form, BIT5 two-byte char codes, BIT4
     * four-byte glyph offsets, and BIT3 a block with no width or offset table; the two bits in
     * BIT_DEPTH_MASK give the pixel depth exponent.
     */
    public static final int FLAG_BIT7 = 0x80;
    public static final int FLAG_BIT6 = 0x40;
    public static final int FLAG_BIT5 = 0x20;
    public static final int FLAG_BIT4 = 0x10;
    public static final int FLAG_BIT3 = 0x08;
    public static final int BIT_DEPTH_MASK = 0x03;

    @Override
    public int getArraySize(DisplaySystem display, int codePoint, int mode) {
        GlyphRange glyph = getGlyphAt(codePoint);
        // Mode 0 gives the identifier-table entry count, and any other mode gives the
        // descriptor-table entry count.
        return mode == 0 ? readIdentifierCount(glyph) : readDescriptorCount(glyph);
    }

    @Override
    public int getDescriptorAddress(DisplaySystem display, int codePoint) {
        // The slots array lives on the LayoutStack above this mark; computeGlyphSlots fills all
        // five entries, but only the descriptor start is kept.
        int mark = LayoutStack.mark();
        GlyphRange glyph = getGlyphAt(codePoint);
        GlyphRange[] slots = (GlyphRange[]) LayoutStack.allocate(new GlyphRange[5]);
        computeGlyphSlots(display, glyph, slots);
        // Returns the start address of the descriptor table. The layout stack is released to mark
        // before returning, so the slot ranges must not be used after this call.
        return LayoutStack.releaseAndReturn(slots[SLOT_DESCRIPTOR].getAddress(), mark);
    }

    @Override
    public int getIdentifiersAddress(DisplaySystem display, int codePoint) {
        int mark = LayoutStack.mark();
        GlyphRange glyph = getGlyphAt(codePoint);
        GlyphRange[] slots = (GlyphRange[]) LayoutStack.allocate(new GlyphRange[5]);
        computeGlyphSlots(display, glyph, slots);
        // Returns the start address of the identifiers table.
        return LayoutStack.releaseAndReturn(slots[SLOT_IDENTIFIERS].getAddress(), mark);
    }

    @Override
    public int getCharFlags(DisplaySystem display, int codePoint) {
        GlyphRange glyph = getGlyphAt(codePoint);
        int flags = readStyles(glyph);
        if (hasExtendedFlag(glyph)) {
            // Bit 8 lies above the 0..255 range of readStyles, so the extended flag never
            // collides with the metric value.
            flags |= 0x0100;
        }
        return flags;
    }

    /**
     * When FLAG_BIT3 is set, computeGlyphSlots leaves the width and offset slots null, and the
     * drawing code then treats every glyph as fixed width.
     */
    private boolean hasExtendedFlag(GlyphRange glyph) {
        return (readFlags(glyph) & FLAG_BIT3) != 0;
    }

    /**
     * In long form, metrics are 16-bit chars and each width entry takes 2 bytes.
     */
    private boolean isLongForm(GlyphRange glyph) {
        return (readFlags(glyph) & FLAG_BIT6) != 0;
    }

    private int readStyles(GlyphRange glyph) {
        FieldReader reader = new FieldReader(glyph.getAddress());
        return ByteUtils.toUnsignedByte(reader.readField(8));
    }

    private int readIdentifierCount(GlyphRange glyph) {
        FieldReader reader = new FieldReader(glyph.getAddress());
        return ByteUtils.toUnsignedByte(reader.readField(6));
    }

    private int readDescriptorCount(GlyphRange glyph) {
        FieldReader reader = new FieldReader(glyph.getAddress());
        return ByteUtils.toUnsignedByte(reader.readField(7));
    }

    private int readFlags(GlyphRange glyph) {
        FieldReader reader = new FieldReader(glyph.getAddress());
        return reader.readField(3);
    }

    @Override
    protected int readFontHeight(DisplaySystem display, GlyphRange glyph) {
        // Long form keeps the 16-bit height at header offset 12; short form reads unsigned field
        // 11.
        if (isLongForm(glyph)) {
            return display.readChar(glyph.getAddress() + 10 + 2);
        }
        FieldReader reader = new FieldReader(glyph.getAddress());
        return ByteUtils.toUnsignedByte(reader.readField(11));
    }

    // Splits the font block into its tables and returns the block's total size.
    @Override
    protected int computeGlyphSlots(DisplaySystem display, GlyphRange glyph, GlyphRange[] slots) {
        boolean longForm = isLongForm(glyph);
        int stride = getGlyphStride(display, glyph);
        boolean hasExtended = hasExtendedFlag(glyph);
        int pos = glyph.getAddress();
        // Tables start after an 18-byte long-form header, which is 10 bytes plus the four 16-bit
        // metrics read at offsets 10 to 16, or after a 14-byte short-form header.
        pos += longForm ? 18 : 14;
        int widthsStart = pos;
        // The widths table holds stride entries, 2 bytes each in long form and 1 in short form as
        // readAdvance reads them. It is padded to an even address so the 16-bit tables after it
        // stay aligned.
        if (!hasExtendedFlag(glyph)) {
            pos += stride * (longForm ? 2 : 1);
            if ((pos & 1) != 0) {
                pos++;
            }
        }
        int identifiersStart = pos;
        // The identifiers table holds readIdentifierCount 16-bit entries, and the descriptor table
        // readDescriptorCount.
        int descriptorStart = pos + readIdentifierCount(glyph) * 2;
        // The char table holds stride codes of getSpacingUnit bytes each, which is how
        // findGlyphIndex reads them.
        int charsStart = descriptorStart + readDescriptorCount(glyph) * 2;
        pos = charsStart + stride * getSpacingUnit(display, glyph);
        // Rounds up to a multiple of 4 so the offsets table starts aligned; for example, 39
        // becomes (39 & ~3) + 4 = 40.
        if ((pos & 3) != 0) {
            pos = (pos & ~3) + 4;
        }
        int offsetsStart = pos;
        // Offsets take 4 bytes per glyph when isCompact is true and 2 otherwise, matching the
        // readInt and readChar calls in drawString.
        if (!hasExtendedFlag(glyph)) {
            pos += stride * (isCompact(display, glyph) ? 4 : 2);
        }
        slots[SLOT_WIDTHS] = hasExtended ? null : new GlyphRange(widthsStart, identifiersStart, Allocator.getInstance());
        slots[SLOT_IDENTIFIERS] = new GlyphRange(identifiersStart, descriptorStart, Allocator.getInstance());
        slots[SLOT_DESCRIPTOR] = new GlyphRange(descriptorStart, charsStart, Allocator.getInstance());
        slots[SLOT_CHARS] = new GlyphRange(charsStart, offsetsStart, Allocator.getInstance());
        slots[SLOT_OFFSETS] = hasExtended ? null : new GlyphRange(offsetsStart, pos, Allocator.getInstance());
        // Worked example: short form at address 0, stride 9, one-byte codes, 2 identifiers, 1
        // descriptor, not compact, no extended flag. Widths run 14 to 23 and are padded to 24;
        // identifiers start at 24, descriptors at 28 and chars at 30. The end, 39, rounds to 40,
        // and offsets run from 40 to 58, so the method returns 58. drawString uses this size as
        // the start of the glyph bitmaps.
        return pos - glyph.getAddress();
    }

    @Override
    protected int readBaseline(DisplaySystem display, GlyphRange glyph) {
        if (isLongForm(glyph)) {
            return display.readChar(glyph.getAddress() + 10 + 4);
        }
        FieldReader reader = new FieldReader(glyph.getAddress());
        return ByteUtils.toUnsignedByte(reader.readField(12));
    }

    @Override
    protected int getBitsPerUnit(DisplaySystem display, GlyphRange glyph) {
        // The two low flag bits are an exponent, so the values 0 to 3 give 1, 2, 4 or 8 bits per
        // pixel.
        return 1 << (readFlags(glyph) & BIT_DEPTH_MASK);
    }

    @Override
    protected int getSpacingUnit(DisplaySystem display, GlyphRange glyph) {
        boolean highByte = (readFlags(glyph) & FLAG_BIT5) != 0;
        return highByte ? 2 : 1;
    }

    @Override
    protected int getFixedWidth(DisplaySystem display, GlyphRange glyph) {
        if (isLongForm(glyph)) {
            // Long form keeps the fixed width at header offset 10; short form reads field index
            // 10, the value of OFFSET_LEFT_MARGIN.
            return display.readChar(glyph.getAddress() + 10 + 0);
        }
        FieldReader reader = new FieldReader(glyph.getAddress());
        return ByteUtils.toUnsignedByte(reader.readField(JoiningCharacter.OFFSET_LEFT_MARGIN));
    }

    @Override
    protected int readAdvance(DisplaySystem display, GlyphRange glyph, GlyphRange tableRef, int index) {
        // Long form reads 16-bit entries at index * 2; short form reads one byte masked to 0..255.
        if (isLongForm(glyph)) {
            return display.readChar(tableRef.getAddress() + (index << 1));
        }
        return LayoutStack.readByte(tableRef, index) & 0x00ff;
    }

    @Override
    protected int getGlyphStride(DisplaySystem display, GlyphRange glyph) {
        // This 16-bit value at byte offset 4 is the per-table entry count, and findGlyphIndex uses
        // it as the number of glyphs.
        return display.readChar(glyph.getAddress() + JoiningCharacter.OFFSET_STRIDE);
    }

    @Override
    protected int getSpaceAdvance(DisplaySystem display, GlyphRange glyph) {
        if (isLongForm(glyph)) {
            return display.readChar(glyph.getAddress() + 10 + 6);
        }
        FieldReader reader = new FieldReader(glyph.getAddress());
        return ByteUtils.toUnsignedByte(reader.readField(13));
    }

    @Override
    protected int getTabAdvance(DisplaySystem display, GlyphRange glyph) {
        int spaceAdv = getSpaceAdvance(display, glyph);
        // Header field 9 times the space advance; for example, 4 and 3 give 12.
        return ByteUtils.toUnsignedByte(new FieldReader(glyph.getAddress()).readField(9)) * spaceAdv;
    }

    @Override
    protected boolean isCompact(DisplaySystem display, GlyphRange glyph) {
        return (readFlags(glyph) & FLAG_BIT4) != 0;
    }
}
