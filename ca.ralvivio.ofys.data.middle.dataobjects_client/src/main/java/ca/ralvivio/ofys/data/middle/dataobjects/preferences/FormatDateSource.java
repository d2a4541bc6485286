/*
 * Contract for a holder of the current date format that can be read, replaced or reset to its
 * default.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.preferences;

public interface FormatDateSource {

  public XFormatDate get();

  public void set(XFormatDate formatDate);

  public void reset();
}
