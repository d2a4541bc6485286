/*
 * SWT event whose data field holds the new date as either a Calendar or an IPartialDate, so
 * listeners must check which type they received.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.util1.date.IPartialDate;

import java.util.Calendar;

import org.eclipse.swt.widgets.Event;

public class DateChangedEvent extends Event {
	private static final long serialVersionUID = 1L;

	public DateChangedEvent(Calendar calendar) {
		this.data = calendar;
	}
	
	public DateChangedEvent(IPartialDate date) {
		this.data = date;
	}
}
