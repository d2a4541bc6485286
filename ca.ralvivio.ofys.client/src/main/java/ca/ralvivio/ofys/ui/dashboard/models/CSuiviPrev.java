/*
 * Client-side model of a preventive follow-up definition built from XSuiviPrev. It holds French
 * and English titles and descriptions, target sex, race and age ranges with and without risk
 * factors, follow-up intervals in months, activation dates and the automatic reminder flag. The
 * constructor and convertc share init, and c wraps a non-null XSuiviPrev or returns null
 * otherwise.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XSuiviPrev;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.util1.date.LocalDate;

public class CSuiviPrev extends CEditableDataObject  {

    // region --- Fields ---
    private static final long serialVersionUID = 1L;
    public static String type = "suiviPrev";

    public Integer id;
    public String titreFr;
    public String titreEn;
    public String descFr;
    public String descEn;
    public Short targetSexe;
    public Short targetRace;
    public Short targetGtAge;
    public Short targetLtAge;
    public Short targetGtAgeWithRiskFact;
    public Short targetLtAgeWithRiskFact;
    public Short folMonths;
    public Short folMonthsWithRiskFact;
    /**
     * Dates stay as LocalDate objects here, while the patient and professional follow-up models
     * store integer day counts.
     */
    public LocalDate activatedDate;
    public LocalDate deactivatedDate;
    /**
     * The default of 0 remains only when init receives null; otherwise the field takes
     * x.getUsage(), which may itself be null.
     */
    public Short usage=0;
    public Boolean canSendRappelAuto;

    // endregion

    // region -- Instantiation ---

    public CSuiviPrev(XSuiviPrev site) {
        init(site);
    }

    private void init(XSuiviPrev x) {
        if (x == null) {
            return;
        }
        this.id = x.getId();
        this.titreFr = x.getTitreFr();
        this.titreEn = x.getTitreEn();
        this.descFr = x.getDescFr();
        this.descEn = x.getDescEn();
        this.targetSexe = x.getTargetSex();
        this.targetRace = x.getTargetRace();
        this.targetGtAge = x.getTargetGtAge();
        this.targetLtAge = x.getTargetLtAge();
        this.targetGtAgeWithRiskFact = x.getTargetGtAgeWithRiskFact();
        this.targetLtAgeWithRiskFact = x.getTargetLtAgeWithRiskFact();
        this.folMonths = x.getFolMonths();
        this.folMonthsWithRiskFact = x.getFolMonthsWithRiskFact();
        this.activatedDate = x.getActivatedDate();
        this.deactivatedDate = x.getDeactivatedDate();
        this.usage = x.getUsage();
        this.canSendRappelAuto =x.getCanSendRappelAuto();

    }

    public XSuiviPrev x() {
        XSuiviPrev x = new XSuiviPrev();
        x.id = this.id;
        return x;
    }

    public static CSuiviPrev c(XSuiviPrev x) {
        return (x == null) ? null : new CSuiviPrev(x);
    }

    @Override
    public <T> CEditableDataObject convertc(T x) {
        // Class.cast throws for any argument that is not an XSuiviPrev; a null argument leaves the
        // object untouched.
        XSuiviPrev temp = XSuiviPrev.class.cast(x);
        init(temp);
        return this;
    }

    @Override
    public XSuiviPrev convertx() {
        return x();
    }

}
