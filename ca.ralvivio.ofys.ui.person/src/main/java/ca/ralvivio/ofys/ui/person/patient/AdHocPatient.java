/*
 * Adapts one XPatient to the IPatient interface by keeping a reference to it and forwarding each
 * method call, arguments and results unchanged, to that patient. The wrapper computes and stores
 * nothing of its own: getters return the patient's values, setters and status changes such as
 * setNew, setDeleted or setUpdated mutate the patient, and Kryo write and read act on the
 * patient's fields alone. The only step beyond forwarding is in equals, which unwraps another
 * wrapper before comparing. The patient is shared, not copied, so changes made through the wrapper
 * are seen by every other holder of that XPatient, and the reverse.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.XCitizenship;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonType;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XDisabilityCode;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2b;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XPatientIdentifier;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientValue;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.PartialDate;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.ints.IntAVLTreeSet;

import java.util.Date;
import java.util.List;

/**
 * Built by composition rather than by extending XPatient, so each IPatient method, and each extra
 * XPatient method that callers of this type need, has to be written out here as a forwarding call;
 * a new abstract method on IPatient makes this class fail to compile until it is forwarded as
 * well.
 */
public class AdHocPatient implements IPatient {

	/**
	 * Java's built-in serialization compares this value when it reads a stream of this class, so
	 * changing it makes previously written streams unreadable; the Kryo path through write and
	 * read below does not use it.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The one wrapped patient, assigned only in the constructor, so for the life of a wrapper
	 * every call reaches the same instance.
	 */
	private XPatient patient;
	
	/**
	 * Stores the given XPatient by reference, so the caller and the wrapper share one object; with
	 * null, every later call, including equals, hashCode and toString, throws
	 * NullPointerException.
	 */
	public AdHocPatient(XPatient patient) {
		this.patient = patient;
	}

	/**
	 * Only the patient's own data goes into the Kryo stream, since the wrapper adds no bytes
	 * before or after; a reader therefore needs no wrapper-specific format.
	 */
	public void write(Kryo kryo, Output output) {
		patient.write(kryo, output);
	}

	/**
	 * Fills the already-wrapped patient instead of creating a new one, so the wrapper must be
	 * constructed around a patient before read is called, and the restored fields land in that
	 * shared instance.
	 */
	public void read(Kryo kryo, Input input) {
		patient.read(kryo, input);
	}

	public void initialize() {
		patient.initialize();
	}

	public Integer getExternalId() {
		return patient.getExternalId();
	}

	public void setExternalId(Integer id) {
		patient.setExternalId(id);
	}

	public boolean isDirty() {
		return patient.isDirty();
	}

	@Override
	public String getFormatedHealthInsuranceNumber() {
		return patient.getFormatedHealthInsuranceNumber();
	}

	@Override
	public String getFormatedExpirationCAM() {
		return patient.getFormatedExpirationCAM();
	}

	@Override
	public String getFormatedPatientRecordNumber() {
		return patient.getFormatedPatientRecordNumber();
	}

	public String fullToString() {
		return patient.fullToString();
	}

	@Override
	public IEditableDataObjectList<XConsentement> getConsentement() {
		return patient.getConsentement();
	}

	public XUser getUser() {
		return patient.getUser();
	}

	public void setConsentement(IEditableDataObjectList<XConsentement> lst) {
		patient.setConsentement(lst);
	}

	/**
	 * getIdPerson and getId below are separate forwards; the wrapper does not relate one id to the
	 * other, that is left to XPatient.
	 */
	public Integer getIdPerson() {
		return patient.getIdPerson();
	}

	public void setIdPerson(Integer idPerson) {
		patient.setIdPerson(idPerson);
	}

	@Override
	public IEditableDataObjectList<XPatientIdentifier> getLstPatientIdentifier() {
		return patient.getLstPatientIdentifier();
	}

	/**
	 * Overloads taking int and Integer, here and for setBloodType, setLastProfileVersion and
	 * setTreatingProfessionnal, reach the matching XPatient overload chosen at compile time by
	 * Java's overload rules; only the Integer forms can pass null through.
	 */
	public void setIdPerson(int idPerson) {
		patient.setIdPerson(idPerson);
	}

