/*
 * Provides a masked SWT text field for entering dates. It parses the field's digits into a full or
 * partial date using the user's preferred date format, and notifies registered listeners when the
 * parsed object changes. One listener, installed by init, handles three things: key presses
 * (one-letter shortcuts that move or replace the date), focus changes (recording the date left in
 * the field and completing unfinished entries) and modifications (firing events). getPartialDate
 * is the central parser; it caches its result against the text it came from, and getDate,
 * getRelativeDate and the shortcut helpers all build on it. setDate does the reverse, formatting a
 * value back into raw text.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XFormatDate;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.IRelativeDate;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;
import ca.ralvivio.util1.date.PartialDate;
import ca.ralvivio.util1.date.RelativeDate;
import ca.ralvivio.util1.date.RelativeDateParser;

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

public class DateText extends MyMaskedText {
	/**
	 * Empty implementation of {@link IDateListener}.
	 */
	public static class DateAdapter implements IDateListener {
		@Override
		public void partialChanged(IPartialDate a_date) {

		}

		@Override
		public void dateChanged(LocalDate a_newDate) {

		}

	}

	/**
	 * partialChanged is fired only while allowPartial is set; dateChanged receives null whenever
	 * the text no longer holds a complete date.
	 */
	public static interface IDateListener {
		void partialChanged(IPartialDate a_date);

		void dateChanged(LocalDate a_newDate);
	}

	private static final Logger logger = Logger.getLogger(IDateListener.class.getName());
	/**
	 * Static, so it is shared by every DateText. It is overwritten on each focus-out with the
	 * complete date then in that field, or null, and the 'i' shortcut pastes it.
	 */
	public static IPartialDate dateIdem;
	/**
	 * The text last parsed by getPartialDate and its result. While getText still equals
	 * rawTextCache, the same dateCache object is returned, so repeated calls give an identical
	 * reference. The identity checks in the Modify handler and in setDate rely on this.
	 */
	private String rawTextCache;
	private IPartialDate dateCache;

	private boolean allowPartial;

	/**
	 * When set, the mask is removed by setAllowRelative and every key shortcut in
	 * processCustomKeys is skipped.
	 */
	private boolean allowRelative;

	private ArrayList<IDateListener> dateListeners = new ArrayList<>();

	/**
	 * @param a_parent
	 * @param a_style
	 * @param a_formToolkit
	 */
	public DateText(final Composite a_parent, final int a_style, final FormToolkit a_formToolkit) {
		super(a_parent, a_style, a_formToolkit);
		init();
	}

	/**
	 * @param a_parent
	 * @param a_style
	 */
	public DateText(final Composite a_parent, final int a_style) {
		super(a_parent, a_style);
		init();
	}

	private void init() {
		this.setMask(DateMask.getInstance());
		this.setValidStyle(VALID_FIELD_MUST_BE_COMPLETE);
		Listener localListener = new Listener() {
			// These are compared by reference. A Modify that leaves the text unchanged returns the
			// cached object and fires nothing, but a re-parse that yields an equal new object
			// fires again.
			private IPartialDate lastFiredPartialDate;
			private LocalDate lastFiredDate;

			@Override
			public void handleEvent(final Event e) {
				// A read-only field ignores all four events, so programmatic setDate calls on it
				// fire no date events.
				if (!DateText.this.getEditable()) {
					return;
				}
				switch (e.type) {
				case SWT.KeyDown:
					DateText.this.processCustomKeys(e);
					break;
				case SWT.FocusIn:
					DateText.this.selectAll();
					DateText.this.showMask(false);
					break;
				case SWT.FocusOut:
					// This is recorded before autoComplete runs, so it keeps the complete date as
					// typed, or null when the entry was incomplete.
					dateIdem = DateText.this.getDate();

					// When partial dates are not allowed and the field holds non-empty text that
					// is not a complete date, the missing parts are filled in from today.
					if (!allowPartial) {
						if (dateIdem == null) {
							if (!DateText.this.getText().isEmpty()) {
								DateText.this.autoComplete();
							}
						}
					}

					DateText.this.showMask(true);

					break;
				case SWT.Modify:
					if (DateText.this.allowPartial) {
						IPartialDate pDateCache = DateText.this.getPartialDate();
						if (lastFiredPartialDate != pDateCache) {
							DateText.this.firePartialDateChanged(pDateCache);
							lastFiredPartialDate = pDateCache;
						}
					}
					LocalDate localDate = DateText.this.getDate();
					if (lastFiredDate != localDate) {
						DateText.this.fireDateChanged(localDate);
						lastFiredDate = localDate;
					}
					break;
				}
			}
		};
		this.addListener(SWT.KeyDown, localListener);
		this.addListener(SWT.FocusIn, localListener);
		this.addListener(SWT.FocusOut, localListener);
		this.addListener(SWT.Modify, localListener);
		showMask(true);
		this.setToolTipText(Messages.getString("DATE_TTT")); //$NON-NLS-1$
	}

	/**
	 * Currently does nothing.
	 * 
	 * @param a_showMask
	 */
	private void showMask(boolean a_showMask) {
	}

	@Override
	public void setMask(MyMask a_newMask) {
		// The flag is read at call time. init runs before allowRelative can be set, so the
		// constructor always needs a DateMask; setAllowRelative sets the flag before passing null,
		// which lets null through.
		if (!allowRelative && !(a_newMask instanceof DateMask)) {
			throw new IllegalArgumentException("mask must be instance of DateMask");
		}

		super.setMask(a_newMask);
	}

	@Override
	public void setRawText(String a_string) {
		if (a_string == null || a_string.length() == 0) {
			super.setRawText(a_string);
			showMask(true);
		} else {
			showMask(false);
			super.setRawText(a_string);
		}
	}

	@Override
	public void setRawTextKeepSelection(String a_string) {
		if (a_string == null || a_string.length() == 0) {
			showMask(true);
		} else {
			showMask(false);
			super.setRawTextKeepSelection(a_string);
		}
	}

	@Override
	public void setText(String a_string) {
		if (a_string == null || a_string.length() == 0) {
			super.setText(a_string);
			showMask(true);
		} else {
			showMask(false);
			super.setText(a_string);
		}
	}

	/**
	 * Completes an incomplete entry on focus out when partial dates are not
	 * allowed.
	 */
	private void autoComplete() {
		// The completion rule depends on the preferred format. For any other format value the text
		// is left as typed.
		XFormatDate formatDate = FormatDateProvider.getFormatDate();
		if (XFormatDate.YYYY_MM_DD.equals(formatDate)) {
			String rawText = this.getRawText();
			int length = rawText.length();
			LocalDate today = LocalDate.today();
			// This starts from the first day of the current month. Each part that parses replaces
			// the matching field, and a part that fails to parse or is rejected leaves that field
			// as it was. For example, raw text "2023" yields the first of the current month in
			// 2023.
			LocalDate ld = today.withDay(1);
			if (length >= 4) {
				// year
				try {
					int year = Integer.parseInt(rawText.substring(0, 4));
					ld = ld.withYear(year);

				} catch (NumberFormatException e) {

				} catch (IllegalArgumentException e) {

				}

			}

			if (length >= 5) {
				// month
				try {
					int month = Integer.parseInt(rawText.substring(5, Math.min(2 + 5, length)));
					ld = ld.withMonth(month);
				} catch (NumberFormatException e) {

				} catch (IllegalArgumentException e) {

				}
			}

			this.setDate(ld);
		} else if (XFormatDate.MM_DD_YYYY.equals(formatDate)) {
			String rawText = this.getRawText();
			int length = rawText.length();
			// Three or four characters are read as two digits followed by the rest. For example,
			// "0512" gives withMonth(12).withDay(5) on today. One or two characters go to withDay
			// alone, and longer text is left untouched.
			if (length >= 3 && length <= 4) {
				// process xxyy

				try {
					int day = Integer.parseInt(rawText.substring(0, 2));
					int month = Integer.parseInt(rawText.substring(2));
					this.setDate(LocalDate.today().withMonth(month).withDay(day));
				} catch (NumberFormatException e) {

				} catch (IllegalArgumentException e) {

				}

			} else if (length >= 1 && length <= 2) {

				try {
					int month = Integer.parseInt(rawText);
					this.setDate(LocalDate.today().withDay(month));
				} catch (NumberFormatException e) {

				} catch (IllegalArgumentException e) {

				}

			}
		} else if (XFormatDate.DD_MM_YYYY.equals(formatDate)) {
			String rawText = this.getRawText();
			int length = rawText.length();
			// Here the first two digits go to withMonth and the rest to withDay, so "0512" gives
			// withMonth(5).withDay(12) on today.
			if (length >= 3 && length <= 4) {
				// process xxyy

				try {
					int month = Integer.parseInt(rawText.substring(0, 2));
					int day = Integer.parseInt(rawText.substring(2));
					this.setDate(LocalDate.today().withMonth(month).withDay(day));
				} catch (NumberFormatException e) {

				} catch (IllegalArgumentException e) {

				}

			} else if (length >= 1 && length <= 2) {

				try {
					int day = Integer.parseInt(rawText);
					this.setDate(LocalDate.today().withDay(day));
				} catch (NumberFormatException e) {

				} catch (IllegalArgumentException e) {

				}

			}
		}
	}

	/**
	 * @param fd
	 */
	private void processCustomKeys(Event fd) {
		if (!isEnabled()) {
			return;
		}

		if (!getEditable()) {
			return;
		}

		// Relative mode keeps free-form text, so no letter is interpreted as a shortcut.
		if (allowRelative) {
			return;
		}

		if (fd.keyCode == SWT.DEL) {
			setDate(null);
			return;
		}

		if (fd.character == SWT.NULL && fd.keyCode == SWT.NULL) {
			return;
		}

		// Shortcuts work from the current entry. When the text is empty or unparseable, they work
		// from today, so 'x' on an empty field gives tomorrow.
		IPartialDate date = getPartialDate();

		if (date == null) {
			date = LocalDate.today();
		}

		// The keys are case-insensitive. t is today, i is the last focus-out date, a and z go back
		// a week or a day, s and x go forward a week or a day, m is the first of the month, h is
		// the month end, q and w go back or forward a month, and e and r go back or forward a
		// year. Other characters are not handled here.
		switch (fd.character) {
		case 't':
		case 'T':
			setDate(LocalDate.today());
			return;
		case 'i':
		case 'I':
			if (dateIdem != null) {
				setDate(dateIdem);
			}
			return;
		case 'a':
		case 'A':
			this.plusDay(date, -7);
			return;
		case 'z':
		case 'Z':
			this.plusDay(date, -1);
			return;
		case 's':
		case 'S':
			this.plusDay(date, 7);
			return;
		case 'x':
		case 'X':
			this.plusDay(date, 1);
			return;
		case 'm':
		case 'M':
			this.withMonthFirst(date);
			return;
		case 'h':
		case 'H':
			this.withMonthEnd(date);
			return;
		case 'q':
		case 'Q':
			this.plusMonth(date, -1);
			return;
		case 'w':
		case 'W':
			this.plusMonth(date, 1);
			return;
		case 'e':
		case 'E':
			this.plusYear(date, -1);
			return;
		case 'r':
		case 'R':
			this.plusYear(date, 1);
			return;
		}
	}

	/**
	 * @param a_date
	 */
	private void withMonthEnd(IPartialDate a_date) {
		assert a_date != null;

		if (a_date instanceof LocalDate) {
			LocalDate ld = (LocalDate) a_date;
			setDate(ld.withDay(ld.getMonthEnd()));
		}

		if (a_date instanceof PartialDate) {
			LocalDate today = LocalDate.today();
			PartialDate pd = (PartialDate) a_date;
			// Fields absent from a partial date are taken from today before the month end is
			// computed. A year-only entry for 2020 therefore becomes the last day of the current
			// month in 2020.
			int day = pd.getDay() == null ? (int) today.day : pd.getDay();
			int month = pd.getMonth() == null ? (int) today.month : pd.getMonth();
			int year = pd.getYear() == null ? (int) today.year : pd.getYear();
			LocalDate ld = LocalDate.from(day, month, year);
			setDate(ld.withDay(ld.getMonthEnd()));
		}
	}

	/**
	 * @param a_date
	 */
	private void withMonthFirst(IPartialDate a_date) {
		assert a_date != null;

		if (a_date instanceof LocalDate) {
			LocalDate ld = (LocalDate) a_date;
			setDate(ld.withDay(1));
		}

		if (a_date instanceof PartialDate) {
			LocalDate today = LocalDate.today();
			PartialDate pd = (PartialDate) a_date;
			int day = pd.getDay() == null ? (int) today.day : pd.getDay();
			int month = pd.getMonth() == null ? (int) today.month : pd.getMonth();
			int year = pd.getYear() == null ? (int) today.year : pd.getYear();
			setDate(LocalDate.from(day, month, year).withDay(1));
		}
	}

	/**
	 * @param a_date
	 * @param a_days
	 */
	private void plusDay(IPartialDate a_date, int a_days) {
		assert a_date != null;
		LocalDate today = LocalDate.today();
		// Missing fields come from today, and the result is built as a full date, so a day shift
		// turns a partial entry into a complete one.
		int day = a_date.getDay() == null ? (int) today.day : a_date.getDay();
		int month = a_date.getMonth() == null ? (int) today.month : a_date.getMonth();
		int year = a_date.getYear() == null ? (int) today.year : a_date.getYear();
		setDate(LocalDate.from(day, month, year).plusDay(a_days));
	}

	/**
	 * @param a_date
	 * @param a_months
	 */
	private void plusMonth(IPartialDate a_date, int a_months) {
		assert a_date != null;

		// convert date to LocalDate
		LocalDate ld = LocalDate.from(a_date).plusMonth(a_months);

		// use day or month end.
		Integer day = a_date.getDay();
		if (day != null) {
			if (day > ld.getMonthEnd()) {
				day = ld.getMonthEnd();
			} else if (day < 1) {
				day = 1;
			}

			ld.withDay(day);
		}

		PartialDate partialDate = PartialDate.from(ld);
		// The day stays absent when the input had none, so a month-and-year entry moves to another
		// month and remains month-and-year.
		setDate(PartialDate.from(day == null ? null : partialDate.getDay(), //
				partialDate.getMonth(), partialDate.getYear()));

	}

	private void plusYear(IPartialDate a_date, int a_years) {
		assert a_date != null;

		LocalDate today = LocalDate.today();
		int year = a_date.getYear() == null ? (int) today.year : a_date.getYear();
		year += a_years;
		// The year comes from the input, or today's year when absent, plus a_years. Month and day
		// fall back to today's only for computing the month length, and the values passed on stay
		// null when the input lacked them.
		LocalDate newDate = today.withYear(year);
		Integer month = a_date.getMonth();
		if (month != null) {
			if (month < 1) {
				month = 1;
			} else if (month > 12) {
				month = 12;
			}

			newDate = newDate.withMonth(month);
		}

		Integer day = a_date.getDay();
		if (day != null) {
			// The day is clamped to the target month's length. For example, 29 February 2024 plus
			// one year gives month end 28 for February 2025, so the result is 28/2/2025.
			if (day > newDate.getMonthEnd()) {
				day = newDate.getMonthEnd();
			} else if (day < 1) {
				day = 1;
			}
		}

		setDate(PartialDate.from(day, month, year));
	}

	/**
	 * @param a_date
	 */
	public void setDate(IPartialDate a_date) {
		// Null clears the field. Passing the cached object rewrites the current raw text
		// unchanged, which keeps the cache valid. A LocalDate is formatted with the preferred
		// format's pattern, and anything else goes through XFormatDate.formatPartialDate.
		if (a_date == null) {
			super.clear();
		} else if (a_date == dateCache) {
			this.setRawText(getRawText());
		} else if (a_date instanceof LocalDate) {
			this.setRawText(LocalDateFormat.format((LocalDate) a_date, //
					FormatDateProvider.getFormatDate().toString()));
		} else {
			this.setRawText(XFormatDate.formatPartialDate(a_date));
		}
	}

	public void setRelativeDate(IRelativeDate a_date) {
		if (a_date == null) {
			super.clear();
		} else {
			setRawText(RelativeDate.format(a_date));
		}
	}

	public IRelativeDate getRelativeDate() {
		// A parsed partial date is returned as the relative date as-is. Only text that does not
		// parse as a date is handed to RelativeDateParser.
		final IPartialDate date = getPartialDate();
		if (date != null) {
			return date;
		}

		RelativeDateParser parser = new RelativeDateParser();
		return parser.parse(getText());
	}

	/**
	 * @return the complete date entered, or null
	 */
	public LocalDate getDate() {
		IPartialDate date = getPartialDate();
		if (date == null) {
			return null;
		}

		if (date instanceof LocalDate) {
			return (LocalDate) date;
		}

		// A partial date with all fields present is converted to a LocalDate. Year-only or
		// month-year entries give null.
		if (date.isComplete()) {
			return LocalDate.from(date);
		}

		return null;
	}

	/**
	 * @return the date entered, possibly partial, or null
	 */
	public IPartialDate getPartialDate() {
		IPartialDate rtn = dateCache;

		final String rawText = this.getText();
		// Unchanged text returns the cached object, including a cached null.
		if (rawText.equals(rawTextCache)) {
			return dateCache;
		}

		int len = rawText.length();
		if (len == 0) {
			rtn = null;
		} else {

			// Each array gives the start and end index of its field within the unseparated digits;
			// the 8-character and 7-character branches use them as substring bounds.
			int[] yPos = FormatDateProvider.getFormatDate().getYearPosition();
			int[] mPos = FormatDateProvider.getFormatDate().getMonthPosition();
			int[] dPos = FormatDateProvider.getFormatDate().getDayPosition();

			// Without allowPartial, any text shorter than eight characters falls through to the
			// final else and yields null. With allowPartial, up to four characters are one year,
			// so "2024" gives year 2024 only.
			if (len <= 4 && allowPartial) {
				try {
					int year = Integer.parseInt(rawText);
					rtn = PartialDate.from(null, null, year);
				} catch (Exception e) {
					// ignore
					rtn = null;
				}
			} else if (len <= 6 && allowPartial) {
				// The year is the first four characters when it starts the format, otherwise the
				// last four; the month is the rest. For example, "202403" gives March 2024, and a
				// month of 0 gives year only.
				try {
					int year = yPos[0] == 0 ? Integer.parseInt(rawText.substring(0, 4))
							: Integer.parseInt(rawText.substring(len - 4, len));
					int month = mPos[0] == 4 ? Integer.parseInt(rawText.substring(4, len))
							: Integer.parseInt(rawText.substring(0, len - 4));
					System.out.println(year + " " + month); //$NON-NLS-1$
					rtn = PartialDate.from(null, //
							month == 0 ? null : Integer.valueOf(month), //
							year);

				} catch (Exception e) {
					// ignore
					rtn = null;
				}
			} else if (len < 8 && allowPartial) {
				try {
					int year = yPos[0] == 0 ? Integer.parseInt(rawText.substring(0, 4))
							: Integer.parseInt(rawText.substring(len - 4, len));
					int month = mPos[0] == 4 ? Integer.parseInt(rawText.substring(4, 6))
							: mPos[0] == 0 ? Integer.parseInt(rawText.substring(mPos[0], len - 6))
									: Integer.parseInt(rawText.substring(mPos[0], mPos[1]));
					int day = dPos[0] == 6 ? Integer.parseInt(rawText.substring(6, len))
							: dPos[0] == 0 ? Integer.parseInt(rawText.substring(dPos[0], len - 6))
									: Integer.parseInt(rawText.substring(dPos[0], dPos[1]));

					rtn = PartialDate.from(//
							day == 0 ? null : day, //
							month, year);
				} catch (Exception e) {
					// ignore
					rtn = null;
				}
			} else if (len == 8) {
				// For a year-month-day layout, "20240315" gives 15 March 2024, and a day of "00"
				// yields a month-and-year partial date.
				try {
					int year = Integer.parseInt(rawText.substring(yPos[0], yPos[1]));
					int month = Integer.parseInt(rawText.substring(mPos[0], mPos[1]));
					int day = Integer.parseInt(rawText.substring(dPos[0], dPos[1]));

					rtn = PartialDate.from(//
							day == 0 ? null : day, //
							month, year);
				} catch (Exception e) {
					// ignore
					rtn = null;
				}
			} else if (len > 8 && len < 10) {
				// Nine characters are always read as year, month and day in that order, whatever
				// the preferred format.
				try {
					int year = Integer.parseInt(rawText.substring(0, 4));
					int month = Integer.parseInt(rawText.substring(4, 6));
					int day = Integer.parseInt(rawText.substring(6, 8));

					rtn = PartialDate.from(//
							day == 0 ? null : day, //
							month, year);
				} catch (Exception e) {
					// ignore
					rtn = null;
				}
			} else if (rawText.length() == 10) {
				// Ten characters are taken as a separated date and parsed with the preferred
				// format's pattern.
				try {
					rtn = LocalDateFormat.parse(rawText, //
							FormatDateProvider.getFormatDate().toString());
				} catch (Exception e) {
					rtn = null;
				}
			} else {
				rtn = null;
			}
		}

		// The cache is updated even when parsing failed, so the same text is not parsed again. A
		// change to allowPartial takes effect only once the text changes.
		rawTextCache = rawText;
		this.dateCache = rtn;

		return rtn;
	}

	public void addDateListener(IDateListener a_dateListener) {
		// The same listener may be added more than once and is then notified once per
		// registration. Removal drops one occurrence.
		if (a_dateListener == null) {
			throw new NullPointerException("listener"); //$NON-NLS-1$
		}
		this.dateListeners.add(a_dateListener);
	}

	public void removeDateListener(IDateListener a_dateListener) {
		if (a_dateListener == null) {
			throw new NullPointerException("listener"); //$NON-NLS-1$
		}
		this.dateListeners.remove(a_dateListener);
	}

	/**
	 * @param a_date
	 */
	private void firePartialDateChanged(IPartialDate a_date) {
		// The try surrounds the whole loop, so an exception from one listener stops the remaining
		// listeners from hearing this event; it is logged as a warning.
		try {
			for (IDateListener dateListener : DateText.this.dateListeners) {
				dateListener.partialChanged(a_date);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while notifying dateChanged event", e);
		}
	}

	/**
	 * @param a_localDate
	 */
	private void fireDateChanged(LocalDate a_localDate) {
		try {
			for (IDateListener dateListener : DateText.this.dateListeners) {
				dateListener.dateChanged(a_localDate);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while notifying dateChanged event", e);
		}
	}

	/**
	 * Used only by main, to stop its modify listener from re-entering when it re-sets the text.
	 */
	static boolean ignore = false;

	/**
	 * Opens a standalone window with one DateText and a button that clears it. Each edit prints
	 * the parsed date and re-sets the raw text, and the ignore flag suppresses the Modify event
	 * caused by that re-set.
	 */
	public static void main(String[] args) {
		final Display display = new Display();
		final Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());

		final DateText dateText = new DateText(shell, SWT.BORDER);
		dateText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (ignore) {
					return;
				}
				System.out.println(dateText.getDate());
				ignore = true;
				dateText.setRawTextKeepSelection(dateText.getRawText());
				ignore = false;
			}
		});
		Button button = new Button(shell, SWT.PUSH);
		button.setText("test"); //$NON-NLS-1$
		button.setFocus();

		button.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				dateText.clear();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}

		});

		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	public boolean getAllowPartial() {
		return allowPartial;
	}

	public void setAllowPartial(boolean allowPartial) {
		this.allowPartial = allowPartial;
	}

	public boolean getAllowRelative() {
		return allowRelative;
	}

	public void setAllowRelative(boolean allowRelative) {
		this.allowRelative = allowRelative;
		// The flag must be set before setMask so that the null mask passes its check. Clearing the
		// flag does not restore a DateMask.
		if (this.allowRelative) {
			setMask(null);
		}
	}
}
