/*
 * Stands in for a patient that could not be found, implementing IPatient so callers can keep one
 * code path instead of testing for null. Apart from getId, each getter that returns an object
 * answers null, and each list getter answers an empty list. The two consent checks answer true
 * whatever their arguments. The only identifying value is the id Integer.MIN_VALUE, exposed both
 * as a constant and by getId, so callers can detect the placeholder by id or with equals. Setters
 * and initialize change nothing, and the class keeps no instance state.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XDisabilityCode;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2b;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XPatientIdentifier;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectListReader;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientValue;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Collections;
import java.util.List;

/**
 * Each instance behaves identically because there are no instance fields. The implicit public
 * constructor still allows instances besides the shared one, and equals treats them as
 * interchangeable.
 */
public final class NotFoundPatient implements IPatient {
   /**
    * Fixed serial version for Java serialization. A deserialized copy is a new object, yet equals
    * still matches it because the test is by type alone.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Marker id, the same value getId returns. It is a boxed Integer outside the small-value cache
    * of Integer.valueOf, so compare ids with equals rather than ==, since two boxings of MIN_VALUE
    * are generally different objects.
    */
   public static final Integer id = Integer.MIN_VALUE;
   /**
    * Shared instance. With no state to protect, it can be handed to any caller that needs to
    * represent a missing patient.
    */
   public static final NotFoundPatient instance = new NotFoundPatient();

   @Override
   public boolean equals(Object obj) {
      return obj instanceof NotFoundPatient;
   }

   /**
    * Null here, unlike getId, which answers the marker value, so code reading the person id sees
    * no id at all.
    */
   public Integer getIdPerson() {
      return null;
   }

   public Boolean getIsDeleted() {
      return null;
   }

   public String getMidInitial() {
      return null;
   }

   public XImageDecorator getDecorators() {
      return null;
   }

   /**
    * Returns the shared empty list instead of null, so callers can iterate sites without a null
    * check. The other list getters below return the same constant, except getAllIds.
    */
   public IEditableDataObjectList<XPersonSite> getLstSites() {
      return EditableDataObjectList.EMPTY_LIST;
   }

   /**
    * Ignored: getId keeps answering Integer.MIN_VALUE after any call, whatever id was passed.
    */
   public void setId(Integer id) {
   }

   /**
    * Nothing to load or reset, because the object carries no data.
    */
   public void initialize() {
   }

   @Override
   public Integer getId() {
      return Integer.MIN_VALUE;
   }

   /**
    * Empty, so the marker id from getId does not appear among all ids. Code that searches this
    * list will not find the placeholder.
    */
   public List<Integer> getAllIds() {
      return Collections.EMPTY_LIST;
   }

   @Override
   public String getFirstName() {
      return null;
   }

   @Override
   public String getLastName() {
      return null;
   }

   @Override
   public String getName() {
      return null;
   }

   @Override
   public String getNameBirthdateSex() {
      return null;
   }

   @Override
   public String getPatientRecordNumber() {
      return null;
   }

   @Override
   public String getHealthInsuranceNumber() {
      return null;
   }

   @Override
   public String getExpirationCAM() {
      return null;
   }

   @Override
   public Integer getTreatingProfessionnal() {
      return null;
   }

   @Override
   public LocalDate getBirthDate() {
      return null;
   }

   @Override
   public String getGender() {
      return null;
   }

   public Short getRace() {
      return null;
   }

   @Override
   public Short getAge() {
      return null;
   }

   @Override
   public IPatient clone() {
      return null;
   }

   public String getTitle() {
      return null;
   }

   public Boolean getIsSensible() {
      return null;
   }

   public Short getBloodType() {
      return null;
   }

   @Override
   public String getFormatedHealthInsuranceNumber() {
      return null;
   }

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
   public IEditableDataObjectListReader<XConsentement> getConsentement() {
      return EditableDataObjectList.EMPTY_LIST;
   }

   @Override
   public IEditableDataObjectListReader<XPatientIdentifier> getLstPatientIdentifier() {
      return EditableDataObjectList.EMPTY_LIST;
   }

   @Override
   public IEditableDataObjectListReader<XPatientProfessionnal> getLstPatientProfessionnal() {
      return EditableDataObjectList.EMPTY_LIST;
   }

   public LocalDate getLastVerificationDate() {
      return null;
   }

   public LocalDate getLastActivityDate() {
      return null;
   }

   public String getFatherName() {
      return null;
   }

   public String getSpouseName() {
      return null;
   }

   public String getMotherName() {
      return null;
   }

   public Integer getLastProfileVersion() {
      return null;
   }

   public Boolean getSofyAuthorized() {
      return null;
   }

   public Boolean getSofySelfCheckin() {
      return null;
   }

   /**
    * The primitive return type cannot be null, so 0 is returned in place of the null the other
    * getters give.
    */
   public short getSofyGuardianAccess() {
      return 0;
   }

   public String getNiu() {
      return null;
   }

   public XPatientB2b getB2bInformation() {
      return null;
   }

   @Override
   public IEditableDataObjectListReader<XPatientValue> getLstPatientAlerts() {
      return EditableDataObjectList.EMPTY_LIST;
   }

   public String getCustodyTerms() {
      return null;
   }

   @Override
   public String getFormatedExpirationCAM() {
      return null;
   }

   @Override
   public String getFormatedPatientRecordNumber() {
      return null;
   }

   public XPatient getMother() {
      return null;
   }

   public XPatient getFather() {
      return null;
   }

   public XPatient getTutor() {
      return null;
   }

   public String getTutorName() {
      return null;
   }

   public Integer getMotherId() {
      return null;
   }

   public Integer getFatherId() {
      return null;
   }

   public Integer getTutorId() {
      return null;
   }

   public Integer getVersion() {
      return null;
   }

   @Override
   public XInscriptionStatus getB2bStatus() {
      return null;
   }

   public LocalDate getB2bDisabilityDate3() {
      return null;
   }

   public LocalDate getB2bDisabilityDate2() {
      return null;
   }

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

   /**
    * Null for any cpt, whether in or out of range; no index check is made.
    */
   public LocalDate getXDisabilityDate(int cpt) {
      return null;
   }

   /**
    * Same as getXDisabilityDate: null for every counter value, and no bounds are checked.
    */
   public XDisabilityCode getXDisabilityCode(int cpt) {
      return null;
   }

   /**
    * True whatever consent and user id are passed, including null for either.
    */
   public boolean getShowToAllAndConsent(XConsentement xCurrentConsentement, Integer idUser) {
      return true;
   }

   @Override
   public boolean hasActiveConsentement(Integer idUser, int right) {
      return true;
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

   /**
    * Null like the other name getters, so display code must supply its own text for a missing
    * patient.
    */
   public String getFirstAndLastName() {
      return null;
   }

}
