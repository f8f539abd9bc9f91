package selroTra.selroTra;

/**
 * Prints text ranges, byte texts and numbers to the standard output.
 */
public class Console {

	/**
	 * Prints the characters the range holds, from its address to its end.
	 */
	public static void print(GlyphRange text) {
		System.out.print(toText(text));
	}

	public static void println(GlyphRange text) {
		System.out.println(toText(text));
	}

	public static void print(ByteText text) {
		System.out.print(text);
	}

	public static void println(ByteText text) {
		System.out.println(text);
	}

	public static void print(int value) {
		System.out.print(value);
	}

	/**
	 * Prints the value and ends the line.
	 */
	public static void printValue(int value) {
		System.out.println(value);
	}

	static String toText(GlyphRange text) {
		StringBuilder builder = new StringBuilder();
		for (int address = text.getAddress(); address < text.getEnd(); address += 2) {
			builder.append(text.readChar(address));
		}
		return builder.toString();
	}
}
