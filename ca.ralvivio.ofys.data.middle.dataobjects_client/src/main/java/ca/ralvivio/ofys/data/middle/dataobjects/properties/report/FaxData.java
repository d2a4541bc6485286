package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICloneable;

import java.io.Serializable;

/**
 * Details for faxing
 */

public final class FaxData implements Serializable, ICloneable {

  private static final long serialVersionUID = 1L;
  /**
   * Document Name
   */
  public String docName;
  /**
   * Destination Fax number
   */
  public String faxNo;
  /**
   * Include the cover page ?
   */
  public Boolean withCoverPage;
  /**
   * Cover Page notes
   */
  public String coverPageNote;
  /**
   * Cover Page Language
   */
  public String coverPageLangue;
  /**
   * Cover Page subject
   */
  public String coverPageSubject;
  /**
   * Id of the Site
   */
  public Integer idSite;
  /**
   * Id of the Patient
   */
  public Integer idPatient;

  /**
   * The shallow copy is independent, because every field is a string or an immutable wrapper.
   */
  @Override
  public FaxData clone() {
    try {
      return (FaxData) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
}
