/*
 * Implements the date factory contract over java.util.Calendar, with dates passed as plain Objects
 * that each method casts to Calendar. Months are 1-based at this interface and converted to and
 * from Calendar's 0-based field. The plus, with and clear methods change the passed Calendar in
 * place and return it, so a caller needing the original must copy it first with clone. Dates built
 * by newDate and today are set to midnight in the factory's locale.
 */
package org.eclipse.nebula.widgets.calendarcombo;

import java.util.Calendar;
import java.util.Locale;

public class CalendarFactory implements IDateFactory {
    private final Locale locale;
    private final int firstDayOfWeek;

    public CalendarFactory() {
        this(null);
    }
    public CalendarFactory(Locale locale) {
        if(locale == null){
            locale = Locale.getDefault();
        }
        this.locale = locale;
        // This runs after locale is assigned because today() reads it; the first day of the week
        // is then fixed for the factory's lifetime.
        this.firstDayOfWeek = ((Calendar)today()).getFirstDayOfWeek();
    }

    public Object plusDay(Object date, int day) {
        Calendar c = (Calendar)date;
        c.add(Calendar.DATE, day);
        return c;
    }

    public Object plusMonth(Object date, int month) {
        Calendar c = (Calendar)date;
        c.add(Calendar.MONTH, month);
        return c;
    }

    public Object plusYear(Object date, int year) {
        Calendar c = (Calendar)date;
        c.add(Calendar.YEAR, year);
        return c;
    }

    public Object clear(Object date){
        Calendar c = (Calendar)date;
        c.clear();
        return c;
    }

    public boolean equals(Object date1, Object date2) {
        if(date1 == date2){
            return true;
        }
        if(date1 == null || date2 == null){
            return false;
        }
        // Reached only after the identity and null checks, so two nulls count as equal and a
        // single null as unequal.
        return DateHelper.sameDate((Calendar)date1,(Calendar)date2);
    }

    public int getDay(Object date) {
        Calendar c = (Calendar)date;
        return c.get(Calendar.DATE);
    }

    public int getDayOfWeek(Object date) {
        Calendar c = (Calendar)date;
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public int getMonth(Object date) {
        Calendar c = (Calendar)date;
        // Calendar.MONTH is 0-based, so January, stored as 0, is returned as 1.
        return c.get(Calendar.MONTH)+1;
    }

    public int getYear(Object date) {
        Calendar c = (Calendar)date;
        return c.get(Calendar.YEAR);
    }

    public Object newDate(int day, int month, int year) {
        Calendar c = Calendar.getInstance(locale);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month-1);
        c.set(Calendar.DATE, day);
        return toMidnight(c);
    }

    private static Calendar toMidnight(Calendar c){
        // Both hour fields are zeroed; HOUR_OF_DAY is set last, so it takes precedence when the
        // Calendar recomputes its time.
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public Object today() {
        return toMidnight(Calendar.getInstance(locale));
    }

    public Object withDay(Object date, int day) {
        Calendar c = (Calendar)date;
        c.set(Calendar.DATE, day);
        return c;
    }

    public Object withMonth(Object date, int month) {
        Calendar c = (Calendar)date;
        c.set(Calendar.MONTH, month-1);
        return c;
    }

    public Object withYear(Object date, int year) {
        Calendar c = (Calendar)date;
        c.set(Calendar.YEAR, year);
        return c;
    }

    public Object withDayOfWeek(Object date, int dayOfWeek) {
        Calendar c = (Calendar)date;
        c.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return c;
    }

    public Object clone(Object date) {
        Calendar c = (Calendar)date;
        return (Calendar)c.clone();
    }

    public int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    /**
     * Copies year, month and day from date1 onto date2 and resets date2 to midnight; date2 is
     * changed in place and returned, while date1 is left untouched.
     */
    public Object clone(Object date1, Object date2) {
        Calendar c1 = (Calendar)date1;
        Calendar c2 = (Calendar)date2;

        c2.set(Calendar.YEAR, c1.get(Calendar.YEAR));
        c2.set(Calendar.MONTH, c1.get(Calendar.MONTH));
        c2.set(Calendar.DATE, c1.get(Calendar.DATE));

        return toMidnight(c2);
    }

    public Locale getLocale() {
        return locale;
    }


}
