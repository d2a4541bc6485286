/*
 * Gives dashboard code blocking calls for encounter notes, billing status, prescriptions, code
 * lookups, plans, favorites and AI encounter summaries by forwarding each request to the encounter
 * accessor taken from the running Application. Most methods hand back the accessor's ReturnObject
 * unchanged, while findCSummaryByPatient and savePlan unwrap the payload into a typed object. The
 * favorite prescription, prescription search, device name, follow-up, fact type and AI summary
 * methods wrap the call in a try block. If the call throws, they return a fresh ReturnObject whose
 * MultiStatus carries ERROR severity and the exception message, and the exception does not
 * propagate. The only shared state is the accessor field and the static logger.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.IEncounterAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CSummary;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterModificationRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPlan;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;
import ca.ralvivio.util1.date.LocalDate;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class EncounterSyncAccessorClient extends AbstractDashboardAccessorClient {


    /**
     * Used only when the favorite prescription, prescription search and device name calls fail;
     * the other guarded methods report errors only through the returned status.
     */
    private final static Logger logger = Logger.getLogger(EncounterSyncAccessorClient.class.getName());
    /**
     * Resolved once per instance in the field initializer, so an instance can only be built once
     * Application.get() returns an application whose data accessors are available; every method
     * below goes through this one accessor.
     */
    private final IEncounterAccessor accessor = Application.get().getDataAccessors().getEncounterAccessor();

    public EncounterSyncAccessorClient() {
    }

    public ReturnObject findAllNotesIncludingRevisionsAndDeletedByEncounterAnchor(int encAnchorId) {
        return accessor.findAllNotesIncludingRevisionsAndDeletedByEncounterAnchor(encAnchorId);
    }

    public ReturnObject findPatientEncStatusFactByDate(Integer onDate, Integer toDate) {
        ReturnObject response = accessor.findPatientEncStatusFactByDate(onDate, toDate);
        return response;
    }

    public ReturnObject findStatusFacture(String factId) {
        ReturnObject response = accessor.findStatusFacture(factId);
        return response;
    }

    public ReturnObject findEncountersIdByDate(Integer onDate) {
        ReturnObject response = accessor.findEncountersIdByDate(onDate);
        return response;
    }

    public ReturnObject findCEncountersByPatient(int patientId, boolean onlyLast5Last3y) {
        ReturnObject response = accessor.findCEncountersByPatient(patientId, onlyLast5Last3y);
        return response;
    }

    /**
     * Reorders the arguments for findPrescriptions2, which takes the start date, the end date and
     * then the patient id.
     */
    public ReturnObject getAllPrescriptionForThisPatientAndDates  (Integer patId , LocalDate start , LocalDate end)
    {
        return accessor.findPrescriptions2(start, end, patId);
    }

    public ReturnObject findCodeByCode (String code , String classification)
    {
        return accessor.findCodeByCode(code , classification);

    }

    public ReturnObject findCode (String code , String classification)
    {
        return accessor.findCode(code , classification);
    }

    /**
     * Returns the payload cast to CSummary whether it came back as a byte array, which is
     * deserialised first, or as an object; any other payload type fails the cast with
     * ClassCastException.
     */
    public CSummary findCSummaryByPatient(int id) {
        CSummary x;
        ReturnObject ro =  accessor.findCSummaryByPatient(id);

        // The summary may arrive compressed
        if (ro.getObj()  instanceof byte[])
            x = (CSummary) LZMAClientSerialiser.deserialize((byte[]) ro.getObj(), true);
        else
            x = (CSummary)ro.getObj();
        return x;
    }



    /**
     * Saves with the second argument true, as save below does, and casts the payload to XPlan, so
     * a null payload yields null and a payload of another type throws ClassCastException.
     */
    public XPlan savePlan(XPlan plan) {

        ReturnObject res = accessor.save(plan, true);
        return (XPlan) res.getObj();
    }

    public ReturnObject save(XEncounterModificationRequest objectToSave)
    {
        ReturnObject res = accessor.save(objectToSave ,true);
        return res;
    }

    public ReturnObject saveEncLabel(String className ,   Integer id , Integer encLabel)
    {
        ReturnObject res = accessor.saveEncLabel(className , id ,encLabel );
        return res;
    }

    public ReturnObject saveImportance(String tableName ,  Integer[] ids ,Integer[] imps ,Integer idPatient)
    {
        ReturnObject res = accessor.saveImportance(tableName , ids ,imps ,idPatient );
        return res;
    }

    /**
     * Adds a whole prescription object to a professional's favorites by passing null for the
     * prescription id; the overload below passes the id and null for the object, so each overload
     * gives the accessor exactly one of the two.
     */
    public ReturnObject  addToFavPrescription(Integer idProf , XPrescription rx )
    {
        // Created before the call so that, if the accessor throws, there is still an object to
        // carry the error status; on success it is replaced by the accessor's own response.
        ReturnObject ro =  new ReturnObject();
        MultiStatus ms = new MultiStatus();
        try {
            ro =    accessor.addToFavPrescription(idProf , null ,rx );
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to add prescription to favorites. " + rx, e);
            ms.setSeverity(IStatus.Severity.ERROR);
            ms.setMessage(ExceptionUtils.getMessage(e));
            ro.setStatus(ms);
        }
        return ro;
    }

    public ReturnObject  addToFavPrescription(Integer idProf , Integer idRx )
    {
        ReturnObject ro =  new ReturnObject();
        MultiStatus ms = new MultiStatus();
        try {
            ro =   accessor.addToFavPrescription(idProf , idRx , null );
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to add prescription to favorites. " + idRx, e);
            ms.setSeverity(IStatus.Severity.ERROR);
            ms.setMessage(ExceptionUtils.getMessage(e));
            ro.setStatus(ms);
        }
        return ro;
    }


    public ReturnObject findFavPrescription (Integer idProf)
    {
        ReturnObject res = accessor.findFavPrescription(idProf);
        return res;
    }

    public ReturnObject removeFromFavPrescription(Integer idRx)
    {
        ReturnObject ro =  new ReturnObject();
        MultiStatus ms = new MultiStatus();
        try {
            ro =   accessor.removeFromFavPrescription(idRx );
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to remove prescription from favorites. " + idRx, e);
            ms.setSeverity(IStatus.Severity.ERROR);
            ms.setMessage(ExceptionUtils.getMessage(e));
            ro.setStatus(ms);
        }
        return ro;
    }


    /**
     * Asks findPrescriptions2 for the window from fifteen years before today up to today, computed
     * at each call; unlike getAllPrescriptionForThisPatientAndDates, the caller cannot choose the
     * dates.
     */
    public ReturnObject searchPrescriptionByPatient(Integer idPt) {
        ReturnObject ro = new ReturnObject();
        MultiStatus ms = new MultiStatus();
        try {
            LocalDate start = LocalDate.today().plusYear(-15);
            LocalDate end = LocalDate.today();

            ro = accessor.findPrescriptions2(start, end, idPt);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to searchInactivePrescription for " + idPt, e);
            ms.setSeverity(IStatus.Severity.ERROR);
            ms.setMessage(ExceptionUtils.getMessage(e));
            ro.setStatus(ms);
        }
        return ro;
    }

    public ReturnObject findDevicesNames(String text) {
        ReturnObject ro = new ReturnObject();
        MultiStatus ms = new MultiStatus();
        try {
            ro = accessor.findDevicesNames(text);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to find devices names with text " + text, e);
            ms.setSeverity(IStatus.Severity.ERROR);
            ms.setMessage(ExceptionUtils.getMessage(e));
            ro.setStatus(ms);
        }
        return ro;
    }

    /**
     * Unlike the guarded methods above, this one and the two after it turn an exception into an
     * ERROR status without writing to the log.
     */
    public ReturnObject findFollowUp() {
        ReturnObject ro = new ReturnObject();
        MultiStatus ms = new MultiStatus();
        try {
            ro = accessor.findFollowUp();
        } catch (Exception e) {

            ms.setSeverity(IStatus.Severity.ERROR);
            ms.setMessage(ExceptionUtils.getMessage(e));
            ro.setStatus(ms);
        }
        return ro;
    }

    public ReturnObject saveFactType(Integer idEncounterAnchor, Integer idProf, Integer idPat, Integer idFactType, String factUid) {
        ReturnObject ro = new ReturnObject();
        MultiStatus ms = new MultiStatus();
        try {
            ro = accessor.saveFactType(idEncounterAnchor, idProf, idPat, idFactType, factUid);
        } catch (Exception e) {

            ms.setSeverity(IStatus.Severity.ERROR);
            ms.setMessage(ExceptionUtils.getMessage(e));
            ro.setStatus(ms);
        }
        return ro;
    }

    /**
     * Sends the encounter, already serialised as JSON, together with its anchor and patient ids;
     * the result or the error status comes back in the ReturnObject.
     */
    public ReturnObject aiGenerateEncSumary(Integer idEncAnc, Integer idPat, String encAsJson) {
        ReturnObject ro = new ReturnObject();
        MultiStatus ms = new MultiStatus();
        try {
            ro = accessor.aiGenerateEncSumary(idEncAnc, idPat, encAsJson );
        } catch (Exception e) {

            ms.setSeverity(IStatus.Severity.ERROR);
            ms.setMessage(ExceptionUtils.getMessage(e));
            ro.setStatus(ms);
        }
        return ro;
    }


}
