/*
 * Defines the five family relations of a patient, each paired with an integer code used for lookup
 * and a message key whose text toString returns through Messages.getString. The codes 1, 2, 4, 8
 * and 16 are distinct powers of two, and from matches one code exactly, so a sum such as 3 finds
 * no constant and yields null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum XPatientFamilly implements EnumWithValue<XPatientFamilly>
{
    MOTHER(1, "MERE"),
    FATHER(2, "PERE"),
    TUTOR(4, "TUTEUR"),
    SIBLING(8, "FRERE OU SOEUR"),
    CHILD(16, "ENFANT");
    
    
    public final int value;

    private final  String key;
    private XPatientFamilly (int value, String key)
    {
        this.value = value;
        this.key = key;
    }
    @Override
    public int getValue()
    {
        return this.value;
    }
    
    @Override
    public String toString()
    {
        return Messages.getString(this.key);
    }
    
    /**
     * Scans the constants in declaration order and stops at the first equal code; a null argument
     * or an unmatched code returns null rather than throwing.
     */
    public static XPatientFamilly from (Integer value)
    {
        final XPatientFamilly result;
        if (value != null)
        {
            XPatientFamilly e = null;
            for (final XPatientFamilly tmp : XPatientFamilly.values())
            {
                if (tmp.value == value.intValue())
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
    public XPatientFamilly fromValue(final Integer id)
    {
        return XPatientFamilly.from(id);
    }
}
