/*
 * Implements INamValidatorService with a valid method that ignores the patient and always returns
 * an ERROR status: it throws and at once catches an Exception, using its message as the status
 * text, or toString() if the message is blank.
 */
package ca.ralvivio.ofys.ui.b2b;

import ca.ralvivio.ofys.client.modules.person.INamValidatorService;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.util1.StringUtils;

public class B2bNamValidatorService implements INamValidatorService {

    @Override
    public IStatus valid(IPatient patient) {
        try {
            throw new Exception("Fonction à venir...");
        }
        catch (Exception e) {
            return new ca.ralvivio.ofys.status.Status(ca.ralvivio.ofys.status.IStatus.Severity.ERROR, StringUtils.isBlank(e.getMessage()) ? e.toString() : e.getMessage(), e);
        }
    }

}