	public void setPatientIdentifier(IEditableDataObjectList<XPatientIdentifier> lstPatientIdentifier) {
		patient.setPatientIdentifier(lstPatientIdentifier);
	}

	@Override
	public Short getAge() {
		return patient.getAge();
	}

	/**
	 * Age and birth date are set by separate forwarded calls, so the wrapper does not derive one
	 * from the other; any link between them is kept by XPatient.
	 */
	public void setAge(Short age) {
		patient.setAge(age);
	}

	public boolean isPatient() {
		return patient.isPatient();
	}

	@Override
	public Integer getId() {
		return patient.getId();
	}

	/**
	 * Declared final, like the other status queries and setters here, so a subclass of this
	 * wrapper cannot intercept a change of status; the status lives in the patient, so every
	 * reference to it sees the same value.
	 */
	public final void setModificationStatus(ModificationStatus newStatus) {
		patient.setModificationStatus(newStatus);
	}

	public boolean isEmployee() {
		return patient.isEmployee();
	}

	public boolean isProfessionnal() {
		return patient.isProfessionnal();
	}

	public void setId(Integer id) {
		patient.setId(id);
	}

	@Override
	public String getName() {
		return patient.getName();
	}

	/**
	 * The IntAVLTreeSet form and the List<Integer> form of setAllIds both forward to the
	 * same-typed XPatient overload; getAllIds returns whatever List<Integer> the patient yields
	 * after either one.
	 */
	public void setAllIds(IntAVLTreeSet allIds) {
		patient.setAllIds(allIds);
	}

	public void setBloodType(short bloodType) {
		patient.setBloodType(bloodType);
	}

	public String getFirstAndLastName() {
		return patient.getFirstAndLastName();
	}

	public void setLastProfileVersion(int lastProfileVersion) {
		patient.setLastProfileVersion(lastProfileVersion);
	}

	public void setTreatingProfessionnal(int treatingProfessionnal) {
		patient.setTreatingProfessionnal(treatingProfessionnal);
	}

	public void meModified() {
		patient.meModified();
	}

	public void setUser(XUser user) {
		patient.setUser(user);
	}

	@Override
	public String getHealthInsuranceNumber() {
		return patient.getHealthInsuranceNumber();
	}

	@Override
	public String getLastName() {
		return patient.getLastName();
	}

	public void setLastName(String lastName) {
		patient.setLastName(lastName);
	}

	public void setHealthInsuranceNumber(String healthInsuranceNumber) {
		patient.setHealthInsuranceNumber(healthInsuranceNumber);
	}

	public String getSearchLastName() {
		return patient.getSearchLastName();
	}

	public void setSearchLastName(String searchLastName) {
		patient.setSearchLastName(searchLastName);
	}

	@Override
	public String getPatientRecordNumber() {
		return patient.getPatientRecordNumber();
	}

	public String getMidInitial() {
		return patient.getMidInitial();
	}

	public void setMidInitial(String midInitial) {
		patient.setMidInitial(midInitial);
	}

	public void setPatientRecordNumber(String patientRecordNumber) {
		patient.setPatientRecordNumber(patientRecordNumber);
	}

	@Override
	public String getFirstName() {
		return patient.getFirstName();
	}

	public void setFirstName(String firstName) {
		patient.setFirstName(firstName);
	}

	/**
	 * Returns the patient's result typed as EditableDataObject, not an AdHocPatient, so a caller
	 * that needs this wrapper's behaviour for the copy must wrap it again.
	 */
	public EditableDataObject cloneSetIdNull() {
		return patient.cloneSetIdNull();
	}

	public String getSearchFirstName() {
		return patient.getSearchFirstName();
	}

	public ModificationStatus getModificationStatus() {
		return patient.getModificationStatus();
	}

	public Short getBloodType() {
		return patient.getBloodType();
	}

	public void setSearchFirstName(String searchFirstName) {
		patient.setSearchFirstName(searchFirstName);
	}

	public Integer getTag() {
		return patient.getTag();
	}

