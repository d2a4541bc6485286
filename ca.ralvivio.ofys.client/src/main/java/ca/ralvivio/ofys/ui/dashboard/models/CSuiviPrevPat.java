/*
 * Client-side model of one patient's enrolment in a preventive follow-up. It links the patient,
 * the follow-up definition and the professional, and holds risk-factor flags, a patient-specific
 * interval and age range, a note and automatic reminder settings. Dates are held as integer day
 * counts taken from LocalDate.dayFrom1970: init converts them to integers, and x() converts them
 * back with LocalDate.fromDayFrom1970. The constructor and convertc both go through init, and x()
 * writes back every field that init reads.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XSuiviPrevPat;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.util1.date.LocalDate;

public class CSuiviPrevPat extends CEditableDataObject  {

    // region --- Fields ---
    private static final long serialVersionUID = 1L;
    public static String type = "suiviPrevPat";

    public Integer id;
    public Integer idPatient;
    public Integer idSuiviPrev;
    public Integer idProfessionnal;
    public Boolean hasLifeStyleRiskfact;
    public Boolean hasFamilyHxRiskfact;
    public Short specFolMonths;
    public Short targetGtAge;
    public Short targetLtAge;
    public Integer activatedDate;
    public Integer deactivatedDate;
    /**
     * Private with no accessor in this class; it is carried from init to x() unchanged.
     */
    private Short usage;
    public String note;
    public Short rappelAutoMois;
    public String rappelAutoText;

    // endregion

    // region -- Instantiation ---

    public CSuiviPrevPat(XSuiviPrevPat x) {
        init(x);
    }

    private void init(XSuiviPrevPat x) {
        if (x == null) {
            return;
        }
        super.init(x);
        this.id = x.getId();
        this.idPatient = x.getIdPatient();
        this.idSuiviPrev = x.getIdSuiviPrev();
        this.idProfessionnal = x.getIdProfessionnal();
        this.hasLifeStyleRiskfact = x.getHasLifeStyleRiskfact();
        this.hasFamilyHxRiskfact = x.getHasFamilyHxRiskfact();
        this.targetGtAge = x.getTargetGtAge();
        this.targetLtAge = x.getTargetLtAge();
        this.specFolMonths = x.getSpecFolMonths();
        // The activation date is read without a null check, so init expects the XSuiviPrevPat to
        // carry one; the deactivation date may be null and then stays null.
        this.activatedDate = x.getActivatedDate().dayFrom1970;
        this.deactivatedDate = x.getDeactivatedDate() == null ? null : Integer.valueOf(x.getDeactivatedDate().dayFrom1970);
        this.usage = x.getUsage();
        this.note = x.getNote();
        this.rappelAutoMois = x.getRappelAutoMois();
        this.rappelAutoText = x.getRappelAutoText();
    }

    public XSuiviPrevPat x() {
        XSuiviPrevPat x = new XSuiviPrevPat();
        super.x(x);
        x.id = this.id;
        x.idPatient = this.idPatient;
        x.idSuiviPrev = this.idSuiviPrev;
        x.idProfessionnal = this.idProfessionnal;
        x.hasLifeStyleRiskfact = this.hasLifeStyleRiskfact;
        x.hasFamilyHxRiskfact = this.hasFamilyHxRiskfact;
        x.targetGtAge = this.targetGtAge;
        x.targetLtAge = this.targetLtAge;
        x.specFolMonths = this.specFolMonths;
        // A missing activation day becomes today's date, so an enrolment created on the client is
        // sent as activated today; a day that is set is converted back with fromDayFrom1970.
        x.activatedDate = this.activatedDate == null ? LocalDate.today() : LocalDate.fromDayFrom1970(this.activatedDate);
        x.deactivatedDate = this.deactivatedDate == null ? null : LocalDate.fromDayFrom1970(this.deactivatedDate);
        x.usage = this.usage;
        x.note = this.note;
        x.rappelAutoMois = this.rappelAutoMois;
        x.rappelAutoText = this.rappelAutoText;
        return x;
    }

    public static CSuiviPrevPat c(XSuiviPrevPat x) {
        return (x == null) ? null : new CSuiviPrevPat(x);
    }

    @Override
    public <T> CEditableDataObject convertc(T x) {
        XSuiviPrevPat temp = XSuiviPrevPat.class.cast(x);
        init(temp);
        return this;
    }

    @Override
    public XSuiviPrevPat convertx() {
        return x();
    }

}
