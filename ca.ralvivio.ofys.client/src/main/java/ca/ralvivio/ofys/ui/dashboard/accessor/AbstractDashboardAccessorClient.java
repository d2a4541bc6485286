/*
 * Saves a data object through a caller-supplied ISaveAccessor under the current session and, when
 * the result allows proceeding, broadcasts the saved object as a data-object update. Objects that
 * can validate themselves are checked locally before the accessor is called. The dashboard
 * accessor clients extend this class and inherit this save path.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.ISaveAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AbstractDashboardAccessorClient {

  private static final Logger logger = Logger.getLogger(AbstractDashboardAccessorClient.class.getName());

  /**
   * A missing session, a failed validation and an exception from the accessor each come back as a
   * ReturnObject whose status carries the problem, not as a thrown exception.
   */
  @SuppressWarnings("rawtypes")
  public ReturnObject save(final IDataObject dataObject, boolean askQuestion, final ISaveAccessor accessor) {
    ReturnObject returnObject = null;

    XSession session = Application.get().getGlobalInstances().getSession();
    if (session != null) {
      try {
        // Editable objects are validated first, and a failed check skips the accessor call; any
        // other object goes straight to the accessor.
        if (dataObject instanceof IMinimalEditableDataObject) {
          IStatus validStatus = ((IMinimalEditableDataObject) dataObject).valid();
          IStatus validQuestionStatus = ((IMinimalEditableDataObject) dataObject).validQuestion();

          if (validStatus.isOK() && validQuestionStatus.isOK()) {
            returnObject = accessor.save(dataObject, askQuestion);
          } else {
            returnObject = new ReturnObject();
            returnObject.setObj(dataObject);
            // Only one failure is reported: if both checks fail, only validStatus is added and
            // validQuestionStatus is left out.
            if (!validStatus.isOK()) {
              returnObject.getStatus().add(validStatus);
            } else if (!validQuestionStatus.isOK()) {
              returnObject.getStatus().add(validQuestionStatus);
            }
          }
        } else {
          returnObject = accessor.save(dataObject, askQuestion);
        }
      } catch (Exception e) {
        logger.log(Level.SEVERE, String.format("Error in save call. {session=%s, dataObject=%s }", session, dataObject),
            e);
        returnObject = new ReturnObject();
        returnObject.getStatus().add(new Status(IStatus.Severity.BUG, e));
      }
    } else if (session == null) {
      // Without a session nothing is saved and the result holds only a BUG-severity status.
      returnObject = new ReturnObject();
      returnObject.getStatus().add(new Status(IStatus.Severity.BUG, "Aucune session active"));
    }

    // The broadcast sends the object returned in the result, not the argument, together with the
    // session read at the start of the call.
    if (returnObject != null && returnObject.getStatus() != null && returnObject.getStatus().isOkToProceed()
        && returnObject.getObj() instanceof IDataObject) {
      Application.get().getGlobalInstances().getNotificationSystem()
          .sendDataObjectUpdatedNotification((IDataObject) returnObject.getObj(), session);
    }

    return returnObject;
  }
}
