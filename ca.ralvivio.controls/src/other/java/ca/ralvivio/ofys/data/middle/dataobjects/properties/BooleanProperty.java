/*
 * Boolean-valued property whose constructors pass a name, an optional display name and an optional
 * value straight to AbstractProperty.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties;

public class BooleanProperty extends AbstractProperty<Boolean> {
  private static final long serialVersionUID = 1L;

  public BooleanProperty(final String name, final Boolean value) {
    super(name, value);
  }
  
  public BooleanProperty(final String name) {
    super(name);
  }
  
  public BooleanProperty(final String name, final String displayName, final Boolean value) {
    super(name, displayName, value);
  }
}
