/*
 * Hands the encounter document list to AutoCompleteAllJSON under the same documentComplete key as
 * the prefix variant. complete() is inherited, and getList is the only data hook this class
 * supplies.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDocuments;

import java.util.List;

public class EncounterDocumentsListAJsonAC extends AutoCompleteAllJSON<XDocuments> {

	public EncounterDocumentsListAJsonAC(EFormAutoComplete eformAutoComplete) {
		super("documentComplete", eformAutoComplete);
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

	@Override
	protected List<XDocuments> getList() {
		return this.eformAutoComplete.documents.get();
	}
}
