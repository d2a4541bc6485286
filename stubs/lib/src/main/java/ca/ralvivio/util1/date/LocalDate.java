/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Immutable date without time, kept as days since 1970-01-01 in UTC. Instances are shared per day
 * through the cache, and all Calendar arithmetic goes through one shared calendar guarded by LOCK.
 */
public final class LocalDate implements Comparable<LocalDate>, IPartialDate {
    private static final ConcurrentHashMap<Integer, LocalDate> cache = new ConcurrentHashMap<Integer, LocalDate>(200);
    private static final long serialVersionUID = 1L;
    public final static int MILLISECOND_PER_DAY = 1000 * 60 * 60 * 24;
    public static java.util.TimeZone localTimeZone;
    private static final Object LOCK = new Object();
    /**
     * Built once, with the locale current when the class loads. weekOfYear therefore follows that
     * locale's week rules, not later locale changes.
     */
    private static final Calendar myCalendar = Calendar.getInstance(TimeZoneProvider.getTimeZone(),
            LocaleProvider.getLocale());
    private static final TimeZone utc = TimeZone.getTimeZone("GMT");
    private static TimeSource timeSource = new SystemClock();
    /**
     * last day of the month
     */
    private final byte monthEnd;
    public final byte day;
    /**
     * number of day from 1970, can be negative
     */
    public final int dayFrom1970;
    /**
     * 1=sunday, 7=saturday
     */
    public final byte dayOfWeek;
    /**
     * 1=jan, 12=dec
     */
    public final byte month;
    /**
     * week of year (1->52 or 53)
     */
    public final byte weekOfYear;
    public final int year;

    /**
     * permet d'injecter une autre source de date
     *
     * @param source
     */
    public synchronized static void setTimeSource(final TimeSource source) {
        if (source == null) {
            throw new IllegalArgumentException("source is null");
        }
        timeSource = source;
    }

    private static LocalDate getInstance(final int dayFrom1970) {
        final Integer Int_dayFrom1970 = Integer.valueOf(dayFrom1970);
        LocalDate localDate = cache.get(Int_dayFrom1970);
        if (localDate == null) {
            localDate = new LocalDate(dayFrom1970);
            // putIfAbsent keeps one instance per day when two threads build the same date at once;
            // the loser uses the winner's instance.
            final LocalDate putByOtherThreadJustNow = cache.putIfAbsent(Int_dayFrom1970, localDate);
            if (putByOtherThreadJustNow != null) {
                localDate = putByOtherThreadJustNow;
            }
        }
        return localDate;
    }

    public static LocalDate from(final IPartialDate partial) {
        if (partial == null) {
            return null;
        }
        if (partial instanceof LocalDate) {
            return (LocalDate) partial;
        }

        // Fields missing from partial are taken from today. Year, then month, then day are
        // applied, so the day clamp uses the month end of the final year and month.
        LocalDate date = today();
        Integer year = partial.getYear();
        if (year != null) {
            date = date.withYear(year.intValue());
        }
        Integer month = partial.getMonth();
        if (month != null) {
            if (month.intValue() < 1) {
                month = 1;
            } else if (month.intValue() > 12) {
                month = 12;
            }
            date = date.withMonth(month.intValue());
        }

        Integer day = partial.getDay();
        if (day != null) {
            // Out-of-range days are clamped, not rejected: 31 in a 30-day month gives 30.
            if (day.intValue() > date.getMonthEnd()) {
                day = date.getMonthEnd();
            } else if (day.intValue() < 1) {
                day = 1;
            }
            date = date.withDay(day.intValue());
        }
        // assert not null
        return date;
    }

    public static LocalDate from(int day, int month, int year) {
        return today().with(day, month, year);
    }

    public static LocalDate fromCalendar(final Calendar c) {
        if (c == null) {
            return null;
        }

        // just copy year (+1970), month, day from calendar UTC then each LocalDate interpret those with UTC
        final Calendar copy = (Calendar) c.clone();
        copy.setTimeZone(TimeZone.getTimeZone("GMT"));
        final int cdate = copy.get(Calendar.DATE);
        final int cmonth = copy.get(Calendar.MONTH);
        final int cyear = copy.get(Calendar.YEAR);

        // Rebuilds midnight GMT of that date, so any time of day is dropped before converting to a
        // day count.
        copy.clear();
        copy.setTimeZone(TimeZone.getTimeZone("GMT"));
        copy.set(Calendar.DATE, cdate);
        copy.set(Calendar.MONTH, cmonth);
        copy.set(Calendar.YEAR, cyear);
        return fromTimeInMillisUTC(copy.getTimeInMillis());
    }

