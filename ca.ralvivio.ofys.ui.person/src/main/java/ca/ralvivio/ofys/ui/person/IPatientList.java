/*
 * Tree element holding patients, with add, clear, lookup and a refresh target.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.controls.ITreeElements;

public interface IPatientList extends ITreeElements {

	void addPatient(IPatient e);

	ITreeElements getElementToRefresh();

	void clear();

	ITreeElements getPatient(IPatient e);

}
