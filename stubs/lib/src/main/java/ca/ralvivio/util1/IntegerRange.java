/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

/**
 * Integer range whose intersection test treats the bounds as discrete integers.
 */
public class IntegerRange extends Range<Integer>
{
	private static final long serialVersionUID = 1L;

	public IntegerRange() {}
	public IntegerRange(Integer start, Integer end, RangeNotation notation)
	{
		super(start, end, notation);
	}
	/**
	 * Converts both ranges to closed bounds, then overlaps if either range contains an endpoint of
	 * the other. Example: [1,5) becomes [1,4] and (4,8] becomes [5,8], so they do not intersect.
	 */
	@Override
	public boolean intersect(Range<Integer> range)
	{
		if (range == null)
			throw new NullPointerException("range");
		this.valid();
		range.valid();
		
		Integer start1 = this.toClosedStart(this.start, this.notation);
		Integer end1 = toClosedEnd(this.end, this.notation);
		
		Integer start2 = toClosedStart(range.start, range.notation);
		Integer end2 = toClosedEnd(range.end, range.notation); 
		
		if (RangeNotation.CLOSED.inRange(start2, start1, end1)
			|| RangeNotation.CLOSED.inRange(end2, start1, end1)
			|| RangeNotation.CLOSED.inRange(start1, start2, end2)
			|| RangeNotation.CLOSED.inRange(end1, start2, end2)
		)
			return true;
		return false; 
	}
	
	/**
	 * An excluded end becomes the previous integer: end 5 becomes 4.
	 */
	private Integer toClosedEnd(Integer end, RangeNotation notation) 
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
	 * An excluded start becomes the next integer: start 4 becomes 5.
	 */
	private Integer toClosedStart(Integer start, RangeNotation notation) 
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
