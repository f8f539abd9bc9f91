package selroTra.selroTra;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The emulated address space, little-endian, at absolute int addresses. Arrays mapped by
 * LayoutStack are live: address A+4i of an int[] mapped at A is element i. Every other address is
 * plain RAM, zero until written.
 */
public class Allocator {

	private static final Allocator INSTANCE = new Allocator();

	/** First address given to a mapped array; RAM below it is free for the heap. */
	private static final int MAPPED_BASE = 0x40000000;
	private static final int PAGE_BITS = 12;

	private static final TreeMap<Integer, Object> mapped = new TreeMap<>();
	private static final Map<Object, Integer> addresses = new java.util.IdentityHashMap<>();
	private static final Map<Integer, byte[]> pages = new HashMap<>();
	private static int nextAddress = MAPPED_BASE;

	protected Allocator() {
	}

	public static Allocator getInstance() {
		return INSTANCE;
	}

	/**
	 * Gives the array an address, or the one it already has.
	 */
	public static synchronized int map(Object array) {
		Integer address = addresses.get(array);
		if (address == null) {
			address = nextAddress;
			// 8-byte aligned, with a gap so that ranges never touch
			nextAddress += (byteLength(array) + 15) & ~7;
			mapped.put(address, array);
			addresses.put(array, address);
		}
		return address;
	}

	/**
	 * @return true when the array was mapped
	 */
	public static synchronized boolean unmap(Object array) {
		Integer address = addresses.remove(array);
		if (address != null) {
			mapped.remove(address);
		}
		return address != null;
	}

	public static int byteLength(Object array) {
		if (array instanceof int[]) {
			return ((int[]) array).length << 2;
		}
		if (array instanceof char[]) {
			return ((char[]) array).length << 1;
		}
		return ((byte[]) array).length;
	}

	private static synchronized Map.Entry<Integer, Object> find(int address) {
		Map.Entry<Integer, Object> entry = mapped.floorEntry(address);
		if (entry != null && address - entry.getKey() < byteLength(entry.getValue())) {
			return entry;
		}
		return null;
	}

	private static synchronized byte[] page(int address) {
		return pages.computeIfAbsent(address >>> PAGE_BITS, p -> new byte[1 << PAGE_BITS]);
	}

	public byte readByte(int address) {
		Map.Entry<Integer, Object> entry = find(address);
		if (entry == null) {
			return page(address)[address & ((1 << PAGE_BITS) - 1)];
		}
		Object array = entry.getValue();
		int offset = address - entry.getKey();
		if (array instanceof int[]) {
			return (byte) (((int[]) array)[offset >> 2] >> ((offset & 3) << 3));
		}
		if (array instanceof char[]) {
			return (byte) (((char[]) array)[offset >> 1] >> ((offset & 1) << 3));
		}
		return ((byte[]) array)[offset];
	}

	public void writeByte(int address, int value) {
		Map.Entry<Integer, Object> entry = find(address);
		if (entry == null) {
			page(address)[address & ((1 << PAGE_BITS) - 1)] = (byte) value;
			return;
		}
		Object array = entry.getValue();
		int offset = address - entry.getKey();
		if (array instanceof int[]) {
			int shift = (offset & 3) << 3;
			int[] ints = (int[]) array;
			ints[offset >> 2] = (ints[offset >> 2] & ~(0xFF << shift)) | ((value & 0xFF) << shift);
		} else if (array instanceof char[]) {
			int shift = (offset & 1) << 3;
			char[] chars = (char[]) array;
			chars[offset >> 1] = (char) ((chars[offset >> 1] & ~(0xFF << shift)) | ((value & 0xFF) << shift));
		} else {
			((byte[]) array)[offset] = (byte) value;
		}
	}

	/**
	 * @return a copy of the length bytes from the address
	 */
	public byte[] readBytes(int address, int length) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = readByte(address + i);
		}
		return bytes;
	}

	public char readChar(int address) {
		return (char) (readByte(address) & 0xFF | (readByte(address + 1) & 0xFF) << 8);
	}

	public short readShort(int address) {
		return (short) readChar(address);
	}

	public int readInt(int address) {
		Map.Entry<Integer, Object> entry = find(address);
		if (entry != null && entry.getValue() instanceof int[] && ((address - entry.getKey()) & 3) == 0) {
			return ((int[]) entry.getValue())[(address - entry.getKey()) >> 2];
		}
		return readChar(address) | readChar(address + 2) << 16;
	}

	public void writeInt(int address, int value) {
		Map.Entry<Integer, Object> entry = find(address);
		if (entry != null && entry.getValue() instanceof int[] && ((address - entry.getKey()) & 3) == 0) {
			((int[]) entry.getValue())[(address - entry.getKey()) >> 2] = value;
			return;
		}
		for (int i = 0; i < 4; i++) {
			writeByte(address + i, value >> (i << 3));
		}
	}
}