    public static LocalDate fromDayFrom1970(final int dayFrom1970) {
        return getInstance(dayFrom1970);
    }

    public static LocalDate nullSafefromDayFrom1970(final Integer dayFrom1970) {
        if (dayFrom1970 == null) {
            return null;
        }
        return getInstance(dayFrom1970);
    }

    public static LocalDate fromTimeInMillisLOCAL(final Long timeInMillis) {
        if (timeInMillis == null) {
            return null;
        }

        final java.util.TimeZone tz = TimeZoneProvider.getTimeZoneNoCopy();
        // The offset shifts the day boundary to local midnight. At UTC-5, 97,200,000 ms
        // (1970-01-02 03:00 UTC) becomes 79,200,000 ms, which is day 0.
        int offset = tz.getOffset(timeInMillis.longValue());
        final long adjustedTimeInMillis = timeInMillis + offset;

        final long modulo = adjustedTimeInMillis % MILLISECOND_PER_DAY;
        int day = (int) (adjustedTimeInMillis / MILLISECOND_PER_DAY);
        if (modulo != 0 && modulo < 0) {
            day--;
        }
        return fromDayFrom1970(day);

    }

    public static LocalDate fromTimeInMillis(final Long timeInMillis) {
        if (timeInMillis == null) {
            return null;
        }

        return fromTimeInMillisLOCAL(timeInMillis.longValue());
    }

    public static LocalDate fromTimeInMillis(final long timeInMillis) {
        return fromTimeInMillisLOCAL(timeInMillis);
    }

    /**
     * @param timeInMillis
     * @return la date correspondant au temps en millisecondes, interprete en UTC
     */
    public static LocalDate fromTimeInMillisUTC(final long timeInMillis) {
        // Floor division, so instants before 1970 fall on the earlier day: -1 ms gives modulo -1
        // and day 0, which becomes -1 (1969-12-31).
        final long modulo = timeInMillis % MILLISECOND_PER_DAY;
        int day = (int) (timeInMillis / MILLISECOND_PER_DAY);
        if (modulo != 0 && modulo < 0) {
            day--;
        }
        return fromDayFrom1970(day);
    }

    /**
     * generate a list of localdate between start and end
     *
     * @param start
     * @param end
     * @return
     */
    public static List<LocalDate> generateList(final LocalDate start, final LocalDate end) {
        final List<LocalDate> dates = new ArrayList<LocalDate>();
        // Both ends are inclusive. A start after the end gives an empty list.
        for (int i = start.dayFrom1970; i <= end.dayFrom1970; i++) {
            dates.add(getInstance(i));
        }
        return dates;
    }

    /**
     * retourne la liste des dates de cette semaine, à compter de la
     * premiere journee de la semaine
     *
     * @param date
     * @return
     */
    public static List<LocalDate> getDatesInTheWeek(final LocalDate date) {
        final LocalDate firstDayOfWeek = getFirstDayOfWeek(date);

        // withDay accepts up to six days past the month end, so a week starting on the 28th of a
        // 30-day month reaches the 4th of the next month.
        final LocalDate lastDayOfWeek = firstDayOfWeek.withDay(firstDayOfWeek.day + 6);
        return generateList(firstDayOfWeek, lastDayOfWeek);
    }

    public static LocalDate getFirstDayOfWeek(final LocalDate dateInTheWeek) {
        // Weeks start on Sunday: a Wednesday (dayOfWeek 4) gives dayFrom1970 - 3.
        return LocalDate.fromDayFrom1970(dateInTheWeek.dayFrom1970 - dateInTheWeek.dayOfWeek + 1);
    }

    public static LocalDate getLastDayOfWeek(final LocalDate dateInTheWeek) {
        // Gives the Saturday of the same Sunday-started week.
        return LocalDate.fromDayFrom1970(dateInTheWeek.dayFrom1970 + 7 - dateInTheWeek.dayOfWeek);
    }

    /**
     * @return retourne la date en fontion de la timezone de la locale
     */
    public static LocalDate today() {
        final long now = timeSource.currentTimeInMillis();
        return fromTimeInMillisLOCAL(now);
    }

