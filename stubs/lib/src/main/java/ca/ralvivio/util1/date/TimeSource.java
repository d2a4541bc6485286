/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

/**
 * Where LocalDate.today() reads the current time.
 */
public interface TimeSource {
	long currentTimeInMillis();
}
