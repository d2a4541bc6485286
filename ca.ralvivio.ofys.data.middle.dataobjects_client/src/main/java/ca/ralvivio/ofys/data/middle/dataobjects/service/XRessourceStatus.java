/*
 * Lists the three states of a resource entry. Each carries a power-of-two code and a display label
 * looked up through Messages. from maps a code back to its constant by a linear search and gives
 * null for a null or unknown code such as 3.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XRessourceStatus implements EnumWithValue<XRessourceStatus> {
	DISPONIBLE(1) {
		@Override
		public String toString() {
			return Messages.getString("DISPONIBLE"); //$NON-NLS-1$
		}
	},
	ENTRETIEN(2) {
		@Override
		public String toString() {
			return Messages.getString("ENTRETIEN"); //$NON-NLS-1$
		}
	},
	ABSENCE(4) {
		@Override
		public String toString() {
			return Messages.getString("ABSENCE"); //$NON-NLS-1$
		}
	};

	private final int value;

	XRessourceStatus(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static XRessourceStatus from(Integer id) {
		if (id != null) {
			for (XRessourceStatus v : values()) {
				// id is unboxed to an int before the comparison.
				if (v.getValue() == id) {
					return v;
				}
			}
		}
		return null;
	}

	@Override
	public XRessourceStatus fromValue(Integer id) {
		return from(id);
	}

}
