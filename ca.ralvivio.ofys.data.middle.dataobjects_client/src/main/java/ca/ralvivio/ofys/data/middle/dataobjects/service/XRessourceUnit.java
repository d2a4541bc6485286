/*
 * Lists the units a resource is counted in. Each has a power-of-two code, a localized label and a
 * length in milliseconds. from decodes a code back to its constant, or gives null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XRessourceUnit implements EnumWithValue<XRessourceUnit> {
	ITEM(1) {
		@Override
		public String toString() {
			return Messages.getString("_ITEM"); //$NON-NLS-1$
		}
	},
	HEURE(2) {
		@Override
		public String toString() {
			return Messages.getString("_HEURE"); //$NON-NLS-1$
		}
	},
	JOUR(4) {
		@Override
		public String toString() {
			return Messages.getString("_JOUR"); //$NON-NLS-1$
		}
	};

	static final long hour = 1000 * 3600;
	/**
	 * hour is 1000 × 3600 = 3,600,000 ms and day is 24 × hour = 86,400,000 ms.
	 */
	static final long day = 24 * hour;

	private final int value;

	XRessourceUnit(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public long getDureeInMs() {
		// Chosen by code: 4 (JOUR) gives day, 2 (HEURE) gives hour, and ITEM gives 0.
		if (value == 4) {
			return day;
		}
		if (value == 2) {
			return hour;
		}
		return 0;
	}

	public static XRessourceUnit from(Integer id) {
		if (id != null) {
			for (XRessourceUnit v : values()) {
				if (v.getValue() == id) {
					return v;
				}
			}
		}
		return null;
	}

	@Override
	public XRessourceUnit fromValue(Integer id) {
		return from(id);
	}

}
