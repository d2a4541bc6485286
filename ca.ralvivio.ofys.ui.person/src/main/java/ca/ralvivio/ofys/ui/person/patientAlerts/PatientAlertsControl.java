/*
 * Concrete alert section. It supplies the title and creates initialized blank rows for additions.
 * It loads a selected row into the inherited text field and hands out a PatientAlertsPreValidator
 * for checks.
 */
package ca.ralvivio.ofys.ui.person.patientAlerts;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientValue;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PatientAlertsControl extends BasePatientAlertsControl {
	public static final String NAME_SECTION = Messages.getString("section.PATIENT_ALERTS");
	
	public PatientAlertsControl(Composite parent, FormToolkit toolkit, PatientMultiEditor parentEditor) {
		super(parent, toolkit, parentEditor);
	}
	
	protected String getTitle() {
		return NAME_SECTION;
	}

	@Override
	protected XPatientValue initializeNewDataObject() {
		XPatientValue patientFacility = new XPatientValue();
		patientFacility.initialize();
		return patientFacility;
	}

	protected void setFirstFocus() {
		txtIdentifier.setFocus();
	}

	@Override
	protected void showDataObject(XPatientValue selection) {
		setCurrentPatientFacility(selection);
	}
	
	private void setCurrentPatientFacility(XPatientValue patientFacility) {
		// The field is assigned before setText, so any modify event raised by setting the text
		// writes into the newly shown row and not the previous one.
		currentIdentifier = patientFacility;
		txtIdentifier.setText(currentIdentifier.getValue());
	}
	
	protected IPreValidator getPreValidatorNewInstance() {
		return new PatientAlertsPreValidator();
	}
}
