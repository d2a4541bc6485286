/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers on millisecond times and Calendars, in the zone of TimeZoneProvider and the
 * locale of LocaleProvider. The "data string" form is the digits yyyyMMddHHmmss.
 */
public final class DateUtil {
	public static final String DATA_STRING = "yyyyMMddHHmmss";
	public static final String DATE = "yyyy-MM-dd";
	public static final String DATE_TIME = "yyyy-MM-dd HH:mm";
	public static final String DATE_TIME_SECONDS = "yyyy-MM-dd HH:mm:ss";

	private DateUtil() {
	}

	/**
	 * @return the current time in milliseconds
	 */
	public static long now() {
		return System.currentTimeMillis();
	}

	/**
	 * @return the current instant in milliseconds (an instant has no zone: the same value as now())
	 */
	public static long nowUTC() {
		return System.currentTimeMillis();
	}

	/**
	 * @return a Calendar on the current time, in the provider's zone and locale
	 */
	public static Calendar newCalendar() {
		return Calendar.getInstance(TimeZoneProvider.getTimeZone(), LocaleProvider.getLocale());
	}

	public static Calendar getCalendarFromLong(final Long timeInMillis) {
		if (timeInMillis == null) {
			return null;
		}
		final Calendar c = newCalendar();
		c.setTimeInMillis(timeInMillis.longValue());
		return c;
	}

