/*
 * Single-method contract that checks a patient and reports the outcome as a status;
 * DefaultNamValidatorService implements it.
 */
package ca.ralvivio.ofys.client.modules.person;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.status.IStatus;

public interface INamValidatorService {
    IStatus valid(IPatient patient);
}
