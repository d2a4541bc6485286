/*
 * Callback that receives the patient after it has been modified.
 */
package ca.ralvivio.ofys.ui.person.simple;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ISimplePatient;

public interface IPatientModifiedListener {
	void patientModified(ISimplePatient pt);
	
}
