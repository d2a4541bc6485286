/*
 * Form control for a simple patient. It takes a controller for writes, redraws itself from the
 * patient through showDataObject, and exposes its treating-professional search field.
 */
package ca.ralvivio.ofys.ui.person.simple;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.controls.form.MySearchText;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchComposite;

public interface ISimplePatientControl {
	void showDataObject();
	IPatient getPatient();
	void setController(IPatientController controller);
	void setLayoutData(Object data);
	void setData(String key, Object subeditor);
	MySearchText getTxtTreatingProfessionnal();
	void setProfessionnalSearch(ProfessionnalSearchComposite ui);
	
}
