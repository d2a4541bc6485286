/*
 * Base class for named, typed property values. It holds a required name, an optional display name,
 * a displayable flag and a changeable value, and leaves the conversion of the value to and from
 * text to subclasses. equals and hashCode depend on the name alone. Two properties with the same
 * name count as equal whatever their values or subclasses, which decides how they behave in sets
 * and as map keys. clone copies the fields through Object.clone, so the copy shares the same value
 * object.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties;

public abstract class AbstractProperty<T> implements IReportProperty<T>
    {
    private static final long serialVersionUID = 1L;

    private final String  name;
    private final String  displayName;
    private final boolean displayable;
    /**
     * The only field that can change after construction. setValue changes neither equality nor the
     * hash code.
     */
    private T             value;

    public AbstractProperty(String name)
        {
        // Leaves the value null; the display name then defaults to the name, and displayable to
        // true.
        this(name, null);
        }

    /**
     * Uses the name as the display name and marks the property displayable.
     */
    public AbstractProperty(String name, T value)
        {
        this(name, name, value, true);
        }

    public AbstractProperty(String name, String displayName, T value)
        {
        // The name is required because equality and hashing rest on it.
        if (name == null)
            {
            throw new IllegalArgumentException("property name cant be null");
            }
        this.name = name;
        this.displayName = displayName;
        this.value = value;
        // This constructor always makes the property displayable; only the four-argument form can
        // turn that off.
        this.displayable = true;
        }

    public AbstractProperty(String name, String displayName, T value, boolean displayable)
        {
        if (name == null)
            {
            throw new IllegalArgumentException("property name cant be null");
            }
        this.name = name;
        this.displayName = displayName;
        this.value = value;
        this.displayable = displayable;
        }

    @Override
    public String name()
        {
        return name;
        }

    @Override
    public String displayName()
        {
        return displayName;
        }

    @Override
    public void setValue(T value)
        {
        this.value = value;
        }

    @Override
    public T value()
        {
        return value;
        }

    @Override
    public boolean isDisplayable()
        {
        return displayable;
        }

    @Override
    public int hashCode()
        {
        final int prime = 31;
        int result = 1;
        // Gives 31 plus the name's hash. For a name "a" (hash 97) that is 31 + 97 = 128.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
        }

    @Override
    public boolean equals(Object obj)
        {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof lets any subclass match, so an IntegerProperty and a StringProperty both
        // named "age" are equal.
        if (!(obj instanceof AbstractProperty))
            return false;
        AbstractProperty other = (AbstractProperty) obj;
        if (name == null)
            {
            if (other.name != null)
                return false;
            }
        else if (!name.equals(other.name))
            return false;
        return true;
        }

    @Override
    public String toString()
        {
        // Prints, for example, "age=42", or "age=null" when no value is set.
        return name() + "=" + value();
        }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public AbstractProperty<T> clone()
        {
        try
            {
            return (AbstractProperty<T>) super.clone();
            }
        catch (CloneNotSupportedException e)
            {
            // Rethrows the checked exception as an unchecked one, so callers need no try block.
            throw new RuntimeException(e);
            }
        }

    }
