package com.fenreren.microbsp.microui;

/**
 * Reads and writes chars and ints in a byte array, in either byte order.
 */
public class Tools {

	public static char getChar(byte[] data, int offset, boolean bigEndian) {
		int b0 = data[offset] & 0xFF;
		int b1 = data[offset + 1] & 0xFF;
		return (char) (bigEndian ? b0 << 8 | b1 : b1 << 8 | b0);
	}

	public static void setChar(byte[] data, char value, int offset, boolean bigEndian) {
		data[offset + (bigEndian ? 0 : 1)] = (byte) (value >> 8);
		data[offset + (bigEndian ? 1 : 0)] = (byte) value;
	}

	public static int getInt(byte[] data, int offset, boolean bigEndian) {
		int high = getChar(data, offset + (bigEndian ? 0 : 2), bigEndian);
		int low = getChar(data, offset + (bigEndian ? 2 : 0), bigEndian);
		return high << 16 | low;
	}

	public static void setInt(byte[] data, int value, int offset, boolean bigEndian) {
		setChar(data, (char) (value >>> 16), offset + (bigEndian ? 0 : 2), bigEndian);
		setChar(data, (char) value, offset + (bigEndian ? 2 : 0), bigEndian);
	}
}
