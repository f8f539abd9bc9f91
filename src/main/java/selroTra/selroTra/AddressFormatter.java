package selroTra.selroTra;

/**
 * Writes addresses as hexadecimal text.
 */
public class AddressFormatter {

	/**
	 * @return the address as 0x and eight hex digits, 0x20000010 for example
	 */
	public static ByteText format(int address) {
		return new ByteText(String.format("0x%08X", address).getBytes());
	}
}