    private LocalDate(final byte day, final int dayFrom1970, final byte dayOfWeek, final byte month, final int year,
            final int maxDay, final byte weekOfYear) {
        this.day = day;
        this.dayFrom1970 = dayFrom1970;
        this.dayOfWeek = dayOfWeek;
        this.month = month;
        this.year = year;
        this.monthEnd = (byte) maxDay;
        this.weekOfYear = weekOfYear;
    }

    private LocalDate(final int dayFrom1970) {
        // Every use of myCalendar clears it and resets it to UTC under LOCK, because another
        // thread may have left other fields or a zone on it. Clearing puts it at 1970-01-01, so
        // adding dayFrom1970 days lands on this date.
        synchronized (LOCK) {
            myCalendar.clear();
            myCalendar.setTimeZone(utc);
            myCalendar.add(Calendar.DATE, dayFrom1970);
            day = (byte) myCalendar.get(Calendar.DATE);
            this.dayFrom1970 = dayFrom1970;
            // Calendar months start at 0
            month = (byte) (myCalendar.get(Calendar.MONTH) + 1);
            year = myCalendar.get(Calendar.YEAR);
            dayOfWeek = (byte) myCalendar.get(Calendar.DAY_OF_WEEK);
            monthEnd = (byte) myCalendar.getActualMaximum(Calendar.DATE);
            // Only this byte depends on locale week rules; dayOfWeek always uses Calendar's
            // numbering, 1=Sunday.
            weekOfYear = (byte) myCalendar.get(Calendar.WEEK_OF_YEAR);
        }
    }

    /**
     * permet de remplacer l'instance après la désérialisation
     *
     * @return
     */
    private Object readResolve() {
        // Rebuilds from the serialized fields without touching the shared calendar, then puts or
        // fetches the cached instance so each day keeps one instance.
        final Integer Int_dayFrom1970 = Integer.valueOf(dayFrom1970);
        LocalDate localDate = cache.get(Int_dayFrom1970);
        if (localDate == null) {
            localDate = new LocalDate(day, dayFrom1970, dayOfWeek, month, year, monthEnd, weekOfYear);
            final LocalDate putByOtherThreadJustNow = cache.putIfAbsent(Int_dayFrom1970, localDate);
            if (putByOtherThreadJustNow != null) {
                localDate = putByOtherThreadJustNow;
            }
        }
        return localDate;
    }

    public boolean after(final LocalDate date) {
        if (compareTo(date) > 0) {
            return true;
        }
        return false;
    }

    public boolean afterOrEquals(final LocalDate date) {
        if (compareTo(date) >= 0) {
            return true;
        }
        return false;
    }

    public boolean before(final LocalDate date) {
        if (compareTo(date) < 0) {
            return true;
        }
        return false;
    }

