/*
 * Property whose value may be any Serializable object; the constructors forward the name, an
 * optional display name and an optional value to AbstractProperty.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties;

import java.io.Serializable;

public class ObjectProperty extends AbstractProperty<Serializable> {
  private static final long serialVersionUID = 1L;

  public ObjectProperty(final String name, final Serializable value) {
    super(name, value);
  }
  
  public ObjectProperty(final String name, final String displayName, final Serializable value) {
    super(name, displayName, value);
  }

  public ObjectProperty(final String name) {
    super(name);
  }
}
