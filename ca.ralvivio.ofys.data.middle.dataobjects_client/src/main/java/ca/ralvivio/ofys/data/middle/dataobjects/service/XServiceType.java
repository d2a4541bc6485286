/*
 * Lists the service types a resource definition can carry. Each type has a power-of-two code, so a
 * whole set packs into one int mask. from reverses a single code, and contains checks membership
 * using equals.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

import java.util.EnumSet;
import java.util.Set;

public enum XServiceType implements EnumWithValue<XServiceType> {
	INVENTAIRE(1) {
		@Override
		public String toString() {
			return Messages.getString("INVENTAIRE"); //$NON-NLS-1$
		}
	},
	REUSABLE(2) {
		@Override
		public String toString() {
			return Messages.getString("REUSABLE");
		}
	},
	DISPENSATEUR(4) {
		@Override
		public String toString() {
			return Messages.getString("DISPENSATEUR");
		}
	};

	/**
	 * The public code that getValue returns; the values 1, 2 and 4 each take a separate bit.
	 */
	public final int id;

	XServiceType(int id) {
		this.id = id;
	}

	public static XServiceType from(Integer id) {
		if (id != null) {
			for (XServiceType v : values()) {
				if (v.getValue() == id) {
					return v;
				}
			}
		}
		return null;
	}

	@Override
	public int getValue() {
		return id;
	}

	public static boolean contains(Set<XServiceType> ss, XServiceType s) {
		for (XServiceType x : ss) {
			if (x.equals(s)) {
				return true;
			}
		}
		return false;
	}

	// bit mask of the set's values
	public static int valueOfEnumSet(EnumSet<XServiceType> x) {
		// An empty set gives 0, and {INVENTAIRE, DISPENSATEUR} gives 1 | 4 = 5.
		int i = 0;
		for (XServiceType l : x) {
			i |= l.getValue();
		}
		return i;
	}
	@Override
	public XServiceType fromValue(Integer id) {
		return from(id);
	}
}
