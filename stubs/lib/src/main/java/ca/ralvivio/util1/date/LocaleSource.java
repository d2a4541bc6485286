/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

import java.util.Locale;

public interface LocaleSource {

    /**
     * @return whatever is set by set
     */
    Locale get ();

    /**
     * LocaleProvider.setLocale only passes French, English or Spanish here.
     */
    void set (Locale locale);

    void reset ();
}
