/*
 * Integer property for time values. It replaces IntegerProperty's decimal text form with
 * conversions that both return null, while its value is stored and compared like any other
 * property's.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties;

public final class TimeProperty extends IntegerProperty
    {
    private static final long serialVersionUID = 1L;

    public TimeProperty(String name, Integer value)
        {
        super(name, value);
        }

    public TimeProperty(String name, String displayName, Integer value)
        {
        super(name, displayName, value);
        }

    public TimeProperty(String name)
        {
        super(name);
        }

    @Override
    public String toXml()
        {
        return null;
        }

    @Override
    public Integer fromXml(String xml)
        {
        return null;
        }

    }