	public void setBloodType(Short bloodType) {
		patient.setBloodType(bloodType);
	}

	public final boolean isStatusDeleted() {
		return patient.isStatusDeleted();
	}

	@Override
	public String getGender() {
		return patient.getGender();
	}

	public void setGender(String gender) {
		patient.setGender(gender);
	}

	public Short getRace() {
		return patient.getRace();
	}

	public final boolean isChildrenUpdated() {
		return patient.isChildrenUpdated();
	}

	public String getMessageAppointment() {
		return patient.getMessageAppointment();
	}

	public void setRace(Short race) {
		patient.setRace(race);
	}

	public void setMessageAppointment(String messageAppointment) {
		patient.setMessageAppointment(messageAppointment);
	}

	public Short getLanguageCode() {
		return patient.getLanguageCode();
	}

	public final boolean isNeutral() {
		return patient.isNeutral();
	}

	public void setLanguageCode(Short languageCode) {
		patient.setLanguageCode(languageCode);
	}

	public final boolean isNew() {
		return patient.isNew();
	}

	public final boolean isNewOrNewUpdated() {
		return patient.isNewOrNewUpdated();
	}

	public Short getMaritalStatus() {
		return patient.getMaritalStatus();
	}

	public final boolean isNewUpdated() {
		return patient.isNewUpdated();
	}

	public void setMaritalStatus(Short maritalStatus) {
		patient.setMaritalStatus(maritalStatus);
	}

	public LocalDate getLastVerificationDate() {
		return patient.getLastVerificationDate();
	}

	public final boolean isNonExisting() {
		return patient.isNonExisting();
	}

	public void setLastVerificationDate(LocalDate lastVerificationDate) {
		patient.setLastVerificationDate(lastVerificationDate);
	}

	@Override
	public LocalDate getBirthDate() {
		return patient.getBirthDate();
	}

	public void setBirthDate(LocalDate birthDate) {
		patient.setBirthDate(birthDate);
	}

	public final boolean isUpdated() {
		return patient.isUpdated();
	}

	public LocalDate getLastActivityDate() {
		return patient.getLastActivityDate();
	}

	public final boolean isUpdatedOrder() {
		return patient.isUpdatedOrder();
	}

	public Boolean getIsUser() {
		return patient.getIsUser();
	}

	public void setLastActivityDate(LocalDate lastActivityDate) {
		patient.setLastActivityDate(lastActivityDate);
	}

	public void setIsUser(Boolean isUser) {
		patient.setIsUser(isUser);
	}

	@Override
	public String getNote() {
		return patient.getNote();
	}

	/**
	 * Both validQuestion and valid return the patient's IStatus unchanged; the wrapper runs no
	 * checks of its own, so every validation rule reached through this class lives in XPatient.
	 */
	public IStatus validQuestion() {
		return patient.validQuestion();
	}

	@Override
	public String getExpirationCAM() {
		return patient.getExpirationCAM();
	}

	public void setNote(String note) {
		patient.setNote(note);
	}

	/**
	 * This and the other no-argument status setters change the patient's status in place; as the
	 * wrapper holds no status field, isNew, isUpdated and the related queries read the result back
	 * from that same patient right away.
	 */
	public void setNeutral() {
		patient.setNeutral();
	}

	public String getTitle() {
		return patient.getTitle();
	}

	public void setDeleted() {
		patient.setDeleted();
	}

	/**
	 * The array comes straight from the patient with no copy made here, so its length and contents
	 * are whatever XPatient returns.
	 */
	public String[] getExpirationCAMYearAndMonth() {
		return patient.getExpirationCAMYearAndMonth();
	}

	public void setTitle(String title) {
		patient.setTitle(title);
	}

	public void setNew() {
		patient.setNew();
	}

	public Boolean getIsDeleted() {
		return patient.getIsDeleted();
	}

	public void setNewUpdated() {
		patient.setNewUpdated();
	}

	public void setIsDeleted(Boolean isDeleted) {
		patient.setIsDeleted(isDeleted);
	}

