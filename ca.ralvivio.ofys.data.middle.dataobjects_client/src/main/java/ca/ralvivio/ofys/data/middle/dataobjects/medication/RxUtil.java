/*
 * Static helpers that turn prescription texts into numbers. Each helper returns a neutral value (0
 * doses a day, 1 unit per dose) instead of failing when it cannot read the text. Both rely on the
 * patterns above and on parse, which accepts a comma as the decimal separator.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.medication;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the numbers out of the free texts of a prescription: how many doses a day its frequency
 * means ("BID", "TID", "q 6 H" ...) and how many units one dose is ("1 co", "1/2", "1,5 ml").
 */
public final class RxUtil {

	/**
	 * "q 6 H", "Q6H", "q 4-6 H": every N (or N to M) hours.
	 */
	private static final Pattern EVERY_HOURS = Pattern.compile("\\bQ\\s*(\\d+(?:[.,]\\d+)?)\\s*(?:-\\s*(\\d+(?:[.,]\\d+)?))?\\s*H");

	/**
	 * "q 2 J", "q 7 D": every N days.
	 */
	private static final Pattern EVERY_DAYS = Pattern.compile("\\bQ\\s*(\\d+)\\s*(?:J|D)\\b");

	/**
	 * A leading quantity: "1", "1.5", "1,5", "1/2".
	 */
	private static final Pattern QUANTITY = Pattern.compile("^\\s*(\\d+(?:[.,]\\d+)?)(?:\\s*/\\s*(\\d+))?");

	private RxUtil() {
		// Throws even when called through reflection, so no instance is ever made.
		throw new UnsupportedOperationException();
	}

	/**
	 * Doses per day given by a frequency text, or 0 when it gives none (null, "PRN" alone, or a
	 * text not understood). For an interval given as a range ("q 4-6 H"), useMaximum chooses the
	 * shorter interval (more doses a day); otherwise the longer one is used.
	 */
	public static Double findNPerDay(String frequency, boolean useMaximum) {
		if (frequency == null) {
			return 0d;
		}
		// Upper-casing with Locale.ROOT lets the upper-case patterns match lower-case input,
		// whatever the default locale.
		String f = frequency.toUpperCase(Locale.ROOT).trim();
		Matcher m = EVERY_HOURS.matcher(f);
		// Hour intervals are tried first, and find() takes the first match anywhere in the text.
		// For example, "q 4-6 h" becomes "Q 4-6 H", which gives 24/4 = 6 with useMaximum and 24/6
		// = 4 without.
		if (m.find()) {
			double h1 = parse(m.group(1));
			double hours = h1;
			if (m.group(2) != null) {
				double h2 = parse(m.group(2));
				hours = useMaximum ? Math.min(h1, h2) : Math.max(h1, h2);
			}
			// A zero interval such as "Q0H" gives 0 instead of dividing by zero.
			return hours > 0 ? 24d / hours : 0d;
		}
		m = EVERY_DAYS.matcher(f);
		if (m.find()) {
			double days = parse(m.group(1));
			// "Q 2 J" gives 1/2 = 0.5 doses a day, and "Q 7 D" gives about 0.14.
			return days > 0 ? 1d / days : 0d;
		}
		// Word boundaries keep ID from matching inside QID, TID or BID, so the order of these
		// checks does not decide the result.
		if (f.matches(".*\\bQID\\b.*")) {
			return 4d;
		}
		if (f.matches(".*\\bTID\\b.*")) {
			return 3d;
		}
		if (f.matches(".*\\bBID\\b.*")) {
			return 2d;
		}
		if (f.matches(".*\\b(ID|DIE|QD|HS|QAM|QPM)\\b.*")) {
			return 1d;
		}
		return 0d;
	}

	/**
	 * Units in one dose, read from the start of the posology text ("1 co" gives 1, "1/2 co" 0.5,
	 * "1,5 ml" 1.5). 1 when the text gives no number.
	 */
	public static double getDoubleQuantityFromQuantityText(String quantityText) {
		if (quantityText == null) {
			return 1d;
		}
		Matcher m = QUANTITY.matcher(quantityText);
		// The pattern is anchored at the start, so "co 1" gives no match and falls back to 1.
		if (!m.find()) {
			return 1d;
		}
		double value = parse(m.group(1));
		if (m.group(2) != null) {
			double divisor = parse(m.group(2));
			value = divisor > 0 ? value / divisor : value;
		}
		// "1/2 co" gives 1/2 = 0.5. A zero divisor keeps the numerator unchanged, and a zero
		// result such as "0 co" falls back to 1.
		return value > 0 ? value : 1d;
	}

	private static double parse(String number) {
		// Only digit groups from the patterns reach here, optionally with one separator, so the
		// parse does not fail on them.
		return Double.parseDouble(number.replace(',', '.'));
	}
}
