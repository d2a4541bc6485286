/*
 * Wraps a FaxData as a named property and converts it to and from one '|' separated text of eight
 * positional fields. The order written in toXml must match the indexes read in fromXml.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.ofys.data.middle.dataobjects.properties.AbstractProperty;
import ca.ralvivio.util1.JoinList;

public final class FaxDataProperty extends AbstractProperty<FaxData> {

  private static final long serialVersionUID = 1L;
  public static final String NAME = "faxData";

  public FaxDataProperty(String name, FaxData value) {
    super(name, value);
  }

  /**
   * Serializes the value as a '|' separated list
   */
  @Override
  public String toXml() {
    FaxData value = value();
    if (value != null) {
      JoinList list = new JoinList("|");
      list.setAllowBlank(true);
      // withCoverPage is written as 1 only when it is Boolean.TRUE, so null and false both become
      // 0.
      list.addArray(value.docName, value.faxNo, (Boolean.TRUE.equals(value.withCoverPage) ? "1" : "0"), value.coverPageNote, value.coverPageLangue, value.coverPageSubject, value.idSite, value.idPatient);
      return list.toString();
    } else {
      return null;
    }
  }

  /**
   * Deserializes a '|' separated list, returns null if it cannot be parsed
   */
  @Override
  public FaxData fromXml(String xml) {
    if (xml == null || "null".equals(xml)) {
      return null;
    }
    try {
      String[] values = xml.split("\\|");
      FaxData fax = new FaxData();
      fax.docName = values[0];
      fax.faxNo = values[1];
      // Any value other than 1 reads back as false, so a null withCoverPage comes back as false.
      fax.withCoverPage = "1".equals(values[2]);
      fax.coverPageNote = values[3];
      fax.coverPageLangue = values[4];
      fax.coverPageSubject = values[5];
      // A non-numeric id, or a text with fewer than eight fields, throws, and the catch below
      // turns that into null.
      fax.idSite = Integer.parseInt(values[6]);
      fax.idPatient = Integer.parseInt(values[7]);
      return fax;
    } catch (Exception e) {
      return null;
    }
  }

}
