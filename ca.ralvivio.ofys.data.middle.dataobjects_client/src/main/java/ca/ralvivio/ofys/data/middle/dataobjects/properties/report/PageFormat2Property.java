/*
 * Wraps a PageFormat2 as a property named pageFormat and converts it to and from a '|' separated
 * text of eight positional fields: name, orientation, width, height, imageable X, imageable Y,
 * imageable width and imageable height, all in millimetres.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.ofys.data.middle.dataobjects.properties.AbstractProperty;
import ca.ralvivio.util1.JoinList;

public final class PageFormat2Property extends AbstractProperty<PageFormat2> {

  private static final long serialVersionUID = 1L;
  public static final String NAME = "pageFormat";

  public PageFormat2Property(PageFormat2 value) {
    super(NAME, value);
  }

  public PageFormat2Property() {
    super(NAME);
  }

  /**
   * Serializes the value as a '|' separated list
   */
  @Override
  public String toXml() {
    PageFormat2 value = value();
    if (value != null) {
      JoinList list = new JoinList("|");
      list.setAllowBlank(true);
      // Orientation is written by its constant name, not its localized toString, so that valueOf
      // can read it back.
      list.addArray(value.name, (value.orientation == null ? null : value.orientation.name()), value.width, value.height, value.imageableX, value.imageableY, value.imageableWidth, value.imageableHeight);
      return list.toString();
    } else {
      return null;
    }
  }

  /**
   * Deserializes a '|' separated list, returns null if it cannot be parsed
   */
  @Override
  public PageFormat2 fromXml(String xml) {
    if (xml == null || "null".equals(xml)) {
      return null;
    }
    try {
      String[] values = xml.split("\\|");
      PageFormat2 pageFormat = new PageFormat2();
      pageFormat.name = values[0];
      // The text null in this slot maps to PORTRAIT, which matches how toPageFormat treats a
      // missing orientation. An unknown name throws, and the method then returns null.
      pageFormat.orientation = ("null".equals(values[1]) ? Orientation.PORTRAIT : Orientation.valueOf(values[1]));
      pageFormat.width = Double.valueOf(values[2]);
      pageFormat.height = Double.valueOf(values[3]);
      pageFormat.imageableX = Double.valueOf(values[4]);
      pageFormat.imageableY = Double.valueOf(values[5]);
      pageFormat.imageableWidth = Double.valueOf(values[6]);
      pageFormat.imageableHeight = Double.valueOf(values[7]);
      return pageFormat;
    } catch (Exception e) {
      return null;
    }
  }

}
