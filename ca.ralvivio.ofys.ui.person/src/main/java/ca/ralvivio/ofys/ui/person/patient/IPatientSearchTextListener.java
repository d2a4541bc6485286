/*
 * Callback contract for receiving one patient found by a text search.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public interface IPatientSearchTextListener {
	public void objectReceived(IPatient patient);
}
