/*
 * Implements ILocalUserPreferences by delegating get and both put overloads to the
 * PreferencesSettings singleton under the given key. The page size is fixed at 25, and dispose has
 * nothing to release.
 */
package ca.ralvivio.ofys.ui.preferences;

import ca.ralvivio.ofys.client.modules.preferences.ILocalUserPreferences;
import ca.ralvivio.ofys.ui.controls.util.PreferencesSettings;

public class LocalUserPreferences implements ILocalUserPreferences {

	@Override
	public String get(final String key) {
		return PreferencesSettings.getInstance().get(key);
	}

	@Override
	public int getNB_RESULT_BY_PAGE() {
		return 25;
	}

	@Override
	public void put(final String key, final String value) {
		PreferencesSettings.getInstance().put(key, value);
	}

	@Override
	public void put(final String key, final Integer value) {
		PreferencesSettings.getInstance().put(key, value);
	}

	@Override
	public void dispose() {
		// nothing to do
	}

}
