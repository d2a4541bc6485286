/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

import java.util.Locale;

/**
 * <p>{@code GlobalLocaleStrategy} provides a simple and thread safe strategy to change locale settings. This implementation decorates the default JVM locale
 * setting.
 */
public class GlobalLocaleStrategy implements LocaleSource {
	/**
	 * <p>Default locale restored by {@link #reset()}.
	 */
	private final Locale _default;
	/**
	 * <p>Current locale.
	 */
	private volatile Locale locale;
	
	/**
	 * <p>Default {@code GlobalLocaleStrategy} constructor. 
	 * Set the current JVM locale setting as the default for this source. </p>
	 */
	public GlobalLocaleStrategy() {
		this(Locale.getDefault());
	}
	
	/**
	 * <p>Default {@code GlobalLocaleStrategy} constructor.
	 * 
	 * @param defaultLocale The default locale to use. Must not be {@code NULL}.
	 */
	public GlobalLocaleStrategy(final Locale defaultLocale) {
		// Rejecting null here and in set() means get() never returns null.
		if (defaultLocale == null) throw new IllegalArgumentException();
		this.locale = defaultLocale;
		// The default is fixed at construction; reset() always goes back to this value.
		this._default  = this.locale;
	}
	
	/* Interface. */
	@Override
	public Locale get() {
		return this.locale;
	}
	
	@Override
	public void set(final Locale locale) {
		if (locale == null) throw new IllegalArgumentException();
		// The field is volatile, so a locale set on one thread is seen by get() on other threads.
		this.locale = locale;
	}
	
	@Override
	public void reset() {
		this.locale = this._default;
	}
	
}
