/*
 * Tracks one professional assigned to a patient image, with the status set, note and assigned,
 * seen and signed times. init normalises the raw times, looks up the professional's name and fills
 * descr, the display row that lines up with descrTitle. x() sends back the id, the status set, the
 * note and the three times. CPatientImage builds one of these for each assigned professional and
 * sorts them by dateAssigned.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class CPatientImageProfessionnal extends CEditableDataObject {

  private static final long serialVersionUID = 1L;
  public Integer          id;
  public Integer          idProf;
  public String           note;
  /**
   * Starts as an empty set, but init replaces it with the source status, which can be null.
   */
  public EnumSet<XPatientImageProfessionnalStatus> st = EnumSet.noneOf(XPatientImageProfessionnalStatus.class);
  public EnumSet<XPatientImageProfessionnalStatus> activeSt = EnumSet.noneOf(XPatientImageProfessionnalStatus.class);
  public Long             dateAssigned;
  public Long             seenDatetime;
  public Long             signedDatetime;

  // following fields are here for the purpose of the widght display
  public String         title    = Messages.getString("DESTINATAIRES", new String[0]);
  public String[]       descr;
  /**
   * Column titles in the same order as descr: professional, date assigned, seen, signed and note.
   */
  public String[]       descrTitle = { Messages.getString("PROFESSIONNEL", new String[0]),
      Messages.getString("DATE_ASSIGNE", new String[0]), Messages.getString("VU", new String[0]),
      Messages.getString("SIGNE", new String[0]), Messages.getString("NOTE", new String[0]) };

  public CPatientImageProfessionnal(XPatientImageProfessionnal patientImage) {
    this.init(patientImage);
  }

  /**
   * super.init runs first; each field below is then taken from the source object.
   */
  public void init(XPatientImageProfessionnal patientImage) {
    super.init(patientImage);
    this.id = patientImage.id;
    this.idProf = patientImage.professionnal;
    this.note = patientImage.note;
    // st and the source's status refer to the same EnumSet, so removing UNSEEN below also changes
    // the source object.
    this.st = patientImage.status;
    // UNSEEN is removed only when SEEN is also present.
    if (this.st != null) {
        if (this.st.contains(XPatientImageProfessionnalStatus.SEEN)) {
            if (this.st.contains(XPatientImageProfessionnalStatus.UNSEEN) || (this.seenDatetime != null)) {
                this.st.remove(XPatientImageProfessionnalStatus.UNSEEN);
            }
        }
    }

    // activeSt refers to the same set object as st, so a change made through either one shows in
    // both.
    this.activeSt = this.st;
    // A null or -1 assigned time is replaced by the current time, so dateAssigned is never null
    // after init.
    this.dateAssigned = (patientImage.dateAssigned != null && patientImage.dateAssigned.longValue() != -1) ? patientImage.dateAssigned : System.currentTimeMillis();
    // A null or -1 seen or signed time becomes null, and its descr column shows as an empty
    // string.
    this.seenDatetime = (patientImage.seenDatetime != null && patientImage.seenDatetime.longValue() != -1) ? patientImage.seenDatetime : null;
    this.signedDatetime = (patientImage.signedDatetime != null && patientImage.signedDatetime.longValue() != -1) ? patientImage.signedDatetime : null;

    XBaseProfessionnal prof = null;

    // "?" remains if the lookup or the name formatting throws, for example with a null
    // professional or an empty first name.
    String profName = "?";
    try {
      prof = Application.get().getPersonPluginController().getBaseProfessionnal(this.idProf);
      // Produces the last name, a space, then the first initial: last name L and first name F give
      // "L F".
      profName =  prof.getLastName() + " " + prof.getFirstName().substring(0,1);
    } catch (Exception e) {
    }
    // " 00:00" is removed from the formatted assigned time, while the seen and signed times keep
    // theirs.
    this.descr = new String[] { profName,
        Utils.getDateTimeFromLong(this.dateAssigned).replace(" 00:00",""),
        (this.seenDatetime == null) ? "" : Utils.getDateTimeFromLong(this.seenDatetime), 
        (this.signedDatetime == null) ? "" : Utils.getDateTimeFromLong(this.signedDatetime), 
        (this.note == null) ? "" : this.note 
    };
  }

  static public CPatientImageProfessionnal c(XPatientImageProfessionnal x) {
    return (x == null) ? null : new CPatientImageProfessionnal(x);
  }

  /**
   * Does no null check: a null list or a null element throws NullPointerException.
   */
  public static List<XPatientImageProfessionnal> CtoXList(List<CPatientImageProfessionnal> l ) {
    List<XPatientImageProfessionnal> xl = new ArrayList<XPatientImageProfessionnal>();
    for(CPatientImageProfessionnal c : l) {
      xl.add(c.x());
    }
    return xl;
  }

  /**
   * x.status is the same EnumSet as st, not a copy.
   */
  public 	XPatientImageProfessionnal  x(){
    XPatientImageProfessionnal x = new XPatientImageProfessionnal();
    super.x(x);
    x.id = this .id;
    x.professionnal = this.idProf;
    x.note = this.note;
    x.status = this.st;
    x.dateAssigned = this.dateAssigned;
    x.seenDatetime = this.seenDatetime;
    x.signedDatetime = this.signedDatetime;
    return x;
  } 

  public <T> CEditableDataObject convertc(T cType) {
    XPatientImageProfessionnal x = XPatientImageProfessionnal.class.cast(cType);
    this.init (x);
    return this;
  }

  public XPatientImageProfessionnal convertx() {
    return this.x();
  }  
}
