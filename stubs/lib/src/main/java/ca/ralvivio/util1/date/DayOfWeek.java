/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

/**
 * <p>The day of the week. This enumeration is similar to {@link java.util.Calendar}'s one but offers more data.
 * 
 * <p>It includes: <ul>
 * <li><b>The day of the week, enumerated from 1 to 7 and used by {@link java.util.Calendar};</b>
 * <li><b>The display string in the correct user locale;</b>
 * <li><b>The {@link java.util.Calendar} week of day number designed by its name.</b>
 * </ul>
 * 
 */
public enum DayOfWeek {
    /**
     * <p>The sunday value.
     */
    SUNDAY(1),

    /**
     * <p>The monday value.
     */
    MONDAY(2),

    /**
     * <p>The tuesday value.
     */
    TUESDAY(3),

    /**
     * <p>The wednesday value.
     */
    WEDNESDAY(4),

    /**
     * <p>The tursday value.
     */
    THURSDAY(5),

    /**
     * <p>The friday value.
     */
    FRIDAY(6),

    /**
     * <p>The saturday value.
     */
    SATURDAY(7);

    /**
     * <p>The constant integer value associated with this week day.
     */
    public final int id;

    /**
     * <p>Creates a new day of the week.
     *
     * @param id The integer value of this day of the week as assigned by {@link java.util.Calendar}.
     */
    DayOfWeek(final int id) {
        // The id values 1 to 7 match Calendar.SUNDAY to Calendar.SATURDAY, so they compare
        // directly with Calendar.DAY_OF_WEEK.
        this.id = id;
    }

    /**
     * <p>The day's name in the current locale (LocaleProvider), e.g. "Dimanche".
     */
    @Override
    public String toString() {
        return DateUtil.toDayWeekString(id - 1, false);
    }
}
