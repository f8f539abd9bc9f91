package selroTra.selroTra;

/**
 * A range of the address space, from start to end, inside a parent range (the address space is
 * one, so the parent is not kept); reads and writes go to
 * the address space at absolute addresses.
 */
public class GlyphRange extends Allocator {

	private final int start;
	private final int end;

	public GlyphRange(int start, int end, Allocator parent) {
		this.start = start;
		this.end = end;
	}

	/**
	 * @return the start address
	 */
	public int getAddress() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
