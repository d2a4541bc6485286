/*
 * A masked SWT text field for entering full or partial dates: year only, year and month, or year,
 * month and day. getPartialDate parses the typed text on demand and caches the result for each raw
 * text, so repeated reads return the same object. The Modify handler relies on that identity to
 * notify IDateListener objects only when the parsed value changes. Letter keys shift or replace
 * the current date, focus loss completes short day or month-day entries, and the static dateIdem
 * and defaultDate are shared by every instance. A main method opens a small demo window.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;
import ca.ralvivio.util1.date.PartialDate;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DateText extends MyMaskedText {

	public static final String CETTE_DATE_EST_DANS_LE_FUTUR = Messages.getString("DateText.CETTE_DATE_EST_DANS_LE_FUTUR");

	/**
	 * Empty implementations of both callbacks, so a subclass overrides only the one it needs.
	 */
	public static class DateAdapter implements IDateListener{
		public void dateChanged(LocalDate date) {
		}
		public void partialChanged(IPartialDate date) {
		}
	}

	/**
	 * Callbacks fired from the Modify handler: partialChanged only when partial input is allowed,
	 * and dateChanged for each new complete-date result, including null when the text stops
	 * forming a complete date.
	 */
	public static interface IDateListener {

		void partialChanged(IPartialDate date);

		void dateChanged(LocalDate date);
	}
	private static final Logger logger = Logger.getLogger(IDateListener.class.getName());

	public static IPartialDate dateIdem = null;
	/**
	 * Evaluated once when the class loads, so the D key gives that day rather than the current
	 * one, unless code reassigns this field.
	 */
	public static LocalDate defaultDate = LocalDate.today();

	public static final String DTOC_SEP = "-";

	public static final int DEFAULT_WIDTH = 105;
	/**
	 * Cache pair for getPartialDate: the last text parsed and its result, null included, so
	 * unchanged text skips reparsing and yields the identical object.
	 */
	private String rawTextCache;
	private IPartialDate dateCache;
	/**
	 * When true, partial dates are reported to listeners and focus loss does not auto-complete the
	 * text.
	 */
	boolean allowPartial;

	private final ArrayList<IDateListener> dateListeners = new ArrayList<IDateListener>();

	protected boolean notFutur = false;
	/**
	 * Day step used by the S and A keys; the default is one week.
	 */
	protected int nombreJourS_A = 7;
	public final int getNombreJourS_A() {
		return nombreJourS_A;
	}
	public final void setNombreJourS_A(int nombreJourS_A) {
		this.nombreJourS_A = nombreJourS_A;
	}

	public final void setNotFutur(boolean notFutur) {
		this.notFutur = notFutur;
	}
	public final boolean isNotFutur() {
		return notFutur;
	}


	public DateText(Composite parent, int style, FormToolkit ft) {
		super(parent, style, ft);
		init();
	}

	public DateText(Composite parent, int style) {
		super(parent, style);
		init();
	}

	public DateText(Text text) {
		super(text);
		init();
	}


	private void init() {
		setMask(DateMask.getInstance());

		setValidStyle(8);

		Listener l = new Listener() {
			private IPartialDate lastPartial;
			private LocalDate lastDate;
			public void handleEvent(Event e) {
				// Non-editable fields ignore all four events, Modify included, so listeners hear
				// nothing while the field is read-only.
				if (!getEditable())
					return;

				switch (e.type) {
				case SWT.KeyDown:
					processCustomKeys(e);
					break;
				case SWT.FocusIn:
				    selectAll();
				    showMask(false);
					break;
				case SWT.FocusOut:
				    // Recorded before autoComplete rewrites the text, so idem holds the date as it
				    // stood when focus left.
				    dateIdem = getDate();
				    if (!allowPartial)
				    	autoComplete();
				    showMask(true);
					break;
				case SWT.Modify:
					if (allowPartial) {
						IPartialDate partialDate = getPartialDate();
						// Reference comparison: getPartialDate returns the cached object while the
						// text is unchanged, so only a fresh parse counts as a change. Two null
						// results in a row fire nothing.
						if (lastPartial != partialDate) {
							firePartialDateChanged(partialDate);
							lastPartial = partialDate;
						}
					}
					{
						// Runs whether or not partial dates are allowed; a partial entry yields
						// null here.
						LocalDate localDate = getDate();
						if (lastDate != localDate) {
							fireDateChanged(localDate);
							lastDate  = localDate;
						}
					}
					break;
				default:
					break;
				}
			}

		};
		addListener(SWT.KeyDown, l);
		addListener(SWT.FocusIn, l);
		addListener(SWT.FocusOut, l);
		addListener(SWT.Modify, l);
		showMask(true);
		// Lists the letter shortcuts that processCustomKeys handles. S and A are described as one
		// week but actually step by nombreJourS_A.
		setToolTipText("T --> aujourrd'hui\nD --> date par défaut\nX --> plus 1 jour\nZ --> moins 1 jour\nS --> plus 1 semaine\nA --> moins 1 semaine\nW --> plus 1 mois\nQ --> moins 1 mois\nR --> plus 1 an\nE --> moins 1 an\nM --> premier jour du mois\nH --> dernier jour du mois\nI --> idem\nSupp --> effacer la date");
	}

    void showMask(boolean show) {
	}
	@Override
	public void setMask(MyMask mask) {
		// A null mask also fails this test and is refused.
		if (!(mask instanceof DateMask))
			throw new IllegalArgumentException("mask must be instance of DateMask");
		super.setMask(mask);
	}

	/**
	 * Null or empty input clears the text and then shows the mask; otherwise the mask is hidden
	 * before the text is written.
	 */
	public void setRawText(String value) {
		if ((value == null) || (value.length() == 0)) {
			super.setRawText(value);
		    showMask(true);
			return;
		}
	    showMask(false);
		super.setRawText(value);
	}

	public void setRawTextKeepSelection(String value) {
		if ((value == null) || (value.length() == 0)) {
		    showMask(true);
			return;
		}
	    showMask(false);
		super.setRawTextKeepSelection(value);
	}

	/**
	 * Same ordering as setRawText, applied to formatted text.
	 */
	public void setText(String value) {
		if ((value == null) || (value.length() == 0)) {
			super.setText(value);
		    showMask(true);
			return;
		}
	    showMask(false);
		super.setText(value);
	}

	/**
	 * Works on the raw text when focus leaves a field that disallows partial dates. Three or four
	 * characters are read as a two-digit month followed by the day, in today's year: "0315"
	 * becomes 15 March and "031" becomes 1 March. One or two characters are a day in today's month
	 * and year. A parse or date error leaves the text as typed.
	 */
	void autoComplete() {
		String text = getRawText();
		int len = text.length();
		if ((len >= 3) && (len <= 4)) {
			// Trying mmdd
			try {
				int month = Integer.parseInt(text.substring(0, 2));
				int day = Integer.parseInt(text.substring(2));
				setDate(LocalDate.today().withMonth(month).withDay(day));
			} catch (NumberFormatException e) {
				// Nothing
			} catch (IllegalArgumentException e) {
				// Nothing
			}
		} else if ((len >= 1) && (len <= 2)) {
			// Trying dd
			try {
				int day = Integer.parseInt(text);
				setDate(LocalDate.today().withDay(day));
			} catch (NumberFormatException e) {
				// Nothing
			} catch (IllegalArgumentException e) {
				// Nothing
			}
		}
	}

	/**
	 * Runs on KeyDown. Delete clears the field, and an event with neither a character nor a key
	 * code (a lone modifier) is ignored. Other keys start from the current complete date, or from
	 * today when there is none, so X on an empty field gives tomorrow. Unrecognised characters
	 * leave hasKey false and change nothing here.
	 */
	void processCustomKeys(Event e) {
		if (!isEnabled())
			return;

		if (!getEditable())
			return;

		if (e.keyCode == SWT.DEL) {
			setDate(null);
			return;
		}
		if (e.character == '\0' && e.keyCode == 0) {
			// Modifier alone, just return (shift)
			return;
		}

		LocalDate date = getDate();

		if (date == null) {
			date = LocalDate.today();
		}
		boolean hasKey = true;
		switch (e.character) {
			case 't':
			case 'T':
				date = LocalDate.today();
				break;
			case 'I':
			case 'i':
				// Only a LocalDate idem value is used; otherwise the starting date stays.
				if ((dateIdem != null) && (dateIdem instanceof LocalDate))
					date = (LocalDate) dateIdem;
				break;
			case 'D':
			case 'd':
				date = defaultDate;
				break;
			case 'x':
			case 'X':
				date = date.plusDay(1);
				break;
			case 'z':
			case 'Z':
				date = date.plusDay(-1);

				break;
			case 's':
			case 'S':
				date = date.plusDay(getNombreJourS_A());
				break;
			case 'a':
			case 'A':
				date = date.plusDay(-getNombreJourS_A());
				break;
			case 'm':
			case 'M':
				date = date.withDay(1);
				break;
			case 'h':
			case 'H':
				// withDay receives the number from getMonthEnd, the month's last day.
				date = date.withDay(date.getMonthEnd());
				break;
			case 'w':
			case 'W':
				date = date.plusMonth(1);
				break;
			case 'q':
			case 'Q':
				date = date.plusMonth(-1);
				break;
			case 'r':
			case 'R':
				date = date.plusYear(1);
				break;
			case 'e':
			case 'E':
				date = date.plusYear(-1);
				break;
			default:
				hasKey = false;
				break;
		}
		// With notFutur set, a complete date after today is not applied: the text turns red and
		// keeps its old value. Accepted dates are written, remembered as idem, and restore the
		// default colour.
		if (hasKey) {
			boolean isPeriodOk = true;
			if (isNotFutur()) {
				if (date.isComplete()) {
					isPeriodOk = date.beforeOrEquals(LocalDate.today());
				}
			}
			if (isPeriodOk) {
				setDate(PartialDate.from(date.getDay(), date.getMonth(), date.getYear()));
				dateIdem = date;
				myText.setForeground(null);
			} else {
				if (date == null) {
					setDate(date);
					myText.setForeground(null);
				} else if (!isPeriodOk) {
					myText.setForeground(LibPlugin.red);
				} else
					myText.setForeground(null);

			}
		}
	}

	private void withMonthEnd(IPartialDate date) {
		assert(date != null);

		if (date instanceof LocalDate) {
			setDate(((LocalDate)date).withDay(((LocalDate)date).getMonthEnd()));
		}
		if (date instanceof PartialDate) {
			LocalDate today = LocalDate.today();
			PartialDate d = (PartialDate) date;
			int day = d.getDay() == null ? (int) today.day : d.getDay();
			int month = d.getMonth() == null ? (int) today.month : d.getMonth();
			int year = d.getYear() == null ? today.year : d.getYear();

			LocalDate date2 = LocalDate.from(day, month, year);
			setDate(date2.withDay(date2.getMonthEnd()));
		}
	}

	private void withMonthFirst(IPartialDate date) {
		assert(date != null);

		if (date instanceof LocalDate) {
			setDate(((LocalDate)date).withDay(1));
		}
		if (date instanceof PartialDate) {
			LocalDate today = LocalDate.today();
			PartialDate d = (PartialDate) date;
			int day = d.getDay() == null ? (int) today.day : d.getDay();
			int month = d.getMonth() == null ? (int) today.month : d.getMonth();
			int year = d.getYear() == null ? today.year : d.getYear();

			setDate(LocalDate.from(day, month, year).withDay(1));
		}
	}

	private void plusDay(IPartialDate date, int dayOffset) {
		assert(date != null);

		LocalDate today = LocalDate.today();
		int day = date.getDay() == null ? (int) today.day : date.getDay();
		int month = date.getMonth() == null ? (int) today.month : date.getMonth();
		int year = date.getYear() == null ? today.year : date.getYear();

		setDate(LocalDate.from(day, month, year).plusDay(dayOffset));
	}

	private void plusMonth(IPartialDate date, int monthOffset) {
		assert(date != null);

		LocalDate newDate = LocalDate.from(date).plusMonth(monthOffset);

		Integer day = date.getDay();
		if (day != null) {
			if (day > newDate.getMonthEnd())
				day = newDate.getMonthEnd();
			else if(day < 1)
				day = 1;
			newDate.withDay(day);
		}
		PartialDate partial = PartialDate.from(newDate);
		setDate(PartialDate.from(day == null ? null : partial.getDay(), partial.getMonth(), partial.getYear()));
	}

	private void plusYear(IPartialDate date, int yearOffset) {
		assert(date != null);

		LocalDate today = LocalDate.today();
		int year = (date.getYear() == null ? today.year : date.getYear());
		year += yearOffset;
		LocalDate newDate = today.withYear(year);
		Integer month = date.getMonth();
		if (month != null) {
			if (month < 1)
				month = 1;
			else if (month > 12)
				month = 12;
			newDate = newDate.withMonth(month);
		}
		Integer day = date.getDay();
		if (day != null) {
			if (day > newDate.getMonthEnd())
				day = newDate.getMonthEnd();
			else if(day < 1)
				day = 1;
		}
		setDate(PartialDate.from(day, month, year));
	}

	/**
	 * Null clears the field. The cached object itself causes the current raw text to be rewritten
	 * unchanged. Any other date is written in its hyphenated form and picked up by the next
	 * getPartialDate.
	 */
	public void setDate(IPartialDate date) {
		if (date == null)
			clear();
		else if (date == dateCache)
			setRawText(getRawText());
		else
			setRawText(date.formatHyphen());
	}

	/**
	 * Narrows getPartialDate to a full date. A LocalDate is returned as is, a complete partial
	 * date is converted, and anything partial or unparsable gives null.
	 */
	public LocalDate getDate() {
		IPartialDate date = getPartialDate();
		if (date == null)
			return null;

		if (date instanceof LocalDate)
			return (LocalDate) date;


		if (date.isComplete())
			return LocalDate.from(date);

		return null;
	}

	/**
	 * Parses the displayed text by its length. Up to four characters are a year ("2024"). Five or
	 * six add a month ("202403" is March 2024; month 0 means none). Seven to nine add a day
	 * ("2024031" is 1 March 2024; day 0 means none). Exactly ten must match yyyy-MM-dd. Longer
	 * text, empty text (through the year branch) or a NumberFormatException gives null.
	 */
	public IPartialDate getPartialDate() {
		IPartialDate r = dateCache;

		final String raw = getText();

		if (raw.equals(rawTextCache))
			return dateCache;

		int len = raw.length();
		if (len <= 4) {

			try {
				int year = Integer.parseInt(raw);
				r = PartialDate.from(null, null, year);
			} catch (NumberFormatException e) {
				r = null;
			}
		} else if (len <= 6) {

			try {
				int year = Integer.parseInt(raw.substring(0, 4));
				int month = Integer.parseInt(raw.substring(4, raw.length()));
				r = PartialDate.from(null, month == 0 ? null : month, year);
			} catch (NumberFormatException e) {
				r = null;
			}
		} else if (len < 10) {
			try {
				int year = Integer.parseInt(raw.substring(0, 4));
				int month = Integer.parseInt(raw.substring(4, 6));
				int day = Integer.parseInt(raw.substring(6, raw.length()));
				r = PartialDate.from(day == 0 ? null : day, month, year);
			} catch (NumberFormatException e) {
				r = null;
			}
		} else if (raw.length() == 10) {
			try {
				r = LocalDateFormat.parse(raw,"yyyy-MM-dd");
			} catch (ParseException e) {
				r = null;
			}
		} else {
			r = null;
		}
		// Stored even when the result is null, so bad text is not reparsed until it changes.
		rawTextCache = raw;
		dateCache = r;

		return r;
	}


	/**
	 * Null when the field holds no complete date.
	 */
	public Calendar getDateCalendar() {
        LocalDate d = getDate();
		return d == null ? null : getDate().toCalendar();
	}
	/**
	 * Duplicates are kept, so a listener added twice is notified twice; null is refused with
	 * NullPointerException.
	 */
	public void addDateListener(IDateListener listener) {
		if (listener == null)
			throw new NullPointerException("listener");
		dateListeners.add(listener);
	}
	public void removeDateListener(IDateListener listener) {
		if (listener == null)
			throw new NullPointerException("listener");
		dateListeners.remove(listener);
	}

	/**
	 * The try encloses the whole loop, so a throwing listener ends the round: later listeners are
	 * skipped and the exception is logged at WARNING.
	 */
	void firePartialDateChanged(IPartialDate date) {
		try {
			for(IDateListener lst : dateListeners) {
				lst.partialChanged(date);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while notifying dateChanged event",e);
		}
	}

	void fireDateChanged(LocalDate date) {
		try {
			for(IDateListener lst : dateListeners) {
				lst.dateChanged(date);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while notifying dateChanged event",e);
		}
	}

	/**
	 * Set by the demo's modify listener while it rewrites the text itself, so any modify event
	 * raised by that rewrite is skipped.
	 */
	static boolean ignore = false;
	/**
	 * Standalone demo: a bordered DateText that prints getDate on each change, and a button that
	 * clears it. Focus starts on the button, so the field begins unfocused.
	 */
	public static void main(String[] args) {
		final Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());

		final DateText dateText = new DateText(shell, SWT.BORDER);
		dateText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (ignore)
					return;
				System.out.println(dateText.getDate());
				ignore = true;
				dateText.setRawTextKeepSelection(dateText.getRawText());
				ignore = false;

			}
		});

		Button test = new Button(shell, SWT.PUSH);
		test.setText("test");
		test.setFocus();

		shell.pack();

		test.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent arg0) {
			}

			public void widgetSelected(SelectionEvent arg0) {
				dateText.clear();

			}
		});

		shell.open();
		// Standard SWT event loop; the display is disposed once the shell closes.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}
	public boolean getAllowPartial() {
		return allowPartial;
	}
	/**
	 * Takes effect from the next Modify or FocusOut event; text already shown is not reparsed.
	 */
	public void setAllowPartial(boolean value) {
		allowPartial = value;
	}
}
