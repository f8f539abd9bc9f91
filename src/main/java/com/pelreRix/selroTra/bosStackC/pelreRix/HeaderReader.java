/*
 * Reads byte, short and int fields at a fixed base address plus an offset, each read going through
 * the shared little-endian Allocator address space.
 */
package com.pelreRix.selroTra.bosStackC.pelreRix;

import selroTra.selroTra.Allocator;

/**
 * Reads the fields of an image header at an address.
 */
public class HeaderReader {

	/**
	 * Absolute base address; every read adds its offset to it.
	 */
	private final int address;

	public HeaderReader(int address) {
		this.address = address;
	}

	public byte readByte(int offset) {
		return Allocator.getInstance().readByte(address + offset);
	}

	public short readShort(int offset) {
		return Allocator.getInstance().readShort(address + offset);
	}

	public int readInt(int offset) {
		return Allocator.getInstance().readInt(address + offset);
	}
}
