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
     * Find the appointment information for billing this professional on the given date.
     * @param idProfessionnal the id of the professional.
     * @param date the date of the appointment.
     */
    public ReturnObject findAppointmentForBilling(int idProfessionnal, LocalDate date);
    
    /**
     * Find all the billing not yet sent by the given professional.
     */
    public ReturnObject findBillingNotSentByProfessionnal(int professionalId);
    
    /**
     * The ids may come in any Collection, not only a List.
     */
    public ReturnObject loadBilling(Collection<Integer> billingIds);
    
    public ReturnObject findBilling(XBillingSearchCriteria criteria);
    
    public ReturnObject findImmunization(String serviceCode);

    /**
     * Both ends of the range are given as LocalDate.
     */
    public ReturnObject getAllCommunicationLog(LocalDate startDate, LocalDate endDate);

    public ReturnObject getCommunicationLog(int idCommunicationLog);

    public ReturnObject getNewDefaultBilling(int idProfessionnal);
    
    /**
     * These four take different kinds of id (billing or appointment ids); passing one kind
     * where another is expected is not caught by the types.
     */
    public ReturnObject createNewBillingSamePatient(int billingId);
    public ReturnObject createNewBillingSameService(int idBilling);
    public ReturnObject doNotBillThisAppointment(int idAppointment);
    public ReturnObject createNewBillingFromAppointment(int idBilling, int idAppointment);
    
    /**
     * Takes the generic IDataObject rather than a billing-specific type.
     */
    public ReturnObject validForSave(IDataObject dataObject);
}
