/* Stand-in for the outside library org.eclipse.nebula.widgets.calendarcombo (p2 site only, not on Maven Central): only what this program calls. */
package org.eclipse.nebula.widgets.calendarcombo;

import java.util.Calendar;

/** Date comparisons of the calendar combo. */
public final class DateHelper {

	private DateHelper() {
	}

	/** True when both calendars fall on the same day (year, month and day of month). */
	public static boolean sameDate(final Calendar c1, final Calendar c2) {
		if (c1 == null || c2 == null) {
			return false;
		}
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.DATE) == c2.get(Calendar.DATE);
	}
}
