/*
 * Holds an age as raw year, month and day differences plus totals in months, weeks and days, and
 * renders it as localized text. The two-date constructor fills every field from a birth date and a
 * reference date, while the other constructor takes values already computed. The instance
 * formatters and toStringNice all go through format. The static formatMonthDay and formatYearMonth
 * work straight from two dates, and compareTo orders by years, then months, then days.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.patient;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.io.Serializable;
import java.text.ParseException;

public class Age implements Comparable<Age>, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Unit suffixes are read once at class load from Messages; in each pair the first is appended
	 * for counts other than one, the second for one.
	 */
	private static final String JOURS = Messages.getString("_JOURS");
	private static final String JOUR = Messages.getString("_JOUR");
	private static final String SEMS = Messages.getString("_SEMS");
	private static final String SEM = Messages.getString("_SEM");
	private static final String MOISS = Messages.getString("_MOISS"); //$NON-NLS-1$
	private static final String MOIS = Messages.getString("_MOIS"); //$NON-NLS-1$
	private static final String ANS = Messages.getString("_ANS"); //$NON-NLS-1$
	private static final String AN = Messages.getString("_AN"); //$NON-NLS-1$

	public int years;
	public int months;
	public int days;
	public int totalMonths;
	public int totalWeeks;
	public int totalDays;
	public LocalDate birthDay;

	public static String formatMonthDay(LocalDate birthdate, final LocalDate date) {
		final StringBuilder s = new StringBuilder();
		final int m = date.getMonthDiff(birthdate);
		if (m == 1) {
			s.append(m).append(MOIS);
		} else if (m > 1) {
			s.append(m).append(MOISS);
		}
		if (date.day != birthdate.day) {
			int d = 0;
			if (date.day > birthdate.day) {
				d = date.day - birthdate.day;
			} else if (date.day < birthdate.day) {
				// When the day of the month has not yet been reached, the previous month's length
				// is borrowed: born on the 20th and measured on the 5th, after a month whose
				// getMonthEnd is 28, d = 5 + 28 - 20 = 13.
				d = date.day + date.plusMonth(-1).getMonthEnd() - birthdate.day;
			}
			s.append(" ").append(d).append(d != 1 && d != -1 ? JOURS : JOUR);
		}
		return s.toString();
	}

	public static String formatYearMonth(LocalDate birthdate, final LocalDate date) {
		final StringBuilder s = new StringBuilder();
		int m = date.getMonthDiff(birthdate);
		if (m >= 12) {
			// Whole years come from the month difference, e.g. 30 months gives 2 years; the modulo
			// below keeps the remaining 6 months, printed after a leading space.
			final int y = m / 12;
			s.append(y).append(y != 1 && y != -1 ? ANS : AN);
		}
		m %= 12;
		if (m == 1) {
			s.append(" ").append(m).append(MOIS);
		} else if (m > 1) {
			s.append(" ").append(m).append(MOISS);
		}
		return s.toString();
	}

	protected static LocalDate parse(final String s) {
		try {
			return LocalDateFormat.parseWithFixedFormats(s);
		} catch (final ParseException e) {
			throw new RuntimeException(e);
		}
	}
	public Age(final int years, final int months, final int days, final int totalMonths, final int totalDays) {
		this.years = years;
		this.months = months;
		this.days = days;
		this.totalMonths = (this.years * 12 ) + months;
		this.totalDays = totalDays;
		this.totalWeeks = totalDays / 7;
	}

	public Age(final LocalDate ddn, final LocalDate dc) {
		this.birthDay = ddn;
		years = dc.getYearDiff(ddn);
		// Months and days are plain field differences and can be negative, e.g. born Dec 15 and
		// measured Jan 10 gives months -11 and days -5; format prints months only when they are 1
		// or more.
		months = dc.month - ddn.month;
		days = dc.day - ddn.day;
		totalMonths = dc.getMonthDiff(ddn);
		totalDays = dc.dayFrom1970 - ddn.dayFrom1970;
		totalWeeks = totalDays / 7;
	}

	public String formatMonthDay() {
		return format(true, false);
	}

	public String formatYearMonth() {
		return format(false, true);
	}

	public String format(final boolean convertYearToMonth, final boolean roundDayToMonth) {
		String s = "";
		int y = years, m = months, d = days;
		if (convertYearToMonth) {
			m += y * 12;
			y = 0;
		}
		// Days beyond ±20 shift the month count by one and are then dropped, so 2y 3m 25d prints
		// as 2 years and 4 months.
		if (roundDayToMonth) {
			if (d > 20) {
				m++;
			}
			if (d < -20) {
				m--;
			}
			d = 0;
		}
		if (y != 0) {
			if (y <= 1 && y >= -1) {
			s += y + AN;
			} else {
			s += y + ANS;
			}
		}
		if (m == 1) {
			s += " " + m + MOIS; //$NON-NLS-1$
		} else if (m > 1) {
			s += " " + m + MOISS;
		}
		if (d != 0) {
			if (d <= 1 && d >= -1) {
				s += " " + d + JOUR;
			} else {
				s += " " + d + JOURS;
			}
		}
		return s;
	}

	public String toStringNice() {
		String s = "";
		// Under three years the age is shown in total weeks when it is below three total months,
		// otherwise in total months; counts of 0 or 1 take the singular suffix.
		if (years < 3) {
			if (totalMonths < 3) {
				s = totalWeeks + (totalWeeks > 1 ? SEMS : SEM);
			}
			else {
				s = totalMonths + (totalMonths > 1 ? MOISS : MOIS);
			}
		}
		else {
			s = formatYearMonth();
		}
		return s;
	}

	@Override
	public String toString() {
		return "Age [" + years + "y, " + months + "m, " + days + "d]";
	}

	@Override
	public int compareTo(Age other) {
		int i = this.years - other.years;
		if (i == 0) {
			i = this.months - other.months;
			if (i == 0) {
				i = this.days - other.days;
			}
		}
		return i;
	}
}
