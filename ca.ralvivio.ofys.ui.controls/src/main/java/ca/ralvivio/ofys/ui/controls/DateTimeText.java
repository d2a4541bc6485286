/*
 * Combines a date text and a time text into one editor of a point in time. setDateTime splits
 * milliseconds through a default-zone Calendar into a LocalDate and an hour and minute, so seconds
 * and milliseconds are dropped. Both parts send their SWT.Modify events to one shared listener.
 * That listener calls every IDateTimeListener, so editing either part reaches the same listeners.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A date text and a time text side by side, holding one moment in local time (milliseconds).
 * Listeners hear of every change of either part.
 */
public class DateTimeText extends Composite implements IControl {

	public static interface IDateTimeListener {
		void datetimeChanged();
	}

	private final DateText dateText;

	private final TimeText timeText;

	/**
	 * Kept in the order they were added; adding the same listener twice makes it called twice.
	 */
	private final List<IDateTimeListener> listeners = new ArrayList<IDateTimeListener>();

	/**
	 * @param allowPartial
	 *            true lets the date part hold a partial date
	 */
	public DateTimeText(Composite parent, int style, FormToolkit toolkit, boolean allowPartial) {
		// The composite itself gets no style; the given style goes to both texts, always with
		// SWT.BORDER added.
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		if (toolkit != null) {
			toolkit.adapt(this);
			dateText = new DateText(this, style | SWT.BORDER, toolkit);
			timeText = new TimeText(this, style | SWT.BORDER, toolkit);
		} else {
			dateText = new DateText(this, style | SWT.BORDER);
			timeText = new TimeText(this, style | SWT.BORDER);
		}
		dateText.setAllowPartial(allowPartial);
		dateText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The date part takes the spare width while the time part keeps its preferred size.
		timeText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		Listener modify = new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Iterates a copy, so a listener may add another listener during the call without
				// a ConcurrentModificationException.
				for (IDateTimeListener l : new ArrayList<IDateTimeListener>(listeners)) {
					l.datetimeChanged();
				}
			}
		};
		dateText.addListener(SWT.Modify, modify);
		timeText.addListener(SWT.Modify, modify);
	}

	/**
	 * Null clears both parts.
	 */
	public void setDateTime(Long timeInMillis) {
		if (timeInMillis == null) {
			dateText.clear();
			timeText.clear();
			return;
		}
		// Calendar.getInstance() uses the default time zone, so the same milliseconds show other
		// fields in another zone.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		dateText.setDate(LocalDate.fromCalendar(c));
		// Only hour of day (0 to 23) and minute are passed, so 14:35:59.999 shows as 14:35.
		timeText.setTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	public void addDateTimeListener(IDateTimeListener listener) {
		listeners.add(listener);
	}

	@Override
	public Control getControl() {
		return this;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The texts get the same state, so each of them reports and draws it itself.
		super.setEnabled(enabled);
		dateText.setEnabled(enabled);
		timeText.setEnabled(enabled);
	}
}
