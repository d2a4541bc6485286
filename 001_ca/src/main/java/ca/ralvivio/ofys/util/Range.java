package ca.ralvivio.ofys.util;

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
 *    <tr><th>interval</th><th>mathematic notation</th> <th>NOTATION</th></tr> 
 *    <tr><td>x . . . . . . y</td><td>]x,y[</td>        <td>{@link NOTATION#OPEN}</td></tr> 
 *    <tr><td>x . . . . . . y</td><td>[x,y]</td>        <td>{@link NOTATION#CLOSED}</td></tr> 
 *    <tr><td>x . . . . . . y</td><td>[x,y[</td>        <td>{@link NOTATION#LEFT_CLOSED}</td></tr>
 *    <tr><td>x . . . . . . y</td><td>]x,y]</td>        <td>{@link NOTATION#RIGHT_CLOSED}</td></tr>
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
  public enum NOTATION {
    OPEN        {
       // The int overload does not check that lowerLimit <= upperLimit. For example, OPEN with i=5
       // and limits 1 and 5 gives false, because 5 < 5 fails.
       @Override public boolean inRange(int i, int lowerLimit, int upperLimit) {
         if (i > lowerLimit && i < upperLimit) {
           return true;
         }
         return false;
      }
    },
    CLOSED      {
      @Override public boolean inRange(int i, int lowerLimit, int upperLimit) {
        if (i >= lowerLimit && i <= upperLimit) {
          return true;
        }
        return false;
      }
    },
    LEFT_CLOSED {
      @Override public boolean inRange(int i, int lowerLimit, int upperLimit) {
        if (i >= lowerLimit && i < upperLimit) {
          return true;
        }
        return false;
      }
    },
    RIGHT_CLOSED{
      @Override public boolean inRange(int i, int lowerLimit, int upperLimit) {
        if (i > lowerLimit && i <= upperLimit) {
          return true;
        }
        return false;
      }
    };

    /**
     * Tell if i is in (lowerLimit,upperLimit) where notation are
     * those defined in {@link NOTATION}
     * @param i
     * @param lowerLimit
     * @param upperLimit
     * @return
     */
    abstract public boolean inRange(int i, int lowerLimit, int upperLimit);


    /**
     * Tell if i is in the range defined by lower and upper bounds,
     * {@link NOTATION} will define what bounds to include/exclude<BR>
     * <BR>
     * A NULL bound in ((NULL, x) or (x, NULL) ) mean no limits at one side.<BR>
     * If bouth bound are NULL (NULL, NULL), any non NULL i is considered in range<BR> 
     * If i is NULL, result is false.
     * 
     * @param <E>
     * @param i
     * @param lowerLimit
     * @param upperLimit
     * @return
     */
    public <E extends Comparable<E>> boolean inRange(E  i, E lowerLimit, E upperLimit) {
      // A null value is never in range, even when both limits are null.
      if (i == null) {
        return false;
      }
      // With no limits at all, every non-null value matches. This is decided before the ordering
      // check, so that check only runs when limits exist.
      if (lowerLimit == null && upperLimit == null) {
        return true;
      }
      // Reversed limits are rejected only when both are present; with a single limit there is
      // nothing to compare.
      if (lowerLimit != null && upperLimit != null && (lowerLimit.compareTo(upperLimit) > 0)) {
        throw new IllegalArgumentException("lowerLimit must be lower than or equals to upperLimit");
      }

      // In each case a null limit drops that side's comparison, so only the non-null limit is
      // tested.
      switch (this) {
        case OPEN:
          if (lowerLimit == null) {
            return (i.compareTo(upperLimit) < 0 ? true : false);
          }
          if (upperLimit == null) {
            return (i.compareTo(lowerLimit) > 0 ? true : false);
          }
          if (i.compareTo(lowerLimit) > 0 && i.compareTo(upperLimit) < 0) {
            return true;
          }
          return false;
        case CLOSED:
          if (lowerLimit == null) {
            return (i.compareTo(upperLimit) <= 0) ? true : false;
          }
          if (upperLimit == null) {
            return (i.compareTo(lowerLimit) >= 0) ? true : false;
          }
          if (i.compareTo(lowerLimit) >= 0 && i.compareTo(upperLimit) <= 0) {
            return true;
          }
          return false;
        case LEFT_CLOSED:
          if (lowerLimit == null) {
            return (i.compareTo(upperLimit) < 0) ? true : false;
          }
          if (upperLimit == null) {
            return (i.compareTo(lowerLimit) >= 0) ? true : false;
          }
          if (i.compareTo(lowerLimit) >= 0 && i.compareTo(upperLimit) < 0) {
            return true;
          }
          return false;
        case RIGHT_CLOSED: /* right closed */
          if (lowerLimit == null) {
            return (i.compareTo(upperLimit) <= 0) ? true : false;
          }
          if (upperLimit == null) {
            return (i.compareTo(lowerLimit) > 0) ? true : false;
          }
          if (i.compareTo(lowerLimit) > 0 && i.compareTo(upperLimit) <= 0) {
            return true;
          }
          return false;
      }
      // Reached only if a constant has no case in the switch above.
      throw new IllegalStateException("should never pass here");
    }
  } // .. NOTATION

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
  public Range(T start, T end, NOTATION notation) {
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

  /** define the bounds inclusion/exclusion, @see {@link NOTATION} */
  public NOTATION notation;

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
