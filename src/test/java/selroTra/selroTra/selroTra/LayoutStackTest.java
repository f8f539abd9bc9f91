/*
 * Checks that LayoutStack maps Java arrays to Allocator addresses, that release(mark) unmaps only
 * arrays mapped after the mark, and that mapped arrays show through as live little-endian bytes in
 * both directions.
 */
package selroTra.selroTra.selroTra;

import static org.junit.Assert.*;

import org.junit.Test;

import selroTra.selroTra.Allocator;

public class LayoutStackTest {
	private static final Allocator MEMORY = Allocator.getInstance();

	@Test
	public void releaseUnmapsOnlyWhatWasMappedAfterTheMark() {
		int[] before = { 1 };
		int[] dropped = { 3 };
		int beforeAddress = LayoutStack.map(before).getAddress();
		LayoutStack.map(dropped);
		int mark = LayoutStack.mark();
		LayoutStack.unmap(dropped); // mapped before the mark, unmapped after it
		int[] after = { 2 };
		int afterAddress = LayoutStack.map(after).getAddress();
		LayoutStack.map(before);
		// before was mapped both before and after the mark, and its address still reads 1. after's
		// address reads 0 and no longer writes through, so the array keeps 2.
		LayoutStack.release(mark);
		assertEquals(1, MEMORY.readInt(beforeAddress));
		assertEquals(0, MEMORY.readInt(afterAddress));
		MEMORY.writeInt(afterAddress, 9);
		assertEquals(2, after[0]);
		assertEquals(9, MEMORY.readInt(afterAddress));
	}

	@Test
	public void mappedArraysAreLiveLittleEndianViews() {
		int[] ints = new int[2];
		int address = LayoutStack.map(ints).getAddress();
		// Each int takes four bytes, so address + 4 is ints[1].
		MEMORY.writeInt(address + 4, 0x11223344);
		assertEquals(0x11223344, ints[1]);
		MEMORY.writeByte(address + 1, 0xAB);
		// Little-endian puts bits 8 to 15 of ints[0] at address + 1, so 0xAB there gives 0xAB00.
		assertEquals(0xAB00, ints[0]);
		ints[0] = 0x01020304;
		assertEquals(4, MEMORY.readByte(address));
		// The bytes are 04 03 02 01 44 33 22 11, so reading from address + 2 takes 02 01 44 33,
		// which gives 0x33440102.
		assertEquals(0x33440102, MEMORY.readInt(address + 2));
		char[] chars = { 0x1234 };
		int charAddress = LayoutStack.map(chars).getAddress();
		MEMORY.writeByte(charAddress + 1, 0x56);
		assertEquals(0x5634, chars[0]);
	}
}
