package com.pelreRix.selroTra.pelreRix;

import selroTra.selroTra.selroTra.LayoutStack;

import com.pelreRix.selroTra.ByteUtils;
import com.pelreRix.selroTra.Glyph;
import com.pelreRix.selroTra.bosStackD.Display;
import com.fenreren.pelreRix.DisplayHandle;

/**
 * Renderer whose glyphs may carry a one-bit-per-pixel mask; a set bit marks the pixel as present.
 */
public class MaskedRenderer extends AbstractMaskedRenderer {
    /**
     * These are chosen by getCopyMode or getReadMode and read by the per-pixel calls that follow.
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
        return 2;
    }

    @Override
    public int getPixel(DisplayHandle glyph, int displayObject, int offset, int value, boolean debugMode) {
        MaskedGlyph maskedGlyph = (MaskedGlyph)glyph;
        // The display value is stripped to RGB, so with debugMode off the alpha byte is always 0.
        int n = display.readPixel(displayObject, offset, value) & 0xFFFFFF;
        // In debug mode, unmasked pixels and pixels with a set mask bit read as opaque.
        if (debugMode && (!maskedGlyph.isMasked() || maskedGlyph.mask.getBit(offset, value) == 1)) {
            n |= 0xFF000000;
        }
        return n;
    }

    @Override
    protected Glyph createGlyph() {
        return new MaskedGlyph();
    }

    @Override
    public void setPixel(Glyph glyph, int displayObject, int offset, int value, int channelRed) {
        if (((MaskedGlyph)glyph).isMasked()) {
            // Only fully opaque colors are drawn; on a masked glyph any other alpha clears the
            // mask bit and leaves the display pixel as it was.
            if (channelRed >>> 24 == 255) {
                ((MaskedGlyph)glyph).mask.setBit(offset, value);
                display.drawPixelNative(displayObject, offset, value, channelRed & 0xFFFFFF);
            } else {
                ((MaskedGlyph)glyph).mask.clearBit(offset, value);
            }
        } else if (channelRed >>> 24 == 255) {
            // An unmasked glyph simply ignores colors that are not fully opaque.
            display.drawPixelNative(displayObject, offset, value, channelRed & 0xFFFFFF);
        }
    }

    @Override
    public void drawRegion(int displayObject, int displayWidth, int displayHeight, int displayX, int displayY, int srcWidth, int glyphHandle, int displayValue, int cursorX, boolean targetHandle, boolean glyph) {
        // A nonzero srcWidth or a true targetHandle takes the transformed path.
        if (srcWidth != 0 || targetHandle) {
            this.drawRegionTransformed(displayObject, displayWidth, displayHeight, displayX, displayY, srcWidth, glyphHandle, displayValue, cursorX, targetHandle, glyph);
            return;
        }
        // For an untransformed copy, masked sources go through the run copier and all others
        // through the direct path.
        MaskedGlyph source = (MaskedGlyph)this.glyphs[displayObject];
        if (source.isMasked()) {
            // The argument order changes: glyphHandle, displayValue and cursorX are the
            // destination index and position, displayX and displayY the size, and displayWidth and
            // displayHeight the source origin.
            this.drawClippedRows(glyphHandle, displayValue, cursorX, displayX, displayY, source, displayWidth, displayHeight, glyph);
            return;
        }
        this.drawRegionDirect(displayObject, displayWidth, displayHeight, displayX, displayY, glyphHandle, displayValue, cursorX, glyph);
    }

    /**
     * Copies only source pixels whose mask bit is set; when clip is true, the rectangle is first
     * trimmed to the destination clip.
     */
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
            // Trimming the left or top edge moves the source start by the same delta, so pixels
            // stay aligned.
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
            // Bounds are inclusive: with dstX 10 and clipRight 99, width becomes 90 and the last
            // column is 99.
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
        // Widens the destination's dirty row span to cover the rows written.
        dst.dirtyTop = (short)ByteUtils.min(dst.dirtyTop, dstY);
        dst.dirtyBottom = (short)ByteUtils.max(dst.dirtyBottom, dstY + height - 1);
        // This is the inclusive last source column of every row.
        int srcEndX = srcX + width - 1;
        BitMask mask = source.mask;
        int dstHandle = dst.handle;
        int srcHandle = source.handle;
        // Rows are copied bottom-up
        while (--height >= 0) {
            this.copyRunPixels(mask, dstHandle, dstX, dstY + height, srcHandle, srcX, srcEndX, srcY + height);
        }
    }

    /**
     * Copies one row run by run, taking only columns whose mask bit is set; dstX moves in step
     * with srcX, so gaps are skipped rather than closed up.
     */
    private void copyRunPixels(BitMask mask, int dstHandle, int dstX, int dstY, int srcHandle, int srcX, int srcEndX, int srcY) {
        // Skip to the first set mask bit of the row
        if (mask.getBit(srcX, srcY) == 0) {
            int start = srcX;
            srcX = mask.findNextClear(srcX, srcY);
            dstX += srcX - start;
        }
        while (srcX <= srcEndX) {
            // Column just past the current run of set mask bits
            int runEnd = mask.findNextSet(srcX, srcY);
            int last;
            // Caps the run at srcEndX; with srcX 4 and runEnd 7, columns 4 to 6 are copied.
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
            // Column runEnd is known to be clear, so the scan resumes one past it.
            srcX = runEnd + 1;
            if (srcX <= srcEndX && mask.getBit(srcX, srcY) == 0) {
                srcX = mask.findNextClear(srcX, srcY);
            }
            // Moves the destination by the same distance as the source.
            dstX += srcX - previous;
        }
    }

    @Override
    protected int getReadMode(Glyph src, boolean srcGlyph) {
        // Returns 1 for srcGlyph, 3 when src is masked (its mask is kept for copyGlyphPixel), and
        // 2 otherwise.
        int n = 2;
        if (srcGlyph) {
            n = 1;
        } else if (((MaskedGlyph)src).isMasked()) {
            this.srcMask = ((MaskedGlyph)src).mask;
            n = 3;
        }
        return n;
    }

    @Override
    protected void copyGlyphPixel(Glyph glyph, int dstGlyphIndex, int srcStartX, int srcStartY, Glyph destination, int srcGlyphIndex, int dstStartX, int dstStartY, int count, int flags, boolean debugMode) {
        // Mode 3 blends only pixels whose source mask bit is set; other modes use the inherited
        // behaviour.
        if (flags == 3) {
            if (this.srcMask.getBit(srcStartX, srcStartY) == 1) {
                this.blendPixel(destination, dstStartX, dstStartY, count, display.readPixel(dstGlyphIndex, srcStartX, srcStartY), debugMode);
            }
        } else {
            super.copyGlyphPixel(glyph, dstGlyphIndex, srcStartX, srcStartY, destination, srcGlyphIndex, dstStartX, dstStartY, count, flags, debugMode);
        }
    }

    @Override
    protected void copyPixel(int dstGlyphIndex, int dstStartX, int dstStartY, int srcGlyphIndex, int srcStartX, int srcStartY, int flags) {
        // Modes come from getCopyMode: 1 neither masked, 2 destination masked, 3 source masked, 4
        // both. As copyScaled calls this, the first handle and coordinates are the source and the
        // last three the destination.
        switch (flags) {
            case 1: {
                super.copyPixel(dstGlyphIndex, dstStartX, dstStartY, srcGlyphIndex, srcStartX, srcStartY, flags);
                break;
            }
            case 2: {
                display.copyPixelNative(dstGlyphIndex, dstStartX, dstStartY, srcGlyphIndex, srcStartX, srcStartY);
                // The written pixel's bit is set in the destination mask so the pixel becomes
                // present there.
                this.dstMask.setBit(srcStartX, srcStartY);
                break;
            }
            case 3: {
                // The source mask is read at the first coordinate pair; a clear bit skips the
                // pixel.
                if (this.srcMask.getBit(dstStartX, dstStartY) == 1) {
                    display.copyPixelNative(dstGlyphIndex, dstStartX, dstStartY, srcGlyphIndex, srcStartX, srcStartY);
                    break;
                }
                break;
            }
            case 4: {
                if (this.srcMask.getBit(dstStartX, dstStartY) == 1) {
                    display.copyPixelNative(dstGlyphIndex, dstStartX, dstStartY, srcGlyphIndex, srcStartX, srcStartY);
                    this.dstMask.setBit(srcStartX, srcStartY);
                    break;
                }
                break;
            }
        }
    }

    @Override
    protected int getCopyMode(Glyph src, Glyph dst) {
        // Also picks srcMask and dstMask for the copyPixel calls that follow; both are reset
        // first, so a mask from an earlier copy is never reused.
        int flags = super.getCopyMode(src, dst);
        this.srcMask = null;
        this.dstMask = null;
        if (flags == 3 || flags == 4) {
            this.srcMask = ((MaskedGlyph)src).mask;
        }
        if (flags == 2 || flags == 4) {
            this.dstMask = ((MaskedGlyph)dst).mask;
        }
        return flags;
    }

    @Override
    protected void capturePixel(int displayX, int displayY, int srcGlyphIndex, int color, int[] colorBuffer, int channelAlpha, boolean displayHeight) {
        // Modes 1 and 2 capture every pixel; modes 3 and 4 capture only pixels whose source mask
        // bit is set. readPixel takes the handle first, so displayY and srcGlyphIndex are x and y
        // here.
        switch (channelAlpha) {
            case 1: 
            case 2: {
                // Captured pixels are forced to alpha 255.
                this.storeBufferPixel(color, display.readPixel(displayX, displayY, srcGlyphIndex) | 0xFF000000);
                this.flushBuffer(color, LayoutStack.map(colorBuffer), displayHeight);
                break;
            }
            case 3: 
            case 4: {
                if (this.srcMask.getBit(displayY, srcGlyphIndex) == 1) {
                    this.storeBufferPixel(color, display.readPixel(displayX, displayY, srcGlyphIndex) | 0xFF000000);
                    this.flushBuffer(color, LayoutStack.map(colorBuffer), displayHeight);
                }
                break;
            }
        }
    }
}
