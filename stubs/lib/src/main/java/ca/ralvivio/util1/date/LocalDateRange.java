/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

import ca.ralvivio.util1.Range;
import ca.ralvivio.util1.RangeNotation;

/**
 * A range of days; either bound may be null (open-ended).
 */
public class LocalDateRange extends Range<LocalDate> {
	private static final long serialVersionUID = 1L;

	public LocalDateRange() {
	}

	public LocalDateRange(final LocalDate start, final LocalDate end, final RangeNotation notation) {
		super(start, end, notation);
	}

	/**
	 * True when the two ranges share at least one day; a missing bound reaches to infinity.
	 */
	@Override
	public boolean intersect(final Range<LocalDate> range) {
		if (range == null) {
			throw new NullPointerException("range");
		}
		valid();
		final int s1 = closedStart(start, notation);
		final int e1 = closedEnd(end, notation);
		final int s2 = closedStart(range.start, range.notation);
		final int e2 = closedEnd(range.end, range.notation);
		return s1 <= e2 && s2 <= e1;
	}

	private static int closedStart(final LocalDate d, final RangeNotation n) {
		if (d == null) {
			return Integer.MIN_VALUE;
		}
		return (n == RangeNotation.OPEN || n == RangeNotation.RIGHT_CLOSED) ? d.dayFrom1970 + 1 : d.dayFrom1970;
	}

	private static int closedEnd(final LocalDate d, final RangeNotation n) {
		if (d == null) {
			return Integer.MAX_VALUE;
		}
		return (n == RangeNotation.OPEN || n == RangeNotation.LEFT_CLOSED) ? d.dayFrom1970 - 1 : d.dayFrom1970;
	}
}
