/*
 * Names byte positions in a font header, two bytes apart as 16-bit values, and passes each of the
 * four constructors straight to FieldReader.
 */
package com.pelreRix.selroTra.selroTra;

import selroTra.selroTra.GlyphRange;

public class JoiningCharacter extends FieldReader {

    /**
     * ArabicTextLayout reads OFFSET_STRIDE as a byte offset with readChar and passes
     * OFFSET_LEFT_MARGIN to readField as a field index.
     */
    public static final int OFFSET_VERSION = 0;
    public static final int OFFSET_FLAGS = 2;
    public static final int OFFSET_STRIDE = 4;
    public static final int OFFSET_ADVANCE = 6;
    public static final int OFFSET_LEFT_MARGIN = 10;
    public static final int OFFSET_RIGHT_MARGIN = 12;
    public static final int OFFSET_KERNING = 14;
    public static final int OFFSET_SPACING = 16;
    public static final int OFFSET_EXTRA = 18;

    public JoiningCharacter(char value) {
        super(value);
    }

    public JoiningCharacter(int value) {
        super(value);
    }

    public JoiningCharacter(GlyphRange range, char value) {
        super(range, value);
    }

    public JoiningCharacter(GlyphRange range, int value) {
        super(range, value);
    }
}
