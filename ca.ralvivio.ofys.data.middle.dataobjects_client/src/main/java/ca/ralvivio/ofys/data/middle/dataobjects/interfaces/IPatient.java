/*
 * Read-side patient contract built on IPerson. It covers identity and record numbers, health
 * insurance data with formatted forms, demographics, inactive state, family links, contact and
 * address fields, and B2B disability and inscription data. Child collections (consents,
 * identifiers, professional links, alerts) come back as IEditableDataObjectListReader, which
 * declares no mutators. Several IPerson getters are redeclared here.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XDisabilityCode;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2b;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XPatientIdentifier;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientValue;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;

import java.util.List;

public interface IPatient extends IPerson {
	/**
	 * getId is a separate getter from IPerson's getIdPerson; both return Integer.
	 */
	public Integer getId();
	public List<Integer> getAllIds();
	public String getFirstName();
	public String getLastName();
	public String getName();
	public String getNameBirthdateSex();
	public String getPatientRecordNumber();
    public String getHealthInsuranceNumber();
    public String getExpirationCAM();
    public Integer getTreatingProfessionnal();
    public LocalDate getBirthDate();
    public String getGender();
  	/**
  	 * Race and age are boxed Short values, so a null result throws NullPointerException if it is
  	 * unboxed without a check.
  	 */
  	public Short getRace();
  	public Short getAge();
  	/**
  	 * Covariant override: it narrows the IPerson return type of IPerson.clone to IPatient.
  	 */
  	public IPatient clone();
  	public String getTitle();
  	/**
  	 * Flags such as getIsSensible, getIsScanned, getSofyAuthorized and getSofySelfCheckin are
  	 * Boolean and may be null, so test them before unboxing.
  	 */
  	public Boolean getIsSensible();
  	public Short getBloodType();
  	public String getFormatedHealthInsuranceNumber();
  	public String getMessageAppointment();
  	public Boolean getIsScanned();
  	/**
  	 * The inactive date is an IPartialDate, unlike the LocalDate used by the other dates in this
  	 * interface.
  	 */
  	public IPartialDate getInactiveDate();
  	public XPatientInactiveRaison getInactiveRaison();
    /**
     * Read-only list views: callers can iterate, look up and filter them, but this interface gives
     * them no way to add or remove entries.
     */
    public IEditableDataObjectListReader<XConsentement> getConsentement();
    public IEditableDataObjectListReader<XPatientIdentifier> getLstPatientIdentifier();
    public IEditableDataObjectListReader<XPatientProfessionnal> getLstPatientProfessionnal();
    public LocalDate getLastVerificationDate();
    public LocalDate getLastActivityDate();
    public String getFatherName();
    public String getSpouseName();
    public String getMotherName();
    public Integer getLastProfileVersion();
    public Boolean getSofyAuthorized();
    public Boolean getSofySelfCheckin();
    /**
     * Unlike the Boolean getters around it, this returns a primitive short, so it can never be
     * null.
     */
    short getSofyGuardianAccess();
    public String getNiu();
    public XPatientB2b getB2bInformation();
    public IEditableDataObjectListReader<XPatientValue> getLstPatientAlerts();
    String getCustodyTerms();
    String getFormatedExpirationCAM();
    String getFormatedPatientRecordNumber();
    /**
     * Mother, father and tutor are available both as XPatient objects and as Integer ids, and the
     * tutor also as a name string.
     */
    XPatient getMother();
    XPatient getFather();
    XPatient getTutor();
    String getTutorName();
    Integer getMotherId();
    Integer getFatherId();
    Integer getTutorId();
    Integer getVersion();
    XInscriptionStatus getB2bStatus();
    /**
     * Three numbered disability code and date pairs. Besides these, getXDisabilityDate and
     * getXDisabilityCode take an int index, and implementations define which values of that index
     * they accept.
     */
    LocalDate getB2bDisabilityDate3();
    LocalDate getB2bDisabilityDate2();
    LocalDate getB2bDisabilityDate1();
    XDisabilityCode getB2bDisabilityCode3();
    XDisabilityCode getB2bDisabilityCode2();
    XDisabilityCode getB2bDisabilityCode1();
    LocalDate getXDisabilityDate(int index);
    XDisabilityCode getXDisabilityCode(int index);
    /**
     * Both consent checks take an account id. getShowToAllAndConsent is given one XConsentement,
     * while hasActiveConsentement takes an int resource id.
     */
    boolean getShowToAllAndConsent(XConsentement xc, Integer idAccount);
	boolean hasActiveConsentement(Integer idAccount, int idResource);
	/**
	 * Except for getAddress1, these contact and address getters match ISimplePerson's in name and
	 * return type.
	 */
	String getCell();
	String getEmailPrincContact();
	XContactInformation getSecondContactInformation();
	XContactInformation getFirstContactInformation();
	XAddress getAddress1();
	XCountry getCountry();
	String getNote();
	XProvince getProvince();
	XCity getCity();
	String getPostalCode();
	String getStreet();
	String getFirstContactInformationContact();
	String getFirstContactInformationNote();
	String getSecondContactInformationContact();
	String getSecondContactInformationNote();
	String getNoteAddress();

}
