package ca.ralvivio.ofys.ui.library;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* Startup manger for the proxy.<br><br>
*
* To configure your proxy, read be available in your ofys home folder a 
* file called <code>proxy.prop</code> in properties format. This prop file can content all value
* defined here below.<br>
* 
*/
public class ProxyStartupManager {

	private static final Logger logger = Logger.getLogger("ca.ralvivio.ofys.ui.intro.ProxyStartupManager");

	private static boolean useProxy = false;

	/**
	 * Try to load in System properties, properties found in <code>proxy.prop</code> property 
	 * file.<br>
	 * If the file doesn't exist then we don't load any proxy property. Default value is false.<br>
	 * <b>Note</b> : You can only add any properties, you cannot remove one as the System properties are 
	 * always take in compte.
	 */
	public static void startUp() {
		// Reads <home>/Ofys/proxy.prop.
		File f = new File(LibPlugin.OFYS_HOME);
		f = new File(f, "Ofys/proxy.prop");
		logger.log(Level.INFO, "Look at proxy file... '" + f.getAbsolutePath() + "'");

		if (f.exists()) {
			logger.log(Level.INFO, "\tProxy exist : loading properties.  If nothing happen after, remove the proxy file.");

			try {
				final Properties p = new Properties();
				final InputStream sras = new FileInputStream(f);
				p.load(sras);

				for (final Map.Entry<Object, Object> set : p.entrySet()) {
					// Each entry overwrites the system property of the same name; existing
					// properties are never removed. The casts hold because Properties.load only
					// stores strings.
					System.setProperty((String) set.getKey(), (String) set.getValue());
				}

				useProxy = true;

				logger.log(Level.INFO, "Using proxy with :");

				for (final Map.Entry<Object, Object> entry : p.entrySet()) {
					// keep credentials out of the log
					final Object shownValue = String.valueOf(entry.getKey()).toLowerCase().contains("password") ? "****" : entry.getValue();
					logger.log(Level.INFO, "  -" + entry.getKey() + "\t:\t" + shownValue);
				}

			} catch (final Exception e) {
				// A failure while loading leaves useProxy at its previous value.
				logger.log(Level.SEVERE, "Failed processing proxy file to put to system prop : " + f.getAbsolutePath(), e);
			}

		} else {
			logger.log(Level.INFO, "No proxy property file. So, we won't try to use it.");

			useProxy = false;
		}

	}

	public static boolean isUsingProxy() {
		return useProxy;
	}

}
