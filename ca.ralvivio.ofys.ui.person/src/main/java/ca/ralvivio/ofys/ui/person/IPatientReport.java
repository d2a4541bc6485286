/*
 * Receiver that patients are added to, and that reports whether it is disposed.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public interface IPatientReport {

	void addPatient(IPatient p);
	boolean isDisposed();

}
