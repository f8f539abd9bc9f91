package selroTra.pelreRix;

import java.io.File;

/**
 * A path in the file system.
 */
public class FileLocation {

	private final String path;

	public FileLocation(String path) {
		this.path = path;
	}

	public File getFile() {
		return new File(path);
	}
}
