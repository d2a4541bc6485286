/*
 * Lists the appointment category kinds, each with a fixed short code and its own display text.
 * from and fromString map a code or a text back to a constant, returning null for null input or
 * when nothing matches.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.util.EnumWithShortValue;

public enum XCategoryType implements EnumWithShortValue<XCategoryType> {
	SO((short)0) {
		@Override
		public String toString() { return "S/O"; }
	},
	UNKNOWN((short)1) {
		@Override
		public String toString() { return "unknown"; }
	},
	PRESENCE((short)2) {
		@Override
		public String toString() { return "presence"; }
	},
	BY_PHONE((short)4) {
		@Override
		public String toString() { return "by_phone"; }
	},
	VIRTUAL((short)8) {
		@Override
		public String toString() { return "virtual"; }
	},
	HOME((short)16) {
		@Override
		public String toString() { return "home"; }
	};

	public final short id;
	private XCategoryType(short id) {
		this.id = id;
	}
	
	public static XCategoryType from(final Short id) {
		if (id != null) {
			for (XCategoryType v : values()) {
				// Compares after unboxing the Short, so from((short)4) yields BY_PHONE and an
				// unused code such as 3 yields null.
				if (v.id == id) return v;
			}
		}
		return null;
	}
	
	public static XCategoryType fromString(final String type) {
		if (type != null) {
			for (XCategoryType v : values()) {
				// Matching is exact and case-sensitive on the toString text: "by_phone" gives
				// BY_PHONE and "S/O" gives SO.
				if (v.toString().equals(type)) return v;
			}
		}
		return null;
	}

	@Override
	public short getValue() {
		return this.id;
	}

	@Override
	public XCategoryType fromValue(Short id) {
		return XCategoryType.from(id);
	}
}
