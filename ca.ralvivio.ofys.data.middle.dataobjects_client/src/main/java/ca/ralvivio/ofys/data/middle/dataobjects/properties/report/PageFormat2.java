/*
 * Page size and margins kept in millimetres; the object can be serialized, cloned, and turned into
 * an AWT PageFormat for printing. toPageFormat converts each length to points and sets the
 * orientation.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICloneable;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.Serializable;

public final class PageFormat2 implements Serializable, ICloneable {

  private static final long serialVersionUID = 1L;
  /**
   * Points per millimetre, which is 72 divided by 25.4; for example, a 210 mm width becomes about
   * 595.3 points.
   */
  private static final double mmToSubInch = 2.834645669291339; // Convert mm to
                                                               // subInch

  public String name;
  // Everything stored in mm
  public double height;
  public double width;
  public double imageableHeight;
  public double imageableWidth;
  public double imageableX;
  public double imageableY;
  public Orientation orientation;

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("PageFormat2 [").append("name=").append(name).append(", height=").append(height).append(", width=").append(width).append(", imageableHeight=").append(imageableHeight).append(", imageableWidth=")
        .append(imageableWidth).append(", imageableX=").append(imageableX).append(", imageableY=").append(imageableY).append(", orientation=").append(orientation).append("]");
    return sb.toString();
  }

  /**
   * Convert to a Java PageFormat Object
   */
  public PageFormat toPageFormat() {
    PageFormat pageFormat = new PageFormat();
    // A null orientation falls back to portrait, and LANDSCAPE is the only other constant, so it
    // alone gives landscape.
    if (orientation != null && orientation != Orientation.PORTRAIT) {
      pageFormat.setOrientation(PageFormat.LANDSCAPE);
    } else {
      pageFormat.setOrientation(PageFormat.PORTRAIT);
    }
    Paper paper = new Paper();
    // Paper is set in portrait terms, width then height, and PageFormat applies the orientation on
    // top of it.
    paper.setSize(width * mmToSubInch, height * mmToSubInch);
    // imageableX, imageableY, imageWidth, imageHeight - the area of the page
    // within the margins
    paper.setImageableArea(imageableX * mmToSubInch, imageableY * mmToSubInch, imageableWidth * mmToSubInch, imageableHeight * mmToSubInch);
    pageFormat.setPaper(paper);
    return pageFormat;
  }

  @Override
  public PageFormat2 clone() {
    try {
      // The copy is shallow, but every field is a primitive, a String or an enum, so the copy
      // shares nothing mutable.
      return (PageFormat2) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

}
