/*
 * A patient summary that adds to the person data object a record number, a health insurance number
 * with its expiry, a treating professional, a list of ids and a sensitivity flag, while its many
 * other patient accessors return null, 0 or false. It is filled either by copying from any
 * IPatient or by the no-argument constructor, which labels it with a localized new-patient text.
 * Once an id is set, hashing and equality depend on that id alone. Clone adds its own field copies
 * on top of XBasePerson.clone and copyTo.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XDisabilityCode;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2b;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XPatientIdentifier;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ISearchTextObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientValue;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.List;

public final class XBasePatient extends XBasePerson implements ISearchTextObject, IPatient {

    private static final long serialVersionUID = 1;

    /**
     * Serves as the search text, and with null mapped to an empty string as the formatted record
     * number.
     */
    public String patientRecordNumber;

    public Integer treatingProfessionnal;

    /**
     * Passed as stored, without formatting, to XPatient's static formatter by
     * getFormatedHealthInsuranceNumber.
     */
    public String healthInsuranceNumber;

    /**
     * Kept as a string; getFormatedExpirationCAM does not read it and returns null.
     */
    public String expirationCAM;

    /**
     * Both constructors leave this non-null, since the copy constructor turns a null source list
     * into an empty one, but setAllIds can store any list, null included.
     */
    public List<Integer> allIds;

    /**
     * Boxed, so it can be null as well as true or false; the copy constructor copies it as given.
     */
    public Boolean isSensible;

	/**
	 * The super call copies the person fields but not id, so id is taken here from the source.
	 * allIds gets its own ArrayList, so adding to or removing from either list later does not
	 * affect the other.
	 */
	public XBasePatient(IPatient patient) {
    	super(patient);
    	id = patient.getId();
        patientRecordNumber = patient.getPatientRecordNumber();
        treatingProfessionnal = patient.getTreatingProfessionnal();
        healthInsuranceNumber = patient.getHealthInsuranceNumber();
        expirationCAM = patient.getExpirationCAM();
        allIds =  patient.getAllIds() == null ? new ArrayList<Integer>(0) : new ArrayList<Integer>(patient.getAllIds());
        isSensible = patient.getIsSensible();
	}

	/**
	 * Leaves id null, so until one is assigned the object hashes by identity through XBasePerson.
	 * The display text is the message stored under "NOUVEAU_PATIENT".
	 */
	public XBasePatient() {
		super();
		setText(Messages.getString("NOUVEAU_PATIENT"));
		allIds = new ArrayList<Integer>();
	}

	public Integer getTreatingProfessionnal() {
		return treatingProfessionnal;
	}

	public void setTreatingProfessionnal(Integer treatingProfessionnal) {
		this.treatingProfessionnal = treatingProfessionnal;
	}

	
	public String getPatientRecordNumber() {
		return patientRecordNumber;
	}

	public void setPatientRecordNumber(String patientRecordNumber) {
		this.patientRecordNumber = patientRecordNumber;
	}

    @Override
    public boolean equals(Object obj) {
        // Equality is reduced to comparing hash codes, and obj's type is not checked. Any object
        // whose hashCode matches counts as equal, and with a null id the comparison uses this
        // object's identity hash.
        if (obj == null)
            return false;
        return hashCode() == obj.hashCode();
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        if (getId() == null)
            hashCode = super.hashCode();
        else
            hashCode = ("XPatient" + getId().hashCode()).hashCode();
        return hashCode;
    }

    @Override
    public XBasePatient clone() {
        // super.clone already makes a field-by-field copy and clones decorators and sites. The
        // assignments below repeat that copy, and only allIds is replaced by a new list so the
        // clone does not share it.
        XBasePatient c = (XBasePatient) super.clone();
        c.id = id;
        c.patientRecordNumber = patientRecordNumber;
        c.treatingProfessionnal = treatingProfessionnal;
        c.healthInsuranceNumber = healthInsuranceNumber;
        c.expirationCAM = expirationCAM;
        c.isSensible = isSensible;
        if (c.allIds != null)
        	c.allIds = new ArrayList<Integer>(allIds);
        // copyTo runs last, so the clone ends up sharing this object's decorators reference
        // instead of the copy made in XBasePerson.clone, and its sites are deep-cloned a second
        // time.
        copyTo(c);
        return c;
    }

    @Override
    public String getSearchText() {
        // Uses the record number when it has text; null or an empty string falls back to the
        // localized "SO" message.
        String searchText = getPatientRecordNumber();
    	if (searchText == null || searchText.length() == 0) {
    		searchText = Messages.getString("SO");
    	}
        return searchText;
    }

    @Override
    public String getHealthInsuranceNumber() {
        return healthInsuranceNumber;
    }

	public void setHealthInsuranceNumber(String healthInsuranceNumber) {
		this.healthInsuranceNumber = healthInsuranceNumber;
	}

	@Override
	public String getExpirationCAM() {
		return expirationCAM;
	}

	public void setExpirationCAM(String expirationCAM) {
		this.expirationCAM = expirationCAM;
	}

	@Override
	public List<Integer> getAllIds() {
		return allIds;
	}

	public void setAllIds(List<Integer> allIds) {
		this.allIds = allIds;
	}

	@Override
	public Boolean getIsSensible() {
		return isSensible;
	}

	public void setIsSensible(Boolean isSensible) {
		this.isSensible = isSensible;
	}

	@Override
	public String getFormatedHealthInsuranceNumber() {
		return XPatient.getFormatedHealthInsuranceNumber(healthInsuranceNumber);
	}

	/**
	 * From here on the accessors carry no data in this form: object results are null,
	 * getSofyGuardianAccess gives 0 and the two consent checks give false. Callers get no contact,
	 * family, B2B or consent details from this object.
	 */
	@Override
	public String getMessageAppointment() {
		return null;
	}

	@Override
	public Boolean getIsScanned() {
		return null;
	}

	@Override
	public IPartialDate getInactiveDate() {
		return null;
	}

	@Override
	public XPatientInactiveRaison getInactiveRaison() {
		return null;
	}

	@Override
	public IEditableDataObjectList<XConsentement> getConsentement() {
		return null;
	}

	@Override
	public Short getBloodType() {
		return null;
	}

	@Override
	public IEditableDataObjectList<XPatientIdentifier> getLstPatientIdentifier() {
		return null;
	}

	@Override
	public IEditableDataObjectList<XPatientProfessionnal> getLstPatientProfessionnal() {
		return null;
	}

	@Override
	public LocalDate getLastVerificationDate() {
		return null;
	}

	@Override
	public LocalDate getLastActivityDate() {
		return null;
	}

	@Override
	public String getFatherName() {
		return null;
	}

	@Override
	public String getSpouseName() {
		return null;
	}

	@Override
	public String getMotherName() {
		return null;
	}

	@Override
	public Integer getLastProfileVersion() {
		return null;
	}

	@Override
	public Boolean getSofyAuthorized() {
		return null;
	}

	@Override
	public Boolean getSofySelfCheckin() {
		return null;
	}

	/**
	 * The return type is a primitive short, so it reports 0 where the other stubs report null.
	 */
	@Override
	public short getSofyGuardianAccess() {
		return 0;
	}

	@Override
	public String getNiu() {
		return null;
	}

	@Override
	public XPatientB2b getB2bInformation() {
		return null;
	}

	@Override
	public IEditableDataObjectList<XPatientValue> getLstPatientAlerts() {
		return null;
	}

	@Override
	public String getCustodyTerms() {
		return null;
	}

	@Override
	public String getFormatedExpirationCAM() {
		return null;
	}

	@Override
	public String getFormatedPatientRecordNumber() {
		// Unlike getPatientRecordNumber, this maps a null record number to an empty string, so it
		// never returns null.
		return patientRecordNumber == null ? "" : patientRecordNumber;
	}

	@Override
	public XPatient getMother() {
		return null;
	}

	@Override
	public XPatient getFather() {
		return null;
	}

	@Override
	public XPatient getTutor() {
		return null;
	}

	@Override
	public String getTutorName() {
		return null;
	}

	@Override
	public Integer getMotherId() {
		return null;
	}

	@Override
	public Integer getFatherId() {
		return null;
	}

	@Override
	public Integer getTutorId() {
		return null;
	}

	@Override
	public Integer getVersion() {
		return null;
	}

	@Override
	public XInscriptionStatus getB2bStatus() {
		return null;
	}

	@Override
	public LocalDate getB2bDisabilityDate3() {
		return null;
	}

	@Override
	public LocalDate getB2bDisabilityDate2() {
		return null;
	}

	@Override
	public LocalDate getB2bDisabilityDate1() {
		return null;
	}

	@Override
	public XDisabilityCode getB2bDisabilityCode3() {
		return null;
	}

	@Override
	public XDisabilityCode getB2bDisabilityCode2() {
		return null;
	}

	@Override
	public XDisabilityCode getB2bDisabilityCode1() {
		return null;
	}

	@Override
	public LocalDate getXDisabilityDate(int index) {
		return null;
	}

	@Override
	public XDisabilityCode getXDisabilityCode(int index) {
		return null;
	}

	@Override
	public boolean getShowToAllAndConsent(XConsentement consent, Integer idUser) {
		return false;
	}

	/**
	 * Gives false for every user and right, so no consent is ever found through this object.
	 */
	@Override
	public boolean hasActiveConsentement(Integer idUser, int right) {
		return false;
	}

	@Override
	public String getCell() {
		return null;
	}

	@Override
	public String getEmailPrincContact() {
		return null;
	}

	@Override
	public XContactInformation getSecondContactInformation() {
		return null;
	}

	@Override
	public XContactInformation getFirstContactInformation() {
		return null;
	}

	@Override
	public XAddress getAddress1() {
		return null;
	}

	@Override
	public XCountry getCountry() {
		return null;
	}

	@Override
	public String getNote() {
		return null;
	}

	@Override
	public XProvince getProvince() {
		return null;
	}

	@Override
	public XCity getCity() {
		return null;
	}

	@Override
	public String getPostalCode() {
		return null;
	}

	@Override
	public String getStreet() {
		return null;
	}

	@Override
	public String getFirstContactInformationContact() {
		return null;
	}

	@Override
	public String getFirstContactInformationNote() {
		return null;
	}

	@Override
	public String getSecondContactInformationContact() {
		return null;
	}

	@Override
	public String getSecondContactInformationNote() {
		return null;
	}

	@Override
	public String getNoteAddress() {
		return null;
	}
}
