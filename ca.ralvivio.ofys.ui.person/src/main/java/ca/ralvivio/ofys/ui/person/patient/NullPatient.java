/*
 * Stands in for a missing patient behind the IPatient interface, so code can hold a patient
 * reference without checking the reference itself for null. It has no instance state. Scalar
 * getters answer null and list getters answer an empty list. getSofyGuardianAccess answers 0, and
 * the two consent checks answer true. setId, initialize and clone change or create nothing. Any
 * two instances behave the same, and callers must still handle the null values that individual
 * getters return.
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
 * Final, so no subclass can override the fixed answers below.
 */
public final class NullPatient implements IPatient
{

    private static final long serialVersionUID = 1L;

    @Override
    public Integer getId()
    {
        // Null rather than a sentinel number, so unboxing the result to int throws
        // NullPointerException; compare or unbox only after a null check.
        return null;
    }

    public List<Integer> getAllIds()
    {
        // Collections.emptyList is immutable, so a caller that tries to add to this result gets
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    /**
     * The argument is discarded and getId keeps returning null, so assigning an id does not turn
     * this object into a real patient.
     */
    public void setId(final Integer id)
    {

    }

    @Override
    public String getFirstName()
    {
        return null;
    }

    @Override
    public String getLastName()
    {
        return null;
    }

    @Override
    public String getName()
    {
        // Name getters return null, not an empty string, so calling a method on the result throws,
        // and string concatenation shows the word null.
        return null;
    }

    @Override
    public String getNameBirthdateSex()
    {
        return null;
    }

    @Override
    public String getPatientRecordNumber()
    {
        return null;
    }

    @Override
    public String getHealthInsuranceNumber()
    {
        return null;
    }

    @Override
    public String getExpirationCAM()
    {
        return null;
    }

    @Override
    public String getFormatedExpirationCAM()
    {
        return null;
    }

    @Override
    public String getFormatedHealthInsuranceNumber()
    {
        return null;
    }

    @Override
    public String getFormatedPatientRecordNumber()
    {
        return null;
    }

    @Override
    public Integer getTreatingProfessionnal()
    {
        return null;
    }

    @Override
    public LocalDate getBirthDate()
    {
        // getAge below does not derive an age from this date; it also returns null.
        return null;
    }

    @Override
    public String getGender()
    {
        return null;
    }

    public Short getRace()
    {
        return null;
    }

    @Override
    public Short getAge()
    {
        return null;
    }

    @Override
    public IPatient clone()
    {
        // Returns null instead of a copy, so a caller that clones before editing gets no object
        // back and must handle null.
        return null;
    }

    public String getTitle()
    {
        return null;
    }

    public Boolean getIsSensible()
    {
        // Boolean getters return null, not FALSE, so unboxing them to boolean throws; a
        // Boolean.TRUE.equals check reads them as false.
        return null;
    }

    public Short getBloodType()
    {
        return null;
    }

    public String getMessageAppointment()
    {
        return null;
    }

    @Override
    public Boolean getIsScanned()
    {
        return null;
    }

    @Override
    public IPartialDate getInactiveDate()
    {
        return null;
    }

    @Override
    public XPatientInactiveRaison getInactiveRaison()
    {
        return null;
    }

    @Override
    public IEditableDataObjectListReader<XConsentement> getConsentement()
    {
        // Each list getter returns the shared EMPTY_LIST constant instead of a new list, so
        // callers can iterate without a null check and see zero elements.
        return EditableDataObjectList.EMPTY_LIST;
    }

    @Override
    public IEditableDataObjectListReader<XPatientIdentifier> getLstPatientIdentifier()
    {
        return EditableDataObjectList.EMPTY_LIST;
    }

    @Override
    public IEditableDataObjectListReader<XPatientProfessionnal> getLstPatientProfessionnal()
    {
        return EditableDataObjectList.EMPTY_LIST;
    }

    public LocalDate getLastVerificationDate()
    {
        return null;
    }

    public LocalDate getLastActivityDate()
    {
        return null;
    }

    public String getFatherName()
    {
        return null;
    }

    public String getSpouseName()
    {
        return null;
    }

    public String getMotherName()
    {
        return null;
    }

    public Integer getLastProfileVersion()
    {
        return null;
    }

    public Integer getIdPerson()
    {
        return null;
    }

    public Boolean getSofyAuthorized()
    {
        return null;
    }

    public Boolean getSofySelfCheckin()
    {
        return null;
    }

    public short getSofyGuardianAccess()
    {
        // A primitive short cannot be null, so this getter returns 0 where the Boolean getters
        // return null.
        return 0;
    }

    /**
     * Does nothing because there is no state to load, so the getters give the same results whether
     * it runs before or after them.
     */
    public void initialize()
    {

    }

    public Boolean getIsDeleted()
    {
        return null;
    }

    public String getMidInitial()
    {
        return null;
    }

    public String getNiu()
    {
        return null;
    }

    public IEditableDataObjectList<XPersonSite> getLstSites()
    {
        // Typed as an editable list, unlike the reader types above, yet it still returns the
        // shared EMPTY_LIST constant rather than a list owned by this object.
        return EditableDataObjectList.EMPTY_LIST;
    }

    public XPatientB2b getB2bInformation()
    {
        return null;
    }

    public XImageDecorator getDecorators()
    {
        return null;
    }

    @Override
    public IEditableDataObjectListReader<XPatientValue> getLstPatientAlerts()
    {
        return EditableDataObjectList.EMPTY_LIST;
    }

    public String getCustodyTerms()
    {
        return null;
    }

    public XPatient getMother()
    {
        return null;
    }

    public XPatient getFather()
    {
        return null;
    }

    public XPatient getTutor()
    {
        return null;
    }

    public String getTutorName()
    {
        return null;
    }

    public Integer getMotherId()
    {
        return null;
    }

    public Integer getFatherId()
    {
        return null;
    }

    public Integer getTutorId()
    {
        return null;
    }

    public Integer getVersion()
    {
        return null;
    }

    @Override
    public XInscriptionStatus getB2bStatus()
    {
        return null;
    }

    public LocalDate getB2bDisabilityDate3()
    {
        return null;
    }

    public LocalDate getB2bDisabilityDate2()
    {
        return null;
    }

    public LocalDate getB2bDisabilityDate1()
    {
        return null;
    }

    @Override
    public XDisabilityCode getB2bDisabilityCode3()
    {
        return null;
    }

    @Override
    public XDisabilityCode getB2bDisabilityCode2()
    {
        return null;
    }

    @Override
    public XDisabilityCode getB2bDisabilityCode1()
    {
        return null;
    }

    public LocalDate getXDisabilityDate(final int number)
    {
        // The slot number is ignored: any number, in range or not, gives null, the same as
        // getB2bDisabilityDate1 to 3.
        return null;
    }

    public XDisabilityCode getXDisabilityCode(final int number)
    {
        // Likewise ignores the slot number and gives null, the same as getB2bDisabilityCode1 to 3.
        return null;
    }

    public boolean getShowToAllAndConsent(final XConsentement oConsentToView, final Integer loggedUserProId)
    {
        // Returns true for any consent and user id, even when both are null, so a consent-based
        // visibility check never hides this object.
        return true;
    }

    @Override
    public boolean hasActiveConsentement(final Integer idProfessionnal, final int oyesNo)
    {
        // Also true for any professional id, null included, and for any oyesNo value.
        return true;
    }

    @Override
    public String getCell()
    {
        return null;
    }

    @Override
    public String getEmailPrincContact()
    {
        return null;
    }

    @Override
    public XContactInformation getSecondContactInformation()
    {
        return null;
    }

    @Override
    public XContactInformation getFirstContactInformation()
    {
        return null;
    }

    @Override
    public XAddress getAddress1()
    {
        return null;
    }

    @Override
    public XCountry getCountry()
    {
        return null;
    }

    @Override
    public String getNote()
    {
        return null;
    }

    @Override
    public XProvince getProvince()
    {
        return null;
    }

    @Override
    public XCity getCity()
    {
        return null;
    }

    @Override
    public String getPostalCode()
    {
        return null;
    }

    @Override
    public String getStreet()
    {
        return null;
    }

    @Override
    public String getFirstContactInformationContact()
    {
        return null;
    }

    @Override
    public String getFirstContactInformationNote()
    {
        return null;
    }

    @Override
    public String getSecondContactInformationContact()
    {
        return null;
    }

    @Override
    public String getSecondContactInformationNote()
    {
        return null;
    }

    @Override
    public String getNoteAddress()
    {
        return null;
    }

    public String getFirstAndLastName()
    {
        return null;
    }

}
