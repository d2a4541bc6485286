/*
 * Shows the current patient's identity, contact and billing fields in a compact form, and enables
 * or disables those fields together. showDataObject either clears every field when getPatient()
 * returns null or fills each one from the patient, its first contact information and an address
 * adapter built on the controller. setEnabled applies one flag to the same editable fields. The
 * treating-professional search button either reuses an open professional search composite or opens
 * the search view, with the treating-professional field as the target of the chosen result.
 */
package ca.ralvivio.ofys.ui.ressource.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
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

/**
 * This control can also be used as a composite
 * 
 */
public class BillingSimplePatientControl extends BaseSimplePatientControl {

	public BillingSimplePatientControl(Composite parent, FormToolkit toolkit,
			IBaseEditor parentEditor) {
		super(parent, toolkit, parentEditor);
	}
	
	/**
	 * Refreshes every field from getPatient(). The "KeepSelection" setters are used when a patient
	 * is present, while the plain setters are used to clear the fields.
	 */
	public void showDataObject( ) {
		IPatient patient = this.getPatient();
	    // The note variable replacer is given today's date and the patient before the fields are
	    // filled, and this happens even when the patient is null.
	    this.txtNoteVariableReplacer.setToday(LocalDate.today());
	    this.txtNoteVariableReplacer.setDataObject(patient);
		lblPatientNotFoundText.setVisible(false);
		if(patient == null) {
			this.lblPatientRecordNumberMoreVisible.setText(null);
			txtLastName.setRawText(null);
			txtFirstName.setRawText(null);
	        this.txtNote.setText(null);
			this.txtBirthDate.setDate(null);
			this.cmbGender.selectNone();
			// The address control is cleared and then redrawn, so it shows no address for a null
			// patient.
			this.addressControlCompact.setAddress(null);
			this.addressControlCompact.showCurrentAddress();
			this.cmbTypeContact1.selectNone();
			this.txtContact1.setRawText(null);
	        this.txtNoteContact1.setText(null);
	        this.txtPatientRecordNumber.setRawText(null);
	        this.txtHealthInsuranceNumber.setText(null);
	        this.txtTreatingProfessionnal.setDataObject(null);
	        this.txtExpirationCAM.setRawText(null);
		} else {
			// The label text is the value stored under its "base" data key, a space, then the
			// record number. A null number goes through StringUtils.defaultString.
			this.lblPatientRecordNumberMoreVisible.setText(
					this.lblPatientRecordNumberMoreVisible.getData("base")
				+ " "
				+ StringUtils.defaultString(patient.getPatientRecordNumber()));
			txtLastName.setRawTextKeepSelection(patient.getLastName());
			txtFirstName.setRawTextKeepSelection(patient.getFirstName());
	        this.txtNote.setTextKeepSelection(patient.getNote());
			this.txtBirthDate.setDate(patient.getBirthDate());
			this.cmbGender.select(XPerson.Gender.from(patient.getGender()));
			// The address is read through an adapter over this control's controller rather than
			// taken from the patient object.
			this.addressControlCompact.setAddress(new SimplePatientAddressAdapter(this.getController()));
			this.addressControlCompact.showCurrentAddress();
			XContactInformation contact1 = patient.getFirstContactInformation();
			// Contact type, value and note all come from the first contact information, and each
			// becomes null when the patient has none.
			this.cmbTypeContact1.select(contact1 == null ? null :contact1.getTypeContact());
			this.txtContact1.setTextKeepSelection(contact1 == null ? null :contact1.getContact());
	        this.txtNoteContact1.setTextKeepSelection(contact1 == null ? null : contact1.getNote());
	        this.txtPatientRecordNumber.setRawTextKeepSelection(patient.getPatientRecordNumber());
	        // Spaces and hyphens are removed before display, for example "ABCD 1234-5678" becomes
	        // "ABCD12345678". A null number stays null.
	        this.txtHealthInsuranceNumber.setTextKeepSelection(patient.getHealthInsuranceNumber() == null 
	    			? null : patient.getHealthInsuranceNumber().replaceAll("[ -]", ""));
	        this.txtExpirationCAM.setRawTextKeepSelection(patient.getExpirationCAM());
	        // The treating professional is set by the id stored on the patient, whereas the empty
	        // case clears it with setDataObject(null).
	        this.txtTreatingProfessionnal.setDataObjectId(patient.getTreatingProfessionnal());
		}
		
	}
	
	/**
	 * Toggles the same fields that showDataObject fills; the record-number label is not included.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		txtLastName.setEnabled(enabled);
		txtFirstName.setEnabled(enabled);
        this.txtNote.setEnabled(enabled);
		this.txtBirthDate.setEnabled(enabled);
		this.cmbGender.setEnabled(enabled);
		this.addressControlCompact.setEnabled(enabled);
		this.cmbTypeContact1.setEnabled(enabled);
		this.txtContact1.setEnabled(enabled);
        this.txtNoteContact1.setEnabled(enabled);
        this.txtPatientRecordNumber.setEnabled(enabled);
        this.txtHealthInsuranceNumber.setEnabled(enabled);
        this.txtTreatingProfessionnal.setEnabled(enabled);
        this.txtExpirationCAM.setEnabled(enabled);
	}
	
	/**
	 * Left-pads the typed record number with ten zeros, then keeps the last N characters, where N
	 * is the client preference for record-number length. For N=6, "123" gives "0000000000123", and
	 * substring(7) yields "000123". A text longer than N loses its leading characters: "1234567"
	 * yields "234567". If N is more than ten above the text length, the start index is negative
	 * and substring throws.
	 */
	protected String getFormatedPatientRecordNumberFromControl() {
		String strZero = "0000000000"+txtPatientRecordNumber.getText();
		return strZero.substring(strZero.length()
				- Application.get().getGlobalInstances().getSession()
				.getClientPreferences()
				.getPatientRecordNumberLength().intValue());
	}

	@Override
	protected void btnSearchTreatingProfessionnalSelected() {
		// Marks the target field as the treating professional before any search result reaches it.
		txtTreatingProfessionnal.setData("isTreatingProfessionnal",true);
		ProfessionnalSearchComposite professionnalSearch = getProfessionnalSearch();
		if(professionnalSearch !=null){
			// Type 0 is passed on both paths, so the composite and the newly opened view are
			// configured the same way.
			professionnalSearch.setType(0);
			professionnalSearch.setReferenceControl(txtTreatingProfessionnal);
			professionnalSearch.setFocus();
		}else{
			// With no open composite, the search view is opened with the treating-professional
			// field as its reference control, then cast to set the type.
			IViewPart view = BaseSearchView.openView(ProfessionnalSearchView.class, txtTreatingProfessionnal);
			((ProfessionnalSearchView)view).setType(0);
		}
	}

}
