/*
 * Receiver that patient recalls are added to, and that reports whether it is disposed.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;

public interface IPatientRecallReport {

	void addPatientRecall(XPatientRecall recall);
	boolean isDisposed();

}
