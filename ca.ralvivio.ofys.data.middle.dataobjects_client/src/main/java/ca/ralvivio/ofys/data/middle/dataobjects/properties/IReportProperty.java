/*
 * Contract for a named, serializable report property: get and set its value, convert the value to
 * and from text, and say whether it is shown.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICloneable;

import java.io.Serializable;

public interface IReportProperty<T> extends Serializable, ICloneable
    {
    public String name();

    public String displayName();

    public T value();

    public void setValue(T value);

    public String toXml();

    public T fromXml(String xml);

    public boolean isDisplayable();

    /**
     * Narrows clone's return type so that copies keep the property type.
     */
    public IReportProperty<T> clone();
    }
