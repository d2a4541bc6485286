package ca.ralvivio.ofys.ui.pdf;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the pdf bundle (ca.ralvivio.ofys.ui.pdf.messages), also used by a few controls.
 */
public class Messages {
	private static final String BUNDLE_NAME = "ca.ralvivio.ofys.ui.pdf.messages"; //$NON-NLS-1$
	private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * A missing key yields the key wrapped in exclamation marks, such as "!foo!", instead of
	 * throwing.
	 */
	public static String getString(final String key) {
		try {
			return bundle.getString(key);
		} catch (final MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
