/*
 * Saves and restores Internet Explorer page-setup print options in the current user's Windows
 * registry. A factory refuses non-Windows systems. The constructor then snapshots every value
 * under the PageSetup key. setBrowserToBestPrint writes the preferred options and
 * resetBrowserSetting writes the snapshot back, so the instance must be created before the
 * preferred options are applied.
 */
package ca.ralvivio.ofys.browsersetting;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.util.HashMap;
import java.util.Map;

public class BrowserSetter {

	private Map<String, Object> defaultSetting;
	private Map<String, String> maxSetting;

	/**
	 * Shared, mutable default options: background printing and shrink-to-fit are on, header and
	 * footer are empty, and all four margins are a quarter inch.
	 */
	public static Map<String, String> DEFAULT_MAXIMIZED_SETTING = new HashMap<String, String>();

	static {
		DEFAULT_MAXIMIZED_SETTING.put("Print_Background", "yes");
		DEFAULT_MAXIMIZED_SETTING.put("Shrink_To_Fit", "yes");
		DEFAULT_MAXIMIZED_SETTING.put("footer", "");
		DEFAULT_MAXIMIZED_SETTING.put("header", "");
		// values expressed in inch
		DEFAULT_MAXIMIZED_SETTING.put("margin_bottom", "0.25000");
		DEFAULT_MAXIMIZED_SETTING.put("margin_left", "0.25000");
		DEFAULT_MAXIMIZED_SETTING.put("margin_right", "0.25000");
		DEFAULT_MAXIMIZED_SETTING.put("margin_top", "0.25000");
	}

	private BrowserSetter(Map<String, String> maxSetting) {
		// The current registry values are read here so that resetBrowserSetting can later restore
		// exactly what was present before any change.
		Map<String, Object> def = Advapi32Util.registryGetValues(
				WinReg.HKEY_CURRENT_USER, PAGE_SETUP_KEYS);
		this.defaultSetting = def;
		this.maxSetting = maxSetting;
	}

	private static String PAGE_SETUP_KEYS = "Software\\Microsoft\\Internet Explorer\\PageSetup";


	public boolean setBrowserToBestPrint() {
		return setPrintSetting(this.maxSetting);
	}

	public boolean resetBrowserSetting() {
		return setPrintSetting(this.defaultSetting);
	}

	/**
	 * Each entry is written as a string value. On the first failure it returns false, and entries
	 * already written stay changed.
	 */
	private boolean setPrintSetting(Map<String, ?> map) {
		try {
			for (Map.Entry<String, ?> e : map.entrySet()) {
				Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER,
						PAGE_SETUP_KEYS, e.getKey(), e.getValue().toString());
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private static boolean isWindows() {
		String os = System.getProperty("os.name").toLowerCase();
		// windows
		if (os.indexOf("win") >= 0) {
			return true;
		}
		return false;
	}

	public static BrowserSetter getBrowserSetting() throws Exception {
		return getBrowserSetting(DEFAULT_MAXIMIZED_SETTING);
	}

	public static BrowserSetter getBrowserSetting(Map<String, String> setting)
			throws Exception {
		BrowserSetter bs = null;
		try {
			// the page setup settings are stored in the windows registry
			if (!isWindows()) {
				throw new Exception(
						"Can only set browser settings for windows");
			}
			bs = new BrowserSetter(setting);
		} catch (Exception e) {
			throw e;
		}
		return bs;
	}
}
