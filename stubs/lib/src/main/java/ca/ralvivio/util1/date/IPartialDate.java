/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

/**
 * <p>Interface represents a partial date where some field (day, month or year) can be nulls.
 * 
 */
public interface IPartialDate extends IRelativeDate {

	/**
	 * The date completed with today's missing parts (see LocalDate.from).
	 */
	@Override
	public default LocalDate toAbsoluteDate() {
		return LocalDate.from(this);
	}

	/**
	 * True when the known parts (year, then month, then day) come before those of date; a partial date
	 * whose known parts equal date's is neither before nor after it.
	 */
	public default boolean before(final LocalDate date) {
		return PartialDate.compareKnownParts(this, date) < 0;
	}

	public default boolean after(final LocalDate date) {
		return PartialDate.compareKnownParts(this, date) > 0;
	}

	/**
	 * "year-month-day", a missing part written "?": "2020-03-?".
	 */
	@Override
	public default String store() {
		return PartialDate.store(this);
	}

	
	/**
	 * <p>Gives the day in the period.
	 * 
	 * @return      The instance of the day or {@code NULL} if not defined.
	 */
	public Integer getDay();

	/**
	 * <p>Gives the partial month.
	 * 
	 * @return      The instance of the month or {@code NULL} if not defined.
	 */
	public Integer getMonth();

	/**
	 * <p>Gives the partial year.
	 * 
	 * @return      The instance of the year or {@code NULL} if not defined.
	 */
	public Integer getYear();
	
    /**
     * <p>Formats with hyphen separators.</p>
     *
     * @return      The formated string.
     */
    public String formatHyphen();

    /**
     * <p>Formats with slash separators.</p>
     *
     * @return      The formated string.
     */
    public String formatSlash();

    /**
     * <p>Tell if it is complete.
     * 
     * @return      {@code TRUE} if all fields are set, {@code FALSE} otherwise.
     */
    public boolean isComplete();
	
}
