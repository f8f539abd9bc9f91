package selroTra.selroTra;

/**
 * Reads the simulator's integer settings.
 */
public class IntValues {

	/**
	 * @param name a range holding the setting's name
	 * @return the Java system property of that name as an int, decimal or 0x hex, or 0 when unset
	 */
	public static int parse(GlyphRange name) {
		String value = System.getProperty(Console.toText(name));
		if (value == null) {
			return 0;
		}
		value = value.trim();
		if (value.startsWith("0x") || value.startsWith("0X")) {
			return Integer.parseUnsignedInt(value.substring(2), 16);
		}
		return Integer.parseInt(value);
	}
}
