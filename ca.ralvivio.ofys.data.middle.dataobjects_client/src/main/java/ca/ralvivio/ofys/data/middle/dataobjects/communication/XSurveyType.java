/*
 * Maps each survey type to a fixed short code (1, 2, 99) and back, with AUTRE as the fallback for
 * codes it does not know.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.communication;

import ca.ralvivio.ofys.util.EnumWithShortValue;

public enum XSurveyType implements EnumWithShortValue<XSurveyType> {
	
	SELON_APPT_TYPE((short)1),
	PRE_VISIT((short)2),
	AUTRE((short)99);
	
	private short value;

	XSurveyType(short value) {
		this.value = value;
	}

	@Override
	public short getValue() {
		return value;
	}

	/**
	 * Scans the three constants linearly. Null, or an unknown code such as 5, yields AUTRE, so
	 * callers never get null.
	 */
	public static XSurveyType from(Short value) {
		if(value != null) {
			for(XSurveyType e : values()) {
				if(e.value == value.shortValue()) {
					return e;
				}
			}
		}
		return AUTRE;
	}
	
	@Override
	public XSurveyType fromValue(Short id) {
		return from(id);
	}
}
