/*
 * A MaskableGlyph carrying a BitMask whose set bits mark opaque pixels. The mask exists only for
 * masked glyphs: initWithFlag creates it fresh and loadFrom attaches it to stored data. release
 * resets it and drops it.
 */
package com.pelreRix.selroTra.pelreRix;

import selroTra.selroTra.Allocator;
import selroTra.selroTra.GlyphRange;

import com.pelreRix.selroTra.ByteUtils;
import com.pelreRix.selroTra.bosStackC.pelreRix.HeaderReader;

public class MaskedGlyph extends MaskableGlyph {
    public BitMask mask;

    @Override
    public void release() {
        super.release();
        if (this.mask != null) {
            this.mask.reset();
            this.mask = null;
        }
    }

    @Override
    public void detach() {
    }

    @Override
    protected boolean initWithFlag(int handle, int width, int height, boolean masked) {
        if (super.initWithFlag(handle, width, height, masked)) {
            // The new mask is not pre-filled, and false is returned if its words cannot be
            // allocated.
            if (masked) {
                this.allocateMask();
                return this.mask.allocate(width, height, false);
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean loadFrom(int handle, GlyphRange data) {
        if (super.loadFrom(handle, data)) {
            // Header fields read here: byte 4 is the type, byte 5 marks the glyph masked when
            // positive, int 8 is the mask offset and int 12 the mask length in bytes. Types other
            // than 0 leave the glyph unmasked.
            int type = new HeaderReader(data.getAddress()).readByte(4);
            switch (type) {
                case 0: {
                    boolean masked = new HeaderReader(data.getAddress()).readByte(5) > 0;
                    if (!masked) break;
                    int maskOffset = new HeaderReader(data.getAddress()).readInt(8);
                    int memoryLength = new HeaderReader(data.getAddress()).readInt(12);
                    // Mask data follows the 16-byte header at the given offset
                    int maskStart = data.getAddress() + 16 + maskOffset;
                    GlyphRange maskRange = new GlyphRange(maskStart, maskStart + memoryLength, Allocator.getInstance());
                    // super.loadFrom ran init, which cleared bit 16, so the flag is set again
                    // here. With offset 0 and length 40, the mask spans address + 16 to address +
                    // 56: 10 words at the header's size.
                    this.flags = ByteUtils.setFlag(this.flags, FLAG_MASKED);
                    this.allocateMask();
                    this.mask.attach(new HeaderReader(data.getAddress()).readShort(0), new HeaderReader(data.getAddress()).readShort(2), maskRange, memoryLength);
                }
            }
            return true;
        }
        return false;
    }

    private void allocateMask() {
        this.mask = new BitMap();
    }
}
