/*
 * Adds a masked flag, bit 16, to Glyph's flag byte.
 */
package com.pelreRix.selroTra.pelreRix;

import com.pelreRix.selroTra.ByteUtils;
import com.pelreRix.selroTra.Glyph;

public class MaskableGlyph
extends Glyph {
    public static final int FLAG_MASKED = 16;

    @Override
    protected boolean init(int id, int width, int height, boolean flag1, boolean flag2, boolean flag3) {
        // Glyph.initWithFlag calls init, which lands here and clears bit 16, so initWithFlag must
        // set the flag after its super call. A plain init, or copyTo, always yields an unmasked
        // glyph.
        if (super.init(id, width, height, flag1, flag2, flag3)) {
            this.flags = ByteUtils.clearFlag(this.flags, FLAG_MASKED);
            return true;
        }
        return false;
    }

    @Override
    protected boolean initWithFlag(int id, int width, int height, boolean masked) {
        if (super.initWithFlag(id, width, height, masked)) {
            this.flags = ByteUtils.withFlag(this.flags, FLAG_MASKED, masked);
            return true;
        }
        return false;
    }

    public boolean isMasked() {
        return ByteUtils.hasFlag(this.flags, FLAG_MASKED);
    }
}
