/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * <p> {@code BrokenClock} provides a time source that will always display the same deterministic
 * time.
 */
public final class BrokenClock implements TimeSource {
	/**
	 * <p> The time associated with this clock. </p>
	 */
	private final long timeInMillis;
	/**
	 * <p> UTC timezone. </p>
	 */
    private final TimeZone utc = TimeZone.getTimeZone("GMT");

    /**
     * <p> Default {@code BrokenClock} constructor; </p>
     * 
     * @param dayFrom1970   The day from 01/01/1970. May be negative and represents the day to set on the associated clock.
     */
    public BrokenClock(final int dayFrom1970) {
    	final Calendar c = Calendar.getInstance(this.utc, LocaleProvider.getLocale());
        // clear() resets every field, so the calendar starts at 1970-01-01 00:00:00.000.
        c.clear();
		// Setting UTC makes the days count from UTC midnight. For example, dayFrom1970 = 1 gives
		// 86,400,000 ms, and -1 gives -86,400,000.
		c.setTimeZone(this.utc);
		c.add(Calendar.DATE, dayFrom1970);
		
		this.timeInMillis = c.getTimeInMillis();
	}
    
    /**
     * <p> Default {@code BrokenClock} constructor; </p>
     * 
     * @param day   The day to set on the associated clock.
     * @param month The month to set on the associated clock.
     * @param year  The year to set on the associated clock.
     * @param hour  The hour to set on the associated clock.
     * @param min   The minute to set on the associated clock.
     */
    public BrokenClock(final int day, final int month, final int year, final int hour, final int min) {
		final Calendar c = Calendar.getInstance(this.utc, LocaleProvider.getLocale());
		// Seconds and milliseconds stay zero because clear() reset them and they are never set.
		c.clear();
		c.setTimeZone(this.utc);
		c.set(Calendar.DATE, day);
		// The month argument is 1-based, but Calendar.MONTH is 0-based, so 12 becomes 11.
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, min);
		
		this.timeInMillis = c.getTimeInMillis();
	}
    
    /**
     * <p> Default {@code BrokenClock} constructor; </p>
     *
     * @param timeInMillis The number of millis to return every time.
     */
    public BrokenClock(final long timeInMillis) {
    	this.timeInMillis = timeInMillis;
	}

	/* Interface */
	@Override
	public long currentTimeInMillis() {
		return this.timeInMillis;
	}
	
}
