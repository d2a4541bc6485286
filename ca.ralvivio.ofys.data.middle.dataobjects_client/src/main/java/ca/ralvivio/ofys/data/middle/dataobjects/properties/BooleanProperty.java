/*
 * Boolean-valued property whose text form is "true", "false" or "null".
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties;

public class BooleanProperty extends AbstractProperty<Boolean>
    {
    private static final long serialVersionUID = 1L;

    public BooleanProperty(String name, Boolean value)
        {
        super(name, value);
        }

    public BooleanProperty(String name)
        {
        super(name);
        }

    public BooleanProperty(String name, String displayName, Boolean value)
        {
        super(name, displayName, value);
        }

    @Override
    public String toXml()
        {
        // String.valueOf writes "null" for a null value, and fromXml reads that back as null.
        return String.valueOf(value());
        }

    @Override
    public Boolean fromXml(String xml)
        {
        if (xml == null || "null".equals(xml))
            {
            return null;
            }
        else
            {
            // Boolean.valueOf gives true only for "true" in any letter case. Any other text, such
            // as "yes" or "1", becomes false.
            return Boolean.valueOf(xml);
            }
        }

    }
