/*
 * String-valued property whose text form is the value itself, passed through unchanged in both
 * directions.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties;

public class StringProperty extends AbstractProperty<String>
    {
    private static final long serialVersionUID = 1L;

    public StringProperty(String name)
        {
        super(name);
        }

    public StringProperty(String name, String value)
        {
        super(name, value);
        }

    public StringProperty(String name, String displayName, String value)
        {
        super(name, displayName, value);
        }

    @Override
    public String toXml()
        {
        return value();
        }

    @Override
    public String fromXml(String xml)
        {
        // Unlike the other property types, the text "null" stays the four-letter string and is not
        // turned into null.
        return xml;
        }

    }
