/*
 * Supplies localized strings from the encounter messages resource bundle, either in the default
 * locale or in French, English or Spanish chosen by an integer code. All bundles are loaded once
 * during static initialization, which also registers the class with NLS. When a key is missing,
 * each lookup returns the key wrapped in exclamation marks instead of throwing.
 */
package ca.ralvivio.ofys.ui.encounter;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "ca.ralvivio.ofys.ui.encounter.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE_FR = ResourceBundle.getBundle( BUNDLE_NAME, Locale.FRENCH );
	private static final ResourceBundle RESOURCE_BUNDLE_EN = ResourceBundle.getBundle( BUNDLE_NAME, Locale.ENGLISH );
	private static final ResourceBundle RESOURCE_BUNDLE_ES = ResourceBundle.getBundle( BUNDLE_NAME, new Locale( "es" ) );
	private static final ResourceBundle bundle;

	static {
		// initialize resource bundles
		NLS.initializeMessages( BUNDLE_NAME, Messages.class );
		// This bundle follows the JVM default locale, so getString(key) can differ from the three
		// fixed-language bundles.
		bundle = ResourceBundle.getBundle( BUNDLE_NAME );
	}

	private Messages( ) {}

	public static String getString( final String key ) {
		try {
			return bundle.getString( key );
		} catch ( final MissingResourceException e ) {
			// The char '!' joined with a String concatenates, so a missing key title yields
			// !title!.
			return '!' + key + '!';
		}
	}

	/**
	 * Code 1 selects English and 2 selects Spanish; any other value, including 0 or a negative
	 * number, falls back to French.
	 */
	public static String getString( final String key, final int language ) {
		try {
			if ( language == 1 ) {
				return RESOURCE_BUNDLE_EN.getString( key );
			} else if ( language == 2 ) {
				return RESOURCE_BUNDLE_ES.getString( key );
			} else {
				return RESOURCE_BUNDLE_FR.getString( key );
			}
		} catch ( final MissingResourceException e ) {
			return '!' + key + '!';
		}
	}

	/**
	 * Only a missing key is caught here; a malformed pattern passed to MessageFormat still throws
	 * to the caller.
	 */
	public static String getString( final String key, final String... values ) {
		String text;
		try {
			text = bundle.getString( key );
			// With no values the raw text is returned unchanged, so braces and apostrophes in it
			// are not processed by MessageFormat.
			if ( values != null && values.length > 0 ) {
				// Placeholders are replaced by position, so Hello {0} with x gives Hello x.
				text = MessageFormat.format( text, (Object[]) values );
			}
			return text;
		} catch ( final MissingResourceException e ) {
			return '!' + key + '!';
		}
	}
}
