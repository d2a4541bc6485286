/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.nio.charset.Charset;

public final class StandardCharsets {

	public static final Charset UTF_8 = java.nio.charset.StandardCharsets.UTF_8;

	private StandardCharsets() {
	}
}
