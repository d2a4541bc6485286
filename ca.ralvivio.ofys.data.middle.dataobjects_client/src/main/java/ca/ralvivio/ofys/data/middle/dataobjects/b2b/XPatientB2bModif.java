/*
 * Takes an editable copy of a patient's B2B enrolment data (representative, resident professional,
 * follow-up site, status, category, dates, end reason and vulnerabilities) so it can be changed
 * and later checked against where it came from. The XPatient constructor fills the fields from the
 * patient and its b2bInformation and keeps both as transient references. hasDiffFromSource then
 * compares the current fields with those references. A deserialized instance has lost both
 * references, so setSource must be called before hasDiffFromSource. clone passes the vulnerability
 * list through MiscUtil.deepClone and puts the actions into a new list, while still pointing at
 * the same source objects.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XVulnerability;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class XPatientB2bModif implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private Integer idPatient;
    private Integer idTreatingProfessionnal;
    private Integer idPatientRepresentative;
    private XPatientRepresentativeType patientRepresentativeType;
    private String repLastName;
    private String repFirstName;
    private String repNam;
    private Integer idProfessionnalResident;
    private Integer idSiteFollow;
    private LocalDate siteFollowStartDate;
    private XInscriptionStatus status;
    private XInscriptionCategory category;
    private LocalDate startDate;
    private LocalDate endDate;
    private XInscriptionEndReason endReason;
    
    private List<XVulnerability> vulnerabilities;
    /**
     * source and sourceB2b are transient, so Java serialization skips them and they come back
     * null; hasDiffFromSource then throws until setSource restores them.
     */
    private transient XPatient source;
    private transient XPatientB2b sourceB2b;
    
    /**
     * Public and never looked at by hasDiffFromSource; clone copies the list but shares the
     * XPatientB2bModifAction elements.
     */
    public List<XPatientB2bModifAction> actions;

    /**
     * Leaves every field null; setSource and the setters must fill it before hasDiffFromSource can
     * be called.
     */
    public XPatientB2bModif() {
    }

    /**
     * With a null patient nothing is filled in. With a patient whose b2bInformation is null, only
     * idPatient and idTreatingProfessionnal are set and every other field stays null.
     */
    public XPatientB2bModif(XPatient patient) {
        this.source = patient;
        if (source != null) {
            setIdPatient(source.getId());
            setIdTreatingProfessionnal(patient.getTreatingProfessionnal());
            this.sourceB2b = source.b2bInformation;
            if (this.sourceB2b != null) {
                // A patient recorded as their own representative is normalised on the shared
                // b2bInformation object itself: its representative id is cleared and its type set
                // to SO, so this instance copies no representative id.
                if (patient.id.equals(this.sourceB2b.idPatientRepresentative)) {
                    this.sourceB2b.idPatientRepresentative = null;
                    this.sourceB2b.patientRepresentativeType = XPatientRepresentativeType.SO;
                }
                else if (this.sourceB2b.idPatientRepresentative != null) {
                    setIdPatientRepresentative(this.sourceB2b.idPatientRepresentative);
                    setPatientRepresentativeType(this.sourceB2b.patientRepresentativeType);
                    if (this.sourceB2b.getPatientRepresentative() != null) {
                        setRepFirstName(this.sourceB2b.getPatientRepresentative().getFirstName());
                        setRepLastName(this.sourceB2b.getPatientRepresentative().getLastName());
                        setRepNam(this.sourceB2b.getPatientRepresentative().getHealthInsuranceNumber());
                    }
                }

                // Runs whenever no representative id remains, including right after the
                // self-representation clearing above. The three free-text fields and the type are
                // copied only if at least one of those fields is non-blank; for example, a blank
                // first and last name with a non-blank repNam still copies all three.
                if (this.sourceB2b.idPatientRepresentative == null && (StringUtils.isNotBlank(this.sourceB2b.getRepFirstName()) || StringUtils.isNotBlank(this.sourceB2b.getRepLastName()) || StringUtils.isNotBlank(this.sourceB2b.getRepNam()))) {
                    setRepFirstName(this.sourceB2b.getRepFirstName());
                    setRepLastName(this.sourceB2b.getRepLastName());
                    setRepNam(this.sourceB2b.getRepNam());
                    setPatientRepresentativeType(this.sourceB2b.patientRepresentativeType);
                }

                setIdProfessionnalResident(this.sourceB2b.idProfessionnalResident);
                setIdSiteFollow(this.sourceB2b.idSiteFollow);
                setSiteFollowStartDate(this.sourceB2b.siteFollowStartDate);
                setStatus(this.sourceB2b.status);
                setCategory(this.sourceB2b.category);
                setStartDate(this.sourceB2b.startDate);
                setEndDate(this.sourceB2b.endDate);
                setEndReason(this.sourceB2b.endReason);
                // The vulnerability list goes through MiscUtil.deepClone instead of being assigned
                // directly like the other fields.
                setVulnerabilities(MiscUtil.deepClone(this.sourceB2b.getVulnerabilities()));
            }
        }
    }

    /**
     * Rebinds both references. sourceB2b is read from source.b2bInformation at the moment of this
     * call, so a later replacement of that field on the patient is not followed.
     */
    public void setSource(XPatient source) {
        this.source = source;
        this.sourceB2b = this.source == null ? null : this.source.b2bInformation;
    }

    /**
     * Compare avec la source pour savoir si une modification a été apportée.
     * 
     * La source doit être renseignée.
     * @return true si il existe une différence avec la source
     */
    public boolean hasDiffFromSource() {
        // The checks run in a fixed order and the method returns at the first difference; the
        // treating professional is compared against the patient itself before any B2B data is
        // looked at.
        if (source == null) {
            throw new IllegalArgumentException("this method cant be called if source is null");
        }
        // A different patient id is not reported as a difference: it is an unsupported call and
        // throws instead of returning true.
        if (!MiscUtil.areObjectsEquals(source.getId(), idPatient)) {
            throw new RuntimeException("source.idPatient != idPatient is not a supported case");
        }
        if (!MiscUtil.areObjectsEquals(source.getTreatingProfessionnal(), idTreatingProfessionnal)) {
            return true;
        }
        // When the source has no B2B data, any non-null field counts as a change; calling
        // getVulnerabilities(int) on its own creates a non-null list and is enough to make this
        // return true.
        if (sourceB2b == null) {
            return idPatientRepresentative != null || patientRepresentativeType != null || repLastName != null || repFirstName != null || repNam != null
                    || idProfessionnalResident != null || idSiteFollow != null || siteFollowStartDate != null || status != null || category != null
                    || startDate != null || endDate != null || endReason != null || vulnerabilities != null;
        }
        if (!MiscUtil.areObjectsEquals(sourceB2b.idPatientRepresentative, idPatientRepresentative)) {
            return true;
        }
        if (!MiscUtil.areObjectsEquals(sourceB2b.patientRepresentativeType, patientRepresentativeType)) {
            return true;
        }
        if (!MiscUtil.areObjectsEquals(sourceB2b.repLastName, repLastName)) {
            return true;
        }
        if (!MiscUtil.areObjectsEquals(sourceB2b.repFirstName, repFirstName)) {
            return true;
        }
        if (!MiscUtil.areObjectsEquals(sourceB2b.repNam, repNam)) {
            return true;
        }
        if (!MiscUtil.areObjectsEquals(sourceB2b.idProfessionnalResident, idProfessionnalResident)) {
            return true;
        }
        if (!MiscUtil.areObjectsEquals(sourceB2b.idSiteFollow, idSiteFollow)) {
            return true;
        }
        if (!MiscUtil.areObjectsEquals(sourceB2b.siteFollowStartDate, siteFollowStartDate)) {
            return true;
        }
        if (!MiscUtil.areObjectsEquals(sourceB2b.status, status)) {
            return true;
        }
        if (!MiscUtil.areObjectsEquals(sourceB2b.category, category)) {
            return true;
        }
        if (!MiscUtil.areObjectsEquals(sourceB2b.startDate, startDate)) {
            return true;
        }
        if (!MiscUtil.areObjectsEquals(sourceB2b.endDate, endDate)) {
            return true;
        }
        if (!MiscUtil.areObjectsEquals(sourceB2b.endReason, endReason)) {
            return true;
        }
        // The check is skipped when both sides hold the same list object or both are null.
        // Otherwise each side is reduced to its active entries by dropping null entries, entries
        // with a null disCode and entries whose disCode is C00. Each reduced side must then
        // contain every entry of the other, using XVulnerability.equals. Example: a source of [A,
        // B with C00] and a current list of [A, null] both reduce to [A], so there is no
        // difference. Order and duplicate counts are ignored, so [A, A] against [A] also gives
        // none.
        if (sourceB2b.vulnerabilities != vulnerabilities) {
            if (sourceB2b.vulnerabilities == null && vulnerabilities != null) {
                return true;
            }
            if (sourceB2b.vulnerabilities != null && vulnerabilities == null) {
                return true;
            }
            List<XVulnerability> activeSourceVulnerabilities = new ArrayList<>();
            for (XVulnerability x : sourceB2b.vulnerabilities) {
                if (x != null && x.disCode != null && x.disCode != XDisabilityCode.C00) {
                    activeSourceVulnerabilities.add(x);
                }
            }
            List<XVulnerability> activeVulnerabilities = new ArrayList<>();
            for (XVulnerability x : vulnerabilities) {
                if (x != null && x.disCode != null && x.disCode != XDisabilityCode.C00) {
                    activeVulnerabilities.add(x);
                }
            }
            for (XVulnerability x : activeSourceVulnerabilities) {
                if (!activeVulnerabilities.contains(x)) {
                    return true;
                }
            }
            for (XVulnerability x : activeVulnerabilities) {
                if (!activeSourceVulnerabilities.contains(x)) {
                    return true;
                }
            }
        }
        return false;
    }

    
    /**
     * super.clone copies every field by reference. Of the assignments that follow, only
     * vulnerabilities and actions change: vulnerabilities gets a MiscUtil.deepClone result, and
     * actions gets a new list holding the same action objects. source and sourceB2b stay shared.
     * Any failure is rethrown wrapped in a RuntimeException.
     */
    @Override
    public XPatientB2bModif clone() {
        try {
            XPatientB2bModif c = (XPatientB2bModif) super.clone();
            c.idPatient = idPatient;
            c.idPatientRepresentative = idPatientRepresentative;
            c.patientRepresentativeType = patientRepresentativeType;
            c.idProfessionnalResident = idProfessionnalResident;
            c.idSiteFollow = idSiteFollow;
            c.siteFollowStartDate = siteFollowStartDate;
            c.status = status;
            c.category = category;
            c.startDate = startDate;
            c.endDate = endDate;
            c.endReason = endReason;
            c.vulnerabilities = MiscUtil.deepClone(vulnerabilities);
            c.source = source;
            c.sourceB2b = sourceB2b;
            c.actions = actions == null ? null : new ArrayList<>(actions);
            return c;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lists the enrolment fields but leaves out idTreatingProfessionnal, the representative's
     * names, repNam and actions.
     */
    @Override
    public String toString() {
        return "XPatientB2bModif [idPatient=" + getIdPatient() + ", idPatientRepresentative=" + getIdPatientRepresentative() + ", patientRepresentativeType="
                + getPatientRepresentativeType() + ", idProfessionnalResident=" + getIdProfessionnalResident() + ", idSiteFollow=" + getIdSiteFollow() + ", siteFollowStartDate=" + getSiteFollowStartDate()
                + ", status=" + getStatus() + ", category=" + getCategory() + ", startDate=" + getStartDate() + ", endDate=" + getEndDate() + ", endReason=" + getEndReason() + ", vulnerabilities=" + getVulnerabilities() + "]";
    }

    public Integer getIdPatient() {
        return idPatient;
    }

    public void setIdPatient(Integer idPatient) {
        this.idPatient = idPatient;
    }

    public Integer getIdPatientRepresentative() {
        return idPatientRepresentative;
    }

    public void setIdPatientRepresentative(Integer idPatientRepresentative) {
        this.idPatientRepresentative = idPatientRepresentative;
    }

    public XPatientRepresentativeType getPatientRepresentativeType() {
        return patientRepresentativeType;
    }

    public void setPatientRepresentativeType(XPatientRepresentativeType patientRepresentativeType) {
        this.patientRepresentativeType = patientRepresentativeType;
    }

    public final String getRepLastName() {
        return repLastName;
    }

    public final void setRepLastName(String repLastName) {
        this.repLastName = repLastName;
    }

    public final String getRepFirstName() {
        return repFirstName;
    }

    public final void setRepFirstName(String repFirstName) {
        this.repFirstName = repFirstName;
    }

    public final String getRepNam() {
        return repNam;
    }

    public final void setRepNam(String repNam) {
        this.repNam = repNam;
    }

    public Integer getIdProfessionnalResident() {
        return idProfessionnalResident;
    }

    public void setIdProfessionnalResident(Integer idProfessionnalResident) {
        this.idProfessionnalResident = idProfessionnalResident;
    }

    public Integer getIdSiteFollow() {
        return idSiteFollow;
    }

    public void setIdSiteFollow(Integer idSiteFollow) {
        this.idSiteFollow = idSiteFollow;
    }

    public LocalDate getSiteFollowStartDate() {
        return siteFollowStartDate;
    }

    public void setSiteFollowStartDate(LocalDate siteFollowStartDate) {
        this.siteFollowStartDate = siteFollowStartDate;
    }

    public XInscriptionStatus getStatus() {
        return status;
    }

    public void setStatus(XInscriptionStatus status) {
        this.status = status;
    }

    public XInscriptionCategory getCategory() {
        return category;
    }

    public void setCategory(XInscriptionCategory category) {
        this.category = category;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public XInscriptionEndReason getEndReason() {
        return endReason;
    }

    public void setEndReason(XInscriptionEndReason endReason) {
        this.endReason = endReason;
    }

    public List<XVulnerability> getVulnerabilities() {
        return vulnerabilities;
    }

    /**
     * A null or empty list is first filled with three XVulnerability(null, null) placeholders, so
     * indexes 0 to 2 work on a fresh object. A list that already holds entries is not padded: with
     * one entry, index 1 throws IndexOutOfBoundsException.
     */
    public XVulnerability getVulnerabilities(int index) {
        if (this.vulnerabilities == null) {
            this.vulnerabilities = new ArrayList<XVulnerability>(3);
        }
        if (this.vulnerabilities.isEmpty()) {
            this.vulnerabilities.add(new XVulnerability(null, null));
            this.vulnerabilities.add(new XVulnerability(null, null));
            this.vulnerabilities.add(new XVulnerability(null, null));
        }
        return this.vulnerabilities.get(index);
    }

    /**
     * Keeps the caller's list itself, so the caller's later changes to it show up here and in
     * hasDiffFromSource.
     */
    public void setVulnerabilities(List<XVulnerability> vulnerabilities) {
        this.vulnerabilities = vulnerabilities;
    }

    public Integer getIdTreatingProfessionnal() {
        return idTreatingProfessionnal;
    }

    public void setIdTreatingProfessionnal(Integer idTreatingProfessionnal) {
        this.idTreatingProfessionnal = idTreatingProfessionnal;
    }
}
