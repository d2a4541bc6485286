/*
 * String-valued property; each constructor forwards the name, an optional display name and an
 * optional value unchanged to AbstractProperty.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties;

public class StringProperty extends AbstractProperty<String> {
  private static final long serialVersionUID = 1L;
  
  public StringProperty(final String name) {
    super(name);
  }
  
  public StringProperty(final String name, final String value) {
    super(name, value);
  }
  
  public StringProperty(final String name, final String displayName, final String value) {
    super(name, displayName, value);
  }
}
