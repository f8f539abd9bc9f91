package selroTra.selroTra.selroTra;

import java.util.ArrayList;
import java.util.List;

import selroTra.selroTra.Allocator;
import selroTra.selroTra.GlyphRange;

/**
 * Maps Java arrays into the address space and keeps what is mapped or allocated on a stack:
 * release(mark) drops everything mapped or allocated after the mark.
 */
public class LayoutStack {

	private static final List<Object> stack = new ArrayList<>();
	/** The push number of each stack entry; a mark is a push number, so unmap cannot shift it. */
	private static final List<Integer> pushes = new ArrayList<>();
	private static int pushCount;

	public static GlyphRange map(byte[] array) {
		return mapArray(array);
	}

	public static GlyphRange map(char[] array) {
		return mapArray(array);
	}

	public static GlyphRange map(int[] array) {
		return mapArray(array);
	}

	private static synchronized GlyphRange mapArray(Object array) {
		int address = Allocator.map(array);
		if (!stack.contains(array)) {
			push(array);
		}
		return new GlyphRange(address, address + Allocator.byteLength(array), Allocator.getInstance());
	}

	public static synchronized void unmap(Object array) {
		Allocator.unmap(array);
		int index = stack.indexOf(array);
		if (index >= 0) {
			stack.remove(index);
			pushes.remove(index);
		}
	}

	private static void push(Object object) {
		stack.add(object);
		pushes.add(pushCount++);
	}

	/**
	 * Maps the characters of the text.
	 */
	public static GlyphRange toRange(String text) {
		return map(text.toCharArray());
	}

	public static GlyphRange toRange(char[] text) {
		return map(text);
	}

	/**
	 * @return the byte at offset from the range's address
	 */
	public static byte readByte(GlyphRange range, int offset) {
		return range.readByte(range.getAddress() + offset);
	}

	public static synchronized int mark() {
		return pushCount;
	}

	/**
	 * Keeps the object until the release of the current mark, and returns it.
	 */
	public static synchronized Object allocate(Object object) {
		push(object);
		return object;
	}

	public static synchronized void release(int mark) {
		while (!stack.isEmpty() && pushes.get(pushes.size() - 1) >= mark) {
			pushes.remove(pushes.size() - 1);
			Allocator.unmap(stack.remove(stack.size() - 1));
		}
	}

	public static int releaseAndReturn(int value, int mark) {
		release(mark);
		return value;
	}
}
