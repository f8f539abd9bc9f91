/*
 * Opens a jar file when constructed, turning any IOException into an unchecked RuntimeException
 * that carries only its message. After that, entries are listed, looked up and read through
 * JarEntryInfo wrappers. Names come back out as default-charset bytes wrapped in ByteText.
 */
package selroTra.bosStackC.pelreRix;

import selroTra.pelreRix.FileLocation;
import selroTra.selroTra.ByteText;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarArchive
{
	private JarFile jarFile;
	
	public static final int OPEN_READ = 1;
	public static final int OPEN_DELETE = 4;
	
	public JarArchive(FileLocation location)
	{
		try
		{
			jarFile = new JarFile(location.getFile());
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public JarArchive(FileLocation location, boolean check)
	{
		try
		{
			jarFile = new JarFile(location.getFile(), check);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
	
	// OPEN_READ | OPEN_DELETE 
	public JarArchive(FileLocation location, boolean check, int mode)
	{
		try
		{
			// Mode values match ZipFile.OPEN_READ (1) and OPEN_DELETE (4); with OPEN_DELETE, the
			// file is deleted at some point between opening and closing.
			jarFile = new JarFile(location.getFile(), check, mode);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public JarArchive(ByteText name)
	{
		try
		{
			jarFile = new JarFile(name.toString());
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public JarArchive(ByteText name, boolean check)
	{
		try
		{
			jarFile = new JarFile(name.toString(), check);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public JarEntryInfo[] getEntries()
	{
		Enumeration<JarEntry> enumeration = jarFile.entries();
		// The array is sized by size() and filled in enumeration order, one JarEntryInfo per
		// entry.
		JarEntryInfo[] infos =  new JarEntryInfo[jarFile.size()];
		int i=0;
		while (enumeration.hasMoreElements())
		{
			infos[i++] = new JarEntryInfo(enumeration.nextElement());
		}
		return infos;
	}
	
	public JarEntryInfo getEntry(ByteText name)
	{
		try
		{
			// A NullPointerException, such as one from a null name, returns null.
			return new JarEntryInfo(jarFile.getJarEntry(name.toString()));
		}
		catch (NullPointerException npe)
		{
			return null;
		}
	}
	
	public void close()
	{
		try
		{
			// Close errors are ignored, as is a null jarFile.
			jarFile.close();
		}
		catch (IOException e)
		{
			
		}
		catch (NullPointerException npe)
		{
			
		}
	}
	
	public byte[] readEntry(JarEntryInfo jarEntryInfo)
	{
		try (InputStream inputStream = jarFile.getInputStream(jarEntryInfo.getEntry()))
		{
			// The array is sized from available(), and read is called in a loop until that many
			// bytes are in. Any IOException or NullPointerException, such as one from a null
			// jarEntryInfo, returns null.
			int available = inputStream.available();
			byte[] content = new byte[available];
			int done = 0;
			while (done < available)
			{
				done += inputStream.read(content, done, available - done);
			}
			return content;
		}
		catch (IOException | NullPointerException e)
		{
			return null;
		}
	}
	
	public ByteText getName()
	{
		return new ByteText(jarFile.getName().getBytes());
	}
	
	public int size()
	{
		return jarFile.size();
	}
	
}
