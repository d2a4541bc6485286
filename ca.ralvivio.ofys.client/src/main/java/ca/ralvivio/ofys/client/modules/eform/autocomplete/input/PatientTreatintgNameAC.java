/*
 * Fills an e-form input with the name of the patient's treating professional. The constructor
 * gives the base class three MatchPrefix matchers. toComplete adds a patient check on top of the
 * base match. complete resolves the professional through the application's person plugin
 * controller and returns an empty string when the patient or the professional is missing.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchPrefix;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class PatientTreatintgNameAC extends AutoCompleteMatch {

	public PatientTreatintgNameAC(EFormAutoComplete eformAutoComplete) {
		super(eformAutoComplete,  new MatchPrefix("pat_med_fam")
		                        , new MatchPrefix("traitingName")
		                        , new MatchPrefix("treatingName"));
	}

	@Override
	public String complete() {
		IPatient pat = this.eformAutoComplete.patient;
		
		if (pat != null) {
			// The patient holds only a reference to its treating professional; the controller
			// lookup turns that reference into the record whose name is returned.
			XBaseProfessionnal prof = Application.get().getPersonPluginController().getBaseProfessionnal(pat.getTreatingProfessionnal());
			if (prof != null) {
				return prof.getName();
			}
		}
		
		return "";
	}
	

	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}

	
	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName) ;
		// The patient field can be assigned to an IPatient, so this instanceof test is false only
		// when the field is null.
		return complete && this.eformAutoComplete.patient instanceof IPatient;
	}
	
}
