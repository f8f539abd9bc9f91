/*
 * Supplies the layout-table hooks from a 14-byte header at the start of each glyph table, read at
 * fixed offsets. Two arrays of 2-byte entries follow the header; their counts are at bytes 12 and
 * 13. computeGlyphSlots finds the regions after them from the stride at byte 10 and from the wide
 * and compact bits of the style byte at 9. It fills a caller-supplied array of at least three
 * slots and returns the table's total byte length. The fixed-width byte at 3 decides whether the
 * second and third slots exist.
 */
package com.pelreRix.selroTra.selroTra;

import selroTra.selroTra.Allocator;
import selroTra.selroTra.GlyphRange;
import selroTra.selroTra.selroTra.LayoutStack;

import com.pelreRix.selroTra.ByteUtils;
import com.fenreren.pelreRix.DisplaySystem;

/**
 * MetricsTable is a text layout table whose glyph metrics are read from the
 * header of each glyph table.
 */
public class MetricsTable extends JoiningTextLayout {

  public static final int LAYOUT_TYPE = 2;
  public static final int START_OFFSET = 0;
  public static final int TYPE_OFFSET = 2;
  public static final int SPACING_OFFSET = 3;
  public static final int LEFT_MARGIN_OFFSET = 4;
  public static final int RIGHT_MARGIN_OFFSET = 5;
  public static final int SPACE_ADVANCE_OFFSET = 6;
  public static final int TAB_ADVANCE_OFFSET = 7;
  public static final int CHAR_FLAGS_OFFSET = 8;
  public static final int STYLE_OFFSET = 9;
  public static final int STRIDE_OFFSET = 10;
  public static final int FIRST_COUNT_OFFSET = 12;
  public static final int SECOND_COUNT_OFFSET = 13;
  public static final int HEADER_SIZE = 14;
  /**
   * Bits of the style byte at offset 9. Only the wide and compact masks are tested in this class.
   */
  public static final int HIGH_FLAG_MASK = 0x80;
  public static final int HIGH_FLAG_SHIFT = 7;
  public static final int WIDE_MASK = 0x40;
  public static final int WIDE_SHIFT = 6;
  public static final int COMPACT_MASK = 0x20;
  public static final int COMPACT_SHIFT = 5;
  public static final int LAST_FLAG_BIT = 7;
  public static final int NO_FLAGS = 0;
  public static final int HIGH_FLAG_OFF = 0;
  public static final int HIGH_FLAG_ON = 0x80;
  public static final int NARROW = 0;
  public static final int WIDE = 0x40;
  public static final int NOT_COMPACT = 0;
  public static final int COMPACT = 0x20;

