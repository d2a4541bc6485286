/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.validator.GenericValidator;

public final class LocalDateFormat {

    /**
     * yyyyMMdd
     */
    public static final String YYYYMMDD = "yyyyMMdd";

    /**
     * "yyyy/MM/dd"
     */
    public static final String YYYYMMDD_SLASH = "yyyy/MM/dd";

    /**
     * "yyyy-MM-dd"
     */
    public static final String YYYYMMDD_HYPHEN = "yyyy-MM-dd";

    /**
     * "yyMMdd"
     */
    public static final String YYMMDD = "yyMMdd";
    /**
     * "yy/MM/dd"
     */
    public static final String YYMMDD_SLASH = "yy/MM/dd";
    /**
     * "yy-MM-dd"
     */
    public static final String YYMMDD_HYPHEN = "yy-MM-dd";
    /**
     * "ddMMyy"
     */
    public static final String DDMMYY = "ddMMyy";
    /**
     * "ddMMyyyy"
     */
    public static final String DDMMYYYY = "ddMMyyyy";

    /**
     * "EEEE d MMMM yyyy"
     */
    public static final String TEXTUAL_DAY_OF_WEEK = "EEEE d MMMM yyyy";
    /**
     * "d MMMM yyyy"
     */
    public static final String TEXTUAL = "d MMMM yyyy";

    /**
     * private constructor for utility class
     */
    private LocalDateFormat() {
        // Throws so the class cannot be built by reflection either.
        throw new UnsupportedOperationException();
    }

    private static final TimeZone utc = TimeZone.getTimeZone("UTC");

    /**
     * null safe avec defaut locale
     *
     * @param date
     * @param pattern
     * @return
     */
    public static String nullSafeFormat(final Long date, final String pattern) {
        return nullSafeFormat(LocalDate.fromTimeInMillis(date), pattern);
    }

    /**
     * null safe avec defaut locale
     *
     * @param date
     * @param pattern
     * @return
     */
    public static String nullSafeFormat(final Calendar date, final String pattern) {
        return nullSafeFormat(LocalDate.fromCalendar(date), pattern);
    }

    /**
     * null safe avec defaut locale
     *
     * @param date
     * @param pattern
     * @return
     */
    public static String nullSafeFormat(final LocalDate date, final String pattern) {
        // A null pattern throws even when the date is null; a null date formats as an empty
        // string.
        if (pattern == null) {
            throw new NullPointerException("pattern");
        }
        if (date == null) {
            return "";
        }
        return format(date, pattern);
    }

    /**
     * Formate une date selon un pattern et la locale par defaut.
     *
     * @param date
     * @param pattern
     * @return
     */
    public static String format(final LocalDate date, final String pattern) {
        return format(date, pattern, LocaleProvider.getLocale());
    }

    /**
     * Formate une date selon un pattern et la locale par defaut.
     *
     * @param date
     * @param pattern
     * @return
     */
    public static String format(final Calendar date, final String pattern) {
        return format(LocalDate.fromCalendar(date), pattern, LocaleProvider.getLocale());
    }

    /**
     * Formate une date selon un pattern et la locale par defaut.
     *
     * @param date
     * @param pattern
     * @return
     */
    public static String format(final Long date, final String pattern) {
        // A null Long gives a null date, which the three-argument format rejects with
        // IllegalArgumentException.
        return format(LocalDate.fromTimeInMillis(date), pattern, LocaleProvider.getLocale());
    }

    public static String format(final LocalDate date, final String pattern, final Locale locale) {
        if (date == null) {
            throw new IllegalArgumentException("date cant be null");
        }
        if (pattern == null) {
            throw new IllegalArgumentException("pattern cant be null");
        }
        if (locale == null) {
            throw new IllegalArgumentException("locale cant be null");
        }
        // A new SimpleDateFormat per call, because instances are not thread-safe.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
        // Same provider zone that toTimeInMillisUTC uses for midnight, so the formatted date
        // matches this date.
        simpleDateFormat.setTimeZone(TimeZoneProvider.getTimeZoneNoCopy());
        return simpleDateFormat.format(date.toTimeInMillisUTC()).toString();
    }

    public static LocalDate parse(final String source, final String pattern, final Locale locale)
            throws ParseException {

        if (source == null) {
            throw new IllegalArgumentException("source cant be null");
        }
        if (pattern == null) {
            throw new IllegalArgumentException("pattern cant be null");
        }
        if (locale == null) {
            throw new IllegalArgumentException("locale cant be null");
        }

        // Strict validation comes first, so input that only partly matches the pattern is refused
        // before SimpleDateFormat reads a prefix.
        if (GenericValidator.isDate(source, pattern, true) == false) {
            throw new ParseException("source is not a valid date", 0);
        }

        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
        // Parsed at midnight UTC so fromTimeInMillisUTC maps it to exactly that day. Non-lenient
        // mode rejects values such as month 13.
        simpleDateFormat.setTimeZone(utc);
        simpleDateFormat.setLenient(false);
        final Date date = simpleDateFormat.parse(source);
        return LocalDate.fromTimeInMillisUTC(date.getTime());
    }

    public static LocalDate parse(final String source, final String pattern) throws ParseException {
        return parse(source, pattern, LocaleProvider.getLocale());
    }

    /**
     * parse une chaine dans un des formats fix suivant, les '-' et '/' etant ignores :
     * "yyMMdd" "ddMMyy" "yyyyMMdd" "ddMMyyyy"
     *
     * @param source
     * @return
     * @throws ParseException
     */
    public static LocalDate parseWithFixedFormats(final String source)
            throws ParseException {
        return parseWithFixedFormats(source, LocaleProvider.getLocale());
    }

    public static LocalDate parseWithFixedFormats(final String source, final Locale locale)
            throws ParseException {
        if (source == null) {
            throw new IllegalArgumentException("source cant be null");
        }
        if (locale == null) {
            throw new IllegalArgumentException("locale cant be null");
        }
        String date = source;
        // Separators are removed only from inputs of six or more characters. Shorter input always
        // throws below.
        if (date.length() >= 6) {
            date = date.replace("-", "");
            date = date.replace("/", "");

            // yyMMdd is tried before ddMMyy, so "101112" reads as year 10, month 11, day 12. Only
            // values invalid as yyMMdd fall through to ddMMyy.
            if (date.length() == 6) {
                if (GenericValidator.isDate(date, YYMMDD, true)) {
                    return parse(date, YYMMDD, locale);
                }
                if (GenericValidator.isDate(date, DDMMYY, true)) {
                    return parse(date, DDMMYY, locale);
                }
            } else if (date.length() == 8) {
                // yyyyMMdd wins over ddMMyyyy. "01022010" fails as yyyyMMdd (month 20) and is read
                // as 1 February 2010.
                if (GenericValidator.isDate(date, YYYYMMDD, true)) {
                    return parse(date, YYYYMMDD, locale);
                }
                if (GenericValidator.isDate(date, DDMMYYYY, true)) {
                    return parse(date, DDMMYYYY, locale);
                }
            }
        }
        throw new ParseException("source could not be parsed with fixed formats", 0);
    }
}
