package ca.ralvivio.controls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the ca.ralvivio.controls classes, read from messages.properties beside this class.
 */
public class Messages {
	private static final String BUNDLE_NAME = "ca.ralvivio.controls.messages"; //$NON-NLS-1$
	private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(final String key) {
		try {
			return bundle.getString(key);
		} catch (final MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, such as "!foo!", instead
			// of throwing.
			return '!' + key + '!';
		}
	}
}
