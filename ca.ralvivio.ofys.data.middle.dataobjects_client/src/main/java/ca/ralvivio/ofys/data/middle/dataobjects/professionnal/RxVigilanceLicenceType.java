/*
 * Lists three license levels, each with a fixed integer code and a localized display text given by
 * toString. from maps a stored code back to its constant by scanning values(). fromValue gives the
 * same lookup through the EnumWithValue interface.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.professionnal;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum RxVigilanceLicenceType implements EnumWithValue<RxVigilanceLicenceType>
    {
    
    NONE(0) {
		@Override public String toString()
	        {
	        return 	Messages.getString("RX_VIG_NONE");
	        }
		},
    BASE(1) {
		@Override public String toString()
	        {
	        return 	Messages.getString("RX_VIG_BASE");
	        }
		},
    PLUS(2) {
		@Override public String toString()
	        {
	        return 	Messages.getString("RX_VIG_PLUS");
	        }
		},
    ;
    
    /**
     * The stored code, matched by from; the three constants use 0, 1 and 2.
     */
    private int value;

    RxVigilanceLicenceType(int value)
        {
        this.value = value;
        }

    public int getValue()
        {
        return value;
        }

    /**
     * Returns null for a null or unknown code. For example, from(2) gives PLUS and from(5) gives
     * null.
     */
    public static RxVigilanceLicenceType from(Integer value)
        {
        if (value != null)
            {
            int v = value;
            for (RxVigilanceLicenceType e : RxVigilanceLicenceType.values())
                {
                if (e.value == v)
                    {
                    return e;
                    }
                }
            }
        return null;
        }

    @Override
    public RxVigilanceLicenceType fromValue(Integer value)
        {
        return from(value);
        }
    
    }
