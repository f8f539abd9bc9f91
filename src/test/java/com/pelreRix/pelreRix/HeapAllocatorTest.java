/*
 * Checks HeapAllocator's boundary-tag heap by reading its tags from memory through Allocator. Each
 * block holds its size, with USED set while allocated, in its first and last word, and the address
 * handed out follows the first tag.
 */
package com.pelreRix.pelreRix;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import selroTra.selroTra.Allocator;

public class HeapAllocatorTest {
	private static final int S = 0x20000000, USED = 0x80000000;
	private static final Allocator RAM = Allocator.getInstance();

	@Test
	public void allocatesFreesReusesAndDumps() {
		System.setProperty("ExternalAllocatorStart", "0x20000000");
		System.setProperty("ExternalAllocatorEnd", "0x20000100");
		HeapAllocator.initExternal();
		// 10 rounds to 12, and the two 4-byte tags make a 20-byte block; b then lands at S+24, the
		// 4-byte block at S+48 and d at S+60.
		assertEquals(S + 4, HeapAllocator.allocate(10));
		int b = HeapAllocator.allocate(16);
		HeapAllocator.allocate(4);
		int d = HeapAllocator.allocate(30);
		HeapAllocator.free(b);
		HeapAllocator.free(d);
		// d's 40-byte block joined the free tail, giving room for the 112-byte block that 100
		// bytes need.
		assertEquals(d, HeapAllocator.allocate(100)); // the tail merged back over d
		assertEquals(b, HeapAllocator.allocate(16));
		// After that only 88 bytes remain at the tail.
		assertEquals(-1, HeapAllocator.allocate(200));
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text));
		try {
			HeapAllocator.dump();
		} finally {
			System.setOut(out);
		}
		// Blocks count from 0: a, b, the 4-byte block, d and the free tail make five, the tail
		// being block 4.
		assertTrue(text.toString().contains("Block 4 [FREE] :"));
		assertTrue(text.toString().contains("Nb Blocks = 5"));
	}

	@Test
	public void tagsAtBothEndsAndBackwardMergeIntoTheTail() {
		HeapAllocator.init(S, S + 0x100);
		int a = HeapAllocator.allocate(10);
		int b = HeapAllocator.allocate(12);
		int c = HeapAllocator.allocate(12);
		assertEquals(20 | USED, RAM.readInt(a - 4));
		assertEquals(20 | USED, RAM.readInt(a + 12));
		// The free tail starts at S+60 and repeats its size in the heap's last word.
		assertEquals(0x100 - 60, RAM.readInt(S + 60));
		assertEquals(0x100 - 60, RAM.readInt(S + 0xFC));
		HeapAllocator.free(a);
		HeapAllocator.free(b);
		assertEquals(20, RAM.readInt(b - 4));
		assertEquals(20, RAM.readInt(b + 12));
		assertEquals(0x100 - 60, RAM.readInt(S + 60)); // c still holds a and b apart
		HeapAllocator.free(c);
		// Freeing c leaves one free block of 0x100 bytes tagged at both ends.
		assertEquals(0x100, RAM.readInt(S));
		assertEquals(0x100, RAM.readInt(S + 0xFC));

		// a heap filled to its end: freeing the last block merges the free one below it
		HeapAllocator.init(S, S + 40);
		a = HeapAllocator.allocate(12);
		b = HeapAllocator.allocate(12);
		HeapAllocator.free(a);
		// 32 bytes need 40, the whole heap, which is free only once b is freed too.
		assertEquals(-1, HeapAllocator.allocate(32));
		HeapAllocator.free(b);
		assertEquals(a, HeapAllocator.allocate(32));
	}

	@Test
	public void onlyAnExactSizeIsReusedBelowTheFreePointer() {
		HeapAllocator.init(S, S + 0x100);
		HeapAllocator.allocate(12);
		int b = HeapAllocator.allocate(20);
		HeapAllocator.allocate(4);
		HeapAllocator.free(b);
		// b's free 28-byte block lies below the tail, so a 20-byte block comes from the tail at
		// S+60.
		assertEquals(S + 64, HeapAllocator.allocate(12)); // smaller: taken from the tail, b not split
		assertEquals(b, HeapAllocator.allocate(17)); // rounds to 20, b's size
		// b's footer sits after its 20 payload bytes.
		assertEquals(28 | USED, RAM.readInt(b + 20));
	}
}
