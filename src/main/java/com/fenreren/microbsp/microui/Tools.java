/*
 * Packs and unpacks 16-bit and 32-bit values in byte arrays; the int methods are built on the char
 * methods.
 */
package com.fenreren.microbsp.microui;

/**
 * Reads and writes chars and ints in a byte array, in either byte order: big-endian unless the
 * flag is set.
 */
public class Tools {

	public static char getChar(byte[] data, int offset, boolean littleEndian) {
		// The mask keeps a negative byte from filling the high bits with ones.
		int b0 = data[offset] & 0xFF;
		int b1 = data[offset + 1] & 0xFF;
		return (char) (littleEndian ? b1 << 8 | b0 : b0 << 8 | b1);
	}

	public static void setChar(byte[] data, char value, int offset, boolean littleEndian) {
		data[offset + (littleEndian ? 1 : 0)] = (byte) (value >> 8);
		data[offset + (littleEndian ? 0 : 1)] = (byte) value;
	}

	public static int getInt(byte[] data, int offset, boolean littleEndian) {
		// In little-endian order the high char sits at offset+2, so the bytes 01 02 03 04 give
		// 0x01020304 big-endian and 0x04030201 little-endian.
		int high = getChar(data, offset + (littleEndian ? 2 : 0), littleEndian);
		int low = getChar(data, offset + (littleEndian ? 0 : 2), littleEndian);
		return high << 16 | low;
	}

	public static void setInt(byte[] data, int value, int offset, boolean littleEndian) {
		setChar(data, (char) (value >>> 16), offset + (littleEndian ? 2 : 0), littleEndian);
		setChar(data, (char) value, offset + (littleEndian ? 0 : 2), littleEndian);
	}
}
