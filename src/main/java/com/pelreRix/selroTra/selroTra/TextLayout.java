/*
 * Holds a table of font blocks and maps a packed code to one of them: the top 8 bits pick the
 * block, and the subclass's measuring and drawing read the low bits as style flags. A single
 * shared ArabicTextLayout is created on first request. setGlyphCount sizes the table, addGlyph
 * fills it, and loadGlyph calls prepareGlyph only when the requested index differs from the
 * previous one.
 */
package com.pelreRix.selroTra.selroTra;

import selroTra.selroTra.GlyphRange;

import com.pelreRix.selroTra.DisplayConstants;
import com.pelreRix.selroTra.Flags;
import com.pelreRix.selroTra.GlyphBitmap;
import com.fenreren.pelreRix.DisplaySystem;

public abstract class TextLayout implements DisplayConstants, Flags {

    public static final int NO_GLYPH = -1;
    public static final char SPACE_CHAR = ' ';
    public static final char TAB_CHAR = '\t';

    /**
     * Created by getInstance on its first call and returned to every later caller.
     */
    private static TextLayout instance;
    public GlyphRange[] glyphs;
    protected byte lastIndex;
    protected byte glyphCount;

    protected TextLayout() {}

    public static TextLayout getInstance() {
        if (instance == null) {
            instance = new ArabicTextLayout();
        }
        return instance;
    }

    public void setGlyphCount(int count) {
        glyphCount = (byte) count;
        // A count of zero or less keeps the old array. Setting lastIndex to -1 makes the next
        // loadGlyph call prepareGlyph.
        if (count > 0) {
            glyphs = new GlyphRange[count];
        }
        lastIndex = -1;
    }

    public void clearGlyphs() {
        if (glyphs != null && glyphs.length > 0) {
            glyphs = null;
        }
    }

    public int addGlyph(GlyphRange glyph) {
        // Scans downward from glyphCount - 1 and takes the highest empty slot; -3 means every slot
        // is already filled.
        int i = glyphCount;
        GlyphRange[] refs = glyphs;
        while (--i >= 0) {
            if (refs[i] == null) {
                refs[i] = glyph;
                return i;
            }
        }
        return -3;
    }

    public int getFontIndex(int codePoint) {
        // For example, 0x02000041 selects block 2.
        return codePoint >>> 24;
    }

    public GlyphRange loadGlyph(int index) {
        // Repeated lookups of the same index return the block without calling prepareGlyph again.
        if (lastIndex != index) {
            GlyphRange glyph = glyphs[index];
            prepareGlyph(glyph);
            lastIndex = (byte) index;
            return glyph;
        }
        return glyphs[index];
    }

    public GlyphRange getGlyphAt(int codePoint) {
        return loadGlyph(getFontIndex(codePoint));
    }

    protected abstract void prepareGlyph(GlyphRange glyph);

    public abstract int getCharFlags(DisplaySystem display, int codePoint);

    public abstract int getArraySize(DisplaySystem display, int codePoint, int mode);

    public abstract int getDescriptorAddress(DisplaySystem display, int codePoint);

    public abstract int getIdentifiersAddress(DisplaySystem display, int codePoint);

    public abstract int getFontHeight(DisplaySystem display, int codePoint);

    public abstract int getFontBaseline(DisplaySystem display, int codePoint);

    public abstract int measureString(DisplaySystem display, int codePoint, GlyphRange text, int length);

    public abstract void drawString(GlyphBitmap bitmap, int glyphHandle, int flags, int x, int y, GlyphRange text, int textLen, int maxWidth, boolean isComplex);

}
