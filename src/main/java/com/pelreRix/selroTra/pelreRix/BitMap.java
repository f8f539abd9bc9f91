package com.pelreRix.selroTra.pelreRix;

import selroTra.selroTra.GlyphRange;
import selroTra.selroTra.selroTra.LayoutStack;

/**
 * The {@code BitMap} class stores one bit per pixel, packed row after row
 * into 32-bit words, most significant bit first.
 */
public class BitMap extends IntBitMask {

	/**
	 * BitMap memory.
	 */
	public GlyphRange memory;

	/**
	 * Initializes the current bitmap.
	 *
	 * @param pw The bitmap width in pixels.
	 * @param ph The bitmap height in pixels.
	 * @param bExtended 		True if every bit should be set initially.
	 */
	@Override
	public boolean allocate(int pw, int ph, boolean bExtended) {

		//store width and height
		this.width = (char) pw;
		this.height = (char) ph;

		// One word more than the pixels need, even when the count divides by 32: a 10x10 map has
		// 100 bits and gets 4 words.
		int iWords = ((width*height)>>>5)+1;
		int[] map = new int[iWords];

		//set every bit when requested
		if (bExtended) {
			int n = iWords;
			while (--n >= 0) {
				map[n]=0xFFFFFFFF;
			}
			// Keeps only the bits of real pixels in the last word: 100 pixels leave 4 bits there,
			// so that word becomes 0xF0000000.
			map[map.length-1]= 0xFFFFFFFF << (32 - ((pw*ph)&0x1F)); 
		}

		//wrap the words as memory
		memory = LayoutStack.map(map);

		//and as an integer array
		words = map;
		wordCount = words.length;

		return true;
	}

	@Override
	public void attach(int pw, int ph, GlyphRange source, int cwordCount) {
		this.width = (char) pw;
		this.height = (char) ph;

		memory = source;
		words = null;
		// The last argument is divided by four, so it is taken as a length in bytes.
		wordCount = (cwordCount >> 2);
	}

	@Override
	public void reset() {
		// Only words from allocate are released; attached memory has no words and is left alone.
		if (words!=null) {
			LayoutStack.unmap(words);	
			words=null;
		}		
	}

	@Override
	public int getBit(int px, int py) {
		
		int ww = width;
		
		if ((px<0) || (py<0) || (px>=ww)  || (py>=height)) {
			return 0;
		}
		
		// Pixels are numbered row after row, and bit 0 is the word's top bit: px 5, py 2, width 20
		// gives pixel 45, which is word 1, bit 13.
		int wordIdx = ((py * ww)+px)>>>5;
		int bitIdx = (((py * ww)+px)&0x1F);
		
		if ((wordIdx<0) || (wordIdx>=wordCount)) {
			return 0;
		}

		int data = memory.readInt(memory.getAddress()+(wordIdx<<2));
		return (data >>> ((32-bitIdx)-1)) & 0x01;

	}

	@Override
	public void setBit(int px, int py) {

		int ww = width;

		// Coordinates are not checked against width and height, so an x past the row end lands in
		// the next row; only the word range is guarded.
		int wordIdx = ((py * ww)+px)>>>5;
		int bitIdx = (((py * ww)+px)&0x1F);

		if ((wordIdx<0) || (wordIdx>=wordCount)) {
			return;
		}		

		//modify data in place
		int data = memory.readInt(memory.getAddress()+(wordIdx<<2));
		data = data | (0x01 << ((32-bitIdx)-1));
		memory.writeInt(memory.getAddress()+(wordIdx<<2),data);
	}

	@Override
	public void clearBit(int px, int py) {

		int ww = width;

		int wordIdx = ((py * ww)+px)>>>5;
		int bitIdx = (((py * ww)+px)&0x1F);

		if ((wordIdx<0) || (wordIdx>=wordCount)) {
			return;
		}	
		
		int data = memory.readInt(memory.getAddress()+(wordIdx<<2));
		data = data & ~(0x01 << ((32-bitIdx)-1));
		memory.writeInt(memory.getAddress()+(wordIdx<<2),data);
	}

