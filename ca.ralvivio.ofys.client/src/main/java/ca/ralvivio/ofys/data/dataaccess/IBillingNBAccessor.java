package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.billingnb.XBillingSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Collection;

public interface IBillingNBAccessor extends ISaveAccessor, IDeleteAccessor {
    /**
     * Find all the billing not yet sent. No arguments.
     */
    public ReturnObject findAllBillingNotSent();
    
    /**
     * Find the appointment information for billing this patient on the given date.
     * @param patientId the id of the patient.
     * @param date the date of the appointment.
     */
    public ReturnObject findAppointmentForBilling(int patientId, LocalDate date);
    
    /**
     * Find all the billing not yet sent by the given professional.
     */
    public ReturnObject findBillingNotSentByProfessionnal(int professionalId);
    
    /**
     * The ids may come in any Collection, not only a List.
     */
    public ReturnObject loadBilling(Collection<Integer> billingIds);
    
    public ReturnObject findBilling(XBillingSearchCriteria criteria);
    
    public ReturnObject findImmunization(String immunizationId);

    /**
     * Both ends of the range are given as LocalDate.
     */
    public ReturnObject getAllCommunicationLog(LocalDate startDate, LocalDate endDate);

    public ReturnObject getCommunicationLog(int patientId);

    public ReturnObject getNewDefaultBilling(int patientId);
    
    /**
     * These four take different kinds of id (billingId, caiId, capId, datId); passing one kind
     * where another is expected is not caught by the types.
     */
    public ReturnObject createNewBillingSamePatient(int billingId);
    public ReturnObject createNewBillingSameService(int caiId);
    public ReturnObject doNotBillThisAppointment(int capId);
    public ReturnObject createNewBillingFromAppointment(int capId, int datId);
    
    /**
     * Takes the generic IDataObject rather than a billing-specific type.
     */
    public ReturnObject validForSave(IDataObject dataObject);
}
