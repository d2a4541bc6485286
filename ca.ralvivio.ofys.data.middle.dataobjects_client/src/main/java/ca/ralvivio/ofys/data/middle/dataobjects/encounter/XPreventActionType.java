/*
 * Maps prevention action states to codes 0 to 3, each with a display label. Labels are fetched
 * from Messages once, when the enum class initialises, and toString returns that stored text from
 * then on.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XPreventActionType implements EnumWithValue<XPreventActionType> {
	TODO(0, Messages.getString("preventactiontype.TODO")),
	DONE(1, Messages.getString("preventactiontype.DONE")),
	REFUSE(2, Messages.getString("preventactiontype.REFUSE")),
	NOTATRISK(3, Messages.getString("preventactiontype.NOTATRISK"));

	public final int value;
	
	private final String name;
	
	private XPreventActionType(int value, String name) {
		this.value = value;
		this.name = name;
	}
	
	@Override
	public int getValue() {
		return value;
	}
	
	/**
	 * Linear search by code; null, or an unmatched code such as 4, gives null.
	 */
	public static XPreventActionType from(Integer value) {
		if (value != null) {
			for (XPreventActionType e : XPreventActionType.values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		return name;
	}

	@Override
	public XPreventActionType fromValue(Integer id) {
		return from(id);
	}	
}
