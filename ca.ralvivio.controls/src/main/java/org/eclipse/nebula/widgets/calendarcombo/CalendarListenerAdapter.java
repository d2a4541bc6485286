/*
 * Each callback here does nothing, so a subclass overrides only the ones it needs.
 */
package org.eclipse.nebula.widgets.calendarcombo;

import java.util.Calendar;

public class CalendarListenerAdapter implements ICalendarListener {

    public void dateChanged(Calendar date) {
    }

    public void dateRangeChanged(Calendar start, Calendar end) {
    }

    public void popupClosed() {
    }
}
