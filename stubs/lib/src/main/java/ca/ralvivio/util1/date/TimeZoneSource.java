/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

import java.util.TimeZone;

/**
 * Holds the time zone that TimeZoneProvider hands out.
 */
public interface TimeZoneSource {
	TimeZone get();

	void set(TimeZone timeZone);

	void reset();
}