	/**
	 * @return minutes since midnight now, in the provider's zone (0 to 1439)
	 */
	public static int getMinutesFromMidnight() {
		final Calendar c = newCalendar();
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	private static SimpleDateFormat newFormat(final String pattern) {
		final SimpleDateFormat f = new SimpleDateFormat(pattern, LocaleProvider.getLocale());
		f.setTimeZone(TimeZoneProvider.getTimeZoneNoCopy());
		f.setLenient(false);
		return f;
	}

	/**
	 * Formats a millisecond time; null gives "".
	 */
	public static String format(final Long timeInMillis, final String pattern) {
		if (timeInMillis == null) {
			return "";
		}
		return newFormat(pattern).format(new Date(timeInMillis.longValue()));
	}

	public static String format(final Date date, final String pattern) {
		return date == null ? "" : newFormat(pattern).format(date);
	}

	public static String format(final Calendar date, final String pattern) {
		if (date == null) {
			return "";
		}
		final SimpleDateFormat f = newFormat(pattern);
		f.setTimeZone(date.getTimeZone());
		return f.format(date.getTime());
	}

	/**
	 * A day as "yyyy-MM-dd"; null gives "".
	 */
	public static String format(final LocalDate date) {
		return date == null ? "" : LocalDateFormat.format(date, LocalDateFormat.YYYYMMDD_HYPHEN);
	}

	/**
	 * Same as format; kept for the callers that format in a loop.
	 */
	public static String nonThreadSafeFormat(final Long timeInMillis, final String pattern) {
		return format(timeInMillis, pattern);
	}

	/**
	 * Time to text: "yyyy-MM-dd HH:mm", with seconds when asked.
	 */
	public static String ttoc(final long timeInMillis, final boolean withSeconds) {
		return format(Long.valueOf(timeInMillis), withSeconds ? DATE_TIME_SECONDS : DATE_TIME);
	}

	public static String ttoc(final long timeInMillis) {
		return ttoc(timeInMillis, false);
	}

	/**
	 * Date to text: "yyyy-MM-dd".
	 */
	public static String dtoc(final long timeInMillis) {
		return format(Long.valueOf(timeInMillis), DATE);
	}

	/**
	 * Text to date: reads "yyyy-MM-dd", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd HH:mm:ss" (any separators).
	 *
	 * @throws IllegalArgumentException when the text is not such a date
	 */
	public static Calendar ctod(final String text) {
		final Calendar c = text == null ? null : dataStringToCalendar(text.replaceAll("[^0-9]", ""));
		if (c == null) {
			throw new IllegalArgumentException("not a date: " + text);
		}
		return c;
	}

	/**
	 * Reads the digits yyyyMMdd, yyyyMMddHHmm or yyyyMMddHHmmss in the provider's zone.
	 *
	 * @return the Calendar, or null when the text is not such a date
	 */
	public static Calendar dataStringToCalendar(final String digits) {
		if (digits == null) {
			return null;
		}
		final String pattern;
		switch (digits.length()) {
		case 8:
			pattern = "yyyyMMdd";
			break;
		case 12:
			pattern = "yyyyMMddHHmm";
			break;
		case 14:
			pattern = DATA_STRING;
			break;
		default:
			return null;
		}
		try {
			final Date d = newFormat(pattern).parse(digits);
			final Calendar c = newCalendar();
			c.setTime(d);
			return c;
		} catch (final ParseException e) {
			return null;
		}
	}

	/**
	 * Millisecond time to the digits yyyyMMddHHmmss; null gives null.
	 */
	public static String longToDataString(final Long timeInMillis) {
		return timeInMillis == null ? null : format(timeInMillis, DATA_STRING);
	}

	/**
	 * "yyyy-MM-dd" of the calendar, in its own zone.
	 */
	public static String calendarToFormatedStringDate(final Calendar c) {
		return format(c, DATE);
	}

	/**
	 * "HH:mm:ss.SSS" of the calendar, in its own zone.
	 */
	public static String calendarToFormatedStringTimeMilli(final Calendar c) {
		return format(c, "HH:mm:ss.SSS");
	}

	/**
	 * Minutes since midnight as a time: 510 with ':' gives "08:30", with 'h' gives "08h30". Null gives "".
	 */
	public static String convertTimeToString(final Number minutes, final Character separator) {
		if (minutes == null) {
			return "";
		}
		final int m = minutes.intValue();
		final StringBuilder sb = new StringBuilder(5);
		final int h = m / 60;
		final int min = m % 60;
		if (h < 10) {
			sb.append('0');
		}
		sb.append(h);
		if (separator != null) {
			sb.append(separator.charValue());
		}
		if (min < 10) {
			sb.append('0');
		}
		return sb.append(min).toString();
	}

	/**
	 * Minutes to string: same as convertTimeToString.
	 */
	public static String mtos(final int minutes, final char separator) {
		return convertTimeToString(Integer.valueOf(minutes), Character.valueOf(separator));
	}

	/**
	 * Name of a month in the current locale, capitalised: 0 = January.
	 */
	public static String toMonthString(final int month0) {
		final String name = new DateFormatSymbols(LocaleProvider.getLocale()).getMonths()[month0];
		return capitalize(name);
	}

	/**
	 * Name of a weekday in the current locale, capitalised: 0 = Sunday ... 6 = Saturday; the short name when
	 * asked.
	 */
	public static String toDayWeekString(final int dayOfWeek0, final boolean shortName) {
		final DateFormatSymbols symbols = new DateFormatSymbols(LocaleProvider.getLocale());
		final String[] names = shortName ? symbols.getShortWeekdays() : symbols.getWeekdays();
		// DateFormatSymbols puts Sunday at Calendar.SUNDAY (1)
		return capitalize(names[Calendar.SUNDAY + Math.floorMod(dayOfWeek0, 7)]);
	}

	private static String capitalize(final String s) {
		return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * Reads a locale written as "fr", "fr_CA" or "fr-CA".
	 *
	 * @return the locale, or null for a blank text
	 */
	public static Locale parseLocale(final String nl) {
		if (nl == null || nl.trim().isEmpty()) {
			return null;
		}
		final String[] parts = nl.trim().split("[_-]");
		if (parts.length == 1) {
			return new Locale(parts[0]);
		}
		if (parts.length == 2) {
			return new Locale(parts[0], parts[1]);
		}
		return new Locale(parts[0], parts[1], parts[2]);
	}

	/**
	 * Reads back the text written by IRelativeDate.store().
	 *
	 * @return the date, or null for null, "null" or an unreadable text
	 */
	public static IRelativeDate restoreDate(final String stored) {
		if (stored == null || stored.isEmpty() || "null".equals(stored)) {
			return null;
		}
		if (stored.startsWith(RelativeDate.STORE_PREFIX)) {
			return RelativeDate.restore(stored);
		}
		return PartialDate.restore(stored);
	}
}
