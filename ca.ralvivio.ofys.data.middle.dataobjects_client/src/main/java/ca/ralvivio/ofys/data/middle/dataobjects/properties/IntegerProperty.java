/*
 * Integer-valued property stored as decimal text. Null text, "null" and text that cannot be parsed
 * all read back as null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties;

public class IntegerProperty extends AbstractProperty<Integer>
    {
    private static final long serialVersionUID = 1L;

    public IntegerProperty(String name)
        {
        super(name);
        }

    public IntegerProperty(String name, Integer value)
        {
        super(name, value);
        }

    public IntegerProperty(String name, String displayName, Integer value)
        {
        super(name, displayName, value);
        }

    @Override
    public String toXml()
        {
        // A null value gives null text, while fromXml also accepts the word "null".
        return value() == null ? null : value().toString();
        }

    @Override
    public Integer fromXml(String xml)
        {
        if (xml == null || "null".equals(xml))
            {
            return null;
            }
        else
            {
            try
                {
                // parseInt accepts an optional sign, but no spaces, decimals or values outside the
                // int range. "-7" gives -7, while " 7", "7.0" and "99999999999" fall into the
                // catch and give null.
                return Integer.parseInt(xml);
                }
            catch (Exception e)
                {
                return null;
                }
            }
        }

    }
