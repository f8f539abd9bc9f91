/*
 * Holds the state of one drawable surface: its display handle, size, a flag byte, a color, an
 * inclusive clip rectangle and a range of dirty rows. initSimple, initWithFlag, loadFrom and
 * copyTo all funnel into init, which builds flag bits 1, 2 and 4 from three booleans, opens the
 * clip to the full area and empties the dirty range. Subclasses override init and initWithFlag, so
 * these calls reach the overrides.
 */
package com.pelreRix.selroTra;

import selroTra.selroTra.GlyphRange;

import com.pelreRix.selroTra.bosStackC.pelreRix.HeaderReader;
import com.fenreren.pelreRix.DisplayHandle;

public class Glyph implements DisplayConstants, Flags, DisplayHandle {
    public static final int FLAG_NONE = -1;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_EIGHT = 8;
    public int handle;
    public char width;
    public char height;
    public byte flags;
    public int color;
    public short clipLeft;
    public short clipTop;
    public short clipRight;
    public short clipBottom;
    public short dirtyTop;
    public short dirtyBottom;

    public boolean isActive() {
        return true;
    }

    public void release() {
    }

    @Override
    public int getValue() {
        return this.handle;
    }

    protected boolean initSimple(int handle, int displayWidth, int displayHeight) {
        return this.init(handle, displayWidth, displayHeight, true, false, false);
    }

    protected boolean initWithFlag(int handle, int displayWidth, int displayHeight, boolean enabled) {
        return this.init(handle, displayWidth, displayHeight, false, false, false);
    }

    protected boolean loadFrom(int handle, GlyphRange glyphRange) {
        // Width is the short at offset 0 of the range's header and height the short at offset 2.
        return this.init(handle, new HeaderReader(glyphRange.getAddress()).readShort(0), new HeaderReader(glyphRange.getAddress()).readShort(2), false, false, false);
    }

    protected boolean init(int handle, int displayWidth, int displayHeight, boolean flag1, boolean flag2, boolean flag3) {
        this.handle = handle;
        this.width = (char)displayWidth;
        this.height = (char)displayHeight;
        this.flags = ByteUtils.withFlag(ByteUtils.withFlag(ByteUtils.withFlag((byte)0, 1, flag1), 2, flag2), 4, flag3);
        this.clipLeft = 0;
        this.clipTop = 0;
        this.clipRight = (short)(displayWidth - 1);
        this.clipBottom = (short)(displayHeight - 1);
        this.color = 0;
        this.resetDirty();
        return true;
    }

    protected boolean reshape(int displayWidth, int displayHeight) {
        // Only a glyph initialised with flag bit 1 set, as initSimple does, can change size.
        if (!ByteUtils.hasFlag(this.flags, 1)) {
            return false;
        }
        this.width = (char)displayWidth;
        this.height = (char)displayHeight;
        this.clipLeft = 0;
        this.clipTop = 0;
        this.clipRight = (short)(displayWidth - 1);
        this.clipBottom = (short)(displayHeight - 1);
        this.resetDirty();
        return true;
    }

    public void resetDirty() {
        // Starts as an empty range, so the first min/max update sets both ends: with height 20 it
        // starts at 20 and -1, and becomes 5 and 9 after rows 5 to 9 are drawn.
        this.dirtyTop = (short)this.height;
        this.dirtyBottom = -1;
    }

    public void detach() {
    }

    public void copyTo(Glyph destination, boolean lock) {
        boolean building = ByteUtils.hasFlag(this.flags, 1);
        // The destination shares this glyph's handle and size, keeps bit 1, always gets bit 2, and
        // gets bit 4 unless lock is true.
        destination.init(this.handle, this.width, this.height, building, true, !lock);
    }
}
