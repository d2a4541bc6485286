package ca.ralvivio.controls;

import ca.ralvivio.util1.date.LocalDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.validator.GenericValidator;

/**
 * Utility class to format and parse LocalDate. This class uses
 * SimpleDateFormat class to do it so it is more flexible
 * 
 */
public final class LocalDateFormat {
	// prevent instanciation
	private LocalDateFormat() {
		// Throwing here also stops instantiation through reflection.
		throw new UnsupportedOperationException();
	}

	public static final String YYYYMMDD = "yyyyMMdd";
	public static final String YYYYMMDD_SLASH = "yyyy/MM/dd";
	public static final String YYYYMMDD_HYPHEN = "yyyy-MM-dd";

	public static final String YYMMDD = "yyMMdd";
	public static final String YYMMDD_SLASH = "yy/MM/dd";
	public static final String YYMMDD_HYPHEN = "yy-MM-dd";

	public static final String DDMMYY = "ddMMyy";
	public static final String DDMMYYYY = "ddMMyyyy";

	public static final String TEXTUAL_DAY_OF_WEEK = "EEEE d MMMM yyyy";
	public static final String TEXTUAL = "d MMMM yyyy";

	private static final TimeZone utc = TimeZone.getTimeZone("UTC");

	public static String nullSafeFormat(final LocalDate date, final String pattern) {
		// Only a null date is tolerated and gives ""; a null pattern still fails.
		if (pattern == null)
			throw new NullPointerException("pattern");
		if (date == null)
			return "";
		else
			return LocalDateFormat.format(date, pattern);
	}

	/**
	 * @param pattern
	 *            Checkout SimpleDateFormat to see all available formats
	 * @return A string representation of the date using the specified format
	 */
	public static String format(final LocalDate date, final String pattern) {
		return LocalDateFormat.format(date, pattern, Locale.getDefault());
	}

	/**
	 * @param pattern
	 *            Checkout SimpleDateFormat to see all available formats
	 * @param locale
	 * @return A string representation of the date using the specified format and
	 *         locale
	 */
	public static String format(final LocalDate date, final String pattern, final Locale locale) {
		if (date == null)
			throw new IllegalArgumentException("date cant be null");

		if (pattern == null)
			throw new IllegalArgumentException("pattern cant be null");

		if (locale == null)
			throw new IllegalArgumentException("locale cant be null");

		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
		// Formatting uses the default time zone, while parse always reads in UTC.
		simpleDateFormat.setTimeZone(TimeZone.getDefault()); // use client's default timezone
		// DateFormat.format(Object) accepts a Number as epoch milliseconds, so no Date object is
		// built here.
		return simpleDateFormat.format(new Long(date.toTimeInMillisUTC()));
	}

	/**
	 * @param pattern
	 *            Checkout SimpleDateFormat to see all available formats
	 * @param locale
	 * @return LocalDate for the specified date string
	 * @throws ParseException
	 *             if parsing failed or the resulting date didnt match the pattern
	 */
	public static LocalDate parse(final String source, final String pattern, final Locale locale)
			throws ParseException {
		if (source == null)
			throw new IllegalArgumentException("source cant be null");

		if (pattern == null)
			throw new IllegalArgumentException("pattern cant be null");

		if (locale == null)
			throw new IllegalArgumentException("locale cant be null");

		// Strict validation also requires the source length to match the pattern. A one-digit
		// month such as 3 instead of 03 fails here before SimpleDateFormat is reached.
		if (!GenericValidator.isDate(source, pattern, true))
			throw new ParseException("source is not a valid date", 0);

		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
		// Parsing in UTC gives midnight UTC, which fromTimeInMillisUTC maps back to the same
		// calendar day.
		simpleDateFormat.setTimeZone(utc); // forcing utc timezone
		// Non-lenient parsing rejects out-of-range fields, such as month 13, instead of rolling
		// them into the next year.
		simpleDateFormat.setLenient(false);
		final Date date = simpleDateFormat.parse(source);
		return LocalDate.fromTimeInMillisUTC(date.getTime());
	}

	/**
	 * Uses default locale
	 * 
	 * @param pattern
	 *            Checkout SimpleDateFormat to see all available formats
	 * @return LocalDate for the specified date string
	 * @throws ParseException
	 *             if parsing failed or the resulting date didnt match the pattern
	 */
	public static LocalDate parse(final String source, final String pattern) throws ParseException {
		return LocalDateFormat.parse(source, pattern, Locale.getDefault());
	}

	/**
	 * Parse using String.length() of source as a way to guess at the pattern. Uses default locale.
	 * 
	 * @throws ParseException
	 *             if the source did not match fixe patterns
	 */
	public static LocalDate parseWithFixedFormats(final String source) throws ParseException {
		return LocalDateFormat.parseWithFixedFormats(source, Locale.getDefault());
	}
	
	/**
	 * Parse using String.length() of source as a way to guess at the pattern.
	 * 
	 * @throws ParseException
	 *             if the source did not match fixe patterns
	 */
	public static LocalDate parseWithFixedFormats(final String source, final Locale locale) throws ParseException {
		if (source == null)
			throw new IllegalArgumentException("source cant be null");

		if (locale == null)
			throw new IllegalArgumentException("locale cant be null");

		String s = source;
		// Sources shorter than 6 characters go straight to the ParseException.
		if (source.length() >= 6) {
			// Dropping separators folds the slash and hyphen forms into digit-only patterns, e.g.
			// "12-03-04" becomes "120304". Mixed separators are accepted as well.
			s = s.replace("-", "");
			s = s.replace("/", "");
			if (s.length() == 6) {
				// Year-first is tried before day-first, so a six-digit string that is valid both
				// ways is read as yyMMdd.
				if (GenericValidator.isDate(s, YYMMDD, true))
					return LocalDateFormat.parse(s, YYMMDD, locale);
				else if (GenericValidator.isDate(s, DDMMYY, true))
					return LocalDateFormat.parse(s, DDMMYY, locale);
			} else if (s.length() == 8) {
				// Same order for eight digits: yyyyMMdd wins whenever both readings are valid.
				if (GenericValidator.isDate(s, YYYYMMDD, true))
					return LocalDateFormat.parse(s, YYYYMMDD,locale);
				else if (GenericValidator.isDate(s, DDMMYYYY, true))
					return LocalDateFormat.parse(s, DDMMYYYY, locale);
			}
		}
		// Also reached when the stripped length is neither 6 nor 8, or when neither pattern
		// validates.
		throw new ParseException("source could not be parsed with fixed formats", 0);
	}
}
