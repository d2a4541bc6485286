/*
 * Maps the client environments PROD and TEST to the integers 1 and 2. from turns an Integer back
 * into a constant and returns null for null or unmatched values.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum XClientEnvironment implements EnumWithValue<XClientEnvironment>  {
	PROD(1),
	TEST(2);

	public final int value;

	XClientEnvironment(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static XClientEnvironment from(final Integer value) {
		if(value != null) {
			for(XClientEnvironment e : XClientEnvironment.values()) {
				// The Integer is unboxed for a numeric compare; from(3) falls through and returns
				// null.
				if(e.value == value) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public XClientEnvironment fromValue(final Integer id) {
		return from(id);
	}
}
