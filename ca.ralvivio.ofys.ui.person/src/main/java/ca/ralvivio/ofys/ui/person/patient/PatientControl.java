/*
 * Fills the patient form from the parent editor's current patient and handles two control actions.
 * One pads the typed record number to the client's preferred length. The other opens a
 * professional search for the treating-professional field. The form widgets come from
 * BasePatientControl, and getPatient must return non-null because its getters are called on it
 * directly.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchView;
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PatientControl extends BasePatientControl
{

	public PatientControl(final Composite composite, final FormToolkit toolkit, final PatientMultiEditor parentEditor) {
		super(composite, toolkit, parentEditor);
	}

	@Override
	public void showCurrentPatient()
	{
		XPatient oPatient = getParentEditor().getPatient();
		txtFather.setDataObject(oPatient.getFather());
		txtMother.setDataObject(oPatient.getMother());
		txtTutor.setDataObject(oPatient.getTutor());
		txtTutorName.setText(oPatient.getTutorName());

		txtFatherName.setText(oPatient.getFatherName());
		txtMotherName.setText(oPatient.getMotherName());
		txtSpouseName.setText(oPatient.getSpouseName());
		txtPatientRecordNumber.setText(oPatient.getPatientRecordNumber());
		txtHealthInsuranceNumber.setText(oPatient.getHealthInsuranceNumber());
		txtTreatingProfessionnal.setDataObjectId(oPatient.getTreatingProfessionnal());
		txtLastVerificationDate.setDate(oPatient.getLastVerificationDate());
		txtLastActivityDate.setDate(oPatient.getLastActivityDate());

		txtExpirationCAM.setText(oPatient.getExpirationCAM());
		txtMessageAppointment.setText(oPatient.getMessageAppointment());
		txtCustodyTerms.setText(oPatient.getCustodyTerms());
		txtMessageAppointmentVariableReplacer.setDataObject(oPatient);
		txtMessageAppointmentVariableReplacer.setToday(LocalDate.today());
		// Boolean.TRUE.equals maps both null and FALSE to an unticked box, since these flags are
		// nullable Boolean values.
		chkIsSensible.setSelection(Boolean.TRUE.equals(oPatient.getIsSensible()));
		chkIsScanned.setSelection(Boolean.TRUE.equals(oPatient.getIsScanned()));

		// The nullable SofyAuthorized value maps onto three buttons: null selects Undefined, FALSE
		// selects False and TRUE selects True, so exactly one is selected.
		btnSofyAuthorizedUndefined.setSelection(oPatient.getSofyAuthorized() == null);
		btnSofyAuthorizedFalse.setSelection(Boolean.FALSE.equals(oPatient.getSofyAuthorized()));
		btnSofyAuthorizedTrue.setSelection(Boolean.TRUE.equals(oPatient.getSofyAuthorized()));
	}

	protected String getFormatedPatientRecordNumberFromControl()
	{
		// Left-pads with zeros and keeps the last N characters, N being the preferred length. With
		// text "123" and N=6, the string "0000000000123" has 13 characters, and substring(7) gives
		// "000123". Longer text loses its leading characters. N above ten plus the text length
		// makes substring throw.
		String returnedValue = "0000000000" + txtPatientRecordNumber.getText();
		return returnedValue.substring(returnedValue.length()
				- Application.get().getGlobalInstances().getSession().getClientPreferences().getPatientRecordNumberLength().intValue());
	}

	@Override
	protected void btnSearchTreatingProfessionnalSelected()
	{
		// The flag is stored on the target control before the view is opened with that control, so
		// it is already present when the view receives it.
		txtTreatingProfessionnal.setData("isTreatingProfessionnal", new Boolean(true));
		ProfessionnalSearchView view = (ProfessionnalSearchView) BaseSearchView.openView(ProfessionnalSearchView.class,
				txtTreatingProfessionnal);
		view.setType(-1);
	}
}
