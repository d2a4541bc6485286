/*
 * Masked text field for partial dates: digits are read as a year, a year and month, or year, month
 * and day, and parsed into a PartialDate. One listener handles keys, focus and modify events:
 * focus loss records the date in a static field shared by every instance and then completes short
 * entries from today's date, the 'i' key copies that shared date into the field, and modify events
 * notify IDateListeners when getDate returns a different object. getDate caches its result per raw
 * text, which lets that object comparison detect changes.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.PartialDate;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PartialDateText extends MyMaskedText {

	/**
	 * Receives the parsed date, or null when the raw text does not parse, whenever the parsed
	 * value changes.
	 */
	static public interface IDateListener {

		public void dateChanged(PartialDate date);

	}

	private static final Logger logger = Logger.getLogger(PartialDateText.IDateListener.class.getName());
	/**
	 * Shared by all instances: the date last left in any field on focus loss, reused through the
	 * 'i' key.
	 */
	static private PartialDate dateIdem;

	/**
	 * Raw text and the date parsed from it; getDate returns dateCache unchanged while the raw text
	 * stays the same.
	 */
	private String rawTextCache;
	private PartialDate dateCache;
	private ArrayList<PartialDateText.IDateListener> dateListeners = new ArrayList<PartialDateText.IDateListener>();

	public PartialDateText(Composite theParent, int theStyle) {
		super(theParent, theStyle);
		this.init();
	}

	public PartialDateText(Composite theParent, int theStyle, FormToolkit theToolkit) {
		super(theParent, theStyle, theToolkit);
		this.init();
	}

	private void init() {
		setMask(DateMask.getInstance());
		Listener myListener = new Listener() {
			// Starts null, so the first modify event fires only if the parsed date is non-null.
			private PartialDate lastFiredDate;

			@Override
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.KeyDown:
					PartialDateText.this.processCustomKeys(e);
					break;

				case SWT.FocusIn:
					PartialDateText.this.selectAll();
					PartialDateText.this.showMask(false);
					break;

				case SWT.FocusOut:
					// Stored before autoComplete runs, so it holds the value parsed from the typed
					// text, not the completed one.
					PartialDateText.dateIdem = PartialDateText.this.getDate();
					PartialDateText.this.autoComplete();
					PartialDateText.this.showMask(true);
					break;

				case SWT.Modify:
					// Compared by identity: getDate returns the same cached object while the raw
					// text is unchanged, so such modify events fire nothing.
					PartialDate date = PartialDateText.this.getDate();
					if (this.lastFiredDate != date) {
						PartialDateText.this.fireDateChanged(date);
						this.lastFiredDate = date;
					}
					break;

				default:
					break;
				}
			}
		};
		addListener(SWT.KeyDown, myListener);
		addListener(SWT.FocusIn, myListener);
		addListener(SWT.FocusOut, myListener);
		addListener(SWT.Modify, myListener);

		showMask(true);
		setToolTipText(Messages.getString("DATE_TTT"));
	}

	private void showMask(boolean maskVisible) {
	}

	/**
	 * getDate reads the raw text as year, month and day digits, so only a DateMask is accepted.
	 */
	@Override
	public void setMask(MyMask mask) {
		if (!(mask instanceof DateMask)) {
			throw new IllegalArgumentException("mask must be instance of DateMask");
		}
		super.setMask(mask);
	}

	@Override
	public void setRawText(String text) {
		if (text == null || text.length() == 0) {
			super.setRawText(text);
			showMask(true);
		} else {
			showMask(false);
			super.setRawText(text);
		}
	}

	@Override
	public void setRawTextKeepSelection(String text) {
		if (text == null || text.length() == 0) {
			showMask(true);
		} else {
			showMask(false);
			super.setRawTextKeepSelection(text);
		}
	}

	@Override
	public void setText(String text) {
		if (text == null || text.length() == 0) {
			super.setText(text);
			showMask(true);
		} else {
			showMask(false);
			super.setText(text);
		}
	}

	/**
	 * Completes a short entry from today's date: 3 or 4 digits are a month in the first two and a
	 * day in the rest, so "0315" becomes March 15 of the current year; 1 or 2 digits are a day of
	 * the current month, so "7" becomes the 7th. A NumberFormatException or
	 * IllegalArgumentException leaves the text as typed.
	 */
	private void autoComplete() {
		String text = getRawText();
		int len = text.length();
		if (len >= 3 && len <= 4) {
			try {
				int month = Integer.parseInt(text.substring(0, 2));
				int day = Integer.parseInt(text.substring(2));
				LocalDate today = LocalDate.today();
				LocalDate date = today.withMonth(month).withDay(day);
				setDate(PartialDate.from(date));
			} catch (NumberFormatException e) {
				// ignore
			} catch (IllegalArgumentException e) {
				// ignore
			}
		} else if (len >= 1 && len <= 2) {
			try {
				int day = Integer.parseInt(text);
				LocalDate today = LocalDate.today();
				LocalDate date = today.withDay(day);
				setDate(PartialDate.from(date));
			} catch (NumberFormatException e) {
				// ignore
			} catch (IllegalArgumentException e) {
				// ignore
			}
		}
	}

	private void processCustomKeys(Event e) {
		// Nothing to match when both the character and the key code are zero.
		if (e.character == 0 && e.keyCode == 0) {
			return;
		}
		switch (e.character) {
		// 'i' or 'I' fills in the date last left in any PartialDateText, if there is one.
		case 'i':
		case 'I':
			if (dateIdem != null) {
				setDate(dateIdem);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Passing the cached object re-applies the current raw text instead of reformatting it; any
	 * other date is written in its hyphen format.
	 */
	public void setDate(PartialDate date) {
		if (date == null) {
			clear();
		} else if (date == this.dateCache) {
			setRawText(getRawText());
		} else {
			String format = date.formatHyphen();
			setRawText(format);
		}
	}

	/**
	 * Digits are split by length: up to 4 are a year alone ("2024"), 5 or 6 are a year then month
	 * ("202403"), 7 to 10 are year, month and a day from index 6 ("20240315"). Longer text or
	 * digits that fail to parse give null, and so does empty text, since parseInt("") throws.
	 */
	public PartialDate getDate() {
		PartialDate date = this.dateCache;
		String rawText2 = getRawText();
		if (rawText2.equals(this.rawTextCache)) {
			return this.dateCache;
		}

		int len = rawText2.length();
		if (len <= 4) {
			try {
				int year = Integer.parseInt(rawText2);
				date = PartialDate.from(null, null, Integer.valueOf(year));
			} catch (NumberFormatException e) {
				date = null;
			}
		} else if (len <= 6) {
			try {
				int year = Integer.parseInt(rawText2.substring(0, 4));
				int month = Integer.parseInt(rawText2.substring(4, rawText2.length()));
				date = PartialDate.from(null, Integer.valueOf(month), Integer.valueOf(year));
			} catch (NumberFormatException e) {
				date = null;
			}
		} else if (len <= 10) {
			try {
				int year = Integer.parseInt(rawText2.substring(0, 4));
				int month = Integer.parseInt(rawText2.substring(4, 6));
				int day = Integer.parseInt(rawText2.substring(6, rawText2.length()));
				date = PartialDate.from(Integer.valueOf(day), Integer.valueOf(month), Integer.valueOf(year));
			} catch (NumberFormatException e) {
				date = null;
			}
		} else {
			date = null;
		}
		// Cached even when null, so repeated calls on unparsable text return null without parsing
		// again.
		this.rawTextCache = rawText2;
		this.dateCache = date;
		return date;
	}

	public void addDateListener(IDateListener listener) {
		if (listener == null) {
			throw new NullPointerException("listener");
		}
		this.dateListeners.add(listener);
	}

	public void removeDateListener(IDateListener listener) {
		if (listener == null) {
			throw new NullPointerException("listener");
		}
		this.dateListeners.remove(listener);
	}

	/**
	 * One try wraps the whole loop, so a listener that throws is logged and the listeners after it
	 * are not called for this change.
	 */
	private void fireDateChanged(PartialDate date) {
		try {
			for (PartialDateText.IDateListener listener : this.dateListeners) {
				listener.dateChanged(date);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while notifying dateChanged event", e);
		}
	}

	// test

	static boolean ignore = false;

	/**
	 * Manual demo: a shell with one date field and a button that clears it, printing the parsed
	 * date on each change.
	 */
	public static void main(String s[])
	{
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());

		final PartialDateText dateText = new PartialDateText(shell, SWT.BORDER);
		dateText.addModifyListener(new ModifyListener()
		{

			@Override
			public void modifyText(ModifyEvent e)
			{
				// The listener's own setRawTextKeepSelection call can raise another modify event;
				// the static flag makes that nested call return at once.
				if (ignore)
				{
					return;
				}
				System.out.println(dateText.getDate());

				ignore = true;
				dateText.setRawTextKeepSelection(dateText.getRawText());
				ignore = false;
			}
		});
		Button dateDismissButton = new Button(shell, SWT.PUSH);
		dateDismissButton.setText("test");
		dateDismissButton.setFocus();

		dateDismissButton.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				dateText.clear();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		shell.pack();
		shell.open();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

}
