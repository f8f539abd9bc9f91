/*
 * Static helpers that read multi-byte values from a GlyphRange through LayoutStack.readByte.
 * Others handle integer min, max and power-of-two rounding. The rest test and change bits in the
 * flag byte that Glyph and its subclasses keep.
 */
package com.pelreRix.selroTra;

import selroTra.selroTra.GlyphRange;
import selroTra.selroTra.selroTra.LayoutStack;

public class ByteUtils {
    /**
     * With reverse true, the byte at index is least significant; otherwise it is most significant.
     * Bytes 01 02 03 04 give 0x04030201 reversed and 0x01020304 otherwise.
     */
    public static int readIntOrdered(GlyphRange range, int index, boolean reverse) {
        int n = reverse ? (LayoutStack.readByte(range, index) & 0xFF | LayoutStack.readByte(range, index + 1) << 8 & 0xFF00 | LayoutStack.readByte(range, index + 2) << 16 & 0xFF0000 | LayoutStack.readByte(range, index + 3) << 24) : (LayoutStack.readByte(range, index + 3) & 0xFF | LayoutStack.readByte(range, index + 2) << 8 & 0xFF00 | LayoutStack.readByte(range, index + 1) << 16 & 0xFF0000 | LayoutStack.readByte(range, index) << 24);
        return n;
    }

    public static char readCharOrdered(GlyphRange range, int index, boolean reverse) {
        char c = reverse ? (char)(LayoutStack.readByte(range, index) & 0xFF | LayoutStack.readByte(range, index + 1) << 8 & 0xFF00) : (char)(LayoutStack.readByte(range, index + 1) & 0xFF | LayoutStack.readByte(range, index) << 8 & 0xFF00);
        return c;
    }

    public static char readCharBigEndian(GlyphRange range, int index) {
        char c = (char)(LayoutStack.readByte(range, index) << 8 | LayoutStack.readByte(range, index + 1) & 0xFF);
        return c;
    }

    public static int readUnsignedByte(GlyphRange range, int index) {
        return LayoutStack.readByte(range, index) & 0xFF;
    }

    public static int toUnsignedByte(int value) {
        return value & 0xFF;
    }

    /**
     * Rounds value up to a multiple of alignment, which must be a power of two for the mask to
     * work: alignUp(13, 8) is (13 + 7) & ~7 = 16.
     */
    public static int alignUp(int value, int alignment) {
        int n = --alignment;
        return value + n & ~n;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a < b ? b : a;
    }

    /**
     * True only when every bit of mask is set, so a mask of two bits needs both of them.
     */
    public static boolean hasFlag(byte flags, int mask) {
        return (flags & mask) == mask;
    }

    public static byte setFlag(byte flags, int mask) {
        return (byte)(flags | mask);
    }

    public static byte clearFlag(byte flags, int mask) {
        return (byte)(flags & ~mask);
    }

    public static byte withFlag(byte flags, int mask, boolean enabled) {
        return enabled ? ByteUtils.setFlag(flags, mask) : ByteUtils.clearFlag(flags, mask);
    }
}
