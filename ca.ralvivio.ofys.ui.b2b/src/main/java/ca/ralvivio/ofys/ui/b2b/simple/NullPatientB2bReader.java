/*
 * Implements IPatientB2bReader with all 20 getters returning null, so it stands for a patient with
 * no B2B data. Code using it must accept null for every field, dates and codes included.
 */
package ca.ralvivio.ofys.ui.b2b.simple;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XDisabilityCode;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionCategory;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionEndReason;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientRepresentativeType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.date.LocalDate;

/**
 * Final and without fields, so one instance can serve any number of callers.
 */
public final class NullPatientB2bReader implements IPatientB2bReader {

    @Override
    public IPatient getPatientRepresentative() {
        return null;
    }

    @Override
    public XPatientRepresentativeType getPatientRepresentativeType() {
        return null;
    }

    @Override
    public XBaseProfessionnal getProfessionnalResident() {
        return null;
    }

    @Override
    public XSite getSiteFollow() {
        return null;
    }

    @Override
    public LocalDate getSiteFollowStartDate() {
        return null;
    }

    /**
     * Callers see a null status here, not a default status value.
     */
    @Override
    public XInscriptionStatus getStatus() {
        return null;
    }

    @Override
    public LocalDate getStartDate() {
        return null;
    }

    @Override
    public LocalDate getEndDate() {
        return null;
    }

    @Override
    public XInscriptionEndReason getEndReason() {
        return null;
    }

    /**
     * The verification date, which IPatientB2bWriter cannot set, is null here as well.
     */
    @Override
    public LocalDate getVerificationDate() {
        return null;
    }

    /**
     * Each of the three vulnerability groups returns null for its code here, and below for its
     * date and its end date.
     */
    @Override
    public XDisabilityCode getVulnerability1Code() {
        return null;
    }

    @Override
    public XDisabilityCode getVulnerability2Code() {
        return null;
    }

    @Override
    public XDisabilityCode getVulnerability3Code() {
        return null;
    }

    @Override
    public LocalDate getVulnerability1Date() {
        return null;
    }

    @Override
    public LocalDate getVulnerability2Date() {
        return null;
    }

    @Override
    public LocalDate getVulnerability3Date() {
        return null;
    }

    @Override
    public XInscriptionCategory getCategory() {
        return null;
    }

    /**
     * The end-date getters sit after getCategory, apart from the other vulnerability methods, but
     * behave the same and return null.
     */
    @Override
    public LocalDate getVulnerability1DateEnd() {
        return null;
    }

    @Override
    public LocalDate getVulnerability2DateEnd() {
        return null;
    }

    @Override
    public LocalDate getVulnerability3DateEnd() {
        return null;
    }

}
