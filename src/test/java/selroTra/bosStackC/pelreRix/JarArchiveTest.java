/*
 * Writes a two-entry jar into a temporary folder, then checks that JarArchive lists, reads and
 * names its entries, whether it is opened from a FileLocation or from a byte-text path.
 */
package selroTra.bosStackC.pelreRix;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import selroTra.pelreRix.FileLocation;
import selroTra.selroTra.ByteText;

public class JarArchiveTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsReadsAndNamesEntries() throws Exception {
		File file = folder.newFile("t.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new JarEntry("a.txt"));
			out.write("hello".getBytes());
			// b/c.bin gets no bytes; closing the stream finishes the archive before JarArchive
			// opens it.
			out.putNextEntry(new JarEntry("b/c.bin"));
		}
		JarArchive jar = new JarArchive(new FileLocation(file.getPath()));
		JarEntryInfo[] entries = jar.getEntries();
		// Entries come back in the order they were written: index 0 is a.txt with its five bytes,
		// index 1 is b/c.bin.
		assertEquals("b/c.bin", entries[1].getName().toString());
		assertEquals(5, entries[0].getSize());
		assertEquals("hello", new String(jar.readEntry(jar.getEntry(new ByteText("a.txt".getBytes())))));
		// An unknown name still gives an info object, not null; it wraps no entry, and reading it
		// gives null rather than throwing.
		JarEntryInfo unknown = jar.getEntry(new ByteText("x".getBytes()));
		assertNull(unknown.getEntry());
		assertNull(jar.readEntry(unknown));
		assertEquals(file.getPath(), jar.getName().toString());
		assertEquals(2, jar.size());
		jar.close();
		// The byte-text constructor must open the same file and see the same two entries.
		JarArchive byName = new JarArchive(new ByteText(file.getPath().getBytes()));
		assertEquals(2, byName.getEntries().length);
		byName.close();
	}
}
