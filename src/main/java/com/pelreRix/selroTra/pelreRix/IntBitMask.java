/*
 * Supplies BitMask storage as a Java int array of the requested size, giving its
 * LayoutStack-mapped address as the base; reset drops the array.
 */
package com.pelreRix.selroTra.pelreRix;

import selroTra.selroTra.selroTra.LayoutStack;

public class IntBitMask extends BitMask {
    public int[] words;

    @Override
    protected int allocateWords(int wordCount) {
        this.words = new int[wordCount];
        return LayoutStack.map(this.words).getAddress();
    }

    @Override
    public void reset() {
        super.reset();
        if (this.words != null) {
            this.words = null;
        }
    }
}
