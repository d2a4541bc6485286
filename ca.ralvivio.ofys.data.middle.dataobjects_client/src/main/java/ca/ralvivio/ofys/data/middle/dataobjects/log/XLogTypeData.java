/*
 * Enumerates the kinds of data a log entry points to, each with an int value from 0 to 9; from
 * scans the constants and returns null for a null or unknown id, such as 10.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.log;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum XLogTypeData implements EnumWithValue<XLogTypeData> {
	PATIENT(0),
	ENCOUNTER(1),
	LABO_RESULTS(2),
	PATIENT_IMAGE(3),
	SESSION(4),
	ACCESS_LOG(5),
	PROFILE_USER(6),
	EFORM(7),
	LABO_PROF(8),
	PTIMG_PROF(9),
	;
	public final int value;

	private XLogTypeData(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	static public XLogTypeData from(Integer id) {
		if (id != null) {
			for (XLogTypeData v:XLogTypeData.values()) {
				if (v.value == id.intValue()) {
					return v;
				}
			}
		}
		return null;
	}

	@Override
	public XLogTypeData fromValue(Integer id) {
		return from(id);
	}

}
