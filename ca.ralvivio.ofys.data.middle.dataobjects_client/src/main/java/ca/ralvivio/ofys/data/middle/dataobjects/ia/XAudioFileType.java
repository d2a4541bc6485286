/*
 * Audio file formats, each with a fixed integer id used to convert to and from stored values
 * through from and fromValue.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.ia;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum XAudioFileType implements EnumWithValue<XAudioFileType> {
	m4a(1) {
		@Override
		public String toString() {
			return "m4a";
		}
	},
	webm(2) {
		@Override
		public String toString() {
			return "webm";
		}
	},
	wav(3) {
		@Override
		public String toString() {
			return "wav";
		}
	},
	;

	public final int id;

	@Override
	public int getValue() {
		return this.id;
	}

	private XAudioFileType(int id) {
		this.id = id;
	}

	/**
	 * Scans every constant for a matching id; a null or unknown id, such as 4, returns null.
	 */
	public static XAudioFileType from(Integer id) {
		if (id != null) {
			for (XAudioFileType v : values()) {
				if (v.id == id.intValue()) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * Delegates to from so interface callers get the same lookup.
	 */
	@Override
	public XAudioFileType fromValue(Integer id) {
		return from(id);
	}
}
