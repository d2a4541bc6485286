/*
 * Read-only view of a patient's enrolment record. It exposes plain ids together with the objects
 * they refer to, coded fields as the enums defined alongside it, and dates in the project's own
 * LocalDate type.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XVulnerability;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.date.LocalDate;

import java.util.List;

public interface IPatientB2bReader {
	
	Integer getIdPatient();
	
	/**
	 * The representative is available both as an id and as an IPatient object; the resident
	 * professional below follows the same pattern.
	 */
	Integer getIdPatientRepresentative();

	IPatient getPatientRepresentative();

	Integer getIdProfessionnalResident();

	XBaseProfessionnal getProfessionnalResident();

	Integer getIdSiteFollow();

	LocalDate getSiteFollowStartDate();

	XInscriptionStatus getStatus();

	XInscriptionCategory getCategory();

	LocalDate getStartDate();

	LocalDate getEndDate();

	XInscriptionEndReason getEndReason();

	LocalDate getVerificationDate();

	List<XVulnerability> getVulnerabilities();

	public Integer getId();

	public XPatientRepresentativeType getPatientRepresentativeType();

}