	/**
	 * The no-argument setTag leaves the value to XPatient, while setTag(Integer) below passes a
	 * chosen one; either way getTag reads it back from the patient.
	 */
	public void setTag() {
		patient.setTag();
	}

	public XCitizenship getCitizenship() {
		return patient.getCitizenship();
	}

	/**
	 * Expiration can be set from a PartialDate or from a String through two overloads; both reach
	 * the patient, which also produces getExpirationCAM, the formatted form and the year-and-month
	 * array.
	 */
	public void setExpirationCAM(PartialDate date) {
		patient.setExpirationCAM(date);
	}

	public void setTag(Integer tag) {
		patient.setTag(tag);
	}

	public void setCitizenship(XCitizenship citizenship) {
		patient.setCitizenship(citizenship);
	}

	public Integer getVersion() {
		return patient.getVersion();
	}

	public void setVersion(Integer version) {
		patient.setVersion(version);
	}

	public void setVersionDateTime(Long versionDateTime) {
		patient.setVersionDateTime(versionDateTime);
	}

	public Long getVersionDateTime() {
		return patient.getVersionDateTime();
	}

	public void setExpirationCAM(String expirationCAM) {
		patient.setExpirationCAM(expirationCAM);
	}

	/**
	 * The Date form is produced by the patient; the wrapper does no conversion of the stored
	 * version time itself.
	 */
	public Date getVersionDateTimeDate() {
		return patient.getVersionDateTimeDate();
	}

	public void setText(String text) {
		patient.setText(text);
	}

	public String getFatherName() {
		return patient.getFatherName();
	}

	public void copyTo(XPerson person) {
		patient.copyTo(person);
	}

	public final void setUpdated() {
		patient.setUpdated();
	}

	public final void setUpdatedOrder() {
		patient.setUpdatedOrder();
	}

	public void setFatherName(String fatherName) {
		patient.setFatherName(fatherName);
	}

	public final boolean isListenerEnabled() {
		return patient.isListenerEnabled();
	}

	/**
	 * The listener flag belongs to the patient, so disabling it through this wrapper also affects
	 * any other code holding the same XPatient, until it is re-enabled through either route.
	 */
	public final void setListenerEnabled(boolean enable) {
		patient.setListenerEnabled(enable);
	}

	public String getSpouseName() {
		return patient.getSpouseName();
	}

	public void setSpouseName(String spouseName) {
		patient.setSpouseName(spouseName);
	}

	public String getMotherName() {
		return patient.getMotherName();
	}

	public void setMotherName(String motherName) {
		patient.setMotherName(motherName);
	}

	/**
	 * The wrapper makes no copy of the list the patient returns, so a caller receives the same
	 * object the patient hands out.
	 */
	public EditableDataObjectList<XAddress> getLstAddress() {
		return patient.getLstAddress();
	}

	public void setLstAddress(EditableDataObjectList<XAddress> lstAddress) {
		patient.setLstAddress(lstAddress);
	}

	public void addAddress(XAddress address) {
		patient.addAddress(address);
	}

	public Integer getLastProfileVersion() {
		return patient.getLastProfileVersion();
	}

	public EditableDataObjectList<XContactInformation> getLstContactInformation() {
		return patient.getLstContactInformation();
	}

	public void setLastProfileVersion(Integer lastProfileVersion) {
		patient.setLastProfileVersion(lastProfileVersion);
	}

	public void setLstContactInformation(EditableDataObjectList<XContactInformation> lstContactInformation) {
		patient.setLstContactInformation(lstContactInformation);
	}

	public void addContactInformation(XContactInformation contactInformation) {
		patient.addContactInformation(contactInformation);
	}

	@Override
	public Integer getTreatingProfessionnal() {
		return patient.getTreatingProfessionnal();
	}

	public void setTreatingProfessionnal(Integer treatingProfessionnal) {
		patient.setTreatingProfessionnal(treatingProfessionnal);
	}

	public XImageDecorator getDecorators() {
		return patient.getDecorators();
	}

	public void setDecorators(XImageDecorator decorators) {
		patient.setDecorators(decorators);
	}

	public IStatus valid() {
		return patient.valid();
	}

