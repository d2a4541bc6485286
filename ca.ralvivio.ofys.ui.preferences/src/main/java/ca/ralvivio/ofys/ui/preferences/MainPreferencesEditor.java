/*
 * Fills the main (global) preferences page from the client preferences of the preferences
 * container held by the editor input. showDataObjectOverride copies each client preference into
 * its inherited widget, and load does nothing. getFormatedPatientRecordNumber pads a patient
 * record number with leading zeros, using the length stored in the current session.
 */
package ca.ralvivio.ofys.ui.preferences;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;

import java.util.TimeZone;

public class MainPreferencesEditor extends BaseMainPreferencesEditor {

	public MainPreferencesEditor(BaseMultiEditor parentEditor) {
		super(parentEditor);
	}

	@Override
	public XPreferencesContainer getPreferencesContainer() {
		// Casts the editor input to EditorInput and its complete data object to
		// XPreferencesContainer. If either is another type, this throws ClassCastException.
		return (XPreferencesContainer) ((EditorInput)getEditorInput()).getCompleteDataObject();
	}

	@Override
	public void load() {
		
		
	}

	@Override
	public void showDataObjectOverride() {
		
		TimeZone tz = getPreferencesContainer().getClientPreferences().getTimeZone();
		// A null time zone passes null to the chooser instead of being dereferenced.
		this.timeZoneChooser.selectID(tz == null?null:tz.getID());

		this.cmbFormatDate.select(getPreferencesContainer().getClientPreferences().getFormatDate());
		// Refreshes the application's global date format right after the date-format combo is set.
		Application.get().getGlobalInstances().actualiseFormatDate() ;
		this.txtIndicatifRegional.setRawText(
				this.getPreferencesContainer().getClientPreferences().getDefaultRegionalCode());
		this.cmbOnCallProfessionnal.forceSelect(
				this.getPreferencesContainer().getClientPreferences().getOnCallProfessionnal());
		this.cmbDeviseSymbol.select(
				this.getPreferencesContainer().getClientPreferences().getDeviseSymbol());
		this.txtTaxNo.setText(this.getPreferencesContainer().getClientPreferences().getTaxNo());
		this.txtBilledNote.setText(this.getPreferencesContainer().getClientPreferences().getBilledNote());
		this.txtNoDossierLength.setRawText(
				this.getPreferencesContainer().getClientPreferences().getPatientRecordNumberLength().toString());
		this.txtReturnListLength.setRawText(
				this.getPreferencesContainer().getClientPreferences().getReturnListLength().toString());
		this.chkEnforce2FA.setSelection(
				this.getPreferencesContainer().getClientPreferences().isTwoFactorEnforced());
		this.txtDefaultSessionTimeout.setNumber(
				this.getPreferencesContainer().getClientPreferences().getInactionTimer());
		this.txtAdminSessionTimeout.setNumber(
				this.getPreferencesContainer().getClientPreferences().getAdminRoleSessionTimeout());
		this.txtSecretarySessionTimeout.setNumber(
				this.getPreferencesContainer().getClientPreferences().getSecretaryRoleSessionTimeout());
		this.txtMedicalSecretarySessionTimeout.setNumber(
				this.getPreferencesContainer().getClientPreferences().getMedicalSecretaryRoleSessionTimeout());
		this.txtProfessionnalSessionTimeout.setNumber(
				this.getPreferencesContainer().getClientPreferences().getHealthcareProviderRoleSessionTimeout());
		this.chkAutoGeneratePatientRecordNumber.setSelection(
				this.getPreferencesContainer().getClientPreferences().getPatientRecordNumberAuto()==1);
		this.chkIsDeiseTemp.setSelection(
				this.getPreferencesContainer().getClientPreferences().getIsDieseTempNumber()==1);
		this.chkMultiPagePatient.setSelection(this.getPreferencesContainer().getClientPreferences().isMultiplePatientWindows());
		this.txtUserExpirationWeeks.setRawText(
				this.getPreferencesContainer().getClientPreferences().getUserExpirationWeeks().toString());
		this.txtPasswordRegexp.setRawText(
				this.getPreferencesContainer().getClientPreferences().getPasswordRegexp());
		this.txtPasswordChangeFrequency.setRawText(
				this.getPreferencesContainer().getClientPreferences().getPasswordChangeFrequency().toString());
		this.txtNumberOldPasswords.setNumber(
				this.getPreferencesContainer().getClientPreferences().getNumberOldPasswords());
		this.txtNumberReusePasswords.setNumber(
				this.getPreferencesContainer().getClientPreferences().getNumberReusePasswords());
		this.txtNumberOfPasswordErrorBeforeLock.setNumber(
				this.getPreferencesContainer().getClientPreferences().getNumberOfPasswordErrorBeforeLock());
		this.txtMustChangePasswordDelay.setNumber(
				this.getPreferencesContainer().getClientPreferences().getMustChangePasswordDelay());

	}

	protected String getFormatedPatientRecordNumber(String patientRecordNumberUnformated) {
		// Ten zeros are prefixed and then the rightmost N characters are kept, where N is the
		// length from the session. For "42" with N=6: s="000000000042", which becomes "000042".
		// For "1234567" with N=5, the result is "34567". If N is larger than 10 plus the input
		// length, the start index is negative and substring throws. N comes from the session's
		// preferences, not from the container being edited.
		String s = "0000000000"+patientRecordNumberUnformated;
		return s.substring(s.length() - Application.get().getGlobalInstances().getSession().getClientPreferences().getPatientRecordNumberLength());
	}
	
	

}
