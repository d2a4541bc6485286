/*
 * Holds the entry and service date ranges, a professional id and a destination code for a billings
 * print; clone makes a shallow copy, and faxdata is transient, so Java serialization skips it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICloneable;

import java.io.Serializable;

public class BillingsPrint implements Serializable, ICloneable {

  private static final long serialVersionUID = 1L;
  public String entryDateStart;
  public String entryDateEnd;
  public String serviceStart;
  public String serviceEnd;
  public Integer idProf;
  public Integer destination;
  //Transient
  public transient FaxData faxdata;

  @Override
  public BillingsPrint clone() {
    try {
      return (BillingsPrint) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }



}
