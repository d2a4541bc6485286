/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

import java.util.TimeZone;

/**
 * Provides the time zone the dates are read in; the source can be replaced (GlobalInstances installs a
 * GlobalTimeZoneStrategy and sets the zone of the client preferences).
 */
public final class TimeZoneProvider {
	private static volatile TimeZoneSource timeZoneSource = new GlobalTimeZoneStrategy();

	private TimeZoneProvider() {
		throw new UnsupportedOperationException();
	}

	public static synchronized void setTimeZoneSource(final TimeZoneSource source) {
		if (source == null) {
			throw new IllegalArgumentException("source is null");
		}
		timeZoneSource = source;
	}

	/**
	 * @return a copy of the current time zone, free to change
	 */
	public static TimeZone getTimeZone() {
		return (TimeZone) timeZoneSource.get().clone();
	}

	/**
	 * @return the current time zone itself; must not be changed
	 */
	public static TimeZone getTimeZoneNoCopy() {
		return timeZoneSource.get();
	}

	public static void setTimeZone(final TimeZone timeZone) {
		timeZoneSource.set(timeZone);
	}

	public static void reset() {
		timeZoneSource.reset();
	}
}
