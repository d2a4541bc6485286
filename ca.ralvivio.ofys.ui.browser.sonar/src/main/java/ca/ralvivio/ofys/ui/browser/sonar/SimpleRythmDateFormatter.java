/*
 * Rythm date formatter that casts the value to Date and formats it with a SimpleDateFormat built
 * from the given pattern, ignoring locale and timezone.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.rythmengine.extension.IFormatter;

public class SimpleRythmDateFormatter implements IFormatter{

	private static final Logger logger = Logger.getLogger(SimpleRythmDateFormatter.class.getName());
	
	
	@Override
	public String format(Object val, String pattern, Locale locale,
			String timezone) {
		// Built before the try, so an invalid pattern throws to the caller instead of returning
		// null.
		SimpleDateFormat dt = new SimpleDateFormat(pattern);
		try {
			Date date = (Date) val;
			return dt.format(date);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Date format exception", e);
		}
		return null;
	}

}
