/*
 * Client-side record of one completed preventive follow-up action for a patient. It links the
 * follow-up definition, the patient enrolment, the professional setting and the professional, and
 * holds notes, a deletion flag and an optional email. The done date is held as a nullable day
 * count and converted with LocalDate.dayFrom1970 one way and fromDayFrom1970 the other. init turns
 * the two email dates into display strings, and x() does not write them back.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XSuiviPrevPatDone;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.util1.date.LocalDate;

public class CSuiviPrevPatDone extends CEditableDataObject {

    // region --- Fields ---
    private static final long serialVersionUID = 1L;
    public static String type = "suiviPrevPatDone";

    public Integer id;
    public Integer idPatient;
    public Integer idSuiviPrev;
    public Integer idSuiviPrevPat;
    public Integer idSuiviPrevProf;
    public Integer idProfessionnal;
    /**
     * Nullable day count; null on either side maps to null on the other.
     */
    public Integer doneDate;
    public String note;
    public String noteForDelete;
    /**
     * Deletion flag that x() sends back together with noteForDelete.
     */
    public Boolean isDeleted;
    public Integer idCourrielDest;
    public String courrielCreatedDate;
    public String courrielReadDate;
    // endregion

    // region -- Instantiation ---

    public CSuiviPrevPatDone(XSuiviPrevPatDone x) {
        init(x);
    }

    private void init(XSuiviPrevPatDone x) {
        if (x == null) {
            return;
        }
        super.init(x);
        this.id = x.getId();
        this.idPatient = x.getIdPatient();
        this.idSuiviPrev = x.getIdSuiviPrev();
        this.idSuiviPrevPat = x.getIdSuiviPrevPat();
        this.idSuiviPrevProf = x.getIdSuiviPrevProf();
        this.idProfessionnal = x.getIdProfessionnal();
        this.doneDate = x.getDoneDate() == null ? null : Integer.valueOf(x.getDoneDate().dayFrom1970);
        this.noteForDelete = x.getNoteForDelete();
        this.note = x.getNote();
        this.isDeleted = x.getIsDeleted();
        this.idCourrielDest = x.getIdCourrielDest();
        // formatHyphen turns the email creation and read timestamps into strings; each stays null
        // when the server value is absent.
        this.courrielCreatedDate = x.courrielCreatedDate == null ? null : x.courrielCreatedDate.formatHyphen();
        this.courrielReadDate = x.courrielReadDate == null ? null : x.courrielReadDate.formatHyphen();
    }

    public XSuiviPrevPatDone x() {
        XSuiviPrevPatDone x = new XSuiviPrevPatDone();
        super.x(x);
        x.id = this.id;
        x.idPatient = this.idPatient;
        x.idSuiviPrev = this.idSuiviPrev;
        x.idSuiviPrevPat = this.idSuiviPrevPat;
        x.idSuiviPrevProf = this.idSuiviPrevProf;
        x.idProfessionnal = this.idProfessionnal;
        x.doneDate = this.doneDate == null ? null : LocalDate.fromDayFrom1970(this.doneDate);
        x.noteForDelete = this.noteForDelete;
        x.isDeleted = this.isDeleted;
        x.note = this.note;
        x.idCourrielDest = this.idCourrielDest;
        return x;
    }

    public static CSuiviPrevPatDone c(XSuiviPrevPatDone x) {
        return (x == null) ? null : new CSuiviPrevPatDone(x);
    }

    @Override
    public <T> CEditableDataObject convertc(T x) {
        // Class.cast throws ClassCastException for any other type; null leaves the record
        // unchanged because init returns early.
        XSuiviPrevPatDone temp = XSuiviPrevPatDone.class.cast(x);
        init(temp);
        return this;
    }

    @Override
    public XSuiviPrevPatDone convertx() {
        return x();
    }

}
