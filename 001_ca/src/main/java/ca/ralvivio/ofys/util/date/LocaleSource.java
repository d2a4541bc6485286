package ca.ralvivio.ofys.util.date;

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
