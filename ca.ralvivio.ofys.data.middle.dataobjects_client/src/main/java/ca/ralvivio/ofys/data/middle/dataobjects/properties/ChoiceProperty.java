/*
 * Property whose value must be one of a fixed array of tokens. It is written to text as the
 * token's id and read back by finding the choice with that id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties;

import ca.ralvivio.ofys.util.IToken;

public class ChoiceProperty<T extends IToken> extends AbstractProperty<T>
    {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as passed in, and choices() returns this same array.
     */
    private final T[] choices;

    public ChoiceProperty(String name, String displayName, T value, T[] choices)
        {
        super(name, displayName, value);
        this.choices = choices;
        }

    public ChoiceProperty(String name, String displayName, T[] choices)
        {
        this(name, displayName, null, choices);
        }

    public T[] choices()
        {
        return choices;
        }

    @Override
    public String toXml()
        {
        // A null value gives null text here, not the word "null" that BooleanProperty writes.
        return value() == null ? null : value().getId();
        }

    @Override
    public T fromXml(String xml)
        {
        if (xml == null || "null".equals(xml))
            {
            return null;
            }
        else
            {
            // A linear search where the first id match wins. For example, with ids "A" and "B",
            // the text "B" returns the second choice, and "C" returns null.
            for (T t : choices)
                {
                if (t.getId().equals(xml))
                    {
                    return t;
                    }
                }
            return null;
            }
        }

    }
