/*
 * Write side matching IPatientB2bReader: one setter per readable field except the verification
 * date, plus six quickAction methods that take no arguments. NullPatientB2bWriter implements every
 * method with an empty body.
 */
package ca.ralvivio.ofys.ui.b2b.simple;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XDisabilityCode;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionCategory;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionEndReason;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientRepresentativeType;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.date.LocalDate;

public interface IPatientB2bWriter {

    void setStatus(XInscriptionStatus status);

    void setCategory(XInscriptionCategory category);

    void setStartDate(LocalDate startDate);

    void setEndDate(LocalDate endDate);

    void setEndReason(XInscriptionEndReason endReason);

    void setSiteFollow(XSite siteFollow);

    void setSiteFollowStartDate(LocalDate siteFollowStartDate);

    /**
     * Takes an XPatient while the reader returns an IPatient, so a representative that was read
     * can only be passed back once it is an XPatient.
     */
    void setPatientRepresentative(XPatient patient);

    void setPatientRepresentativeType(XPatientRepresentativeType patientRepresentativeType2);

    /**
     * setResident is the counterpart of getProfessionnalResident in the reader.
     */
    void setResident(XBaseProfessionnal professionnal);

    void setVulnerability1Code(XDisabilityCode code);

    void setVulnerability2Code(XDisabilityCode code);

    void setVulnerability3Code(XDisabilityCode code);

    void setVulnerability1Date(LocalDate date);

    void setVulnerability2Date(LocalDate date);

    void setVulnerability3Date(LocalDate date);
    
    void setVulnerability1DateEnd(LocalDate dateEnd);

    void setVulnerability2DateEnd(LocalDate dateEnd);

    void setVulnerability3DateEnd(LocalDate dateEnd);

    /**
     * The quick actions take no values and return nothing, so what each one changes is left wholly
     * to the implementation.
     */
    void quickActionPreInscrire();

    void quickActionInscrire();

    void quickActionSupprimer();

    void quickActionEffacer();

    void quickActionRenew();

    void quickActionCesser();

}
