/*
 * Lists signature categories with fixed integer codes 1 to 4. fromValue maps a code back to its
 * constant by scanning values(), and returns null for a null or unknown code.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.signatures;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum CUserSignatureType implements EnumWithValue<CUserSignatureType> {

	MD(1),
	INF(2),
	RES(3),
	EXT(4);

	public final int value;

	private CUserSignatureType(int val) {
		this.value = val;
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public CUserSignatureType fromValue(Integer value) {
		if (value == null) {
			return null;
		}
		int valueInt = value.intValue();
		for (CUserSignatureType e : values()) {
			if (e.value == valueInt) {
				return e;
			}
		}

		return null;
	}

}
