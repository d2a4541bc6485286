/*
 * Collects typed digits and turns them into a date, filling in the leading digits the user left
 * out from a completion date. Up to six digits are read as yyMMdd, and seven or eight as yyyyMMdd;
 * longer input yields no date.
 */
package ca.ralvivio.ofys.ui.controls.calendar.grid;

import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.text.ParseException;

final class BufferedLocalDateParser {
    private final StringBuilder buffer;

    public BufferedLocalDateParser() {
        buffer = new StringBuilder();
    }

    public void feed(char c) {
        if (StringUtils.isNumeric(c)) {
            buffer.append(c);
        }
    }

    /**
     * Returns null when nothing was typed or when the completed digits fail to parse. The buffer
     * is cleared whenever it held digits, even if parsing failed.
     */
    public LocalDate parseAndReset(LocalDate completionDate) {
        if (completionDate == null)
            throw new IllegalArgumentException("completionDate cant be null");
        LocalDate date = null;
        if (buffer.length() > 0) {
            date = parse(buffer.toString(), completionDate);
            reset();
        }
        return date;
    }

    private static LocalDate parse(String s, LocalDate completionDate) {
        LocalDate date = null;
        String pattern = guessPattern(s);
        if (pattern != null) {
            String newSource = completeSource(s, pattern, completionDate);
            try {
                date = LocalDateFormat.parse(newSource, pattern);
            } catch (ParseException e) {
            }
        }
        return date;
    }

    private static String guessPattern(String s) {
        int len = s.length();
        String pattern = null;
        if (len <= 6) {
            pattern = "yyMMdd";
        } else if (len <= 8) {
            pattern = "yyyyMMdd";
        }
        return pattern;
    }

    // The leading digits missing from the typed text are taken from the completion date.
    private static String completeSource(String s, String pattern, LocalDate completionDate) {
        // A single digit is padded so that it replaces the whole two-digit day. Typing 5 replaces
        // the last two characters of the formatted completion date with 05, while typing 312
        // replaces its last three.
        if (s.length() < 2)
            s = "0" + s;
        String result = LocalDateFormat.format(completionDate, pattern);
        return result.substring(0, result.length() - s.length()) + s;
    }

    public void reset() {
        buffer.setLength(0);
    }

    public String getBuffer() {
        return buffer.toString();
    }
}
