/*
 * GlyphBitmap base whose glyphs are MaskableGlyph instances made by createGlyph, and the casts in
 * these overrides rely on that. Each glyph's masked flag picks one of four copy modes and decides
 * whose alpha byte makes a pixel visible. Scaled copies between two unmasked glyphs use the
 * inherited path. All other scaled copies sample pixel by pixel through copyPixel, which
 * subclasses override per mode.
 */
package com.pelreRix.selroTra.pelreRix;

import com.pelreRix.selroTra.Glyph;
import com.pelreRix.selroTra.GlyphBitmap;
import com.pelreRix.selroTra.bosStackD.Display;
import com.fenreren.pelreRix.DisplayHandle;

public abstract class AbstractMaskedRenderer extends GlyphBitmap {
    public static final int MODE_SOLID = 2;
    public static final int MODE_MASK_SRC = 3;
    public static final int MODE_MASK_BOTH = 4;

    public AbstractMaskedRenderer(int maxGlyphs, Display display) {
        super(maxGlyphs, display);
    }

    @Override
    public boolean isValid(int index) {
        return super.isValid(index);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public abstract int getFormat(int renderModeFlags);

    @Override
    public abstract int getPixel(DisplayHandle glyph, int handle, int x, int y, boolean withAlpha);

    @Override
    protected Glyph createGlyph() {
        return new MaskableGlyph();
    }

    @Override
    protected boolean hasMask(Glyph src, Glyph dst) {
        return ((MaskableGlyph)src).isMasked() || ((MaskableGlyph)dst).isMasked();
    }

    @Override
    protected boolean isVisible(int src, int dst, Glyph glyph, Glyph destination) {
        boolean srcMasked = ((MaskableGlyph)glyph).isMasked();
        boolean dstMasked = ((MaskableGlyph)destination).isMasked();
        if (srcMasked && dstMasked) {
            // When both are masked, a pixel shows only if both alpha bytes are nonzero; otherwise
            // the masked side's alpha decides, and with neither masked the destination's alpha
            // does.
            if (src >>> 24 == 0 || dst >>> 24 == 0) {
                return false;
            }
            return true;
        }
        if (srcMasked) {
            return src >>> 24 != 0;
        }
        return dst >>> 24 != 0;
    }

    @Override
    protected boolean isUnmasked(Glyph glyph) {
        return !((MaskableGlyph)glyph).isMasked();
    }

    @Override
    protected void copyScaled(int srcIndex, int dstIndex, int dstHandle, int startX, int startY, int minX, int minY, int maxX, int maxY, int stepX, int stepY, int shift) {
        int mode = getCopyMode(this.glyphs[srcIndex], this.glyphs[dstIndex]);
        if (mode == 1) {
            super.copyScaled(srcIndex, dstIndex, dstHandle, startX, startY, minX, minY, maxX, maxY, stepX, stepY, shift);
        } else {
            int srcHandle = this.glyphs[srcIndex].handle;
            // Source coordinates are fixed-point values stepped per destination pixel
            int y = startY;
            int dstY = maxY + 1;
            // The walk runs from maxY and maxX down to minY and minX and steps before each sample,
            // so the start coordinates lie one step past the last pixel. With shift 16, stepX 1 <<
            // 16, startX 10 << 16 and maxX 9, dstX 9 reads source column 9 and dstX 0 reads column
            // 0.
            while (--dstY >= minY) {
                y -= stepY;
                int x = startX;
                int dstX = maxX + 1;
                while (--dstX >= minX) {
                    x -= stepX;
                    this.copyPixel(srcHandle, x >> shift, y >> shift, dstHandle, dstX, dstY, mode);
                }
            }
        }
    }

    @Override
    protected int getCopyMode(Glyph src, Glyph dst) {
        boolean srcMasked = ((MaskableGlyph)src).isMasked();
        boolean dstMasked = ((MaskableGlyph)dst).isMasked();
        // Mode 1 means neither glyph is masked, 2 only the destination, 3 only the source, and 4
        // both.
        if (!srcMasked) {
            if (!dstMasked) {
                return 1;
            }
            return 2;
        }
        if (!dstMasked) {
            return 3;
        }
        return 4;
    }
}
