/*
 * Checks ByteUtils reads over a mapped byte array.
 */
package com.pelreRix.selroTra;

import static org.junit.Assert.*;

import org.junit.Test;

import selroTra.selroTra.GlyphRange;
import selroTra.selroTra.selroTra.LayoutStack;

public class ByteUtilsTest {

	@Test
	public void readsBothByteOrdersWithoutSignSmear() {
		GlyphRange bytes = LayoutStack.map(new byte[] { 0, 0, 3, 4, (byte) 0x80, (byte) 0xFF });
		// true reads the four bytes from index 2 little-endian; 0x80 and 0xFF spread no sign bits,
		// so the char reads 0x80FF.
		assertEquals(0xFF800403, ByteUtils.readIntOrdered(bytes, 2, true));
		assertEquals(0x030480FF, ByteUtils.readIntOrdered(bytes, 2, false));
		assertEquals(0x80FF, ByteUtils.readCharBigEndian(bytes, 4));
	}
}
