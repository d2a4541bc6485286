/*
 * Property holding a LocalDate from the project's date utility. Both text conversions return null,
 * so the value can only be reached through value() and setValue.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties;

import ca.ralvivio.util1.date.LocalDate;

public final class LocalDateProperty extends AbstractProperty<LocalDate>
    {
    private static final long serialVersionUID = 1L;

    public LocalDateProperty(String name, LocalDate value)
        {
        super(name, value);
        }

    public LocalDateProperty(String name, String displayName, LocalDate value)
        {
        super(name, displayName, value);
        }

    public LocalDateProperty(String name)
        {
        super(name);
        }

    @Override
    public String toXml()
        {
        return null;
        }

    @Override
    public LocalDate fromXml(String xml)
        {
        return null;
        }

    }
