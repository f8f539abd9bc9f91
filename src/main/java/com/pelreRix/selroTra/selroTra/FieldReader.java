package com.pelreRix.selroTra.selroTra;

import selroTra.selroTra.Allocator;
import selroTra.selroTra.GlyphRange;

/**
 * Reads the byte fields of a font header at an address.
 */
public class FieldReader {

	private final int address;

	public FieldReader(char address) {
		this.address = address;
	}

	public FieldReader(int address) {
		this.address = address;
	}

	/**
	 * A header at offset from the range's address.
	 */
	public FieldReader(GlyphRange range, char offset) {
		this.address = range.getAddress() + offset;
	}

	public FieldReader(GlyphRange range, int offset) {
		this.address = range.getAddress() + offset;
	}

	/**
	 * @return the byte at address + offset
	 */
	public byte readField(int offset) {
		return Allocator.getInstance().readByte(address + offset);
	}
}
