/*
 * Wraps a JarEntry built from a name or from an existing entry. getName returns the name as
 * default-charset bytes, and getSize returns the uncompressed size, or -1 if it is unknown.
 */
package selroTra.bosStackC.pelreRix;

import selroTra.selroTra.ByteText;

import java.util.jar.JarEntry;

public class JarEntryInfo
{
	private JarEntry entry;

	public JarEntry getEntry()
	{
		return entry;
	}
	
	public JarEntryInfo(ByteText name)
	{
		entry = new JarEntry(name.toString());
	}
	
	public JarEntryInfo(JarEntry entry)
	{
		this.entry = entry;
	}
	
	public ByteText getName()
	{
		return new ByteText(entry.getName().getBytes());
	}
	
	public long getSize()
	{
		return entry.getSize();
	}
}
