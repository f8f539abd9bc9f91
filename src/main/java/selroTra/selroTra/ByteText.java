package selroTra.selroTra;

/**
 * Text held as bytes in the platform's default charset.
 */
public class ByteText {

	private byte[] bytes;

	public ByteText(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public String toString() {
		return new String(bytes);
	}

	/**
	 * Drops the bytes; the text is not used after its release.
	 */
	public void release() {
		bytes = null;
	}
}
