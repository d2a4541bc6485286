/*
 * Lists the five kinds of person with consecutive codes 0 to 4 and resolves a code back to its
 * constant. from scans the constants and returns null for a null argument or any code outside 0 to
 * 4, such as 5; fromValue exposes the same lookup through EnumWithValue.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum XPersonType implements EnumWithValue<XPersonType>
{
    SYST (0),
    PAT (1),
    PROF (2),
    EMP (3),
    PRE_PAT (4);
    
    private int value;
    private XPersonType (final int value)
    {
        this.value = value;
    }
    @Override
    public int getValue()
    {
        return this.value;
    }
    public static XPersonType from (final Integer value)
    {
        final XPersonType result;
        if (value != null)
        {
            final int intValue = value.intValue();
            XPersonType e = null;
            for (final XPersonType tmp : XPersonType.values())
            {
                if (tmp.value == intValue)
                {
                    e = tmp;
                    break;
                }
            }
            result = e;
        }
        else
        {
            result = null;
        }
        return result;
    }
    
    @Override
    public XPersonType fromValue(final Integer id)
    {
        return XPersonType.from(id);
    }
}
