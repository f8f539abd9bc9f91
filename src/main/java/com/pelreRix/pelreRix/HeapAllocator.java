/*
 * Manages a heap over an address range of the memory reached through Allocator.getInstance(),
 * keeping its state in static fields, so init or initExternal must run before allocate, free or
 * dump. Each block has a 4-byte header and a 4-byte footer, both holding its total size, with the
 * top bit set while it is used. Blocks below freePointer are reused only on an exact size match.
 * The free tail from freePointer to heapEnd is split for new blocks, and free merges free blocks
 * lying just below it back into that tail.
 */
package com.pelreRix.pelreRix;

import selroTra.selroTra.Allocator;
import selroTra.selroTra.AddressFormatter;
import selroTra.selroTra.Console;
import selroTra.selroTra.IntValues;
import selroTra.selroTra.ByteText;
import selroTra.selroTra.selroTra.LayoutStack;

public class HeapAllocator
{
	public static final int NONE = 0;
	public static final int FAILURE = -1;
	public static final int UNKNOWN = -1;
	public static final int ALIGNMENT = 4;
	
	/**
	 * Top bit marks a header or footer as used; the low 31 bits, taken with 0x7fffffff, are the
	 * block size including header and footer.
	 */
	public static final int USED_BIT = 0x80000000;
	public static final int USED_MASK = 0x80000000;
	public static final boolean DEBUG = false;
	
	private static int heapStart;
	private static int heapEnd;
	private static int freePointer;
	
	public static void initExternal()
	{
		int externalStart = IntValues.parse(LayoutStack.toRange("ExternalAllocatorStart"));
		int externalEnd = IntValues.parse(LayoutStack.toRange("ExternalAllocatorEnd"));
		init(externalStart, externalEnd);
	}
	
	public static void init(int startAddress, int endAddress)
	{
		freePointer = startAddress;
		heapStart = startAddress;
		heapEnd = endAddress;
		int header = startAddress;
		int footer = endAddress;
		
		// A range of 8 bytes or less gets no header or footer, and allocate then always returns
		// FAILURE.
		if (isValidRange(header, footer))
		{
			int size = footer - header;
			
			Allocator.getInstance().writeInt(header, size);
			Allocator.getInstance().writeInt(footer - 4, size);
		}
	}
	
	public static int allocate(int size)
	{
		int result = FAILURE;
		
		// Check Heap
		if (isValidRange(heapStart, heapEnd))
		{
			// Align size
			if ((size & ALIGNMENT - 1) != 0)
			{
				// Rounds up to a multiple of 4: a request of 5 gives (5 & ~3) + 4 = 8, and the 8
				// bytes added next for header and footer make a 16-byte block.
				size = (size & ~(ALIGNMENT - 1)) + ALIGNMENT;
			}
			// Add header and footer
			size += 8;
			
			// Search block in heap
			int current = heapStart;
			// Reuses a freed block below freePointer only if its total size equals the rounded
			// request exactly.
			while (current != freePointer)
			{
				int blockSize = Allocator.getInstance().readInt(current);
				boolean isFree = (blockSize & USED_MASK) == 0;
				blockSize &= 0x7fffffff;
				
				if (isFree && blockSize == size)
				{
					// Mark used and return
					result = current + 4;
					Allocator.getInstance().writeInt(current, blockSize | USED_BIT);
					Allocator.getInstance().writeInt(current + size - 4, blockSize | USED_BIT);
					break;
				}
				current += blockSize;
			} 
			
			if (result == FAILURE)
			{
				// Empty block
				int blockSize = Allocator.getInstance().readInt(current);
				boolean isFree = (blockSize & USED_MASK) == 0;
				blockSize &= 0x7fffffff;
				
				// Otherwise the tail is split: a 100-byte tail and a 16-byte request leave 84
				// bytes, written as the new tail size at current + 16 and at heapEnd - 4.
				if (isFree && size <= blockSize)
				{
					Allocator.getInstance().writeInt(current, size | USED_BIT);
					Allocator.getInstance().writeInt(current + size - 4, size | USED_BIT);
					
					int remaining = blockSize - size;
					// freePointer moves only when at least 8 bytes remain for a header and footer.
					if (remaining >= 8)
					{
						freePointer = current + size;
						Allocator.getInstance().writeInt(freePointer, remaining);
						Allocator.getInstance().writeInt(heapEnd - 4, remaining);
					}
					
					result = current + 4;
				}
			}
		}
		return result;
	}
	
