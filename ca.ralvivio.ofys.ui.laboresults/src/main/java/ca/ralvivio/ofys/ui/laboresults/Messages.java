/*
 * Loads the laboresults message bundle once, both through NLS initialization and as a plain
 * ResourceBundle that getString uses for lookups by key.
 */
package ca.ralvivio.ofys.ui.laboresults;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "ca.ralvivio.ofys.ui.laboresults.messages"; //$NON-NLS-1$
	private static final ResourceBundle bundle;
	
	private Messages() {
	}
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		bundle = ResourceBundle.getBundle("ca.ralvivio.ofys.ui.laboresults.messages");
	}

	public static String getString(final String key) {
		try {
			return bundle.getString(key);
		} catch (final MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, e.g. Foo becomes !Foo!,
			// instead of throwing.
			return '!' + key + '!';
		}
	}
}
