/*
 * Adds a backward character search to the shared string helpers: reverseIndexOf walks from a start
 * index toward zero and stops at the first character found in the wanted set.
 */
package ca.ralvivio.ofys.util;

/**
 * The string helpers of ca.ralvivio.util1.StringUtils, plus the reverse search of the completion
 * proposals.
 */
public class StringUtils extends ca.ralvivio.util1.StringUtils {

	/**
	 * Searches backwards from index from (inclusive) for any of the characters.
	 *
	 * @return the index of the last such character at or before from, or -1 if none
	 */
	public static int reverseIndexOf(final CharSequence text, final int from, final char... chars) {
		// Clamping to length - 1 lets from run past the end, so from 50 on a 10-character text
		// starts at 9; a negative from, an empty text or no chars all give -1.
		for (int i = Math.min(from, text.length() - 1); i >= 0; i--) {
			final char c = text.charAt(i);
			for (final char wanted : chars) {
				if (c == wanted) {
					return i;
				}
			}
		}
		return -1;
	}
}
