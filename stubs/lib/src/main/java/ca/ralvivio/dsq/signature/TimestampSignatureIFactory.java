/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.signature;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class TimestampSignatureIFactory {

	private TimestampSignatureIFactory() {
	}

	/** The token an hourly signature covers: the instant as UTC yyyyMMddHHmmss. */
	public static String computeTimestamp(long timeInMillis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(timeInMillis));
	}
}
