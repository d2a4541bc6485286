/*
 * Looks up localized strings in English, French and Spanish resource bundles that share one base
 * name. The bundle is chosen either from an explicit language code or from the current
 * LocaleProvider locale. All three bundles are loaded once when the class initializes and are
 * shared by every lookup. Each lookup turns a missing key into the key wrapped in exclamation
 * marks, so callers get '!key!' instead of an exception.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocaleProvider;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Messages {
	
	private static final Logger logger = Logger.getLogger(Messages.class.getName());
	
	private static final String BUNDLE_NAME = "ca.ralvivio.ofys.data.middle.dataobjects.messages"; //$NON-NLS-1$

	/**
	 * ResourceBundle.getBundle throws MissingResourceException when no bundle of this base name
	 * exists, and that makes class initialization fail.
	 */
	public static final ResourceBundle EN = ResourceBundle.getBundle(BUNDLE_NAME, Locale.ENGLISH);
	public static final ResourceBundle FR = ResourceBundle.getBundle(BUNDLE_NAME, Locale.FRENCH);
	public static final ResourceBundle ES = ResourceBundle.getBundle(BUNDLE_NAME, new Locale("es"));

	/**
	 * Constructor
	 */
	private Messages() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Retourne le message associé à la clef dans le bundle donné
	 * 
	 * @param key
	 * @param bundle
	 * 
	 * @return String
	 */
	public static String getString2(String key, ResourceBundle bundle) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	// 1 = anglais, 2 = espagnol, sinon français
	public static String getString(String key, int language) {
		try {
			if (language == 1) {
				return EN.getString(key);
			} else if (language == 2) {
				return ES.getString(key);
			} else {
				return FR.getString(key);
			}
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	static public String getStringCap(String key, String... vars) {
		try {
			String text = getResourceBundle().getString(key);
			if (vars != null && vars.length > 0) {
				// MessageFormat fills placeholders by position; for example, text '{0} of {1}'
				// with vars '2' and '5' becomes '2 of 5'. With no vars the text is returned
				// without formatting.
				text = MessageFormat.format(text, (Object[]) vars);
			}
			return StringUtils.capitalize(text);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * Retourne le message associé à la clef en fonction du Locale resbundle
	 * BUNDLE_NAME
	 * 
	 * @param key
	 * @param vars
	 * 
	 * @return String
	 */
	public static String getString(String key, String... vars) {
		try {
			String text = getResourceBundle().getString(key);
			if (vars != null && vars.length > 0) {
				text = new MessageFormat(text).format(vars);
			}
			return text;
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * Checks French first, then English, then Spanish; any other locale logs a warning and falls
	 * back to FR.
	 */
	public static ResourceBundle getResourceBundle() {
		if (LocaleProvider.isFrench()) {
			return FR;
		} else if (LocaleProvider.isEnglish()) {
			return EN;
		} else if (LocaleProvider.isSpanish()) {
			return ES;
		} else {
			logger.log(Level.WARNING, "No ressource bundle for locale " + LocaleProvider.getLocale() + ". Use default FR");
			return Messages.FR;
		}
	}
}
