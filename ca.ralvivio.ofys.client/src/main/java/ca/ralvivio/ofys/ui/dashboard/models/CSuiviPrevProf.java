/*
 * Client-side model of a professional's own settings for a preventive follow-up. It holds target
 * sex, race and age ranges with and without risk factors, follow-up intervals, activation dates, a
 * do-not-use flag, a note and automatic reminder settings. init, used by the constructor and
 * convertc, copies from XSuiviPrevProf after the base class init, and x() rebuilds an
 * XSuiviPrevProf after the base x. Dates are integer day counts on the client and LocalDate values
 * on the server object.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XSuiviPrevProf;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.util1.date.LocalDate;

public class CSuiviPrevProf extends CEditableDataObject  {

    // region --- Fields ---
    private static final long serialVersionUID = 1L;
    public static String type = "suiviPrevProf";

    public Integer id;
    public Integer idSuiviPrev;
    public Integer idProfessionnal;

    public Short targetSex;
    public Short targetRace;
    public Short targetGtAge;
    public Short targetLtAge;
    public Short targetGtAgeWithRiskFact;
    public Short targetLtAgeWithRiskFact;
    public Short folMonths;
    public Short folMonthsWithRiskFact;
    public Integer activatedDate;
    public Integer deactivatedDate;
    /**
     * After init runs with a non-null XSuiviPrevProf, this flag is TRUE or FALSE, never null.
     */
    private Boolean doNotUse;
    public String note;
    public Short rappelAutoMois;
    public String rappelAutoText;

    // endregion

    // region -- Instantiation ---

    public CSuiviPrevProf(XSuiviPrevProf x) {
        init(x);
    }

    private void init(XSuiviPrevProf x) {
        if (x == null) {
            return;
        }
        super.init(x);
        this.id = x.getId();
        this.idSuiviPrev = x.getIdSuiviPrev();
        this.idProfessionnal = x.getIdProfessionnal();
        this.targetSex = x.getTargetSex();
        this.targetRace = x.getTargetRace();
        this.targetGtAge = x.getTargetGtAge();
        this.targetLtAge = x.getTargetLtAge();
        this.targetGtAgeWithRiskFact = x.getTargetGtAgeWithRiskFact();
        this.targetLtAgeWithRiskFact = x.getTargetLtAgeWithRiskFact();
        this.folMonths = x.getFolMonths();
        this.folMonthsWithRiskFact = x.getFolMonthsWithRiskFact();
        // The activation date is dereferenced directly, so the XSuiviPrevProf must carry one; a
        // null deactivation date stays null.
        this.activatedDate = x.getActivatedDate().dayFrom1970;
        this.deactivatedDate = x.getDeactivatedDate() == null ? null : Integer.valueOf(x.getDeactivatedDate().dayFrom1970);
        // Normalizes the flag: TRUE stays TRUE, while FALSE and null both become FALSE. x()
        // applies the same rule, so a null here still reaches the server as FALSE.
        this.doNotUse = Boolean.TRUE.equals(x.getDoNotUse()) ? Boolean.TRUE : Boolean.FALSE;
        this.note = x.getNote();
        this.rappelAutoMois = x.getRappelAutoMois();
        this.rappelAutoText = x.getRappelAutoText();
    }

    public XSuiviPrevProf x() {
        XSuiviPrevProf x = new XSuiviPrevProf();
        super.x(x);
        x.id = this.id;
        x.idSuiviPrev = this.idSuiviPrev;
        x.idProfessionnal = this.idProfessionnal;
        x.targetSex = this.targetSex;
        x.targetRace = this.targetRace;
        x.targetGtAge = this.targetGtAge;
        x.targetLtAge = this.targetLtAge;
        x.targetGtAgeWithRiskFact = this.targetGtAgeWithRiskFact;
        x.targetLtAgeWithRiskFact = this.targetLtAgeWithRiskFact;
        x.folMonths = this.folMonths;
        x.folMonthsWithRiskFact = this.folMonthsWithRiskFact;
        // When no activation day is set, the server object gets today's date instead of null.
        x.activatedDate = this.activatedDate == null ? LocalDate.today() : LocalDate.fromDayFrom1970(this.activatedDate);
        x.deactivatedDate = this.deactivatedDate == null ? null : LocalDate.fromDayFrom1970(this.deactivatedDate);
        x.doNotUse = Boolean.TRUE.equals(this.doNotUse) ? Boolean.TRUE : Boolean.FALSE;
        x.note = this.note;
        x.rappelAutoMois = this.rappelAutoMois;
        x.rappelAutoText = this.rappelAutoText;
        return x;
    }

    public static CSuiviPrevProf c(XSuiviPrevProf x) {
        return (x == null) ? null : new CSuiviPrevProf(x);
    }

    @Override
    public <T> CEditableDataObject convertc(T x) {
        // An argument of the wrong type throws ClassCastException; null leaves the fields as they
        // were.
        XSuiviPrevProf temp = XSuiviPrevProf.class.cast(x);
        init(temp);
        return this;
    }

    @Override
    public XSuiviPrevProf convertx() {
        return x();
    }

}
