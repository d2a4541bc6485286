/*
 * Looks up localized strings in the messages bundle, either for the default locale or for French,
 * English or Spanish picked by an integer code, with an optional MessageFormat pass. No lookup
 * throws on a missing key; it returns the key wrapped in exclamation marks, so missing key X comes
 * back as "!X!".
 */
package ca.ralvivio.ofys.ui.dsq;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "ca.ralvivio.ofys.ui.dsq.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE_FR = ResourceBundle.getBundle(BUNDLE_NAME, Locale.FRENCH);
	private static final ResourceBundle RESOURCE_BUNDLE_EN = ResourceBundle.getBundle(BUNDLE_NAME, Locale.ENGLISH);
	private static final ResourceBundle RESOURCE_BUNDLE_ES = ResourceBundle.getBundle(BUNDLE_NAME, new Locale("es"));

	private static final ResourceBundle bundle;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		// Resolved once at class load for the JVM default locale; the single-key and varargs
		// overloads read it, the language-code overload does not.
		bundle = ResourceBundle.getBundle(BUNDLE_NAME);
	}

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return bundle.getString(key);
		}
		catch(MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}

	/**
	 * Code 1 selects English and 2 Spanish; any other value, including 0 or negatives, selects
	 * French.
	 */
	public static String getString(String key, int language)
	{
		try
		{
			if (language == 1)
				return RESOURCE_BUNDLE_EN.getString(key);
			else if (language == 2)
				return RESOURCE_BUNDLE_ES.getString(key);
			else
				return RESOURCE_BUNDLE_FR.getString(key);
		}
		catch(MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}

	public static String getString(String key, String ... vars) {
		try
		{
			String text = bundle.getString(key);

			// Without vars the raw text comes back unformatted; with vars, pattern "{0} sites" and
			// "3" give "3 sites".
			if (vars!=null && vars.length>0)
			{
				text = MessageFormat.format(text, (Object[])vars);
			}
			
			return text;
		}
		catch(MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}

}
