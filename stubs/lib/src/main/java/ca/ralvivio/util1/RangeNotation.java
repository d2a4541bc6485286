/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

/**
 * Bound inclusion of a Range: OPEN ]x,y[, CLOSED [x,y], LEFT_CLOSED [x,y[, RIGHT_CLOSED ]x,y].
 */
public enum RangeNotation {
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
}
