/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A set of integers kept as disjoint closed IntegerRanges: ranges can be added and removed (subtracted).
 */
public class MultiIntegerRange {
	private final List<IntegerRange> ranges = new ArrayList<IntegerRange>();

	/**
	 * Adds the integers of range; it is merged with the ranges it touches.
	 */
	public void add(final IntegerRange range) {
		final int[] r = toClosed(range);
		if (r == null) {
			return;
		}
		int start = r[0];
		int end = r[1];
		for (final Iterator<IntegerRange> it = ranges.iterator(); it.hasNext();) {
			final IntegerRange cur = it.next();
			if (cur.end.intValue() + 1 >= start && cur.start.intValue() - 1 <= end) {
				start = Math.min(start, cur.start.intValue());
				end = Math.max(end, cur.end.intValue());
				it.remove();
			}
		}
		ranges.add(new IntegerRange(start, end, RangeNotation.CLOSED));
	}

	/**
	 * Removes the integers of range; a range cut in the middle is split in two.
	 */
	public void remove(final IntegerRange range) {
		final int[] r = toClosed(range);
		if (r == null) {
			return;
		}
		final List<IntegerRange> result = new ArrayList<IntegerRange>();
		for (final IntegerRange cur : ranges) {
			final int s = cur.start.intValue();
			final int e = cur.end.intValue();
			if (e < r[0] || s > r[1]) {
				result.add(cur);
				continue;
			}
			if (s < r[0]) {
				result.add(new IntegerRange(s, r[0] - 1, RangeNotation.CLOSED));
			}
			if (e > r[1]) {
				result.add(new IntegerRange(r[1] + 1, e, RangeNotation.CLOSED));
			}
		}
		ranges.clear();
		ranges.addAll(result);
	}

	/**
	 * @return the disjoint closed ranges left
	 */
	public List<IntegerRange> getRanges() {
		return ranges;
	}

	/** Bounds of the range as closed [start, end], or null when it holds no integer. */
	private static int[] toClosed(final IntegerRange range) {
		if (range == null || range.start == null || range.end == null) {
			throw new IllegalArgumentException("range must have both bounds");
		}
		int start = range.start.intValue();
		int end = range.end.intValue();
		if (range.notation == RangeNotation.OPEN || range.notation == RangeNotation.RIGHT_CLOSED) {
			start++;
		}
		if (range.notation == RangeNotation.OPEN || range.notation == RangeNotation.LEFT_CLOSED) {
			end--;
		}
		return start > end ? null : new int[] { start, end };
	}
}
