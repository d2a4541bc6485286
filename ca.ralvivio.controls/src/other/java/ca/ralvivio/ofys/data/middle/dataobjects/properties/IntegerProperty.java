/*
 * Integer-valued property; each constructor forwards the name, an optional display name and an
 * optional value unchanged to AbstractProperty.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties;

public class IntegerProperty extends AbstractProperty<Integer> {
  private static final long serialVersionUID = 1L;

  public IntegerProperty(final String name) {
    super(name);
  }
  
  public IntegerProperty(final String name, final Integer value) {
    super(name, value);
  }
  
  public IntegerProperty(final String name, final String displayName, final Integer value) {
    super(name, displayName, value);
  }
}
