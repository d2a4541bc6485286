/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

import java.util.Locale;

/**
 * Default locale source: each thread keeps its own locale, starting from the JVM default.
 */
public final class PerThreadLocaleStrategy implements LocaleSource {
	private final ThreadLocal<Locale> locale = ThreadLocal.withInitial(Locale::getDefault);

	@Override
	public Locale get() {
		return locale.get();
	}

	@Override
	public void set(final Locale locale) {
		this.locale.set(locale);
	}

	@Override
	public void reset() {
		locale.remove();
	}
}
