/*
 * Property holding any Serializable object. It can be built with the displayable flag set to
 * false, and it has no text form: both conversions throw UnsupportedOperationException.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties;

import java.io.Serializable;

public final class ObjectProperty extends AbstractProperty<Serializable>
    {
    private static final long serialVersionUID = 1L;

    public ObjectProperty(String name, Serializable value)
        {
        super(name, value);
        }

    public ObjectProperty(String name, String displayName, Serializable value)
        {
        super(name, displayName, value);
        }

    public ObjectProperty(String name)
        {
        super(name);
        }

    public ObjectProperty(String name, String displayName, Serializable value, boolean displayable)
        {
        // The one constructor here that passes the displayable flag through instead of defaulting
        // it to true.
        super(name, displayName, value, displayable);
        }

    @Override
    public String toXml()
        {
        // Code that writes properties as text has to leave instances of this class out, or it
        // stops with this exception.
        throw new UnsupportedOperationException();
        }

    @Override
    public Serializable fromXml(String xml)
        {
        throw new UnsupportedOperationException();
        }

    }
