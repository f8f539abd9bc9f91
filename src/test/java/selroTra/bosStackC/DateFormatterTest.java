/*
 * Checks that DateFormatter renders a millisecond instant through a byte-text pattern.
 */
package selroTra.bosStackC;

import static org.junit.Assert.*;

import java.util.TimeZone;

import org.junit.Test;

import selroTra.selroTra.ByteText;

public class DateFormatterTest {

	@Test
	public void formatsWithThePattern() {
		TimeZone zone = TimeZone.getDefault();
		// The expected day depends on the time zone, so the default zone is set to UTC; the
		// finally restores it so later tests keep the zone they started with.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			assertEquals("2023-11-14", new DateFormatter(1700000000000L).format(new ByteText("yyyy-MM-dd".getBytes())).toString());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
