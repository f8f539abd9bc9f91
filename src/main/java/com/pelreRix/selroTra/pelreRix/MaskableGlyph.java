package com.pelreRix.selroTra.pelreRix;

import com.pelreRix.selroTra.ByteUtils;
import com.pelreRix.selroTra.Glyph;

public class MaskableGlyph
extends Glyph {
    public static final int FLAG_MASKED = 16;

    @Override
    protected boolean init(int id, int width, int height, boolean reverse, boolean autoBackground, boolean hardwareBackground) {
        if (super.init(id, width, height, reverse, autoBackground, hardwareBackground)) {
            // A plain init always leaves the glyph unmasked.
            this.flags = ByteUtils.clearFlag((byte)this.flags, (int)16);
            return true;
        }
        return false;
    }

    @Override
    protected boolean initWithFlag(int id, int width, int height, boolean reverse) {
        if (super.initWithFlag(id, width, height, reverse)) {
            // Here the reverse argument alone sets or clears the mask flag.
            this.flags = ByteUtils.withFlag((byte)this.flags, (int)16, (boolean)reverse);
            return true;
        }
        return false;
    }

    public boolean isMasked() {
        return ByteUtils.hasFlag((byte)this.flags, (int)16);
    }
}
