/*
 * Read-only view of a patient's B2B inscription: representative and its type, resident
 * professional, follow site and its start date, status, category, start and end dates, end reason,
 * verification date, and three numbered vulnerability groups, each with a code, a date and an end
 * date. NullPatientB2bReader returns null for all of them.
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

public interface IPatientB2bReader {

    IPatient getPatientRepresentative();

    XPatientRepresentativeType getPatientRepresentativeType();

    XBaseProfessionnal getProfessionnalResident();

    XSite getSiteFollow();

    LocalDate getSiteFollowStartDate();

    XInscriptionStatus getStatus();

    LocalDate getStartDate();

    LocalDate getEndDate();

    XInscriptionEndReason getEndReason();

    /**
     * The verification date has no setter in IPatientB2bWriter, so it can be read but not written
     * through these interfaces.
     */
    LocalDate getVerificationDate();

    XDisabilityCode getVulnerability1Code();

    XDisabilityCode getVulnerability2Code();

    XDisabilityCode getVulnerability3Code();

    LocalDate getVulnerability1Date();

    LocalDate getVulnerability2Date();

    LocalDate getVulnerability3Date();
    
    LocalDate getVulnerability1DateEnd();
    
    LocalDate getVulnerability2DateEnd();
    
    LocalDate getVulnerability3DateEnd();

    XInscriptionCategory getCategory();

}
