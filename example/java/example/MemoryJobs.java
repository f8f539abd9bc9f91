package example;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import com.pelreRix.pelreRix.HeapAllocator;
import com.pelreRix.selroTra.pelreRix.BitMap;
import com.pelreRix.selroTra.pelreRix.IntBitMask;
import com.pelreRix.selroTra.pelreRix.NativeBlock;

import selroTra.bosStackC.DateFormatter;
import selroTra.bosStackC.pelreRix.JarArchive;
import selroTra.bosStackC.pelreRix.JarEntryInfo;
import selroTra.pelreRix.FileLocation;
import selroTra.selroTra.Allocator;
import selroTra.selroTra.ByteText;
import selroTra.selroTra.GlyphRange;
import selroTra.selroTra.selroTra.LayoutStack;

/**
 * The memory jobs: the boundary-tag heap, the bit masks, a jar archive and a date. The heap is
 * re-initialised here, so other jobs must not hold heap blocks across this one.
 */
public class MemoryJobs {

	public static void run() {
		heap();
		masks();
		jar();
		date();
	}

	private static void heap() {
		System.out.println("== heap ==");
		if (System.getProperty("ExternalAllocatorStart") == null) {
			System.setProperty("ExternalAllocatorStart", "0x20000000");
			System.setProperty("ExternalAllocatorEnd", "0x20000400");
		}
		HeapAllocator.initExternal();
		allocate(10);
		int b = allocate(16);
		allocate(4);
		int d = allocate(30);
		HeapAllocator.free(b);
		System.out.println("free " + hex(b) + " (middle block, stays apart)");
		HeapAllocator.free(d);
		System.out.println("free " + hex(d) + " (tail, merges back)");
		allocate(13);
		allocate(2000);
		HeapAllocator.dump();
	}

	private static void masks() {
		System.out.println("== bit masks ==");
		IntBitMask mask = new IntBitMask();
		mask.allocate(40, 1, true);
		System.out.println("IntBitMask 40x1 filled: " + hex(mask.words[0]) + " " + hex(mask.words[1]));
		mask.clearBit(5, 0);
		System.out.println("clear x5: get(5)=" + mask.getBit(5, 0) + " get(6)=" + mask.getBit(6, 0)
				+ " nextClear(5)=" + mask.findNextClear(5, 0) + " nextSet(6)=" + mask.findNextSet(6, 0));

		BitMap filled = new BitMap();
		filled.allocate(10, 10, true);
		System.out.println("BitMap 10x10 filled: " + hex(filled.words[0]) + " " + hex(filled.words[3]));
		BitMap map = new BitMap();
		map.allocate(10, 10, false);
		for (int x = 0; x < 10; x++) {
			if (x != 5) {
				map.setBit(x, 3); // row 3 is bits 30..39: it crosses the first word end
			}
		}
		System.out.println("BitMap 10x10 row 3 set but x5: " + hex(map.words[0]) + " " + hex(map.words[1]));
		System.out.println("row 3: nextSet(0)=" + map.findNextSet(0, 3) + " nextClear(5)=" + map.findNextClear(5, 3)
				+ " nextSet(6)=" + map.findNextSet(6, 3) + "; row 2: nextClear(0)=" + map.findNextClear(0, 2));
		filled.reset();
		map.reset();

		int[] raw = { 0x80000001, 0 };
		GlyphRange range = LayoutStack.map(raw);
		BitMap view = new BitMap();
		view.attach(32, 2, range, 8);
		view.setBit(0, 1);
		System.out.println("attached 32x2: get(0,0)=" + view.getBit(0, 0) + " get(31,0)=" + view.getBit(31, 0)
				+ " get(1,0)=" + view.getBit(1, 0) + "; after set(0,1) raw[1]=" + hex(raw[1]));
		LayoutStack.unmap(raw);

		// The heap hands the block's two words (an 8-byte request) where this probe lands.
		int address = HeapAllocator.allocate(8);
		HeapAllocator.free(address);
		NativeBlock block = new NativeBlock();
		block.allocate(20, 2, true);
		System.out.println("NativeBlock 20x2 filled at " + hex(address) + ": " + hex(Allocator.getInstance().readInt(address))
				+ " " + hex(Allocator.getInstance().readInt(address + 4)) + " nextSet(0,1)=" + block.findNextSet(0, 1));
		block.reset();
		block.reset();
		System.out.print("after two resets the block is back in the heap: ");
		HeapAllocator.free(allocate(8));
	}

	private static void jar() {
		System.out.println("== jar ==");
		try {
			File dir = Files.createTempDirectory("memjobs").toFile();
			File file = new File(dir, "jobs.jar");
			try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
				out.putNextEntry(new JarEntry("hello.txt"));
				out.write("Hello, jar!".getBytes());
				out.putNextEntry(new JarEntry("data/five.bin"));
				out.write(new byte[] { 1, 2, 3, 4, 5 });
			}

			JarArchive archive = new JarArchive(new FileLocation(file.getPath()));
			for (JarEntryInfo info : archive.getEntries()) {
				System.out.println("entry " + info.getName() + " (" + info.getSize() + " bytes)");
			}
			JarEntryInfo hello = archive.getEntry(new ByteText("hello.txt".getBytes()));
			System.out.println("read hello.txt: " + new String(archive.readEntry(hello)));
			JarEntryInfo missing = archive.getEntry(new ByteText("missing.txt".getBytes()));
			System.out.println("missing.txt: entry " + missing.getEntry() + ", read " + archive.readEntry(missing));
			System.out.println("name " + new File(archive.getName().toString()).getName() + ", size " + archive.size());
			archive.close();

			JarArchive byName = new JarArchive(new ByteText(file.getPath().getBytes()));
			System.out.println("opened by name: size " + byName.size());
			byName.close();
			file.delete();
			dir.delete();
		} catch (IOException e) {
			System.out.println("jar: " + e);
		}
	}

	private static void date() {
		System.out.println("== date ==");
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			DateFormatter formatter = new DateFormatter(1700000000000L);
			System.out.println("1700000000000 ms, UTC: " + formatter.format2(new ByteText("yyyy-MM-dd".getBytes())) + " "
					+ formatter.format2(new ByteText("HH:mm:ss".getBytes())));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private static int allocate(int size) {
		int address = HeapAllocator.allocate(size);
		System.out.println("allocate " + size + " -> " + (address == -1 ? "-1" : hex(address)));
		return address;
	}

	private static String hex(int value) {
		return String.format("0x%08X", value);
	}
}
