/*
 * Property holding a value plus an array of allowed choices. Nothing here checks the value against
 * the array, which is stored and returned as the same reference. The three-argument constructor
 * leaves the value null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties;

public class ChoiceProperty<T> extends AbstractProperty<T> {
  private static final long serialVersionUID = 1L;
  private final T[] choices;
  
  public ChoiceProperty(final String name, final String displayName, final T value, final T[] choices) {
    super(name, displayName, value);
    this.choices = choices;
  }
  
  public ChoiceProperty(final String name, final String displayName, final T[] choices) {
    this(name, displayName, null, choices);
  }

  public T[] choices() {
    return choices;
  }
}
