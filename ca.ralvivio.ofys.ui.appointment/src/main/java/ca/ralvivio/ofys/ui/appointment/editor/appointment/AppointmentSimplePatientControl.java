/*
 * Shows the patient of an appointment in a compact form and controls which parts of it are visible
 * and editable. On each display, showDataObject first gives the note variable replacer today's
 * date and the patient. With no patient, it disables and clears every input. With a patient, it
 * enables the inputs, shows or hides sections according to the current user's active consents, and
 * fills each field from the patient. The last two methods pad the record number typed in the form
 * and start a search for the treating professional.
 */
package ca.ralvivio.ofys.ui.appointment.editor.appointment;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.person.address2.SimplePatientAddressAdapter;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchComposite;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchView;
import ca.ralvivio.ofys.ui.person.simple.BaseSimplePatientControl;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AppointmentSimplePatientControl extends BaseSimplePatientControl {
	public AppointmentSimplePatientControl(Composite parent, FormToolkit toolkit, IBaseEditor parentEditor) {
		super(parent, toolkit, parentEditor);
	}

	public void showDataObject() {
		IPatient patient = getPatient();
		// Today is reset on every display, so note variables use the date the patient is shown,
		// not the date the control was built.
		super.txtNoteVariableReplacer.setToday(LocalDate.today());
		super.txtNoteVariableReplacer.setDataObject(patient);
		super.lblPatientNotFoundText.setVisible(false);
		// No patient: the overridden setEnabled greys out every input, then each field is emptied
		// and the contact type falls back to phone.
		if (patient == null) {
			setEnabled(false);
			lblPatientRecordNumberMoreVisible.setText(null);
			txtLastName.setRawText(null);
			txtFirstName.setRawText(null);
			txtNote.setText(null);
			txtBirthDate.setDate(null);
			cmbGender.selectNone();
			addressControlCompact.setAddress(null);
			addressControlCompact.showCurrentAddress();
			cmbTypeContact1.selectNone();
			setMaskType(XContactInformation.CONTACT_TYPE_PHONE);
			cmbTypeContact1.selectNone();
			txtContact1.setRawText(null);
			txtNoteContact1.setText(null);
			txtPatientRecordNumber.setRawText(null);
			txtHealthInsuranceNumber.setText(null);
			txtTreatingProfessionnal.setDataObject(null);
			txtExpirationCAM.setRawText(null);
		} else {
			// A patient without an id has not been saved yet, and only then are the names
			// editable, as set at the end of this branch.
			final boolean isNew = patient.getId() == null;
			setEnabled(true);
			final Integer idUser = Application.get().getGlobalInstances().getSession().getUser().getId();
			// Each right is checked separately for the session user and only toggles visibility;
			// the hidden fields are still filled below.
			final boolean showPatient = patient.hasActiveConsentement(idUser, XConsentement.RIGHT_PATIENT);
			final boolean showPatientOther = patient.hasActiveConsentement(idUser, XConsentement.RIGHT_PATIENT_OTHER);
			final boolean showAddress = patient.hasActiveConsentement(idUser, XConsentement.RIGHT_ADDRESS);
			final boolean showComm = patient.hasActiveConsentement(idUser, XConsentement.RIGHT_COMMUNICATION);
			txtHealthInsuranceNumber.setVisible(showPatient);
			txtTreatingProfessionnal.setVisible(showPatientOther);
			cmbTypeContact1.setVisible(showComm);
			txtContact1.setVisible(showComm);
			txtNoteContact1.setVisible(showComm);
			addressControlCompact.setVisible(showAddress);
			// The label keeps its base text in widget data under "base" and appends the record
			// number, or an empty string when there is none.
			lblPatientRecordNumberMoreVisible.setText(lblPatientRecordNumberMoreVisible.getData("base") + " "
					+ StringUtils.defaultString(patient.getPatientRecordNumber()));
			txtLastName.setRawTextKeepSelection(patient.getLastName());
			txtFirstName.setRawTextKeepSelection(patient.getFirstName());
			txtNote.setTextKeepSelection(patient.getNote());
			txtBirthDate.setDate(patient.getBirthDate());
			cmbGender.select(XPerson.Gender.from(patient.getGender()));
			addressControlCompact.setAddress(new SimplePatientAddressAdapter(getController()));
			addressControlCompact.showCurrentAddress();
			XContactInformation firstContactInformation = patient.getFirstContactInformation();
			// With no first contact, or one without a type, the phone type is used, and the combo
			// selection below follows the same rule.
			final Integer type1 = firstContactInformation != null && firstContactInformation.getTypeContact() != null
					? firstContactInformation.getTypeContact()
					: XContactInformation.CONTACT_TYPE_PHONE;
			setMaskType(type1);
			cmbTypeContact1.select(firstContactInformation == null || firstContactInformation.getTypeContact() == null
					? XContactInformation.CONTACT_TYPE_PHONE.intValue()
					: firstContactInformation.getTypeContact().intValue());
			txtContact1.setTextKeepSelection(patient.getFirstContactInformationContact());
			txtNoteContact1.setTextKeepSelection(patient.getFirstContactInformationNote());
			txtPatientRecordNumber.setRawTextKeepSelection(patient.getPatientRecordNumber());
			// The health insurance number is trimmed before display, and a null number stays null.
			txtHealthInsuranceNumber
					.setTextKeepSelection(patient.getHealthInsuranceNumber() == null ? null : patient.getHealthInsuranceNumber().trim());
			txtExpirationCAM.setRawTextKeepSelection(patient.getExpirationCAM());
			txtTreatingProfessionnal.setDataObjectId(patient.getTreatingProfessionnal());
			// Once a patient has an id, its last and first names are shown read-only.
			txtLastName.setEditable(isNew);
			txtFirstName.setEditable(isNew);
		}
	}

	/**
	 * Toggles each input but leaves visibility and the record number label unchanged.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		txtLastName.setEnabled(enabled);
		txtFirstName.setEnabled(enabled);
		txtNote.setEnabled(enabled);
		txtBirthDate.setEnabled(enabled);
		cmbGender.setEnabled(enabled);
		addressControlCompact.setEnabled(enabled);
		cmbTypeContact1.setEnabled(enabled);
		txtContact1.setEnabled(enabled);
		txtNoteContact1.setEnabled(enabled);
		txtPatientRecordNumber.setEnabled(enabled);
		txtHealthInsuranceNumber.setEnabled(enabled);
		txtTreatingProfessionnal.setEnabled(enabled);
		txtExpirationCAM.setEnabled(enabled);
	}

	/**
	 * Left-pads the typed number with ten zeros and keeps the rightmost N characters, where N is
	 * the client's preferred length. With "123" and N = 6, "0000000000123" becomes "000123". A
	 * longer input keeps only its last N digits. N must not exceed ten plus the input's length.
	 */
	protected String getFormatedPatientRecordNumberFromControl() {
		String strZero = "0000000000" + txtPatientRecordNumber.getText();
		return strZero.substring(strZero.length()
				- Application.get().getGlobalInstances().getSession().getClientPreferences().getPatientRecordNumberLength());
	}

	protected void btnSearchTreatingProfessionnalSelected() {
		// The flag is stored on the field before either search path runs.
		txtTreatingProfessionnal.setData("isTreatingProfessionnal", true);
		ProfessionnalSearchComposite professionnalSearch = getProfessionnalSearch();
		// An existing search composite is reused and pointed at this field; otherwise a search
		// view is opened bound to the field and its type is cleared.
		if (professionnalSearch != null) {
			professionnalSearch.setReferenceControl(txtTreatingProfessionnal);
			professionnalSearch.setFocus();
		} else {
			IViewPart view = BaseSearchView.openView(ProfessionnalSearchView.class, txtTreatingProfessionnal);
			((ProfessionnalSearchView) view).setType(null);
		}
	}

}