	/**
	 * An AdHocPatient argument is unwrapped to its patient first; any other argument is passed on
	 * as given, so the result is whatever XPatient.equals decides for this object.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AdHocPatient) {
			// Replacing the argument with the other wrapper's patient makes the comparison patient
			// against patient; two wrappers built around one XPatient thus compare equal whenever
			// XPatient.equals is reflexive.
			obj = ((AdHocPatient) obj).patient;
		}
		return patient.equals(obj);
	}

	@Override
	public String getNameBirthdateSex() {
		return patient.getNameBirthdateSex();
	}

	@Override
	public int hashCode() {
		// Returns the patient's hash so that two wrappers whose patients are equal share a hash
		// code, provided XPatient keeps its own equals and hashCode consistent; that is what
		// hash-based sets and maps need from these wrappers.
		return patient.hashCode();
	}

	/**
	 * Returns the patient's clone typed as XPatient, not a new AdHocPatient; Java allows an
	 * override to narrow its return type this way, so callers get the bare patient type back.
	 */
	@Override
	public XPatient clone() {
		return patient.clone();
	}

	public IEditableDataObjectList<XPersonSite> getLstSites() {
		return patient.getLstSites();
	}

	public void setLstSites(EditableDataObjectList<XPersonSite> sites) {
		patient.setLstSites(sites);
	}

	public boolean isAssociatedWithSite(XSite site) {
		return patient.isAssociatedWithSite(site);
	}

	public final boolean equalsByTag(IMinimalEditableDataObject other) {
		return patient.equalsByTag(other);
	}

	@Override
	public XAddress getAddress1() {
		return patient.getAddress1();
	}

	@Override
	public String getStreet() {
		return patient.getStreet();
	}

	@Override
	public XCity getCity() {
		return patient.getCity();
	}

	@Override
	public XProvince getProvince() {
		return patient.getProvince();
	}

	public List<EditableDataObject.Property<?>> debug_getProperties() {
		return patient.debug_getProperties();
	}

	@Override
	public XCountry getCountry() {
		return patient.getCountry();
	}

	/**
	 * Property lists pass both ways unchanged; setProperties hands the caller's list to the
	 * patient, and getProperties returns the patient's list without copying.
	 */
	public List<EditableDataObject.Property<?>> getProperties() {
		return patient.getProperties();
	}

	public void setProperties(List<EditableDataObject.Property<?>> properties) {
		patient.setProperties(properties);
	}

	@Override
	public String getPostalCode() {
		return patient.getPostalCode();
	}

	public IObjectListener<?> getChildrenListener() {
		return patient.getChildrenListener();
	}

	@Override
	public String getNoteAddress() {
		return patient.getNoteAddress();
	}

	public void setChildrenListener(IObjectListener<?> childrenListener) {
		patient.setChildrenListener(childrenListener);
	}

	/**
	 * The index is passed to the patient as given; which entry it selects, and what happens when
	 * it is out of range, is decided there.
	 */
	public XContactInformation getContactInformation(int index) {
		return patient.getContactInformation(index);
	}

	@Override
	public XContactInformation getFirstContactInformation() {
		return patient.getFirstContactInformation();
	}

	@Override
	public XContactInformation getSecondContactInformation() {
		return patient.getSecondContactInformation();
	}

	/**
	 * Returns the patient's text, so logs and displays show a wrapper exactly as they would show
	 * the bare patient.
	 */
	@Override
	public String toString() {
		return patient.toString();
	}

	public XContactInformation getContactInformation1() {
		return patient.getContactInformation1();
	}

	@Override
	public String getFirstContactInformationContact() {
		return patient.getFirstContactInformationContact();
	}

	public XContactInformation getContactInformation2() {
		return patient.getContactInformation2();
	}

	public String getNiu() {
		return patient.getNiu();
	}

	@Override
	public String getSecondContactInformationContact() {
		return patient.getSecondContactInformationContact();
	}

	public void setNiu(String niu) {
		patient.setNiu(niu);
	}

	public List<Integer> getAllIds() {
		return patient.getAllIds();
	}

	public Integer getTypeContact1() {
		return patient.getTypeContact1();
	}

