/*
 * Fills an e-form input with the treating professional's telephone number, formatted. Four
 * MatchPrefix matchers go to the base class, and toComplete also requires a patient. complete
 * looks up the professional from the patient's treating reference and formats its tel field. It
 * returns an empty string when no patient or professional is found.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchPrefix;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.StringUtils;

public class PatientTreatintgPhoneAC extends AutoCompleteMatch {

	public PatientTreatintgPhoneAC(EFormAutoComplete eformAutoComplete) {
		super(eformAutoComplete,  new MatchPrefix("traiting_phone")
		                        , new MatchPrefix("traitingPhone")
		                        , new MatchPrefix("treating_phone")
		                        , new MatchPrefix("treatingPhone"));
	}

	@Override
	public String complete() {
		IPatient pat = this.eformAutoComplete.patient;
		if (pat != null) {
			XBaseProfessionnal prof = Application.get().getPersonPluginController().getBaseProfessionnal(pat.getTreatingProfessionnal());
			if (prof != null) {
				return this.getFormatedTelephone(prof.tel);
			}
		}
		
		return "";
	}
	
	/**
	 * A null or blank number gives an empty string. A number shorter than ten characters is
	 * returned as is; otherwise any characters beyond the tenth are dropped.
	 */
	private String getFormatedTelephone(String tel) {
		if (StringUtils.isBlank(tel)) {
			return "";
		}
		if (tel.length() < 10) {
			return tel;
		}
		
		// Only the first ten characters are used: "1234567890" becomes "(123)456-7890", and
		// "1234567890x22" gives the same result.
		String strReturn = "(" + tel.substring(0, 3) + ")" + tel.substring(3, 6) + "-" + tel.substring(6, 10);
		return strReturn;
	}

	@Override
	public String getDescription() {
		return "";
	}

	
	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName) ;
		// Requiring a non-null patient here matches the null guard in complete, so the input is
		// skipped rather than filled with an empty string.
		return complete && this.eformAutoComplete.patient instanceof IPatient;
	}
	
}
