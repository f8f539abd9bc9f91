/*
 * Masked renderer that keeps MaskedGlyph pixels in the display as RGB and uses each masked glyph's
 * BitMask as a one-bit alpha channel. Writes set or clear mask bits depending on whether alpha is
 * 255, and reads rebuild alpha from the bit. Untransformed copies from a masked source skip clear
 * pixels run by run. getCopyMode and getReadMode store the current pair's masks in srcMask and
 * dstMask, which the per-pixel calls then read, so the mode getter must run first for each pair.
 */
package com.pelreRix.selroTra.pelreRix;

import selroTra.selroTra.selroTra.LayoutStack;

import com.pelreRix.selroTra.ByteUtils;
import com.pelreRix.selroTra.Glyph;
import com.pelreRix.selroTra.bosStackD.Display;
import com.fenreren.pelreRix.DisplayHandle;

public class MaskedRenderer extends AbstractMaskedRenderer {
    /**
     * srcMask is set for copy modes 3 and 4 and for read mode 3; dstMask is set for copy modes 2
     * and 4.
     */
    protected BitMask srcMask;
    protected BitMask dstMask;

    public MaskedRenderer(int maxGlyphs, Display display) {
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
    public int getFormat(int renderModeFlags) {
        // Reports format 2 for any flags passed.
        return 2;
    }

    @Override
    public int getPixel(DisplayHandle glyph, int handle, int x, int y, boolean withAlpha) {
        // The cast relies on createGlyph; with withAlpha and an opaque pixel, a display value
        // 0x12345678 reads as 0xFF345678.
        MaskedGlyph maskedGlyph = (MaskedGlyph)glyph;
        // The display's pixel is stripped to RGB, so without withAlpha the alpha byte is always 0.
        int n = display.readPixel(handle, x, y) & 0xFFFFFF;
        // With withAlpha, unmasked pixels and pixels with a set mask bit read as opaque.
        if (withAlpha && (!maskedGlyph.isMasked() || maskedGlyph.mask.getBit(x, y) == 1)) {
            n |= 0xFF000000;
        }
        return n;
    }

    @Override
    protected Glyph createGlyph() {
        return new MaskedGlyph();
    }

    @Override
    public void setPixel(Glyph glyph, int handle, int x, int y, int argb) {
        // Only alpha exactly 255 counts as opaque. On a masked glyph any other alpha clears the
        // bit and leaves the display pixel, so 0x80FF0000 makes the pixel transparent. On an
        // unmasked glyph such a write is dropped.
        if (((MaskedGlyph)glyph).isMasked()) {
            if (argb >>> 24 == 255) {
                ((MaskedGlyph)glyph).mask.setBit(x, y);
                display.drawPixelNative(handle, x, y, argb & 0xFFFFFF);
            } else {
                ((MaskedGlyph)glyph).mask.clearBit(x, y);
            }
        } else if (argb >>> 24 == 255) {
            display.drawPixelNative(handle, x, y, argb & 0xFFFFFF);
        }
    }

    @Override
    public void drawRegion(int srcId, int srcX, int srcY, int width, int height, int transform, int dstId, int dstX, int dstY, boolean scaled, boolean clip) {
        // A transformed or scaled copy takes the transformed path.
        if (transform != 0 || scaled) {
            this.drawRegionTransformed(srcId, srcX, srcY, width, height, transform, dstId, dstX, dstY, scaled, clip);
            return;
        }
        // Untransformed copies from a masked source go run by run, so source pixels with clear
        // bits leave the destination as it was.
        MaskedGlyph source = (MaskedGlyph)this.glyphs[srcId];
        if (source.isMasked()) {
            this.drawClippedRows(dstId, dstX, dstY, width, height, source, srcX, srcY, clip);
            return;
        }
        this.drawRegionDirect(srcId, srcX, srcY, width, height, dstId, dstX, dstY, clip);
    }

    private void drawClippedRows(int dstIndex, int dstX, int dstY, int width, int height, MaskedGlyph source, int srcX, int srcY, boolean clip) {
        Glyph dst = this.glyphs[dstIndex];
        if (clip) {
            short clipLeft = dst.clipLeft;
            short clipRight = dst.clipRight;
            short clipTop = dst.clipTop;
            short clipBottom = dst.clipBottom;
            if (clipLeft == clipRight || clipTop == clipBottom) {
                return;
            }
            // Clipping the start moves source and destination together: clipLeft 0, dstX -5 and
            // width 20 give dstX 0, srcX + 5 and width 15. The end is cut to clipRight + 1 - dstX.
            if (dstX < clipLeft) {
                int delta = clipLeft - dstX;
                width -= delta;
                dstX = clipLeft;
                srcX += delta;
            }
            if (dstY < clipTop) {
                int delta = clipTop - dstY;
                height -= delta;
                dstY = clipTop;
                srcY += delta;
            }
            if (dstX + width > clipRight) {
                width = -dstX + (clipRight + 1);
            }
            if (dstY + height > clipBottom) {
                height = -dstY + (clipBottom + 1);
            }
            if (width <= 0 || height <= 0) {
                return;
            }
        }
        // The destination's dirty rows widen to cover the rows about to be drawn.
        dst.dirtyTop = (short)ByteUtils.min(dst.dirtyTop, dstY);
        dst.dirtyBottom = (short)ByteUtils.max(dst.dirtyBottom, dstY + height - 1);
        // Last source column, inclusive; every row uses the same column span, with source row srcY
        // + height.
        int srcEndX = srcX + width - 1;
        BitMask mask = source.mask;
        int dstHandle = dst.handle;
        int srcHandle = source.handle;
        // Rows are copied bottom-up
        while (--height >= 0) {
            this.copyRunPixels(mask, dstHandle, dstX, dstY + height, srcHandle, srcX, srcEndX, srcY + height);
        }
    }

    private void copyRunPixels(BitMask mask, int dstHandle, int dstX, int dstY, int srcHandle, int srcX, int srcEndX, int srcY) {
        // Skip to the first set mask bit of the row
        if (mask.getBit(srcX, srcY) == 0) {
            // Trace with mask columns 0 to 9 of 0011100110, srcX 0, srcEndX 9 and dstX 50. The
            // skip moves to column 2 and dstX 52, and the first run ends at 5, so columns 2 to 4
            // go to 52 to 54. Column 6 is clear, so the next set bit is 7 and dstX becomes 57.
            // That run copies columns 7 and 8, and srcX 10 ends the loop.
            int start = srcX;
            srcX = mask.findNextSet(srcX, srcY);
            dstX += srcX - start;
        }
        while (srcX <= srcEndX) {
            // Column just past the current run of set mask bits
            int runEnd = mask.findNextClear(srcX, srcY);
            int last;
            // A run ending past the requested span is cut at srcEndX.
            if (runEnd <= srcEndX + 1) {
                last = runEnd - srcX - 1;
            } else {
                last = srcEndX - srcX;
            }
            int offset = -1;
            while (++offset <= last) {
                display.copyPixelNative(srcHandle, srcX + offset, srcY, dstHandle, dstX + offset, dstY);
            }
            int previous = srcX;
            // Column runEnd is known to be clear, so checking resumes one column after it.
            srcX = runEnd + 1;
            if (srcX <= srcEndX && mask.getBit(srcX, srcY) == 0) {
                srcX = mask.findNextSet(srcX, srcY);
            }
            // The destination moves by the same distance as the source, keeping the columns
            // aligned.
            dstX += srcX - previous;
        }
    }

    @Override
    protected int getReadMode(Glyph src, boolean whole) {
        // Returns 1 for a whole copy, 3 when src is masked (its mask is kept for copyGlyphPixel), and
        // 2 otherwise.
        int mode = 2;
        if (whole) {
            mode = 1;
        } else if (((MaskedGlyph)src).isMasked()) {
            this.srcMask = ((MaskedGlyph)src).mask;
            mode = 3;
        }
        return mode;
    }

    @Override
    protected void copyGlyphPixel(Glyph source, int srcHandle, int srcX, int srcY, Glyph destination, int dstHandle, int dstX, int dstY, int opacity, int mode, boolean clip) {
        // Pixels whose source mask bit is clear are skipped; set ones go to blendPixel with the
        // opacity and clip flag.
        if (mode == 3) {
            if (this.srcMask.getBit(srcX, srcY) == 1) {
                this.blendPixel(destination, dstX, dstY, opacity, display.readPixel(srcHandle, srcX, srcY), clip);
            }
        } else {
            super.copyGlyphPixel(source, srcHandle, srcX, srcY, destination, dstHandle, dstX, dstY, opacity, mode, clip);
        }
    }

    @Override
    protected void copyPixel(int srcHandle, int srcX, int srcY, int dstHandle, int dstX, int dstY, int mode) {
        // Modes come from getCopyMode: 1 neither masked, 2 destination masked, 3 source masked, 4
        // both.
        switch (mode) {
            case 1: {
                super.copyPixel(srcHandle, srcX, srcY, dstHandle, dstX, dstY, mode);
                break;
            }
            case 2: {
                display.copyPixelNative(srcHandle, srcX, srcY, dstHandle, dstX, dstY);
                // A pixel written into a masked destination becomes opaque in its mask.
                this.dstMask.setBit(dstX, dstY);
                break;
            }
            case 3: {
                // With a clear source bit, both the destination pixel and its mask stay unchanged.
                if (this.srcMask.getBit(srcX, srcY) == 1) {
                    display.copyPixelNative(srcHandle, srcX, srcY, dstHandle, dstX, dstY);
                    break;
                }
                break;
            }
            case 4: {
                if (this.srcMask.getBit(srcX, srcY) == 1) {
                    display.copyPixelNative(srcHandle, srcX, srcY, dstHandle, dstX, dstY);
                    this.dstMask.setBit(dstX, dstY);
                    break;
                }
                break;
            }
        }
    }

    @Override
    protected int getCopyMode(Glyph src, Glyph dst) {
        int mode = super.getCopyMode(src, dst);
        // Clearing both first keeps masks from an earlier glyph pair out of later per-pixel calls.
        this.srcMask = null;
        this.dstMask = null;
        if (mode == 3 || mode == 4) {
            this.srcMask = ((MaskedGlyph)src).mask;
        }
        if (mode == 2 || mode == 4) {
            this.dstMask = ((MaskedGlyph)dst).mask;
        }
        return mode;
    }

    @Override
    protected void capturePixel(int handle, int x, int y, int index, int[] buffer, int mode, boolean unused) {
        // Modes 1 and 2 capture every pixel; modes 3 and 4 capture only pixels whose source mask
        // bit is set.
        switch (mode) {
            case 1: 
            case 2: {
                // Captured pixels get alpha 0xFF, and the buffer is flushed after each stored
                // pixel.
                this.storeBufferPixel(index, display.readPixel(handle, x, y) | 0xFF000000);
                this.flushBuffer(index, LayoutStack.map(buffer), unused);
                break;
            }
            case 3: 
            case 4: {
                // For a clear source bit, nothing is stored or flushed for that index.
                if (this.srcMask.getBit(x, y) == 1) {
                    this.storeBufferPixel(index, display.readPixel(handle, x, y) | 0xFF000000);
                    this.flushBuffer(index, LayoutStack.map(buffer), unused);
                }
                break;
            }
        }
    }
}
