/*
 * Speech-to-text server choices, each with a short value used to convert to and from stored
 * values.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.ia;

import ca.ralvivio.ofys.util.EnumWithShortValue;

public enum XSttServer implements EnumWithShortValue<XSttServer> {
	ofys_ifw((short)1) {
		@Override
		public String toString() {
			return "ofys_ifw";
		}
	},
	ofys_wx((short)2) {
		@Override
		public String toString() {
			return "ofys_wx";
		}
	},
	groq((short)3) {
		@Override
		public String toString() {
			return "groq";
		}
	},
	/**
	 * toString gives "parakeet" while name() gives "ofys_parakeet"; the two constants after it
	 * differ in the same way, so code must not mix up the two forms.
	 */
	ofys_parakeet((short)4) {
		@Override
		public String toString() {
			return "parakeet";
		}
	},
	ofys_voxtral((short)5) {
		@Override
		public String toString() {
			return "voxtral";
		}
	},
    ofys_canari((short)6) {
        @Override
        public String toString() {
            return "canari";
        }
    },
	;

	public final short value;

	private XSttServer(short value) {
		this.value = value;
	}

	@Override
	public short getValue() {
		return this.value;
	}

	/**
	 * Scans every constant for the short value; a null or unmatched value, such as 7, returns
	 * null.
	 */
	public static XSttServer from(Short value) {
		if (value != null) {
			for (XSttServer e : values()) {
				if (e.value == value.shortValue()) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public XSttServer fromValue(Short id) {
		return from(id);
	}
}
