/*
 * Selection type that also exposes a patient, which callers read through getPatient.
 */
package ca.ralvivio.ofys.ui.person.actions;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;

import org.eclipse.jface.viewers.ISelection;

public interface IPatientSelection extends ISelection, IPatientRelated {
	public IPatient getPatient();
}