	public void setAllIds(List<Integer> allIds) {
		patient.setAllIds(allIds);
	}

	@Override
	public String getFirstContactInformationNote() {
		return patient.getFirstContactInformationNote();
	}

	public Integer getSecondContactInformationType() {
		return patient.getSecondContactInformationType();
	}

	public XPatientB2b getB2bInformation() {
		return patient.getB2bInformation();
	}

	@Override
	public String getSecondContactInformationNote() {
		return patient.getSecondContactInformationNote();
	}

	public void setB2bInformation(XPatientB2b b2bInformation) {
		patient.setB2bInformation(b2bInformation);
	}

	@Override
	public String getEmailPrincContact() {
		return patient.getEmailPrincContact();
	}

	public Boolean getIsSensible() {
		return patient.getIsSensible();
	}

	public void setIsSensible(Boolean isSensible) {
		patient.setIsSensible(isSensible);
	}

	@Override
	public Boolean getIsScanned() {
		return patient.getIsScanned();
	}

	public void setIsScanned(Boolean isScanned) {
		patient.setIsScanned(isScanned);
	}

	public XContactInformation getEmailPrinc() {
		return patient.getEmailPrinc();
	}

	@Override
	public IEditableDataObjectList<XPatientValue> getLstPatientAlerts() {
		return patient.getLstPatientAlerts();
	}

	public void setLstPatientAlerts(IEditableDataObjectList<XPatientValue> patientAlerts) {
		patient.setLstPatientAlerts(patientAlerts);
	}

	@Override
	public String getCell() {
		return patient.getCell();
	}

	public String getCustodyTerms() {
		return patient.getCustodyTerms();
	}

	public void setCustodyTerms(String custodyTerms) {
		patient.setCustodyTerms(custodyTerms);
	}

	public XContactInformation getContactInformationCellPrinc() {
		return patient.getContactInformationCellPrinc();
	}

	/**
	 * Related patients come back as plain XPatient objects, not wrapped in AdHocPatient, and
	 * setMother and the similar setters store whatever XPatient is passed.
	 */
	public XPatient getMother() {
		return patient.getMother();
	}

	public void setMother(XPatient mother) {
		patient.setMother(mother);
	}

	public XContactInformation getContactInformationCellAutre() {
		return patient.getContactInformationCellAutre();
	}

	public XPatient getFather() {
		return patient.getFather();
	}

	public void setFather(XPatient father) {
		patient.setFather(father);
	}

	public XContactInformation getFirstPhoneNumberContactInformation() {
		return patient.getFirstPhoneNumberContactInformation();
	}

	public XPatient getTutor() {
		return patient.getTutor();
	}

	public void setTutor(XPatient tutor) {
		patient.setTutor(tutor);
	}

	public String getTutorName() {
		return patient.getTutorName();
	}

	public void setTutorName(String tutorName) {
		patient.setTutorName(tutorName);
	}

	public String getFirstPhoneNumberContact() {
		return patient.getFirstPhoneNumberContact();
	}

	public Integer getMotherId() {
		return patient.getMotherId();
	}

	/**
	 * The id setters are forwarded separately from setMother, setFather and setTutor; the wrapper
	 * does not keep an id and its object in step, that is left to XPatient.
	 */
	public void setMotherId(Integer motherId) {
		patient.setMotherId(motherId);
	}

	public String getFirstPhoneNumberContactNote() {
		return patient.getFirstPhoneNumberContactNote();
	}

	public Integer getFatherId() {
		return patient.getFatherId();
	}

	public void setFatherId(Integer fatherId) {
		patient.setFatherId(fatherId);
	}

	public Integer getTutorId() {
		return patient.getTutorId();
	}

	public Integer getIdEmailPrinc() {
		return patient.getIdEmailPrinc();
	}

	public void setTutorId(Integer tutorId) {
		patient.setTutorId(tutorId);
	}

	@Override
	public IEditableDataObjectList<XPatientProfessionnal> getLstPatientProfessionnal() {
		return patient.getLstPatientProfessionnal();
	}

	public String getEmailPrincNote() {
		return patient.getEmailPrincNote();
	}

