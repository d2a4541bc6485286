/*
 * Hands the diagnostic list from the shared EFormAutoComplete to the AutoCompleteAllJSON base,
 * under the diagnosticComplete key that the prefix and string completers also use.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDiagnostic;

import java.util.List;

public class EncounterDiagnosticListAJsonAC extends AutoCompleteAllJSON<XDiagnostic> {

	public EncounterDiagnosticListAJsonAC(EFormAutoComplete eformAutoComplete) {
		super("diagnosticComplete", eformAutoComplete);
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}

	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName);
		return complete;
	}

	/**
	 * The base class calls this for its data; each call reads the diagnostics holder again and
	 * returns its list as given.
	 */
	@Override
	protected List<XDiagnostic> getList() {
		return eformAutoComplete.diagnostics.get();
	}

}
