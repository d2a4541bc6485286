/*
 * Callback pair for preference stores: a vote through a shared status, then a notice after the
 * store.
 */
package ca.ralvivio.ofys.ui.controls.util;

import ca.ralvivio.ofys.status.MultiStatus;

/**
 * Told of changes to the shared PreferencesSettings. validChange comes first and may add an error
 * to the status to refuse the new value; changed comes once the value is stored.
 */
public interface IPreferenceListener {

	/**
	 * A listener that never refuses a value keeps this default.
	 */
	default void validChange(String preferenceId, String oldValue, String newValue, MultiStatus status) {
	}

	/**
	 * Receives the same key and values as validChange; newValue is null whenever the stored object
	 * was not a String.
	 */
	void changed(String preferenceId, String oldValue, String newValue);
}
