/*
 * Fills the simple patient form from the patient and hides fields the session user lacks consent
 * for. showDataObject first reads the user id from the session and checks the patient's active
 * consent for four rights to set field visibility. It then copies names, note, birth date, gender,
 * address, first contact and identifiers into the controls, using empty-string or phone defaults
 * where values are null. The address control is given a fresh adapter over the controller each
 * time.
 */
package ca.ralvivio.ofys.ui.person.simple;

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
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SimplePatientControl extends BaseSimplePatientControl{

	public SimplePatientControl(final Composite parent, final FormToolkit toolkit, final IBaseEditor parentEditor) {
		super(parent, toolkit, parentEditor);
	}


	@Override
	public void showDataObject(){
		
		final IPatient patient = getPatient();
		
		txtNoteVariableReplacer.setDataObject(patient);
		txtNoteVariableReplacer.setToday(LocalDate.today());
		// Consent is checked for the logged-in user, once per right.
		final Integer idUser=Application.get().getGlobalInstances().getSession().getUser().getId();
		boolean showPatient;
		boolean showPatientOther;
		boolean showAddress;
		boolean showComm;
		showPatient = patient.hasActiveConsentement(idUser, XConsentement.RIGHT_PATIENT);
		showPatientOther = patient.hasActiveConsentement(idUser, XConsentement.RIGHT_PATIENT_OTHER);
		showAddress= patient.hasActiveConsentement(idUser, XConsentement.RIGHT_ADDRESS);
		showComm = patient.hasActiveConsentement(idUser, XConsentement.RIGHT_COMMUNICATION);
	
		
		// A field shows only when isOnlyAdmin is false and the matching consent is active. For
		// example, the three first-contact controls share the communication right.
		txtHealthInsuranceNumber.setVisible(!isOnlyAdmin && showPatient);
		txtTreatingProfessionnal.setVisible(!isOnlyAdmin && showPatientOther);
		
		cmbTypeContact1.setVisible(!isOnlyAdmin && showComm);
		txtContact1.setVisible(!isOnlyAdmin && showComm);
		txtNoteContact1.setVisible(!isOnlyAdmin && showComm);
		
		addressControlCompact.setVisible(!isOnlyAdmin && showAddress);

		
		// The label reads "Dossier." alone when there is no record number; otherwise four spaces
		// and the number follow.
		if (patient==null || patient.getPatientRecordNumber()==null) {

			lblPatientRecordNumberMoreVisible.setText("Dossier.");

		} else{
			
			lblPatientRecordNumberMoreVisible.setText(new StringBuilder().append("Dossier.    ").append(patient.getPatientRecordNumber()).toString());
			
		}
		
		setLastNameControl();

		setFirstNameControl();

		setNoteControl();

		setBirthDateControl();

		setGenderControl();

		// The adapter wraps the controller, so the address control's edits follow the same write
		// path as the other fields.
		addressControlCompact.setAddress(new SimplePatientAddressAdapter(getController()));
		addressControlCompact.showCurrentAddress();

		final XContactInformation firstContactInformation = patient.getFirstContactInformation();
		// With no first contact, the reused controls are reset to empty text and the phone type,
		// so values left from a previously shown patient are cleared.
		if (firstContactInformation==null) {
			cmbTypeContact1.select(XContactInformation.CONTACT_TYPE_PHONE);
			txtContact1.setRawText("");
			txtNoteContact1.setText("");
			setMaskType(XContactInformation.CONTACT_TYPE_PHONE);
		} else{
			// The input mask follows the contact type and falls back to phone when the type is
			// null.
			setMaskType(get(firstContactInformation.getTypeContact(),XContactInformation.CONTACT_TYPE_PHONE));
			cmbTypeContact1.select(firstContactInformation.getTypeContact());
			txtContact1.setRawText(get(firstContactInformation.getContact(),""));
			txtNoteContact1.setText(get(firstContactInformation.getNote(),""));
		}

		txtPatientRecordNumber.setRawText(get(patient.getPatientRecordNumber(),""));
		// Only surrounding spaces are trimmed for display; the stored value is unchanged.
		txtHealthInsuranceNumber.setText(get(patient.getHealthInsuranceNumber(),"").trim());

		txtTreatingProfessionnal.setDataObjectId(patient.getTreatingProfessionnal());
		txtExpirationCAM.setRawText(get(patient.getExpirationCAM(),""));

	}

	/**
	 * Selects the patient's gender when the current selection differs from it, including when the
	 * combo is empty.
	 */
	private void setGenderControl(){
		final XPerson.Gender selection = cmbGender.getSelection();
		final XPerson.Gender gender = XPerson.Gender.from(getPatient().getGender());
		if (selection!=gender) {
			cmbGender.select(gender);
		}
	}

	private void setBirthDateControl(){
		txtBirthDate.setDate(getPatient().getBirthDate());
	}
	

	private void setNoteControl() {
		// Rewrites the field only when its text differs from the note. A null note never equals
		// the text, so the field is then set to empty.
		if (!txtNote.getText().equals(getPatient().getNote())) {
			txtNote.setText(get(getPatient().getNote(),""));
		}
	}

	private void setFirstNameControl() {

		if (!txtFirstName.getText().equals(getPatient().getFirstName())) {
			txtFirstName.setRawText(get(getPatient().getFirstName(),""));
		}

	}

	/**
	 * Uses the same compare-then-write rule as the note; a null last name is shown as an empty
	 * string.
	 */
	private void setLastNameControl() {
		final String text = txtLastName.getText();
		final String lastName = getPatient().getLastName();
		if (!text.equals(lastName)) {
			txtLastName.setRawText(get(lastName,""));
		}
	}

	/**
	 * Returns the value, or the supplied default when the value is null.
	 */
	private <A> A get(final A o, final A defaultIfNull){
		if (o == null) {
			return defaultIfNull;
		}
		return o;
	}
	
	protected String getFormatedPatientRecordNumberFromControl() {

		// left-pad with zeros to the configured record number length
		final String strZero = "0000000000";
		final String strNumDossier = strZero + txtPatientRecordNumber.getText();
		// Pads by prefixing ten zeros and keeping the last N characters, where N is the configured
		// record number length. For example, "123" with N=6 gives "0000000000123", substring from
		// 7, so "000123". "12345678" with N=6 keeps "345678". An N greater than ten plus the text
		// length makes the start index negative, and substring throws.
		return strNumDossier.substring(strNumDossier.length() - Application.get().getGlobalInstances().getSession().getClientPreferences().getPatientRecordNumberLength()
				.intValue());

	}
	
	@Override
	protected void btnSearchTreatingProfessionnalSelected() {
			
		// Tags the field with the isTreatingProfessionnal flag before either search path binds to
		// it.
		txtTreatingProfessionnal.setData("isTreatingProfessionnal",true);
		final ProfessionnalSearchComposite professionnalSearch = getProfessionnalSearch();
		// Reuses an embedded search composite when one is set, pointing it at this field and
		// focusing it. Otherwise it opens the search view bound to the same field. Both paths call
		// setType with 0.
		if (professionnalSearch != null) {
			professionnalSearch.setType(0);
			professionnalSearch.setReferenceControl(txtTreatingProfessionnal);
			professionnalSearch.setFocus();
		} else{
			final ProfessionnalSearchView view = (ProfessionnalSearchView) BaseSearchView.openView(ProfessionnalSearchView.class, txtTreatingProfessionnal);
			view.setType(0);
		}
	}

}
