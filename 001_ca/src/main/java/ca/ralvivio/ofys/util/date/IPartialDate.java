package ca.ralvivio.ofys.util.date;

import java.io.Serializable;

/**
 * <p>Interface represents a partial date where some field (day, month or year) can be nulls.
 * 
 */
public interface IPartialDate extends Serializable {
	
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
