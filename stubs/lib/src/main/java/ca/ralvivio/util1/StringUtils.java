/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * String helpers. The common null-safe ones (isBlank, defaultString, join, leftPad, truncate ...) are those
 * of Apache Commons Lang 3, inherited; the methods below are the ones that library lacks.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * toString() that never throws: a failing toString is logged and replaced by a short marker.
	 */
	public static String safeToString(final Logger logger, final Object o) {
		if (o == null) {
			return "null";
		}
		try {
			return o.toString();
		} catch (final RuntimeException e) {
			if (logger != null) {
				logger.log(Level.WARNING, "toString failed on " + o.getClass().getName(), e);
			}
			return o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
		}
	}

	/**
	 * Compares two strings for sorting, ignoring case and accents; null sorts first.
	 */
	public static int compareAscii(final String s1, final String s2) {
		if (s1 == s2) {
			return 0;
		}
		if (s1 == null) {
			return -1;
		}
		if (s2 == null) {
			return 1;
		}
		final int c = NormalizeToLowercase(s1).compareTo(NormalizeToLowercase(s2));
		return c != 0 ? c : s1.compareTo(s2);
	}

	/**
	 * True for a digit character.
	 */
	public static boolean isNumeric(final char c) {
		return Character.isDigit(c);
	}

	/**
	 * True for a letter.
	 */
	public static boolean isAlpha(final char c) {
		return Character.isLetter(c);
	}

	/**
	 * True for a letter or a digit.
	 */
	public static boolean isAlphanumeric(final char c) {
		return Character.isLetterOrDigit(c);
	}

	/**
	 * The text with the character at index replaced by c: replace("abc", 1, 'x') gives "axc".
	 */
	public static String replace(final String s, final int index, final char c) {
		final char[] chars = s.toCharArray();
		chars[index] = c;
		return new String(chars);
	}

	/**
	 * Without accents and in lower case, for searches; null gives "".
	 */
	public static String NormalizeToLowercase(final String s) {
		return s == null ? "" : removeAccent(s).toLowerCase();
	}

	/**
	 * Without accents and in upper case, for searches; null gives "".
	 */
	public static String NormalizeToUppercase(final String s) {
		return s == null ? "" : removeAccent(s).toUpperCase();
	}

	public static String toLowerCase(final String s) {
		return s == null ? null : s.toLowerCase();
	}

	/**
	 * Removes diacritics: "Élève" gives "Eleve". Null stays null.
	 */
	public static String removeAccent(final String s) {
		if (s == null) {
			return null;
		}
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	public static String removeAccents(final String s) {
		return removeAccent(s);
	}

	/**
	 * Replaces non-ASCII letters by their nearest ASCII form (accents dropped, ligatures spelled out).
	 */
	public static String convertNonAscii(final String s) {
		if (s == null) {
			return null;
		}
		return removeAccent(s).replace("œ", "oe").replace("Œ", "OE").replace("æ", "ae").replace("Æ", "AE")
				.replace("ß", "ss").replace('\u00a0', ' ').replace('’', '\'').replace('«', '"').replace('»', '"');
	}

	public static String padLeft(final String s, final int size, final char c) {
		return leftPad(s, size, c);
	}

	public static String padRight(final String s, final int size, final char c) {
		return rightPad(s, size, c);
	}

	/**
	 * Replaces each run of white space by a single space.
	 */
	public static String removeMultiSpace(final String s) {
		return s == null ? null : s.replaceAll("\\s+", " ");
	}

	/**
	 * True when the whole text (trimmed) reads as an int.
	 */
	public static boolean isAnInteger(final String s) {
		if (isBlank(s)) {
			return false;
		}
		try {
			Integer.parseInt(s.trim());
			return true;
		} catch (final NumberFormatException e) {
			return false;
		}
	}

	public static String abbreviateToWord(final String s, final int maxLength) {
		return abbreviateToWord(s, maxLength, "...");
	}

	/**
	 * Cuts the text to at most maxLength characters, at the end of a word, and appends the marker. A text
	 * short enough is returned unchanged; a first word longer than the limit is cut inside the word.
	 */
	public static String abbreviateToWord(final String s, final int maxLength, final String marker) {
		if (s == null || s.length() <= maxLength) {
			return s;
		}
		int cut = s.lastIndexOf(' ', maxLength);
		if (cut <= 0) {
			cut = maxLength;
		}
		return s.substring(0, cut).trim() + (marker == null ? "" : marker);
	}

	/**
	 * abbreviateToWord on the text put on one line (line breaks and runs of spaces become one space).
	 */
	public static String abbreviateToWordExtra(final String s, final int maxLength) {
		return abbreviateToWord(removeMultiSpace(trim(s)), maxLength);
	}

	/**
	 * Splits on the separator keeping every field, empty ones included: "a;;b;" gives [a, "", b, ""].
	 * Null gives an empty array.
	 */
	public static String[] splitNonDescructive(final String s, final char separator) {
		if (s == null) {
			return new String[0];
		}
		final List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == separator) {
				parts.add(s.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Joins the non-blank parts with the separator.
	 */
	public static String joinNonBlank(final String separator, final String... parts) {
		final StringBuilder sb = new StringBuilder();
		if (parts != null) {
			for (final String p : parts) {
				if (isNotBlank(p)) {
					if (sb.length() > 0) {
						sb.append(separator);
					}
					sb.append(p);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * A string of length characters c.
	 */
	public static String toLength(final char c, final int length) {
		return repeat(c, Math.max(0, length));
	}

	/**
	 * Keeps only the ASCII letters and digits.
	 */
	public static String toAlphanumeric(final String s) {
		return s == null ? null : s.replaceAll("[^A-Za-z0-9]", "");
	}

	/**
	 * Keeps only letters (accented ones too) and digits.
	 */
	public static String toAlphanumericExtended(final String s) {
		if (s == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * length characters drawn at random (secure random) from chars.
	 */
	public static char[] random(final char[] chars, final int length) {
		final char[] result = new char[length];
		for (int i = 0; i < length; i++) {
			result[i] = chars[RANDOM.nextInt(chars.length)];
		}
		return result;
	}

	public static boolean isAlphaUpper(final char c) {
		return c >= 'A' && c <= 'Z';
	}

	public static boolean isAlphaLower(final char c) {
		return c >= 'a' && c <= 'z';
	}

	/**
	 * A letter that is not plain ASCII, e.g. é, Ç.
	 */
	public static boolean isAccent(final char c) {
		return c > 127 && Character.isLetter(c);
	}

	public static boolean isAccentUpper(final char c) {
		return isAccent(c) && Character.isUpperCase(c);
	}

	public static boolean isAccentLower(final char c) {
		return isAccent(c) && Character.isLowerCase(c);
	}

	/**
	 * String form of o, or defaultValue when o is null.
	 */
	public static String defaultString2(final Object o, final String defaultValue) {
		return o == null ? defaultValue : o.toString();
	}

	/**
	 * Equality where null and "" are the same text.
	 */
	public static boolean areEquals(final String s1, final String s2) {
		return defaultString(s1).equals(defaultString(s2));
	}
}
