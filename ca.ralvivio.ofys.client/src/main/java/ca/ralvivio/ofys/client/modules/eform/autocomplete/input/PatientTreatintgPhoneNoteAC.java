/*
 * Fills an e-form input with the telephone note of the patient's treating professional. Four
 * MatchPrefix matchers feed the base class match, and toComplete also requires a patient. complete
 * resolves the professional through the person plugin controller and returns its telnote trimmed.
 * With no patient or no professional it returns an empty string.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchPrefix;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.StringUtils;

public class PatientTreatintgPhoneNoteAC extends AutoCompleteMatch {

	public PatientTreatintgPhoneNoteAC(EFormAutoComplete eformAutoComplete) {
		super(eformAutoComplete,  new MatchPrefix("traiting_phone_note")
		                       ,  new MatchPrefix("traitingPhoneNote")
		                       ,  new MatchPrefix("treating_phone_note")
		                       ,  new MatchPrefix("treatingPhoneNote"));
	}

	@Override
	public String complete() {
		IPatient pat = this.eformAutoComplete.patient;
		if (pat != null) {
			XBaseProfessionnal prof = Application.get().getPersonPluginController().getBaseProfessionnal(pat.getTreatingProfessionnal());
			if (prof != null) {
				// Unlike the phone number, the note gets no reformatting, only trimming.
				return StringUtils.trim(prof.telnote);
			}
		}
		
		return "";
	}
	

	@Override
	public String getDescription() {
		return "";
	}

	
	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName) ;
		return complete && this.eformAutoComplete.patient instanceof IPatient;
	}
	
}
