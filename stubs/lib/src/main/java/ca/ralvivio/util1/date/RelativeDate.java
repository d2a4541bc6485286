/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

import java.util.Objects;

/**
 * A date given as an offset from today: years, months and days to add (each may be unset). Written as
 * text "+1y +2m -3d" (see RelativeDateParser).
 */
public final class RelativeDate implements IRelativeDate {
	private static final long serialVersionUID = 1L;
	static final String STORE_PREFIX = "R:";
	private final Integer year;
	private final Integer month;
	private final Integer day;

	public RelativeDate(final Integer year, final Integer month, final Integer day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public Integer getYear() {
		return year;
	}

	public Integer getMonth() {
		return month;
	}

	public Integer getDay() {
		return day;
	}

	/**
	 * Today plus the year, then the month, then the day offsets.
	 */
	@Override
	public LocalDate toAbsoluteDate() {
		LocalDate date = LocalDate.today();
		if (year != null) {
			date = date.plusYear(year.intValue());
		}
		if (month != null) {
			date = date.plusMonth(month.intValue());
		}
		if (day != null) {
			date = date.plusDay(day.intValue());
		}
		return date;
	}

	@Override
	public String store() {
		return STORE_PREFIX + format(this);
	}

	static RelativeDate restore(final String stored) {
		final IRelativeDate d = new RelativeDateParser().parse(stored.substring(STORE_PREFIX.length()));
		return d instanceof RelativeDate ? (RelativeDate) d : null;
	}

	/**
	 * Text of a date for a date field: a relative date as "+1y +2m -3d" ("0d" for today), an absolute one
	 * as yyyy-MM-dd (partial: yyyy-MM or yyyy).
	 */
	public static String format(final IRelativeDate date) {
		if (date == null) {
			return "";
		}
		if (date instanceof IPartialDate) {
			return ((IPartialDate) date).formatHyphen();
		}
		final RelativeDate r = (RelativeDate) date;
		final StringBuilder sb = new StringBuilder();
		append(sb, r.year, 'y');
		append(sb, r.month, 'm');
		append(sb, r.day, 'd');
		return sb.length() == 0 ? "0d" : sb.toString();
	}

	private static void append(final StringBuilder sb, final Integer value, final char unit) {
		if (value == null) {
			return;
		}
		if (sb.length() > 0) {
			sb.append(' ');
		}
		sb.append(value.intValue() < 0 ? "-" : "+").append(Math.abs(value.intValue())).append(unit);
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof RelativeDate)) {
			return false;
		}
		final RelativeDate o = (RelativeDate) obj;
		return Objects.equals(year, o.year) && Objects.equals(month, o.month) && Objects.equals(day, o.day);
	}

	@Override
	public int hashCode() {
		return Objects.hash(year, month, day);
	}

	@Override
	public String toString() {
		return format(this);
	}
}