    public boolean beforeOrEquals(final LocalDate date) {
        if (compareTo(date) <= 0) {
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(final LocalDate o) {
        if (dayFrom1970 == o.dayFrom1970) {
            return 0;
        }
        // Equal dates return 0; otherwise the sign follows the day difference.
        return dayFrom1970 - o.dayFrom1970;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LocalDate other = (LocalDate) obj;
        if (dayFrom1970 != other.dayFrom1970) {
            return false;
        }
        return true;
    }

    /**
     * Whole years and the months and days left between two dates, as an age is counted.
     */
    public static final class DateDiff {
        public final int years;
        public final int months;
        public final int days;

        DateDiff(final int years, final int months, final int days) {
            this.years = years;
            this.months = months;
            this.days = days;
        }

        @Override
        public String toString() {
            return years + "y " + months + "m " + days + "d";
        }
    }

    /**
     * Whole months from other to this, counted as an age: 2020-01-15 to 2020-03-14 gives 1, to 2020-03-15
     * gives 2. Negative when this is before other.
     */
    public int getMonthDiff(final LocalDate other) {
        int months = (year - other.year) * 12 + (month - other.month);
        if (months > 0 && day < other.day) {
            months--;
        } else if (months < 0 && day > other.day) {
            months++;
        }
        return months;
    }

    /**
     * Whole years from other to this, counted as an age; negative when this is before other.
     */
    public int getYearDiff(final LocalDate other) {
        return getMonthDiff(other) / 12;
    }

    /**
     * Years, months and days from other to this (all negative when this is before other): 2018-01-15 to
     * 2020-03-20 gives 2 years, 2 months, 5 days.
     */
    public DateDiff getDiff(final LocalDate other) {
        if (before(other)) {
            final DateDiff d = other.getDiff(this);
            return new DateDiff(-d.years, -d.months, -d.days);
        }
        final int totalMonths = getMonthDiff(other);
        final int days = dayFrom1970 - other.plusMonth(totalMonths).dayFrom1970;
        return new DateDiff(totalMonths / 12, totalMonths % 12, days);
    }

    /**
     * @return the last day of this month
     */
    public LocalDate withDayEndOfMonth() {
        return withDay(getMonthEnd());
    }

    /**
     * A LocalDate is immutable: the copy is this instance.
     */
    @Override
    public LocalDate clone() {
        return this;
    }

    public int getMonthEnd() {
        return monthEnd;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses only dayFrom1970, matching equals.
        result = prime * result + dayFrom1970;
        return result;
    }

    /**
     * @return l'equivalent en calendar utilise la TimeZone par defaut
     */
    public java.util.Calendar toCalendar() {
        return toCalendar(TimeZoneProvider.getTimeZone());
    }

    /**
     * @param timeZone
     * @return l'equivalent en calendar
     */
    public java.util.Calendar toCalendar(final java.util.TimeZone timeZone) {
        if (timeZone == null) {
            throw new NullPointerException("timeZone");
        }
        final Calendar calendar = java.util.Calendar.getInstance(timeZone, LocaleProvider.getLocale());
        calendar.clear();
        // Midnight of this date in the given zone, counted from that zone's 1970-01-01.
        calendar.add(Calendar.DATE, dayFrom1970);
        return calendar;
    }

    @Override
    public String toString() {
        // 2010-10-01 prints as "2010/10/01 14883ed".
        return new StringBuilder(String.valueOf(year)).append("/")
                .append(StringUtils.leftPad(String.valueOf(month), 2, '0')).append("/")
                .append(StringUtils.leftPad(String.valueOf(day), 2, '0')).append(" ").append(dayFrom1970).append("ed")
                .toString();
    }

    /**
     * @return a copy of this with day added
     * @param day
     *            un nombre relative
     */
    public LocalDate plusDay(final int day) {
        // Zero returns this without touching the shared calendar; the other plus and with methods
        // do the same for no change.
        if (day == 0) {
            return this;
        }
        synchronized (LOCK) {
            myCalendar.clear();
            myCalendar.setTimeZone(utc);
            myCalendar.add(Calendar.DATE, dayFrom1970 + day);
            return fromCalendar(myCalendar);
        }
    }

    /**
     * @return a copy of this with year added
     * @param year
     *            un nombre relative
     */
    public LocalDate plusYear(final int year) {
        if (year == 0) {
            return this;
        }
        synchronized (LOCK) {
            myCalendar.clear();
            myCalendar.setTimeZone(utc);

            myCalendar.add(Calendar.DATE, dayFrom1970);
            myCalendar.add(Calendar.YEAR, year);

            return fromCalendar(myCalendar);
        }
    }

    /**
     * @return a copy of this with month added
     * @param month
     *            un nombre relative
     */
    public LocalDate plusMonth(final int month) {
        if (month == 0) {
            return this;
        }
        synchronized (LOCK) {
            myCalendar.clear();
            myCalendar.setTimeZone(utc);

            myCalendar.add(Calendar.DATE, dayFrom1970);
            // Calendar.add clamps the day to the target month, so January 31 plus one month gives
            // the last day of February.
            myCalendar.add(Calendar.MONTH, month);

            return LocalDate.fromCalendar(myCalendar);
        }
    }

    /**
     * @return a copy of this with new day
     * @param day
     *            number of the month
     */
    public LocalDate withDay(final int day) {
        if (this.day == day) {
            return this;
        }
        // up to 6 days past the month end are accepted
        if (day < 1 || day > getMonthEnd() + 6) {
            throw new IllegalArgumentException("day must be between 1 and " + (getMonthEnd() + 6));
        }

        synchronized (LOCK) {
            myCalendar.clear();
            myCalendar.setTimeZone(utc);
            myCalendar.add(Calendar.DATE, dayFrom1970);
            // Moves by the difference from the current day, keeping month and year unless the
            // target rolls over.
            myCalendar.add(Calendar.DATE, day - this.day);
            return fromCalendar(myCalendar);
        }
    }

    /**
     * @return a copy of this with new month
     * @param month
     *            1->12
     */
    public LocalDate withMonth(final int month) {
        if (this.month == month) {
            return this;
        }
        if (month < 1 || month > 12) {
            throw new IllegalArgumentException("month must be between 1 and 12");
        }

        synchronized (LOCK) {
            myCalendar.clear();
            myCalendar.setTimeZone(utc);
            myCalendar.add(Calendar.DATE, dayFrom1970);
            myCalendar.add(Calendar.MONTH, month - this.month);
            return fromCalendar(myCalendar);

        }
    }

    /**
     * @return a copy of this with new year
     */
    public LocalDate withYear(final int year) {
        if (this.year == year) {
            return this;
        }

        synchronized (LOCK) {
            myCalendar.clear();
            myCalendar.setTimeZone(utc);
            myCalendar.add(Calendar.DATE, dayFrom1970);
            // February 29 moved to a non-leap year becomes February 28.
            myCalendar.add(Calendar.YEAR, year - this.year);
            return fromCalendar(myCalendar);
        }
    }

    /**
     * @return a copy of this with new week of year
     */
    public LocalDate withWeekOfYear(final int weekOfYear) {
        if (this.weekOfYear == weekOfYear) {
            return this;
        }
        if (weekOfYear < 1 || weekOfYear > 52) {
            throw new IllegalArgumentException("weekOfYear must be between 1 and 52");
        }
        synchronized (LOCK) {
            myCalendar.clear();
            myCalendar.setTimeZone(utc);
            myCalendar.add(Calendar.DATE, dayFrom1970);
            // Moves by whole weeks, keeping the day of week. Week 53 is rejected by the check
            // above.
            myCalendar.add(Calendar.WEEK_OF_YEAR, weekOfYear - this.weekOfYear);
            return fromCalendar(myCalendar);
        }
    }

    /**
     * Retourne la date correspondant aux paramètres
     *
     * @param day
     * @param month
     * @param year
     * @return
     */
    private LocalDate with(final int day, final int month, final int year) {
        // The early return needs all three fields to match; the range checks run only when
        // something changes.
        if (this.day == day && this.month == month && this.year == year) {
            return this;
        }
        if (month < 1 || month > 12) {
            throw new IllegalArgumentException("month must be between 1 and 12");
        }
        if (day < 1) {
            throw new IllegalArgumentException("day must be >= 1");
        }
        synchronized (LOCK) {
            myCalendar.clear();
            myCalendar.setTimeZone(utc);
            myCalendar.add(Calendar.DATE, dayFrom1970);
            myCalendar.add(Calendar.MONTH, month - this.month);
            myCalendar.add(Calendar.YEAR, year - this.year);

            // The month end is read after the month and year are applied. A day past it is
            // clamped, not rejected: day 31 in February 2011 gives 2011/02/28.
            final int monthEnd = myCalendar.getActualMaximum(Calendar.DATE);
            int newDay = day;
            if (newDay > monthEnd) {
                newDay = monthEnd;
            }
            myCalendar.set(Calendar.DATE, newDay);
            return fromCalendar(myCalendar);
        }
    }

    public LocalDate withDayOfWeek(final int newDayOfWeek) {
        if (newDayOfWeek < 1 || newDayOfWeek > 7) {
            throw new IllegalArgumentException("invalid dayOfWeek : " + newDayOfWeek);
        }
        if (dayOfWeek == newDayOfWeek) {
            return this;
        }
        final int diff = newDayOfWeek - dayOfWeek;
        // The result stays in the same Sunday-started week.
        return LocalDate.fromDayFrom1970(dayFrom1970 + diff);
    }

    public long toTimeInMillisUTC() {
        // Midnight of this date in TimeZoneProvider's zone, not midnight UTC; this is the same
        // value as getTimeInMillis.
        return toCalendar().getTimeInMillis();
    }

    public long getTimeInMillis() {
        return toCalendar().getTimeInMillis();
    }

    @Override
    public String formatHyphen() {
        return LocalDateFormat.format(this, LocalDateFormat.YYYYMMDD_HYPHEN);
    }

    @Override
    public String formatSlash() {
        return LocalDateFormat.format(this, LocalDateFormat.YYYYMMDD_SLASH);
    }

    public String formatTextual() {
        return LocalDateFormat.format(this, LocalDateFormat.TEXTUAL);
    }

    @Override
    public Integer getDay() {
        return Integer.valueOf(day);
    }

    @Override
    public Integer getMonth() {
        return Integer.valueOf(month);
    }

    @Override
    public Integer getYear() {
        return Integer.valueOf(year);
    }

    @Override
    public boolean isComplete() {
        // Always true for a LocalDate, since the getters never return null.
        if (getYear() == null || getMonth() == null || getDay() == null) {
            return false;
        }
        return true;
    }

}
