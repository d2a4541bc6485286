/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

/**
 * Long counterpart of IntegerRange with the same discrete closed-bound conversion.
 */
public class LongRange extends Range<Long>
{
	private static final long serialVersionUID = 1L;

	public LongRange() {}
	public LongRange(Long start, Long end, RangeNotation notation)
	{
		super(start, end, notation);
	}
	/**
	 * Both ranges are turned into closed bounds and overlap if any endpoint of one lies in the
	 * other. Example: [10,20) becomes [10,19] and [19,30] touches it at 19.
	 */
	@Override
	public boolean intersect(Range<Long> range)
	{
		if (range == null)
			throw new NullPointerException("range");
		this.valid();
		range.valid();
		
		Long start1 = this.toClosedStart(this.start, this.notation);
		Long end1 = toClosedEnd(this.end, this.notation);
		
		Long start2 = toClosedStart(range.start, range.notation);
		Long end2 = toClosedEnd(range.end, range.notation); 
		
		if (RangeNotation.CLOSED.inRange(start2, start1, end1)
			|| RangeNotation.CLOSED.inRange(end2, start1, end1)
			|| RangeNotation.CLOSED.inRange(start1, start2, end2)
			|| RangeNotation.CLOSED.inRange(end1, start2, end2)
		)
			return true;
		return false; 
	}
	
	/**
	 * Exclusive end steps back one: 20 becomes 19.
	 */
	private Long toClosedEnd(Long end, RangeNotation notation) 
	{
		switch (notation)
		{
			case CLOSED: return end;
			case LEFT_CLOSED: return end - 1;
			case OPEN: return end - 1;
			case RIGHT_CLOSED: return end;
		}
		throw new IllegalArgumentException("invalid notation " + notation);
	}
	/**
	 * Exclusive start steps forward one: 10 becomes 11.
	 */
	private Long toClosedStart(Long start, RangeNotation notation) 
	{
		switch (notation)
		{
			case CLOSED: return start;
			case LEFT_CLOSED: return start;
			case OPEN: return start + 1;
			case RIGHT_CLOSED: return start + 1;
		}
		throw new IllegalArgumentException("invalid notation " + notation);
	}
}
