/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

import java.io.Serializable;

/**
 * Class represent an interval of value with option for bounds inclusion/exclusion
 * <BR>
 * <BR>
 * Notation :<BR>
 * 
 * - Range is defined by 2 limits : Lower limit and upper limte<BR>
 * - Lower limit is call "start"<BR>
 * - Upper limit is call "end"<BR>
 * <BR> 
 * Each limits may or may not be NULL<BR>
 * <BR> 
 * with start = x <BR>
 * and end = y <BR>
 * <BR> 
 * <table border="1"> 
 *    <tr><th>interval</th><th>mathematic notation</th> <th>RangeNotation</th></tr> 
 *    <tr><td>x . . . . . . y</td><td>]x,y[</td>        <td>{@link RangeNotation#OPEN}</td></tr> 
 *    <tr><td>x . . . . . . y</td><td>[x,y]</td>        <td>{@link RangeNotation#CLOSED}</td></tr> 
 *    <tr><td>x . . . . . . y</td><td>[x,y[</td>        <td>{@link RangeNotation#LEFT_CLOSED}</td></tr>
 *    <tr><td>x . . . . . . y</td><td>]x,y]</td>        <td>{@link RangeNotation#RIGHT_CLOSED}</td></tr>
 * </table>
 */
public abstract class Range<T extends Comparable<T>> implements Serializable {

	/**
	 * Version 1 of the serialized form; the public fields start, end and notation are what gets
	 * serialized.
	 */
	private static final long serialVersionUID = 1L;

	/**
   * Define the notation for bounds inclusion/exclusion
   */

  /**
   * Lower bound limit, can be NULL<BR>
   * meaning no limits by lower side
   */
  public T start = null;
  /**
   * Upper bound limit, can be NULL<BR>
   * meaning no limits by upper side
   */
  public T end   = null;
  
  /**
   * Default constructor, leaves bounds and notation unset
   */
  public Range() {}

  /**
   * No validation happens here. Bounds and notation are checked by valid() when contains() runs.
   */
  public Range(T start, T end, RangeNotation notation) {
    this.start    = start;
    this.end      = end;
    this.notation = notation;
  }

  /**
   * Check is the range is valid. if not, throw exception
   * 
   * @throws IllegalArgumentException
   */
  protected void valid() {
    if (this.notation == null) {
      throw new IllegalArgumentException("notation cant be null");
    }
    if (start != null && end != null) {
      int c = this.start.compareTo(end);
      if (c > 0) {
        throw new IllegalArgumentException("start must be lower than or equals to end");
      }
      switch(this.notation) {
        case OPEN:
        case LEFT_CLOSED:
        case RIGHT_CLOSED:
          // Only CLOSED may have equal ends. For example, [3,3[ or ]3,3[ would contain nothing, so
          // they are rejected.
          if (c == 0) {
            throw new IllegalArgumentException("with LEFT_CLOSED, RIGHT_CLOSED or OPEN notation, start cant be equals to end");
          }
          break;
      }
    }
  }

  /** define the bounds inclusion/exclusion, @see {@link RangeNotation} */
  public RangeNotation notation;

  /**
   * return true if the 2 range intersect
   * 
   * @param range2
   * @return
   */
  public abstract boolean intersect(Range<T> range2);

  /**
   * Return TRUE if val is in range, bounds being included or excluded
   * according to the notation, an undefined start or end meaning no limit
   * on that side<br>
   * 
   * @see Comparable
   * 
   * @param val
   * @return
   */
  public boolean contains(T val) {
    // Validation runs on every call because start, end and notation are public and can change
    // after construction.
    valid();
    return this.notation.inRange(val, this.start, this.end);
  }

  @Override
  public String toString() {
    switch (this.notation) {
      case OPEN:
        return String.format("Range ]%s...%s[", this.start, this.end);
      case CLOSED:
        return String.format("Range [%s...%s]", this.start, this.end);
      case LEFT_CLOSED:
        return String.format("Range [%s...%s[", this.start, this.end);
      case RIGHT_CLOSED:
        return String.format("Range ]%s...%s]", this.start, this.end);
    }
    // Reached only for a constant with no case in the switch above.
    return super.toString();
  }

} // .. Range
