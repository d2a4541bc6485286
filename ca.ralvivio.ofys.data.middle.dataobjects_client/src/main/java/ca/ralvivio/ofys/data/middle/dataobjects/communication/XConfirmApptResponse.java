/*
 * Lists the confirmation responses, each with a fixed integer code. from and fromValue map a code
 * back to its constant and return null for a null code or an unlisted one such as 3.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.communication;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum XConfirmApptResponse implements EnumWithValue<XConfirmApptResponse> {
    CONFIRMED(1), CANCELED(2), INVALID_RESPONSE(4), EXPIRED(6);
	
	private int value;
	
	private XConfirmApptResponse(final int value) {
        this.value = value;
    }
	
	@Override
    public int getValue() {
        return value;
    }

    public static XConfirmApptResponse from(final Integer value) {
        if(value != null) {
            for (final XConfirmApptResponse e : values()) {
                // The Integer is unboxed here; null was ruled out above.
                if (e.value == value) {
                    return e;
                }
            }
        }
        return null;
    }

	@Override
	public XConfirmApptResponse fromValue(Integer id) {
		
		return from(id);
	}
}
