/*
 * Lists the fax states with codes 0 to 6 in declaration order, exposed through the public value
 * field and getValue. from and fromValue map a code back to its state and return null for null or
 * any other code.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.communication;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum XFaxStatus implements EnumWithValue<XFaxStatus> { 
    
	RECEIVED(0),
	SENT(1),
	COMPLETE(2),
	ERROR(3),
	WAITING(4),
	CANCELLED(5),
	RESOLVED(6);
				
	public final int value;

	@Override
	public int getValue(){
		return value;
	}
	
	private XFaxStatus(final int value) {
        this.value = value;
    }

    public static XFaxStatus from(final Integer value) {
        if(value != null) {
            for (final XFaxStatus e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
        }
        return null;
    }

	@Override
	public XFaxStatus fromValue(final Integer id) {
		return from(id);
	}
}
