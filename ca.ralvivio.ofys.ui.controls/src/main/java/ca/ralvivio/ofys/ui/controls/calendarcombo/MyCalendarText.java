/*
 * Composite of a DateText and an optional arrow button. The button calls openCalendar, which
 * builds a new ON_TOP shell with an SWT calendar at each opening, set from the text's date or
 * today. A day picked there goes through setDate into the text. Most getters, setters and listener
 * methods go straight to the DateText. setData, setEnabled, setBackground and setFocus act on the
 * text as well as, or instead of, the composite.
 */
package ca.ralvivio.ofys.ui.controls.calendarcombo;

import ca.ralvivio.ofys.ui.controls.DateText;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.IRelativeDate;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A date text with a button that opens a month calendar below it; a day picked in the calendar is
 * written into the text, which tells its date listeners as if it had been typed.
 */
public class MyCalendarText extends Composite implements IControl {

	private final DateText text;

	/**
	 * Null when the control was made without the calendar button.
	 */
	private Button button;

	public MyCalendarText(Composite parent, int style) {
		this(parent, style, null, true);
	}

	public MyCalendarText(Composite parent, FormToolkit toolkit) {
		this(parent, SWT.NONE, toolkit, true);
	}

	public MyCalendarText(Composite parent, int style, FormToolkit toolkit) {
		this(parent, style, toolkit, true);
	}

	/**
	 * @param showCalendarButton
	 *            false leaves only the text, without the calendar button
	 */
	public MyCalendarText(Composite parent, int style, FormToolkit toolkit, boolean showCalendarButton) {
		super(parent, SWT.NONE);
		// One column without the button, so the text is alone on its row.
		GridLayout layout = new GridLayout(showCalendarButton ? 2 : 1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		// One pixel between the text and the button.
		layout.horizontalSpacing = 1;
		setLayout(layout);
		// Every text gets SWT.BORDER on top of the given style.
		if (toolkit != null) {
			text = new DateText(this, style | SWT.BORDER, toolkit);
			toolkit.adapt(this);
		} else {
			text = new DateText(this, style | SWT.BORDER);
		}
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (showCalendarButton) {
			button = new Button(this, SWT.ARROW | SWT.DOWN);
			button.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
			if (toolkit != null) {
				toolkit.adapt(button, false, false);
			}
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					openCalendar();
				}
			});
		}
	}

	/**
	 * Shows a month calendar under the text, on the current date or today. A click on a day sets
	 * the date and closes it; losing the focus closes it unchanged.
	 */
	private void openCalendar() {
		// A read-only or disabled control opens no calendar.
		if (!text.getEditable() || !getEnabled()) {
			return;
		}
		final Shell popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		final DateTime calendar = new DateTime(popup, SWT.CALENDAR | SWT.BORDER);
		LocalDate current = text.getDate();
		if (current == null) {
			current = LocalDate.today();
		}
		// The calendar's months count from 0, so a date in March (month 3) goes in as 2.
		calendar.setDate(current.year, current.month - 1, current.day);
		calendar.addSelectionListener(new SelectionAdapter() {
			// Keeps the shown month and year so widgetSelected can tell paging through months from
			// picking a day.
			private int shownMonth = calendar.getMonth();

			private int shownYear = calendar.getYear();

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The event may arrive after this control is disposed; nothing is written then.
				if (isDisposed()) {
					return;
				}
				if (calendar.getMonth() != shownMonth || calendar.getYear() != shownYear) {
					// only the shown month changed; wait for a day to be picked
					shownMonth = calendar.getMonth();
					shownYear = calendar.getYear();
					return;
				}
				// Back to months counted from 1: day 15 of calendar month 2 becomes
				// LocalDate.from(15, 3, year).
				setDate(LocalDate.from(calendar.getDay(), calendar.getMonth() + 1, calendar.getYear()));
				// Closing disposes the popup shell; the next opening builds a new one.
				popup.close();
				text.setFocus();
			}
		});
		calendar.addListener(SWT.FocusOut, (Event e) -> {
			// Checked because a day pick may already have closed the popup by the time the focus
			// leaves.
			if (!popup.isDisposed()) {
				popup.close();
			}
		});
		popup.pack();
		// The popup opens at the composite's bottom-left corner, in display coordinates.
		Point location = toDisplay(0, getSize().y);
		popup.setLocation(location);
		popup.open();
		// The calendar takes the focus so that the FocusOut listener can close the popup once the
		// focus is lost.
		calendar.setFocus();
	}

	public Control getControl() {
		return this;
	}

	public DateText getTextControl() {
		return text;
	}

	public LocalDate getDate() {
		return text.getDate();
	}

	public IPartialDate getPartialDate() {
		return text.getPartialDate();
	}

	public IRelativeDate getRelativeDate() {
		return text.getRelativeDate();
	}

	public void setDate(IPartialDate date) {
		text.setDate(date);
	}

	public void setRelativeDate(IRelativeDate date) {
		text.setRelativeDate(date);
	}

	/**
	 * Sets the date part of the calendar; null clears the text.
	 */
	public void setDate2(Calendar calendar) {
		// Only the date fields of the calendar are kept; its time of day is dropped.
		text.setDate(calendar == null ? null : LocalDate.fromCalendar(calendar));
	}

	public void addDateListener(DateText.IDateListener listener) {
		text.addDateListener(listener);
	}

	public void removeCalendarListener(DateText.IDateListener listener) {
		// Removes a listener added with addDateListener.
		text.removeDateListener(listener);
	}

	public void addModifyListener(ModifyListener listener) {
		text.addModifyListener(listener);
	}

	@Override
	public void addKeyListener(KeyListener listener) {
		// Key and focus listeners go on the text, which is what holds the keyboard focus, not on
		// the composite.
		text.addKeyListener(listener);
	}

	@Override
	public void addFocusListener(FocusListener listener) {
		text.addFocusListener(listener);
	}

	public String getText() {
		return text.getText();
	}

	public void setText(String string) {
		text.setText(string);
	}

	public void setTextLimit(int limit) {
		text.setTextLimit(limit);
	}

	@Override
	public void setToolTipText(String string) {
		text.setToolTipText(string);
	}

	/**
	 * Also set on the text, so listeners added through this control find the data on the event's
	 * widget.
	 */
	@Override
	public void setData(String key, Object value) {
		super.setData(key, value);
		text.setData(key, value);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		if (button != null) {
			button.setEnabled(enabled);
		}
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// The text gets the colour as well, since it paints its own background.
		text.setBackground(color);
	}

	@Override
	public boolean setFocus() {
		// The focus goes to the text, and the result is the text's.
		return text.setFocus();
	}
}
