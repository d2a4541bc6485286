/*
 * Implements IPatientB2bWriter with an empty body for each of its 25 methods: the 19 setters and 6
 * quick actions accept any argument, null included, keep nothing and throw nothing. Since the
 * class holds no fields, nothing written through it can be read back.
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

/**
 * Ne rien faire
 */
public class NullPatientB2bWriter implements IPatientB2bWriter {

    /**
     * No setter checks its argument; null and any other value are accepted and dropped the same
     * way.
     */
    @Override
    public void setSiteFollow(XSite siteFollow) {
    }

    @Override
    public void setPatientRepresentative(XPatient patient) {
    }

    @Override
    public void setPatientRepresentativeType(XPatientRepresentativeType patientRepresentativeType2) {
    }

    @Override
    public void setResident(XBaseProfessionnal professionnal) {
    }

    @Override
    public void setStartDate(LocalDate startDate) {
    }

    @Override
    public void setEndDate(LocalDate endDate) {
    }

    @Override
    public void setSiteFollowStartDate(LocalDate siteFollowStartDate) {
    }

    @Override
    public void setStatus(XInscriptionStatus status) {
    }

    /**
     * The category parameter is named selection here; the name does not matter to callers of the
     * interface.
     */
    @Override
    public void setCategory(XInscriptionCategory selection) {
    }

    @Override
    public void setVulnerability1Code(XDisabilityCode code) {
    }

    @Override
    public void setVulnerability2Code(XDisabilityCode code) {
    }

    @Override
    public void setVulnerability3Code(XDisabilityCode code) {
    }

    @Override
    public void setVulnerability1Date(LocalDate date) {
    }

    @Override
    public void setVulnerability2Date(LocalDate date) {
    }

    @Override
    public void setVulnerability3Date(LocalDate date) {
    }

    /**
     * setEndReason is grouped after the other setters here but is as empty as the rest.
     */
    @Override
    public void setEndReason(XInscriptionEndReason r) {
    }

    /**
     * Each quick action returns at once without effect, whatever order they are called in.
     */
    @Override
    public void quickActionPreInscrire() {
    }

    @Override
    public void quickActionInscrire() {
    }

    @Override
    public void quickActionSupprimer() {
    }

    @Override
    public void quickActionEffacer() {
    }

    @Override
    public void quickActionCesser() {
    }

    @Override
    public void quickActionRenew() {
    }

	/**
	 * The three end-date setters are also empty and complete the interface.
	 */
	@Override
	public void setVulnerability1DateEnd(LocalDate dateEnd) {		
	}

	@Override
	public void setVulnerability2DateEnd(LocalDate dateEnd) {
	}
	
	@Override
	public void setVulnerability3DateEnd(LocalDate dateEnd) {		
	}

}