  /**
   * {@inheritDoc}
   */
  @Override
  public int getCharFlags(final DisplaySystem font, final int glyphIndex) {
    final GlyphRange glyph = getGlyphAt(glyphIndex);
    // The flag byte is unsigned, and 0x0100 is added whenever the table is fixed width, as in the
    // other layouts.
    int flags = ByteUtils.readUnsignedByte(glyph, CHAR_FLAGS_OFFSET);
    if (getFixedWidth(font, glyph) != -1) {
      flags |= 0x0100;
    }
    return flags;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getArraySize(final DisplaySystem font, final int glyphIndex, final int part) {
    final GlyphRange glyph = getGlyphAt(glyphIndex);
    if (part == 0) {
      // Any part other than 0 reads the second count.
      return ByteUtils.readUnsignedByte(glyph, FIRST_COUNT_OFFSET);
    } else {
      return ByteUtils.readUnsignedByte(glyph, SECOND_COUNT_OFFSET);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getDescriptorAddress(final DisplaySystem font, final int glyphIndex) {
    final GlyphRange glyph = getGlyphAt(glyphIndex);
    // The descriptor array starts after the header and the first array of 2-byte entries, for
    // example 14+2*3=20 bytes in when the first count is 3.
    return ((glyph.getAddress()) + HEADER_SIZE + (ByteUtils.readUnsignedByte(glyph, FIRST_COUNT_OFFSET) << 1));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getIdentifiersAddress(final DisplaySystem font, final int glyphIndex) {
    final GlyphRange glyph = getGlyphAt(glyphIndex);
    // The identifier array starts right after the header.
    return (glyph.getAddress() + HEADER_SIZE);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int getFixedWidth(final DisplaySystem font, final GlyphRange glyph) {
    // Read signed, so 0xFF gives -1, which marks a proportional table.
    return LayoutStack.readByte(glyph, SPACING_OFFSET);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int readFontHeight(final DisplaySystem font, final GlyphRange glyph) {
    // The height comes from byte 4 and the baseline from byte 5, whatever the constant names say.
    return ByteUtils.readUnsignedByte(glyph, LEFT_MARGIN_OFFSET);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int readBaseline(final DisplaySystem font, final GlyphRange glyph) {
    return ByteUtils.readUnsignedByte(glyph, RIGHT_MARGIN_OFFSET);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int getSpaceAdvance(final DisplaySystem font, final GlyphRange glyph) {
    return (ByteUtils.readUnsignedByte(glyph, SPACE_ADVANCE_OFFSET));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int getTabAdvance(final DisplaySystem font, final GlyphRange glyph) {
    return ByteUtils.readUnsignedByte(glyph, TAB_ADVANCE_OFFSET);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int getSpacingUnit(final DisplaySystem font, final GlyphRange glyph) {
    // Wide tables use a unit of 2, others 1.
    return (isWide(glyph)) ? 2 : 1;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean isCompact(final DisplaySystem font, final GlyphRange glyph) {
    return (ByteUtils.readUnsignedByte(glyph, STYLE_OFFSET) & COMPACT_MASK) == COMPACT_MASK;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int getGlyphStride(final DisplaySystem font, final GlyphRange glyph) {
    // The stride is read through the DisplaySystem, not through the ByteUtils helpers the other
    // fields use.
    return font.readMemory(glyph.getAddress() + STRIDE_OFFSET);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int computeGlyphSlots(final DisplaySystem font, final GlyphRange glyph, final GlyphRange[] slots) {
    final int stride = getGlyphStride(font, glyph);
    // The first slot begins after the header and both 2-byte arrays. Example: counts 3 and 2 give
    // address+14+6+4 = address+24.
    final int nextGlyph = (glyph.getAddress() + HEADER_SIZE + (ByteUtils.readUnsignedByte(glyph, FIRST_COUNT_OFFSET) << 1)
            + (ByteUtils.readUnsignedByte(glyph, SECOND_COUNT_OFFSET) << 1));
    final boolean wide = isWide(glyph);
    // A wide table doubles the first slot. Example: stride 5 and wide give bytes 24..33, so the
    // second slot begins at 34.
    final int glyphSize = wide ? stride << 1 : stride;
    slots[0] = new GlyphRange(nextGlyph, nextGlyph + glyphSize - 1, Allocator.getInstance());
    final int vertPlace = (nextGlyph + (wide ? stride << 1 : ByteUtils.alignUp(stride, 2)));
    int endGlyph;
    // Only proportional tables, where the fixed-width byte is -1, have the second slot (stride
    // bytes) and the third slot.
    if (getFixedWidth(font, glyph) == -1) {
      slots[1] = new GlyphRange(vertPlace, vertPlace + stride - 1, Allocator.getInstance());
      final int glyphPlace;
      // Both branches place the third slot at the same spot. Compact tables give it 4*stride
      // bytes, others 2*stride.
      if (isCompact(font, glyph)) {
        glyphPlace = (vertPlace + ByteUtils.alignUp(stride, 2));
        final int extraSize = (stride << 2);
        slots[2] = new GlyphRange(glyphPlace, glyphPlace + extraSize - 1, Allocator.getInstance());
        endGlyph = (glyphPlace + extraSize);
      } else {
        glyphPlace = (vertPlace + ByteUtils.alignUp(stride, 2));
        final int extraSize = (stride << 1);
        slots[2] = new GlyphRange(glyphPlace, glyphPlace + extraSize - 1, Allocator.getInstance());
        endGlyph = (glyphPlace + extraSize);
      }
    } else {
      // Fixed-width tables clear the later slots so that a caller's array keeps no stale ranges.
      slots[1] = null;
      slots[2] = null;
      endGlyph = (vertPlace);
    }
    // Returns the byte length from the table start. With the wide fixed-width example above this
    // is 34.
    return (endGlyph - glyph.getAddress());
  }


  /**
   * {@inheritDoc}
   */
  @Override
  protected int readAdvance(final DisplaySystem font, final GlyphRange glyph, final GlyphRange adjTable, int adjIndex) {
    // An advance is one unsigned byte, 0..255.
    return ByteUtils.toUnsignedByte(LayoutStack.readByte(adjTable, adjIndex));
  }


  /**
   * Tests bit 0x40 of the style byte.
   */
  private boolean isWide(final GlyphRange glyph) {
    return (ByteUtils.readUnsignedByte(glyph, STYLE_OFFSET) & WIDE_MASK) == WIDE_MASK;
  }
}
