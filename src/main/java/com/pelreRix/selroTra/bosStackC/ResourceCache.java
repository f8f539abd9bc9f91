package com.pelreRix.selroTra.bosStackC;

import java.util.HashMap;
import java.util.Map;

import com.fenreren.hil.HIL;

import selroTra.selroTra.GlyphRange;

/**
 * Resources opened through the host, kept by name until the cache is cleared.
 */
public class ResourceCache {

	private static final Map<String, byte[]> resources = new HashMap<>();

	public static synchronized void clear() {
		resources.clear();
	}

	/**
	 * @param path a range holding the resource name
	 * @param length the name's length in bytes
	 * @param offset where the name starts in the range
	 * @return the resource's bytes, or null when the host has none of that name
	 */
	public static synchronized Object open(GlyphRange path, int length, int offset) {
		String name = new String(path.readBytes(path.getAddress() + offset, length));
		return resources.computeIfAbsent(name, HIL.getInstance()::getResourceContent);
	}
}
