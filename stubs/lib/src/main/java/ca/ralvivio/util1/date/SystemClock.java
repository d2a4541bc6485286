/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

/**
 * The real clock of the machine.
 */
public final class SystemClock implements TimeSource {
	@Override
	public long currentTimeInMillis() {
		return System.currentTimeMillis();
	}
}
