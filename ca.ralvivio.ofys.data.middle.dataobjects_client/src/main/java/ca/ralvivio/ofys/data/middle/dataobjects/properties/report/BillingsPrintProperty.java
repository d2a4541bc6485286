/*
 * Wraps a BillingsPrint as a named property and converts it to and from one '|' separated text.
 * toXml writes destination, the four dates and idProf in that order. fromXml reads the fields back
 * by the same positions, so the two methods must change together.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.ofys.data.middle.dataobjects.properties.AbstractProperty;
import ca.ralvivio.util1.JoinList;

public final class BillingsPrintProperty extends AbstractProperty<BillingsPrint> {

  private static final long serialVersionUID = 1L;
  public static final String NAME = "billingsPrint";

  public BillingsPrintProperty(String name, BillingsPrint value) {
    super(name, value);
  }

  /**
   * Serializes the value as a '|' separated list
   */
  @Override
  public String toXml() {
    BillingsPrint value = value();
    if (value != null) {
      JoinList list = new JoinList("|");
      list.setAllowBlank(true);
      // Null dates are written as empty strings so that each later field keeps its slot.
      list.addArray(value.destination, (value.entryDateStart == null ? "" : value.entryDateStart), (value.entryDateEnd == null ? "" : value.entryDateEnd), (value.serviceStart == null ? "" : value.serviceStart), (value.serviceEnd == null ? "" : value.serviceEnd), value.idProf);
      return list.toString();
    } else {
      return null;
    }
  }

  /**
   * Deserializes a '|' separated list, returns null if it cannot be parsed
   */
  @Override
  public BillingsPrint fromXml(String xml) {
    // The literal text null is treated the same as a missing value.
    if (xml == null || "null".equals(xml)) {
      return null;
    }
    try {
      String[] values = xml.split("\\|");
      BillingsPrint bp = new BillingsPrint();
      // A non-numeric destination, or fewer than six fields, throws here, and the catch below
      // turns that into null.
      bp.destination = Integer.parseInt(values[0]);
      // Empty segments map back to null, undoing the empty strings that toXml writes.
      bp.entryDateStart = (values[1].length() == 0 ? null : values[1]);
      bp.entryDateEnd = (values[2].length() == 0 ? null : values[2]);
      bp.serviceStart = (values[3].length() == 0 ? null : values[3]);
      bp.serviceEnd = (values[4].length() == 0 ? null : values[4]);
      bp.idProf = Integer.parseInt(values[5]);
      return bp;
    } catch (Exception e) {
      return null;
    }
  }
}
