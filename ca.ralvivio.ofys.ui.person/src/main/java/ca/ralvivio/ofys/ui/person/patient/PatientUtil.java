/*
 * Turns loosely typed patient references (patient objects, wrappers, list entries or bare Integer
 * ids) into the specific patient type a caller needs. When only an id is available, the helpers
 * fetch the patient synchronously through PatientAccessorClient with the application's current
 * session. Each public converter returns null for null input and throws IllegalArgumentException
 * for a type it does not handle. The private Sync helpers show any fetch exception through
 * MessageUtil and return null, so callers must expect null even for non-null input. valid hands
 * patient validation to the INamValidatorService registered with PersonUiPlugin.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.person.INamValidatorService;
import ca.ralvivio.ofys.data.dataaccess.PatientAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.IDDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientListText;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class PatientUtil
{
    private static final Logger    logger  = Logger.getLogger(PatientUtil.class.getName());
    
    public static IPatient getIPatientOrBasePatient(Object patient)
    {
        if (patient == null)
        {
            return null;
        }
        // The sentinel check compares the sentinel's id with the argument and runs before every
        // other test, so a value equal to that id maps to NotFoundPatient.instance instead of
        // being looked up.
        if (NotFoundPatient.id.equals(patient))
        {
            return NotFoundPatient.instance;
        }
        if (patient instanceof IPatient)
        {
            return (IPatient) patient;
        }
        else if (patient instanceof IPatientRelated)
        {
            return ((IPatientRelated) patient).getPatient();
        }
        else
        {
            // Everything else goes through getBasePatient, which may perform a blocking fetch or
            // throw IllegalArgumentException.
            return getBasePatient(patient);
        }
    }
    
    
    public static XBasePatient getBasePatient(Object patient)
    {
        if (patient == null)
        {
            return null;
        }
        if (patient instanceof XBasePatient)
        {
            // An XBasePatient is returned as the same object, with no server call.
            return (XBasePatient) patient;
        }
        if (patient instanceof XPatient)
        {
            XPatient p = (XPatient) patient;
            // A full XPatient is converted locally into a new XBasePatient, so no fetch happens.
            return new XBasePatient(p);
        }
        else if (patient instanceof IDDataObject)
        {
            // Any other object carrying an id is reloaded from the server by that id.
            return getBasePatientSync(((IDDataObject) patient).getId());
        }
        else if (patient instanceof Integer)
        {
            return getBasePatientSync((Integer) patient);
        }
        else if (patient instanceof XPatientListText)
        {
            return ((XPatientListText) patient).getBasePatient();
        }
        else if (patient instanceof IPatientRelated)
        {
            return getBasePatient(((IPatientRelated) patient).getPatient());
        }
        // Reached only when no branch matched; the message embeds the argument's toString.
        throw new IllegalArgumentException("unsupported type " + patient);
    }
    
    private static XBasePatient getBasePatientSync(Integer id)
    {
        if (id == null)
        {
            return null;
        }
        try
        {
            // The call blocks the calling thread; any exception is shown to the user and becomes a
            // null result.
            return PatientAccessorClient.getInstance().getBasePatientSync(id,
                    Application.get().getGlobalInstances().getSession(), id);
        }
        catch (Exception e)
        {
            MessageUtil.unexpectedExceptionMsg(e);
            return null;
        }
    }
    
    public static XPatient getSimplePatient(Object patient)
    {
        if (patient == null)
        {
            return null;
        }
        if (patient instanceof XPatient)
        {
            return (XPatient) patient;
        }
        else if (patient instanceof XBasePatient)
        {
            // Unlike getBasePatient, a base patient here is reloaded by id rather than converted
            // in memory.
            return getSimplePatientSync(((XBasePatient) patient).getId());
        }
        else if (patient instanceof IDDataObject)
        {
            return getSimplePatientSync(((IDDataObject) patient).getId());
        }
        else if (patient instanceof Integer)
        {
            return getSimplePatientSync((Integer) patient);
        }
        else if (patient instanceof IPatientRelated)
        {
            // Wrappers recurse on their patient, so nested wrappers unwind until a handled type is
            // found.
            return getSimplePatient(((IPatientRelated) patient).getPatient());
        }
        throw new IllegalArgumentException("unsupported type " + patient);
    }
    
    private static XPatient getSimplePatientSync(Integer id)
    {
        if (id == null)
        {
            return null;
        }
        try
        {
            return PatientAccessorClient.getInstance().getSimplePatientSync(id,
                    Application.get().getGlobalInstances().getSession(), id);
        }
        catch (Exception e)
        {
            MessageUtil.unexpectedExceptionMsg(e);
            return null;
        }
    }
    
    /**
     * Same contract as getSimplePatient but without IPatientRelated support; an XPatientListText
     * supplies its own XPatient without a fetch, and the fetch goes through getPatientSync.
     */
    public static XPatient getXPatient(Object patient)
    {
        if (patient == null)
        {
            return null;
        }
        if (patient instanceof XPatient)
        {
            return (XPatient) patient;
        }
        if (patient instanceof XPatientListText)
        {
            return ((XPatientListText) patient).getPatient();
        }
        if (patient instanceof XBasePatient)
        {
            return getPatientSync(((XBasePatient) patient).getId());
        }
        if (patient instanceof IDDataObject)
        {
            return getPatientSync(((IDDataObject) patient).getId());
        }
        if (patient instanceof Integer)
        {
            return getPatientSync((Integer) patient);
        }
        throw new IllegalArgumentException("unsupported type " + patient);
    }
    
    private static XPatient getPatientSync(Integer id)
    {
        if (id == null)
        {
            return null;
        }
        try
        {
            // This accessor takes the session first and the id once, unlike the other two fetch
            // helpers.
            return PatientAccessorClient.getInstance().getPatientSync(Application.get().getGlobalInstances().getSession(), id);
        }
        catch (Exception e)
        {
            MessageUtil.unexpectedExceptionMsg(e);
            return null;
        }
    }
    
    public static IStatus valid(IPatient patient, boolean showMessageToUser)
    {
        INamValidatorService service = PersonUiPlugin.getDefault().getNamValidatorService();
        // With no registered service, validation is skipped and the patient is reported as OK;
        // only a WARNING log records it.
        if (service == null)
        {
            logger.log(Level.WARNING, "no INamValidatorService is registered");
            return Status.OK_STATUS;
        }
        IStatus status = service.valid(patient);
        // The status is passed to MessageUtil.show whatever its severity, and it is returned
        // either way.
        if (showMessageToUser)
        {
            MessageUtil.show(status);
        }
        return status;
    }
}
