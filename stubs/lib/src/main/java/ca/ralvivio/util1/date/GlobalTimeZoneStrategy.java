/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

import java.util.TimeZone;

/**
 * <p>{@code GlobalTimeZoneStrategy} provides a simple and thread safe strategy to change time zone setting. This implementation decorates the default JVM time
 * zone setting.
 */
public final class GlobalTimeZoneStrategy implements TimeZoneSource {
	/**
	 * <p>Default time zone restored by {@link #reset()}.
	 */
	private final TimeZone _default;
	/**
	 * <p>Current time zone.
	 */
	private volatile TimeZone timeZone;
	
	/**
	 * <p>Default {@code GlobalTimeZoneStrategy} constructor. Set the current JVM time zone setting as the default for this source. </p>
	 */
	public GlobalTimeZoneStrategy() {
		this(TimeZone.getDefault());
	}
	
	/**
	 * <p>Default {@code GlobalTimeZoneStrategy} constructor.
	 * 
	 * @param defaultTimeZone The default time zone to use. Must not be {@code NULL}.
	 */
	public GlobalTimeZoneStrategy(final TimeZone defaultTimeZone) {
		if (defaultTimeZone == null) throw new IllegalArgumentException();
		// The zone is cloned because TimeZone is mutable, so later changes to the caller's
		// instance do not alter the default. The current zone and the default share this clone.
		this.timeZone = (TimeZone) defaultTimeZone.clone();
		this._default  = this.timeZone;
	}
	
	/* Interface. */
	@Override
	public TimeZone get() {
		return this.timeZone;
	}
	
	@Override
	public void set(final TimeZone timeZone) {
		if (timeZone == null) throw new IllegalArgumentException();
		// The given instance is stored as is, without a clone, unlike the constructor.
		this.timeZone = timeZone;
	}
	
	@Override
	public void reset() {
		// reset() restores the clone taken at construction.
		this.timeZone = this._default;
	}
	
}
