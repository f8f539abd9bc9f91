package com.pelreRix.selroTra.pelreRix;

import com.pelreRix.pelreRix.HeapAllocator;

/**
 * The {@code NativeBlock} class allocates its words through the {@link HeapAllocator}.
 */
public class NativeBlock extends BitMask {
	
	/**
	 * Zero means no block is held, so freeBlock frees each handle at most once.
	 */
	private int handle;
	
	@Override
	public void reset() {	
		freeBlock();
	}

	@Override
	protected int allocateWords(int iSize) {
		
		// Four bytes per word; on failure -1 is returned and the held handle stays as it was.
		int iHandle = HeapAllocator.allocate(iSize<<2);
		
		if (iHandle == -1) {
			return -1;
		}
		
		//store handle locally.
		handle = iHandle;
		return iHandle;
		
	}
	
	public void release() {
		freeBlock();
	}
	
	private void freeBlock() {
		if (handle!=0) {
			HeapAllocator.free(handle);
			handle=0;
		}	
	}


}
