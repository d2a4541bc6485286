/*
 * Validates a patient given as an IPatient and reports the outcome as an IStatus.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.status.IStatus;

public interface INamValidatorService
{

	public IStatus valid(final IPatient newP);
}
