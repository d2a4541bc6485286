/*
 * Lists the states a professional request can be in, each tied to a fixed integer code and a
 * message key whose text getName fetches through Messages.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.request;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XRequestState implements EnumWithValue<XRequestState> {
	OKI(1,"REQUEST_STATE_OKI"),
	CANCELED(2,"REQUEST_STATE_CANCEL"),
	REFUS(3,"REQUEST_STATE_REFUS"),
	COMPLETED(4, "REQUEST_STATE_COMPLETED"),
	REVIEWED(5,"REQUEST_STATE_REVIEWED");
    
	private int value = 0;
    private String description;

	XRequestState(int value,String description) {
		this.value = value;
		this.description = description;
	}
	
	public int getValue() {
		return value;
	}
	
	public String getName() {	
		return Messages.getString(this.description);
	}
	
	/**
	 * Scans the constants in order; null input and any code outside 1 to 5 both return null, the
	 * same as from.
	 */
	public static XRequestState valueOf(Integer value) {
		if(value == null) {
			return null;
		}
		for(XRequestState xrs : XRequestState.values()) {
			if(value.intValue() == xrs.value) {
				return xrs;
			}
		}
		return null;
	}
	
	public static XRequestState from(Integer id) {
		if(id != null) {
			for(XRequestState v : XRequestState.values()) {
				if(v.value == id.intValue()) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * Instance-side entry for EnumWithValue that ignores this constant and delegates to from.
	 */
	@Override
	public XRequestState fromValue(Integer id) {
		return XRequestState.from(id);
	}

}
