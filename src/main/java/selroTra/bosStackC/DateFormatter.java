/*
 * Formats one fixed instant, given in epoch milliseconds, with a SimpleDateFormat pattern read
 * from a ByteText, and returns the text as default-charset bytes.
 */
package selroTra.bosStackC;

import selroTra.selroTra.ByteText;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter
{
	private Date date;
	
	public DateFormatter(long epochMillis)
	{
		date = new Date(epochMillis);
	}
	
	public ByteText format(ByteText pattern)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern.toString());
		return new ByteText(dateFormat.format(date).getBytes());
	}
}
