/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

import java.util.Objects;

/**
 * A date of which the day, or the day and month, may be unknown: "2020", "2020-03", "2020-03-15".
 * Immutable.
 */
public final class PartialDate implements IPartialDate, Cloneable {
	private static final long serialVersionUID = 1L;
	private final Integer day;
	private final Integer month;
	private final Integer year;

	private PartialDate(final Integer day, final Integer month, final Integer year) {
		this.day = day;
		this.month = month;
		this.year = year;
	}

	/**
	 * @throws IllegalArgumentException for a month outside 1..12, a day outside the month, or a day
	 *             without month
	 */
	public static PartialDate from(final Integer day, final Integer month, final Integer year) {
		if (month != null && (month.intValue() < 1 || month.intValue() > 12)) {
			throw new IllegalArgumentException("month must be between 1 and 12: " + month);
		}
		if (day != null) {
			if (month == null) {
				throw new IllegalArgumentException("a day needs a month");
			}
			final int max = year == null ? 29 : java.time.YearMonth.of(year.intValue(), month.intValue()).lengthOfMonth();
			if (day.intValue() < 1 || day.intValue() > max) {
				throw new IllegalArgumentException("day must be between 1 and " + max + ": " + day);
			}
		}
		return new PartialDate(day, month, year);
	}

	/**
	 * The complete date as a PartialDate; null gives null.
	 */
	public static PartialDate from(final IPartialDate date) {
		if (date == null) {
			return null;
		}
		if (date instanceof PartialDate) {
			return (PartialDate) date;
		}
		return new PartialDate(date.getDay(), date.getMonth(), date.getYear());
	}

	@Override
	public Integer getDay() {
		return day;
	}

	@Override
	public Integer getMonth() {
		return month;
	}

	@Override
	public Integer getYear() {
		return year;
	}

	@Override
	public boolean isComplete() {
		return day != null && month != null && year != null;
	}

	/**
	 * "2020-03-15", "2020-03" or "2020".
	 */
	@Override
	public String formatHyphen() {
		return format(this, '-');
	}

	/**
	 * "2020/03/15", "2020/03" or "2020".
	 */
	@Override
	public String formatSlash() {
		return format(this, '/');
	}

	private static String format(final IPartialDate d, final char sep) {
		final StringBuilder sb = new StringBuilder(10);
		if (d.getYear() != null) {
			sb.append(String.format("%04d", d.getYear()));
		}
		if (d.getMonth() != null) {
			if (sb.length() > 0) {
				sb.append(sep);
			}
			sb.append(String.format("%02d", d.getMonth()));
			if (d.getDay() != null) {
				sb.append(sep).append(String.format("%02d", d.getDay()));
			}
		}
		return sb.toString();
	}

	/**
	 * Compares year, then month, then day, stopping at the first part d does not know.
	 */
	static int compareKnownParts(final IPartialDate d, final LocalDate date) {
		final Integer[] mine = { d.getYear(), d.getMonth(), d.getDay() };
		final int[] other = { date.year, date.month, date.day };
		for (int i = 0; i < 3 && mine[i] != null; i++) {
			final int c = Integer.compare(mine[i].intValue(), other[i]);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * "year-month-day", a missing part written "?": "2020-03-?".
	 */
	static String store(final IPartialDate d) {
		return part(d.getYear()) + "-" + part(d.getMonth()) + "-" + part(d.getDay());
	}

	private static String part(final Integer i) {
		return i == null ? "?" : i.toString();
	}

	/**
	 * Reads the text of store(): a complete date gives a LocalDate, otherwise a PartialDate; an unreadable
	 * text gives null.
	 */
	static IPartialDate restore(final String stored) {
		final String[] parts = stored.split("-", -1);
		if (parts.length != 3) {
			return null;
		}
		try {
			final Integer year = "?".equals(parts[0]) ? null : Integer.valueOf(parts[0]);
			final Integer month = "?".equals(parts[1]) ? null : Integer.valueOf(parts[1]);
			final Integer day = "?".equals(parts[2]) ? null : Integer.valueOf(parts[2]);
			final PartialDate p = from(day, month, year);
			return p.isComplete() ? LocalDate.from(p) : p;
		} catch (final IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public PartialDate clone() {
		// immutable: the copy may be the same instance
		return this;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PartialDate)) {
			return false;
		}
		final PartialDate o = (PartialDate) obj;
		return Objects.equals(day, o.day) && Objects.equals(month, o.month) && Objects.equals(year, o.year);
	}

	@Override
	public int hashCode() {
		return Objects.hash(day, month, year);
	}

	@Override
	public String toString() {
		return formatHyphen();
	}
}
