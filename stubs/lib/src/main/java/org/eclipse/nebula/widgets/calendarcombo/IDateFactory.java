/* Stand-in for the outside library org.eclipse.nebula.widgets.calendarcombo (p2 site only, not on Maven Central): only what this program calls. */
package org.eclipse.nebula.widgets.calendarcombo;

import java.util.Locale;

/**
 * Creates and changes the date objects of a calendar combo, so that the combo works on any kind of
 * date. Months are numbered 1 to 12; days of the week as in java.util.Calendar.
 */
public interface IDateFactory {

	Object today();

	Object newDate(int day, int month, int year);

	Object clone(Object date);

	/** Copies the day of date1 into date2 and returns date2. */
	Object clone(Object date1, Object date2);

	Object clear(Object date);

	boolean equals(Object date1, Object date2);

	int getDay(Object date);

	int getDayOfWeek(Object date);

	int getMonth(Object date);

	int getYear(Object date);

	Object plusDay(Object date, int day);

	Object plusMonth(Object date, int month);

	Object plusYear(Object date, int year);

	Object withDay(Object date, int day);

	Object withMonth(Object date, int month);

	Object withYear(Object date, int year);

	Object withDayOfWeek(Object date, int dayOfWeek);

	int getFirstDayOfWeek();

	Locale getLocale();
}
