/*
 * Keeps one bit per pixel, row by row, at bit index y * width + x. Bits are packed 32 to a word,
 * with index 0 in the most significant bit, and read and written through the Allocator at
 * baseAddress. Storage comes from allocate, via the subclass's allocateWords, or from attach,
 * which points at existing data. findNextClear and findNextSet let callers skip runs within a row
 * a word at a time.
 */
package com.pelreRix.selroTra.pelreRix;

import selroTra.selroTra.Allocator;
import selroTra.selroTra.GlyphRange;

import com.pelreRix.selroTra.Flags;

public abstract class BitMask
implements Flags {
    /**
     * Byte address of word 0; wordCount bounds which words the bit accessors may touch.
     */
    protected int baseAddress;
    protected int wordCount;
    protected char width;
    protected char height;

    public void reset() {
    }

    public boolean allocate(int width, int height, boolean clear) {
        // One word more than width * height / 32: 5 by 5 is 25 bits and takes 1 word, and 8 by 8
        // takes 3.
        int words = (width * height >>> 5) + 1;
        int handle = this.allocateWords(words);
        // A result of -1 from allocateWords leaves the mask's fields unchanged and returns false.
        if (handle != -1) {
            if (clear) {
                // Every word is first filled with ones; for 5 by 5 the last word is then narrowed
                // to -1 << 7, whose top 25 bits cover the pixels.
                int index = words;
                while (--index >= 0) {
                    Allocator.getInstance().writeInt(handle + (index << 2), -1);
                }
                // Only the bits covering the bitmap stay set in the last word
                Allocator.getInstance().writeInt(handle + (words - 1 << 2), -1 << 32 - (width * height & 31));
            }
            this.width = (char)width;
            this.height = (char)height;
            this.baseAddress = handle;
            this.wordCount = words;
            return true;
        }
        return false;
    }

    public void attach(int width, int height, GlyphRange data, int n) {
        this.width = (char)width;
        this.height = (char)height;
        this.baseAddress = data.getAddress();
        // n is a length in bytes, so 40 bytes give 10 words.
        this.wordCount = n >> 2;
    }

    public int getBit(int x, int y) {
        char maxWidth = this.width;
        if (x < 0 || y < 0 || x >= maxWidth || y >= this.height) {
            return 0;
        }
        // With width 10, x 3 and y 1 is bit 13 of word 0, read by shifting right 32 - 13 - 1 = 18
        // places.
        int bitIndex = y * maxWidth + x;
        int wordIndex = bitIndex >>> 5;
        int bit = bitIndex & 31;
        if (wordIndex < 0 || wordIndex >= this.wordCount) {
            return 0;
        }
        int address = this.baseAddress + (wordIndex << 2);
        return Allocator.getInstance().readInt(address) >>> 32 - bit - 1 & 1;
    }

    public void setBit(int x, int y) {
        int bitIndex = y * this.width + x;
        int wordIndex = bitIndex >>> 5;
        int bit = bitIndex & 31;
        if (wordIndex < 0 || wordIndex >= this.wordCount) {
            return;
        }
        int address = this.baseAddress + (wordIndex << 2);
        Allocator.getInstance().writeInt(address, Allocator.getInstance().readInt(address) | 1 << 32 - bit - 1);
    }

    public void clearBit(int x, int y) {
        int bitIndex = y * this.width + x;
        int wordIndex = bitIndex >>> 5;
        int bit = bitIndex & 31;
        if (wordIndex < 0 || wordIndex >= this.wordCount) {
            return;
        }
        int address = this.baseAddress + (wordIndex << 2);
        Allocator.getInstance().writeInt(address, Allocator.getInstance().readInt(address) & ~(1 << 32 - bit - 1));
    }

    // Scans row y from x while bits are set; returns the first column past that run
    public int findNextClear(int x, int y) {
        char rowWidth = this.width;
        if (y >= 0 && y < this.height && x >= 0 && x < rowWidth) {
            int bitIndex = y * rowWidth + x;
            int wordIndex = bitIndex >>> 5;
            int bit = bitIndex & 31;
            int lastIndex = (y + 1) * rowWidth - 1;
            int lastWord = lastIndex >>> 5;
            int lastBit = lastIndex & 31;
            int address = this.baseAddress + (wordIndex << 2);
            int masked;
            int word;
            // masked keeps the word's bits from the start position on. If all of those are set and
            // the row goes on into later words, whole words of ones are skipped until one has a
            // clear bit or the row's last word is reached, and counting restarts at bit 0 of that
            // word.
            if ((masked = Allocator.getInstance().readInt(address) & -1 >>> bit) == -1 >>> bit && wordIndex != lastWord) {
                while (wordIndex < lastWord) {
                    wordIndex++;
                    address += 4;
                    if (Allocator.getInstance().readInt(address) != -1) {
                        break;
                    }
                }
                bit = 0;
                word = Allocator.getInstance().readInt(address);
            } else {
                // The shift moves the start bit to the top, so the loop below counts the run of
                // ones from it.
                word = masked << bit;
            }
            while ((word & 0x80000000) == Integer.MIN_VALUE) {
                word <<= 1;
                bit++;
            }
            // A run reaching past the row's last bit returns the row width: with width 10 and row
            // 0 fully set, lastBit is 9, so the result is 10.
            if (wordIndex == lastWord && bit > lastBit) {
                return ((wordIndex << 5) + lastBit) % rowWidth + 1;
            }
            return ((wordIndex << 5) + bit) % rowWidth;
        }
        return x;
    }

    // Scans row y from x while bits are clear; returns the first column past that run
    public int findNextSet(int x, int y) {
        char rowWidth = this.width;
        if (y >= 0 && y < this.height && x >= 0 && x < rowWidth) {
            int bitIndex = y * rowWidth + x;
            int wordIndex = bitIndex >>> 5;
            int bit = bitIndex & 31;
            int lastIndex = (y + 1) * rowWidth - 1;
            int lastWord = lastIndex >>> 5;
            int lastBit = lastIndex & 31;
            int address = this.baseAddress + (wordIndex << 2);
            int masked;
            int word;
            // Same word skipping as findNextClear, but over words that are all zero.
            if ((masked = Allocator.getInstance().readInt(address) & -1 >>> bit) == 0 && wordIndex != lastWord) {
                while (wordIndex < lastWord) {
                    wordIndex++;
                    address += 4;
                    if (Allocator.getInstance().readInt(address) != 0) {
                        break;
                    }
                }
                bit = 0;
                word = Allocator.getInstance().readInt(address);
            } else {
                word = masked << bit;
            }
            if (word != 0) {
                while ((word | 0x7FFFFFFF) == Integer.MAX_VALUE) {
                    word <<= 1;
                    bit++;
                }
            }
            // When no set bit appears before the row ends, the result is the row width, as for a
            // full run in findNextClear.
            if (word != 0 && (wordIndex != lastWord || bit <= lastBit)) {
                return ((wordIndex << 5) + bit) % rowWidth;
            }
            return ((wordIndex << 5) + lastBit) % rowWidth + 1;
        }
        return x + 1;
    }

    protected abstract int allocateWords(int count);
}
