/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a date relative to today: signed amounts with a unit, e.g. "+1y -2m", "-10d", "+2w". Units: y or a
 * (year, an), m (month, mois), w or s (week, semaine: 7 days), d or j (day, jour). "0", "today" and
 * "aujourd'hui" mean today.
 */
public class RelativeDateParser {
	private static final Pattern TERM = Pattern.compile("\\s*([+-]?)\\s*(\\d+)\\s*([yamwsdj])", Pattern.CASE_INSENSITIVE);

	/**
	 * @return the RelativeDate, or null when the text is not a relative date
	 */
	public IRelativeDate parse(final String text) {
		if (text == null) {
			return null;
		}
		final String t = text.trim().toLowerCase();
		if (t.isEmpty()) {
			return null;
		}
		if (t.equals("0") || t.equals("today") || t.equals("aujourd'hui")) {
			return new RelativeDate(null, null, Integer.valueOf(0));
		}
		Integer year = null;
		Integer month = null;
		Integer day = null;
		final Matcher m = TERM.matcher(t);
		int end = 0;
		while (m.find()) {
			if (m.start() != end) {
				return null;
			}
			end = m.end();
			int value = Integer.parseInt(m.group(2));
			if ("-".equals(m.group(1))) {
				value = -value;
			}
			switch (m.group(3).charAt(0)) {
			case 'y':
			case 'a':
				year = Integer.valueOf((year == null ? 0 : year.intValue()) + value);
				break;
			case 'm':
				month = Integer.valueOf((month == null ? 0 : month.intValue()) + value);
				break;
			case 'w':
			case 's':
				day = Integer.valueOf((day == null ? 0 : day.intValue()) + 7 * value);
				break;
			default:
				day = Integer.valueOf((day == null ? 0 : day.intValue()) + value);
				break;
			}
		}
		if (end == 0 || end != t.length()) {
			return null;
		}
		return new RelativeDate(year, month, day);
	}
}
