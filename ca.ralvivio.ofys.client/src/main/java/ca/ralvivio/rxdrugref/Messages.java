package ca.ralvivio.rxdrugref;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the drug reference client (bundle ca.ralvivio.rxdrugref.messages, default locale).
 */
public final class Messages {
	private static final String BUNDLE_NAME = "ca.ralvivio.rxdrugref.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * A missing key comes back as !key!.
	 */
	public static String getString(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