	public static void free(int address)
	{
		// Search header
		int current = address - 4;
		
		// Set free
		int blockSize = Allocator.getInstance().readInt(current) & 0x7fffffff;
		Allocator.getInstance().writeInt(current, blockSize);
		Allocator.getInstance().writeInt(current +(blockSize - 4), blockSize);
		
		// Check if can free end of heap
		if (freePointer == current || (Allocator.getInstance().readInt(freePointer) & USED_MASK) == 0)
		{
			int freeSize =heapEnd - freePointer;
			current = freePointer;
			// Free block backward
			while (current > heapStart + 4)
			{
				// Walks back through footers. Example: a used 16-byte block at heapStart, a freed
				// 16-byte block after it, and a 68-byte tail at +32. The free footer at +28 moves
				// freePointer to +16 with 84 bytes, and the used footer at +12 stops the walk.
				if ((Allocator.getInstance().readInt(current - 4) & USED_MASK) == 0)
				{
					// Add size
					int blockSize1 = Allocator.getInstance().readInt(current - 4) & 0x7fffffff;
					freeSize += blockSize1;
					// Next block
					current -= blockSize1;
					freePointer = current;
				}
				else
				{
					break;
				}
			}
			// Set freePointer
			Allocator.getInstance().writeInt(freePointer, freeSize);
			Allocator.getInstance().writeInt(heapEnd - 4, freeSize);
		}
	}
	
	public static void dump()
	{
		int start = heapStart;
		int end = heapEnd;
		ByteText startDump = AddressFormatter.format(start);
		ByteText endDump = AddressFormatter.format(end);
		Console.print(LayoutStack.toRange("start address = "));
		Console.println(startDump);
		Console.print(LayoutStack.toRange("end address   = "));
		Console.println(endDump);
		startDump.release();
		endDump.release();
		
		int total = end - start;
		Console.print(LayoutStack.toRange("total         = "));
		Console.print(total);
		Console.println(LayoutStack.toRange(" bytes"));
		
		int current = start;
		int nbBlock = 0;
		// Blocks are stepped by header size; one that would run past end is left out of the
		// listing but still advances current.
		while (current < end)
		{
			int blockSize = Allocator.getInstance().readInt(current);
			boolean isFree = (blockSize & USED_MASK) == 0;
			blockSize &= 0x7fffffff;
			
			if (current + blockSize <= end)
			{
				int unmaskedAddress = current + 4;
				
				ByteText address = AddressFormatter.format(unmaskedAddress);
				ByteText blockEnd = AddressFormatter.format(current + blockSize - 4);
				
				Console.println(LayoutStack.toRange("-----------------"));
				Console.print(LayoutStack.toRange("Block "));
				Console.print(nbBlock);
				Console.print(isFree ? LayoutStack.toRange(" [FREE]") : LayoutStack.toRange(" [FULL]"));
				Console.println(LayoutStack.toRange(" :"));
				
				Console.print(LayoutStack.toRange("Address = "));
				Console.print(address);
				Console.print(LayoutStack.toRange(" - "));
				Console.println(blockEnd);
				
				Console.print(LayoutStack.toRange("Size = "));
				Console.print(blockSize);
				Console.println(LayoutStack.toRange(" bytes"));
				
				address.release();
				blockEnd.release();
				nbBlock++;
			}
			current += blockSize;
		}
		Console.println(LayoutStack.toRange("================="));
		Console.print(LayoutStack.toRange("Nb Blocks = "));
		Console.printValue(nbBlock);
	}
	
	private static boolean isValidRange(int startAddress, int endAddress)
	{	
		return endAddress - startAddress > 8;
	}
}
