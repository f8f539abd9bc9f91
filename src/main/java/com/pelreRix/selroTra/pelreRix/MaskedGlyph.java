package com.pelreRix.selroTra.pelreRix;

import selroTra.selroTra.Allocator;
import selroTra.selroTra.GlyphRange;

import com.pelreRix.selroTra.ByteUtils;
import com.pelreRix.selroTra.bosStackC.pelreRix.HeaderReader;

/**
 * Glyph whose mask flag (16) is backed by a BitMask holding one bit per pixel.
 */
public class MaskedGlyph extends MaskableGlyph {
    public BitMask mask;

    @Override
    public void release() {
        super.release();
        // The null check lets release run on an unmasked glyph or run twice.
        if (this.mask != null) {
            this.mask.reset();
            this.mask = null;
        }
    }

    @Override
    public void detach() {
    }

    @Override
    protected boolean initWithFlag(int glyphId, int handle, int data, boolean flags) {
        if (super.initWithFlag(glyphId, handle, data, flags)) {
            // handle and data are the width and height; the new mask is not pre-filled, and false
            // is returned if its words cannot be allocated.
            if (flags) {
                this.allocateMask();
                return this.mask.allocate(handle, data, false);
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean loadFrom(int glyphId, GlyphRange handle) {
        if (super.loadFrom(glyphId, handle)) {
            // Header byte 4 gives the type; only type 0 with a positive byte 5 carries a mask.
            int type = new HeaderReader(handle.getAddress()).readByte(4);
            switch (type) {
                case 0: {
                    boolean compressedFlag = new HeaderReader(handle.getAddress()).readByte(5) > 0;
                    if (!compressedFlag) break;
                    int maskAddress = new HeaderReader(handle.getAddress()).readInt(8);
                    int memoryLength = new HeaderReader(handle.getAddress()).readInt(12);
                    // Mask data follows the 16-byte header at the given offset
                    int maskStart = handle.getAddress() + 16 + maskAddress;
                    // The range covers exactly memoryLength bytes of mask data.
                    GlyphRange maskRange = new GlyphRange(maskStart, maskStart + memoryLength, Allocator.getInstance());
                    // Sets flag 16 so that isMasked reports true.
                    this.flags = ByteUtils.setFlag((byte)this.flags, (int)16);
                    this.allocateMask();
                    // The mask takes the glyph size from header shorts 0 and 2 and reads the
                    // loaded data where it lies.
                    this.mask.attach(new HeaderReader(handle.getAddress()).readShort(0), new HeaderReader(handle.getAddress()).readShort(2), maskRange, memoryLength);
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
