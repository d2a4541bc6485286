/* Stand-in for the outside library org.eclipse.nebula.widgets.calendarcombo (p2 site only, not on Maven Central): only what this program calls. */
package org.eclipse.nebula.widgets.calendarcombo;

import java.util.Calendar;

/** Told when the date chosen in a calendar combo changes and when its popup closes. */
public interface ICalendarListener {

	/** The chosen date changed; date is null when the date was cleared. */
	void dateChanged(Calendar date);

	/** The chosen range changed (for a combo that picks a range). */
	void dateRangeChanged(Calendar start, Calendar end);

	/** The calendar popup closed. */
	void popupClosed();
}