	public void setLstPatientProfessionnal(IEditableDataObjectList<XPatientProfessionnal> lstPatientProfessionnal) {
		patient.setLstPatientProfessionnal(lstPatientProfessionnal);
	}

	public Integer getIdCell() {
		return patient.getIdCell();
	}

	@Override
	public IPartialDate getInactiveDate() {
		return patient.getInactiveDate();
	}

	public String getCellNote() {
		return patient.getCellNote();
	}

	public void setInactiveDate(IPartialDate inactiveDate) {
		patient.setInactiveDate(inactiveDate);
	}

	@Override
	public XPatientInactiveRaison getInactiveRaison() {
		return patient.getInactiveRaison();
	}

	public void setInactiveRaison(XPatientInactiveRaison inactiveRaison) {
		patient.setInactiveRaison(inactiveRaison);
	}

	public Boolean getSofyAuthorized() {
		return patient.getSofyAuthorized();
	}

	public void setSofyAuthorized(Boolean sofyAuthorized) {
		patient.setSofyAuthorized(sofyAuthorized);
	}

	public Boolean getSofySelfCheckin() {
		return patient.getSofySelfCheckin();
	}

	public void setSofySelfCheckin(Boolean sofySelfCheckin) {
		patient.setSofySelfCheckin(sofySelfCheckin);
	}

	/**
	 * Unlike the Boolean flags around it, this value is a primitive short, so it can never be null
	 * when read through the wrapper.
	 */
	public short getSofyGuardianAccess() {
		return patient.getSofyGuardianAccess();
	}

	public void setSofyGuardianAccess(short sofyGuardianAccess) {
		patient.setSofyGuardianAccess(sofyGuardianAccess);
	}

	public Integer getIdSofyLink() {
		return patient.getIdSofyLink();
	}

	public void setIdSofyLink(Integer idSofyLink) {
		patient.setIdSofyLink(idSofyLink);
	}

	/**
	 * A null idUser is passed through to the patient unchanged; the wrapper adds no consent logic,
	 * so the answer is exactly that of XPatient.hasActiveConsentement.
	 */
	@Override
	public boolean hasActiveConsentement(Integer idUser, int right) {
		return patient.hasActiveConsentement(idUser, right);
	}

	public XPersonType getPersonType() {
		return patient.getPersonType();
	}

	public void setPersonType(XPersonType personType) {
		patient.setPersonType(personType);
	}

	/**
	 * Declared final, so a subclass cannot change how this combined visibility and consent answer
	 * is obtained; both arguments reach the patient unchanged.
	 */
	public final boolean getShowToAllAndConsent(XConsentement consent, Integer idUser) {
		return patient.getShowToAllAndConsent(consent, idUser);
	}

	@Override
	public XInscriptionStatus getB2bStatus() {
		return patient.getB2bStatus();
	}

	/**
	 * The indexed code and date getters pass the index unchanged; the numbered getters below
	 * forward on their own, so the wrapper does not route them through these indexed methods.
	 */
	public XDisabilityCode getXDisabilityCode(int index) {
		return patient.getXDisabilityCode(index);
	}

	public LocalDate getXDisabilityDate(int index) {
		return patient.getXDisabilityDate(index);
	}

	@Override
	public XDisabilityCode getB2bDisabilityCode1() {
		return patient.getB2bDisabilityCode1();
	}

	@Override
	public XDisabilityCode getB2bDisabilityCode2() {
		return patient.getB2bDisabilityCode2();
	}

	@Override
	public XDisabilityCode getB2bDisabilityCode3() {
		return patient.getB2bDisabilityCode3();
	}

	/**
	 * Each numbered date getter forwards on its own to the patient, in parallel with the numbered
	 * code getters above.
	 */
	public LocalDate getB2bDisabilityDate1() {
		return patient.getB2bDisabilityDate1();
	}

	public LocalDate getB2bDisabilityDate2() {
		return patient.getB2bDisabilityDate2();
	}

	public LocalDate getB2bDisabilityDate3() {
		return patient.getB2bDisabilityDate3();
	}
}
