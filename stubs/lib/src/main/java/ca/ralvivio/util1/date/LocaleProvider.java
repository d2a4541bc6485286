/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.date;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provide the domain of what is the correct Locale<br>
 */
public final class LocaleProvider {

    private static final Logger logger = Logger.getLogger(LocaleProvider.class.getName());

    /**
     * la locale french
     */
    public static final Locale FRENCH = Locale.FRENCH;
    /**
     * la locale english
     */
    public static final Locale ENGLISH = Locale.ENGLISH;
    /**
     * la locale spanish
     */
    public static final Locale SPANISH = new Locale("es");

    /**
     * private constructor for utility class
     */
    private LocaleProvider() {
        throw new UnsupportedOperationException();
    }

    private static LocaleSource localeSource = new PerThreadLocaleStrategy();

    /**
     * permet d'injecter une autre source de locale
     *
     * @param source
     */
    public synchronized static void setLocaleSource(final LocaleSource source) {
        // Null is refused, so getLocale always has a source to ask.
        if (source == null) {
            throw new IllegalArgumentException("source is null");
        }
        localeSource = source;
    }

    /**
     * Retourne la locale courante (french, english ou spanish)
     *
     * @return
     */
    public static Locale getLocale() {
        return localeSource.get();
    }

    /**
     * Initialise la locale courante. Si la locale passée en paramètre n'est pas supportée, un warning est emis et la locale par défaut (french) est
     * utilisée
     *
     * @param locale
     */
    public static void setLocale(Locale locale) {
        if (!isSupported(locale)) {
            logger.log(Level.WARNING,
                    "locale " + locale + " is not supported. Use default french locale");
            // A null or unsupported locale falls back to French with a warning, so the source
            // never receives them.
            locale = Locale.FRENCH;
        }
        localeSource.set(locale);
    }

    /**
     * Initialise la locale courante. Si la locale passée en paramètre n'est pas supportée, un warning est emis et la locale par défaut (french) est
     * utilisée
     *
     * @param nl
     */
    public static void setLocale(final String nl) {
        final Locale locale = DateUtil.parseLocale(nl);
        // An unparsable string logs here, and setLocale logs a second warning before falling back
        // to French.
        if (locale == null) {
            logger.log(Level.WARNING, nl + " is not a valid locale");
        }
        setLocale(locale);
    }

    public static boolean isSupported(final Locale locale) {
        // Only the language is compared, so regional variants such as fr_CA are supported.
        if (locale == null || !(isFrench(locale) || isEnglish(locale) || isSpanish(locale))) {
            return false;
        }
        return true;
    }

    public static boolean isSpanish(final Locale locale) {
        if (locale == null || !locale.getLanguage().equalsIgnoreCase("es")) {
            return false;
        }
        return true;
    }

    public static boolean isEnglish(final Locale locale) {
        if (locale == null || !locale.getLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
            return false;
        }
        return true;
    }

    public static boolean isFrench(final Locale locale) {
        if ((locale != null) && (locale.getLanguage().equalsIgnoreCase(Locale.FRENCH.getLanguage()))) {
            return true;
        }
        return false;
    }

    public static boolean isEnglish() {
        return isEnglish(LocaleProvider.getLocale());
    }

    public static boolean isSpanish() {
        return isSpanish(LocaleProvider.getLocale());
    }

    public static boolean isFrench() {
        return isFrench(LocaleProvider.getLocale());
    }

    /**
     * invoke reset on the source
     */
    public static void reset() {
        localeSource.reset();
    }
}
