/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

import java.io.Serializable;

/**
 * A date given absolutely (LocalDate, PartialDate) or relative to today (RelativeDate).
 */
public interface IRelativeDate extends Serializable {
	/**
	 * @return the day this date stands for today
	 */
	LocalDate toAbsoluteDate();

	/**
	 * @return a text that DateUtil.restoreDate reads back
	 */
	String store();
}
