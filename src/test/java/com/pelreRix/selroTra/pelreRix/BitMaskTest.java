/*
 * Checks three BitMask kinds against one layout. IntBitMask uses an int array, BitMap uses its own
 * words or attached memory, and NativeBlock uses the HeapAllocator heap. Pixel x, y is bit y *
 * width + x, most significant bit first, with rows packed without padding. checkRuns runs the same
 * searches over two kinds.
 */
package com.pelreRix.selroTra.pelreRix;

import static org.junit.Assert.*;

import org.junit.Test;

import com.pelreRix.pelreRix.HeapAllocator;

import selroTra.selroTra.Allocator;
import selroTra.selroTra.selroTra.LayoutStack;

public class BitMaskTest {

	@Test
	public void masksFillAttachAndFreeTheirWords() {
		IntBitMask ints = new IntBitMask();
		ints.allocate(40, 1, true);
		// 40 bits fill word 0 and the top 8 bits of word 1.
		assertArrayEquals(new int[] { -1, 0xFF000000 }, ints.words);
		BitMap filled = new BitMap();
		filled.allocate(10, 10, true);
		// 10x10 is 100 bits, and word 3 holds bits 96 to 99 in its top four.
		assertEquals(0xF0000000, filled.words[3]);
		BitMap empty = new BitMap();
		empty.allocate(10, 10, false);
		empty.setBit(3, 3);
		empty.setBit(4, 3);
		empty.clearBit(3, 3);
		assertEquals(0, empty.getBit(3, 3));
		assertEquals(1, empty.getBit(4, 3));

		int[] raw = { 0x80000001, 0 };
		BitMap view = new BitMap();
		view.attach(32, 2, LayoutStack.map(raw), 8);
		// Bit 31,0 is word 0's lowest bit; setting 0,1 writes raw[1] itself.
		assertEquals(1, view.getBit(31, 0));
		view.setBit(0, 1);
		assertEquals(0x80000000, raw[1]);

		HeapAllocator.init(0x20000000, 0x20000100);
		NativeBlock block = new NativeBlock();
		block.allocate(20, 2, true);
		// The block's words start after the heap's 4-byte tag at 0x20000004, so its second word is
		// at 0x20000008.
		assertEquals(0xFF000000, Allocator.getInstance().readInt(0x20000008));
		// With row 1 all set, the search answers 20, the width, for no clear bit.
		assertEquals(20, block.findNextClear(0, 1));
		block.reset();
		assertEquals(0x20000004, HeapAllocator.allocate(8));
		block.reset(); // must not free the block the heap just handed out again
		// 8 bytes take a 16-byte block, so the next address is 0x20000014.
		assertEquals(0x20000014, HeapAllocator.allocate(8));
	}

	@Test
	public void bitsGoMostSignificantFirstRowAfterRow() {
		IntBitMask ints = new IntBitMask();
		ints.allocate(20, 3, false);
		ints.setBit(5, 2); // pixel 45: word 1, bit 13 from the top
		assertArrayEquals(new int[] { 0, 1 << 18 }, ints.words);

		int[] raw = new int[2];
		BitMap map = new BitMap();
		map.attach(20, 3, LayoutStack.map(raw), 8);
		map.setBit(5, 2);
		map.setBit(20, 0); // past the row end: pixel (0, 1)
		// Pixel 20 is bit 20 from the top of word 0, that is 1 << 11.
		assertArrayEquals(new int[] { 1 << 11, 1 << 18 }, raw);
		assertEquals(1, map.getBit(0, 1));
		assertEquals(0, map.getBit(20, 0));
		map.clearBit(5, 2);
		assertEquals(0, raw[1]);
	}

	@Test
	public void runSearchesCrossWordEndsAndStopAtTheRowEnd() {
		IntBitMask ints = new IntBitMask();
		ints.allocate(70, 2, false);
		checkRuns(ints);
		BitMap map = new BitMap();
		map.allocate(70, 2, false);
		checkRuns(map);
	}

	// Row 0 is bits 0..69 in words 0..2; row 1 starts at bit 70, inside word 2.
	private static void checkRuns(BitMask mask) {
		// An empty row answers its width, 70.
		assertEquals(70, mask.findNextSet(3, 0));
		mask.setBit(66, 0);
		mask.setBit(0, 1);
		assertEquals(66, mask.findNextSet(3, 0));
		// From 67 the search stops at the row end rather than finding row 1's bit at 70.
		assertEquals(70, mask.findNextSet(67, 0));
		for (int x = 3; x < 68; x++) {
			mask.setBit(x, 0);
		}
		assertEquals(68, mask.findNextClear(3, 0));
		mask.setBit(68, 0);
		mask.setBit(69, 0);
		// A full row 0 answers 70, though row 1 has clear bits.
		assertEquals(70, mask.findNextClear(3, 0));
		assertEquals(1, mask.findNextClear(0, 1));
	}
}
