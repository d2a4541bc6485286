/*
 * Serializable contract for a named property with a display name and a typed value that can be
 * read and set.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties;

import java.io.Serializable;

public interface IReportProperty<T> extends Serializable {
  public String name();
  public String displayName();
  public T value();
  public void setValue(T value);
}