	/**
	 * Returns the x of the first clear pixel at or after px in row py, or the width when the rest
	 * of the row is set; out-of-range input returns px.
	 */
	@Override
	public int findNextClear(int px, int py) {

		int ww = width;

		if ((py<0) || (py>=height) || (px<0) || (px>=ww)) {
			return px;
		}

		int wordIdx = ((py * ww)+px)>>>5;
		int bitIdx = (((py * ww)+px)&0x1F);

		int wordEnd = (((py+1) * ww)-1)>>>5;
		int bitEnd = ((((py+1) * ww)-1)&0x1F);

		//skip the run of set bits..

		int data;
		// The mask keeps the bits from px to the word end; if any is clear, or this is the row's
		// last word, the search stays in this word.
		int mask = -1;
		mask = (mask >>> bitIdx);

		//we don't need to look for the next word
		if (((data = memory.readInt(memory.getAddress()+(wordIdx<<2)) & mask) != mask) || (wordIdx==wordEnd)) {
			data = (data << bitIdx);
		}else{
			// we need to look for next word
			bitIdx = 0;
			while (wordIdx<wordEnd){
				wordIdx++;
				if (memory.readInt(memory.getAddress()+(wordIdx<<2))!=-1) {
					break;
				}
			}
			data = memory.readInt(memory.getAddress()+(wordIdx<<2));
		}
		
		//look for first clear bit within

		while ((data&0x80000000)==0x80000000) {
			data <<= 0x01;
			bitIdx++;
		}


		// A clear bit past the row's last pixel, or none at all, reports the width.
		if ((wordIdx==wordEnd) && (bitIdx>bitEnd)) {
			return ((wordIdx<<5)+bitEnd)%ww + 1;
		} else 	{
			return ((wordIdx<<5)+bitIdx)%ww;
		}

	}

	/**
	 * Returns the x of the first set pixel at or after px in row py, or the width when none is
	 * set; out-of-range input returns px+1.
	 */
	@Override
	public int findNextSet(int px, int py) {

		int ww = width;

		if ((py<0) || (py>=height)  || (px<0) || (px>=ww)) {
			return px+1;
		}


		int wordIdx = ((py * ww)+px)>>>5;
		int bitIdx = (((py * ww)+px)&0x1F);

		int wordEnd = (((py+1) * ww)-1)>>>5;
		int bitEnd = ((((py+1) * ww)-1)&0x1F);

		//look for next set bit..

		int data;
		// The mask keeps the bits from px to the word end; the next words are read only when all
		// of those bits are clear.
		int mask = -1;
		mask = (mask >>> bitIdx);

		//we don't need to look for the next word
		if (((data = memory.readInt(memory.getAddress()+(wordIdx<<2)) & mask) != 0) || (wordIdx==wordEnd)) {
			data = (data << bitIdx);
		}else{

			// we need to look for next word

			bitIdx = 0;
			while (wordIdx<wordEnd){
				wordIdx++;
				if (memory.readInt(memory.getAddress()+(wordIdx<<2))!=0) {
					break;
				}
			}

			data = memory.readInt(memory.getAddress()+(wordIdx<<2));
		}

		//look for first set bit within

		if (data!=0) {
			// Runs only on a nonzero word, because the shift never reaches a set bit in zero; a
			// zero word reports the width.
			while ((data|0x7FFFFFFF)==0x7FFFFFFF) {
				data <<= 0x01;
				bitIdx++;
			}
		}

		if ((data==0) || ((wordIdx==wordEnd) && (bitIdx>bitEnd))) {
			return ((wordIdx<<5)+bitEnd)%ww + 1;
		} else 	{
			return ((wordIdx<<5)+bitIdx)%ww;
		}
	}


}
