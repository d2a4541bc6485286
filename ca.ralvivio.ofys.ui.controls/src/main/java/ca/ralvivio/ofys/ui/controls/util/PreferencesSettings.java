/*
 * Routes every preference store through the registered listeners. putValue gathers each listener's
 * verdict into one MultiStatus, stores only when that status allows it, and then reports the
 * change to every listener. Typed helpers read and write ints and int arrays as decimal text.
 */
package ca.ralvivio.ofys.ui.controls.util;

import ca.ralvivio.ofys.status.MultiStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * The workstation's preferences file, shared through getInstance(). Keys carry the key prefix of
 * the logged client and user. Listeners may refuse a new value in validChange and hear of stored
 * ones in changed.
 */
public class PreferencesSettings extends MyDialogSettings {
	private static final Logger logger = Logger.getLogger(PreferencesSettings.class.getName());

	/**
	 * Null until setInstance is called; getInstance returns whatever was last set.
	 */
	private static PreferencesSettings instance;

	/**
	 * Copy-on-write, so a listener may add or remove listeners during putValue's loops without a
	 * ConcurrentModificationException.
	 */
	private final List<IPreferenceListener> listeners = new CopyOnWriteArrayList<IPreferenceListener>();

	public PreferencesSettings(String fileName, String section) {
		super(fileName, section);
	}

	public static PreferencesSettings getInstance() {
		return instance;
	}

	public static void setInstance(PreferencesSettings settings) {
		instance = settings;
	}

	public void addListener(IPreferenceListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IPreferenceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A value refused by a listener is not stored and the refusal is logged.
	 */
	@Override
	protected void putValue(String key, Object value) {
		// Field initializers run only after the parent constructor returns. A putValue made from
		// that constructor therefore finds listeners null and stores without asking anyone.
		if (listeners == null) {
			// still inside the parent constructor (default values)
			super.putValue(key, value);
			return;
		}
		String oldValue = get(key);
		String newValue = value == null || value instanceof String ? (String) value : null;
		// One status serves all listeners, and each listener is asked even after an earlier one
		// refused.
		MultiStatus status = new MultiStatus("Preference " + key);
		for (IPreferenceListener l : listeners) {
			l.validChange(key, oldValue, newValue, status);
		}
		if (!status.isOkToProceed()) {
			logger.warning("Preference " + key + " not changed: " + status);
			return;
		}
		super.putValue(key, value);
		for (IPreferenceListener l : listeners) {
			l.changed(key, oldValue, newValue);
		}
	}

	/**
	 * defaultValue when the key is absent or not a number.
	 */
	public int getIntSafe(String key, int defaultValue) {
		String value = get(key);
		if (value == null)
			return defaultValue;
		try {
			// " 42 " gives 42; "4.2" gives defaultValue.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * null when the key is absent or holds something other than numbers.
	 */
	public int[] getIntArray(String key) {
		String[] values = getArray(key);
		if (values == null)
			return null;
		int[] result = new int[values.length];
		try {
			for (int i = 0; i < values.length; i++) {
				// Entries are not trimmed, and one bad entry makes the whole result null rather
				// than a partial array.
				result[i] = Integer.parseInt(values[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return result;
	}

	public void putIntArray(String key, int[] values) {
		if (values == null) {
			// The cast selects the String[] overload of put.
			put(key, (String[]) null);
			return;
		}
		// {3, -1} becomes {"3", "-1"}, the form getIntArray parses back.
		String[] texts = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			texts[i] = String.valueOf(values[i]);
		}
		put(key, texts);
	}
}
